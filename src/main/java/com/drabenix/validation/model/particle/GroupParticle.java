package com.drabenix.validation.model.particle;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;

import java.util.Collection;
import java.util.Iterator;

/**
 * Holder for a named group definition. resolve() unwraps it into its member particle with the
 * group's occurrence folded in, so the group particle holds no matching states of its own.
 */
public class GroupParticle extends Particle {
    public static final int CLASS = 6;

    private QName m_name;
    private Particle m_particle;
    private boolean m_isRedefinition;

    public GroupParticle(QName name) {
        this(name, null);
    }

    public GroupParticle(QName name, Particle particle) {
        this(name, particle, false);
    }

    /**
     * The member may be set later through setParticle. Until then isSet() is false and the methods
     * that delegate to the member cannot be used.
     */
    public GroupParticle(QName name, Particle particle, boolean isRedefinition) {
        m_name = name;
        m_isRedefinition = isRedefinition;
        if (particle != null) {
            setParticle(particle);
        }
    }

    /**
     * Reports the class id of the particle.
     *
     * @return the class id of the group particle.
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final int getClassId() {
        return CLASS;
    }

    /**
     * Resolves the member particle and applies the group occurrence
     * to it. The group name is marked in the visited groups while the
     * member is resolved, unless the group is a redefinition.
     *
     * @return the resolved member particle; <code>null</code> if the
     * group has no member particle.
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public Particle resolve(ValidationContext context,
                            NamedParticleResolver resolver,
                            SubstitutionGroup substitutionGroup,
                            BitVector visitedGroups) throws ValidationException {
        Particle resolvedParticle = null;
        int uniqueId = m_name.getUniqueId();

        // Marks this group as being resolved, so a group reference back to the same name inside
        // the member is reported as cyclic. A redefinition may refer to the definition of the same
        // name it redefines, so it is not marked.
        if (!m_isRedefinition) {
            visitedGroups.set(uniqueId);
        }
        if (m_particle != null) {
            // Copied so that the occurrence changes below never alter the particle the member's
            // resolve returned, which may be the member itself.
            resolvedParticle =
                m_particle.resolve(context,
                                   resolver,
                                   substitutionGroup,
                                   visitedGroups).copy();
            // Cleared once the member is resolved, so later references to the same group from
            // elsewhere are not taken as cycles.
            visitedGroups.unset(uniqueId);

            int maximum = resolvedParticle.getMaximum();

            // Occurrences multiply, with INFINITY absorbing. A member of 2..3 in a group of 1..4
            // gives 2..12, and a member of 1..unbounded stays unbounded whatever nonzero group
            // maximum. A maximum of 0 on either side gives 0.
            if ((maximum == INFINITY || m_maximum == INFINITY) && maximum != 0 && m_maximum != 0) {
                resolvedParticle.setMaximum(INFINITY);
            } else {
                resolvedParticle.setMaximum(maximum * m_maximum);
            }
            // A group minimum of 0 makes the result optional: a member of 2..3 in a group of 0..1
            // gives 0..3.
            resolvedParticle.setMinimum(resolvedParticle.getMinimum()
                                        * m_minimum);
        }
        return resolvedParticle;
    }

    /**
     * Makes a copy of the object with the same name and member
     * particle.
     *
     * @return the copy of the object.
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final Particle copy() {
        // Shares the member particle. The copy starts with occurrence 1..1 and the same redefinition
        // flag; ReferenceParticle.resolve sets the occurrence on it afterwards.
        return new GroupParticle(m_name, m_particle, m_isRedefinition);
    }

    /* Overrides the method declared in Particle without a Javadoc comment. */
    public final void validateRestriction(ValidationContext context,
                                          Particle baseParticle,
                                          SchemaComponent scope) {
        ; // nothing to do
    }

    /**
     * Not supported by the group particle.
     *
     * @throws UnsupportedOperationException always.
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final int getEffectiveTotalMinimum() {
        throw new UnsupportedOperationException("getEffectiveTotalMinimum");
    }

    /**
     * Not supported by the group particle.
     *
     * @throws UnsupportedOperationException always.
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final int getEffectiveTotalMaximum() {
        throw new UnsupportedOperationException("getEffectiveTotalMaximum");
    }

    /**
     * Returns the group particle itself as an array.
     *
     * @return an array holding only this particle.
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public Particle[] getParticles() {
        Particle[] particles = new Particle[1];
        particles[0] = (Particle)this;
        return particles;
    }

    /**
     * Returns the iterator of the member particle.
     *
     * @return the iterator for the particles in the member particle.
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final Iterator iterator() {
        // Requires a member particle, as do find, getMemberClassId and resolveParticle.
        return m_particle.iterator();
    }

    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final boolean matches(QName name, ParticleState context) {
        // The group holds no names of its own to match.
        return false;

    }

    /* (non-Javadoc: Overrides the method declared in Particle.) */
    protected final void profile(BitVector scan, BitVector stack) {
    }

    /* (non-Javadoc: Overrides the method declared in Particle.) */
    protected final Element find(QName name, Element exclude) {
        return null;
    }

    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final boolean find(Collection particles, QName name,
                                 SchemaComponent scope) {
        return m_particle.find(particles, name, scope);
    }

    public final QName getName() {
        return m_name;
    }

    /**
     * Returns the class type of the member particle.
     *
     * @return the member particle's class type.
     */
    public final int getMemberClassId() {
        return m_particle.getClassId();
    }

    /**
     * Checks if the group particle is associated with a member
     * particle. A group particle is used as a particle holder for the
     * named group definitions.
     *
     * @return <code>true</code> if a member particle is set;
     * <code>false</code> otherwise.
     */
    public final boolean isSet() {
        return m_particle != null;
    }

    /**
     * Sets the member particle.
     *
     * @param  particle the member particle of the group.
     */
    public final void setParticle(Particle particle) {
        m_particle = particle;
    }

    /**
     * Resolves the member particle.
     *
     * @param  resolver the particle resolver to resolve the references.
     * @return the resolved member particle.
     */
    public final Particle resolveParticle(ValidationContext context,
                                          NamedParticleResolver resolver,
                                          SubstitutionGroup substitutionGroup,
                                          BitVector visitedGroups)
        throws ValidationException {
        return m_particle.resolve(context,
                                  resolver,
                                  substitutionGroup,
                                  visitedGroups);
    }

    /**
     * Returns the immediate member particle.
     *
     * @return the member particle.
     */
    public final Particle getParticle() {
        return m_particle;
    }

    /**
     * A group must be resolved before Particle.compile, which calls this method.
     */
    public final boolean calculateNullability() {
        throw new UnsupportedOperationException();
    }
}
