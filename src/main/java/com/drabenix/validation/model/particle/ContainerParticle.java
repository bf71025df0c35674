package com.drabenix.validation.model.particle;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.model.ParticleCompiler;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Base of the model groups (sequence, choice, all): a particle holding an
 * ordered list of child particles. It resolves and compiles the children and
 * answers the tree-wide queries over them; the subclasses add the group's own
 * matching and position rules.
 *
 * @see SequenceParticle
 * @see ChoiceParticle
 * @see AllParticle
 */
public abstract class ContainerParticle extends Particle
{

    //
    // Fields
    //

    /** Child particles; the array always has room for at least one. */
    protected Particle[] m_particles;

    /** Number of children. */
    protected int m_count;

    /** Initial capacity of the child array. */
    private static final int DEFAULT_CAPACITY = 4;



    //
    // Constructors
    //

    /** Default constructor: an empty group occurring once. */
    protected ContainerParticle()
    {
        m_particles = new Particle[DEFAULT_CAPACITY];
        m_count = 0;
    } // <init>()

    /**
     * Copy constructor: copies the occurrence and shares the children.
     *
     * @param particle Group to copy.
     */
    protected ContainerParticle(final ContainerParticle particle)
    {
        super(particle);
        assume(particle);
    } // <init>(ContainerParticle)



    //
    // ContainerParticle methods
    //

    /**
     * Appends a child particle.
     *
     * @param validationContext Validation context; may be null.
     * @param particle Child particle.
     *
     * @throws ValidationException Reported by subclasses that restrict their children.
     */
    public void add(final ValidationContext validationContext, final Particle particle)
        throws ValidationException
    {
        assert particle != null : "ContainerParticle::add(): particle is null.";

        ensureCapacity(m_count + 1);
        m_particles[m_count++] = particle;
    } // add(ValidationContext,Particle)

    /**
     * Takes over the occurrence and the children of another group.
     *
     * @param particle Group to copy from.
     */
    public void assume(final ContainerParticle particle)
    {
        m_minimum = particle.m_minimum;
        m_maximum = particle.m_maximum;
        m_particles = new Particle[Math.max(particle.m_particles.length, 1)];
        System.arraycopy(particle.m_particles, 0, m_particles, 0, particle.m_count);
        m_count = particle.m_count;
        m_isResolved = particle.m_isResolved;
    } // assume(ContainerParticle)

    /**
     * Tests whether the group holds exactly one child.
     *
     * @return True for a single child.
     */
    public final boolean isSingular()
    {
        return m_count == 1;
    } // isSingular():boolean

    /**
     * Number of children.
     *
     * @return The child count.
     */
    public final int getCount()
    {
        return m_count;
    } // getCount():int



    //
    // Particle methods
    //

    /**
     * An empty group holds no child.
     *
     * @return True if there is no child.
     */
    public boolean isEmpty()
    {
        return m_count == 0;
    } // isEmpty():boolean

    /** True if any child contains an all group. */
    public boolean containsAllParticle()
    {
        for (int i = 0; i < m_count; i++) {
            if (m_particles[i].containsAllParticle()) {
                return true;
            } // if
        } // for
        return false;
    } // containsAllParticle():boolean

    /**
     * Resolves the children in place, once. Children that resolve to nothing
     * or may never occur are dropped.
     *
     * @return This group.
     */
    public Particle resolve(final ValidationContext context,
                            final NamedParticleResolver resolver,
                            final SubstitutionGroup substitutionGroup,
                            final BitVector visitedGroups)
        throws ValidationException
    {
        if (!m_isResolved) {
            // Marked first, so a shared group definition is resolved only once.
            m_isResolved = true;

            int count = 0;
            for (int i = 0; i < m_count; i++) {
                Particle particle = m_particles[i].resolve(context,
                                                           resolver,
                                                           substitutionGroup,
                                                           visitedGroups);
                if (particle != null && !particle.isIgnorable()) {
                    m_particles[count++] = particle;
                } // if
            } // for
            for (int i = count; i < m_count; i++) {
                m_particles[i] = null;
            } // for
            m_count = count;
        } // if
        return this;
    } // resolve(ValidationContext,NamedParticleResolver,SubstitutionGroup,BitVector):Particle

    /**
     * Positions needed: the children's sum, once per compiled copy of the
     * group (its maximum, or its minimum plus one looping copy when unbounded).
     *
     * @return The number of positions.
     */
    public int getStateCount()
    {
        long total = 0;
        for (int i = 0; i < m_count; i++) {
            // An ignorable child still takes one position when compiled.
            total += Math.max(1, m_particles[i].getStateCount());
        } // for

        long copies = (m_maximum > INF_THRESHOLD)
            ? (long)m_minimum + 1
            : Math.max(1, m_maximum);

        total *= copies;
        return (int)Math.min(total, Integer.MAX_VALUE - 4);
    } // getStateCount():int

    /**
     * Compiles the children, then computes this group's nullability and
     * allocates its position vectors.
     *
     * @param compiler The particle compiler.
     */
    public void compile(final ParticleCompiler compiler)
    {
        for (int i = 0; i < m_count; i++) {
            m_particles[i].compile(compiler);
        } // for
        super.compile(compiler);
    } // compile(ParticleCompiler)

    /**
     * The children array; only the first getCount() entries are used.
     *
     * @return The children.
     */
    public Particle[] getParticles()
    {
        return m_particles;
    } // getParticles():Particle[]

    /** Iterates over the children. */
    public Iterator iterator()
    {
        return Arrays.asList(m_particles).subList(0, m_count).iterator();
    } // iterator():Iterator

    /** Collects the matches of every child. */
    public boolean find(final Collection particles, final QName name,
                        final SchemaComponent scope)
    {
        boolean found = false;
        for (int i = 0; i < m_count; i++) {
            found |= m_particles[i].find(particles, name, scope);
        } // for
        return found;
    } // find(Collection,QName,SchemaComponent):boolean

    /** Profiles every child. */
    protected void profile(final BitVector inconsistent, final BitVector scanned)
    {
        for (int i = 0; i < m_count; i++) {
            m_particles[i].profile(inconsistent, scanned);
        } // for
    } // profile(BitVector,BitVector)

    /** The first element of the name found in a child, other than the excluded one. */
    protected Element find(final QName name, final Element local)
    {
        for (int i = 0; i < m_count; i++) {
            Element element = m_particles[i].find(name, local);
            if (element != null) {
                return element;
            } // if
        } // for
        return null;
    } // find(QName,Element):Element



    //
    // Private methods
    //

    /** Grows the child array. */
    private void ensureCapacity(final int capacity)
    {
        if (capacity > m_particles.length) {
            Particle[] particles = new Particle[Math.max(capacity, m_particles.length << 1)];
            System.arraycopy(m_particles, 0, particles, 0, m_count);
            m_particles = particles;
        } // if
    } // ensureCapacity(int)

} // class ContainerParticle
