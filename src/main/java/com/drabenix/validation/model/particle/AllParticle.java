package com.drabenix.validation.model.particle;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;

/**
 * <em>xsd:all</em> (<em>All Group</em>) particle is a container particle.  It
 * <code>extends ContainerParticle</code> and defines its own algorithm
 * for acumulating states into a set, and testing for acceptance.
 *
 * @see AtomicParticle
 * @see SequenceParticle
 */
public class AllParticle extends ContainerParticle
{

    //
    // Fields
    //

    /** Element mask. */
    private final BitVector m_included;



    //
    // Constants
    //

    /** Class. */
    public static final int CLASS = 1;



    //
    // Constructors
    //

    /** Default constructor. */
    public AllParticle()
    {
        m_included = new BitVector();
    } // <init>()



    //
    // Private constructors
    //

    /** Copy constructor. */
    private AllParticle(final AllParticle particle)
    {
        super(particle);
        // The mask is copied so that the copy's resolve checks do not share bits with the
        // original.
        m_included = (particle.m_included != null)
            ?particle.m_included.copy() : null;
    } // <init>(AllParticle)



    //
    // Particle methods
    //

    /** <em>3.9.6</em> - Contains all particle check. */
    public final boolean containsAllParticle()
    {
        // Any all group reports true, which makes ParticleModel.compile avoid the DFA path for it.
        return true;
    } // containsAllParticle():boolean

    /** Method <code>getClassId</code>. */
    public final int getClassId()
    {
        return CLASS;
    } // getClassId():int

    /** Creates deep copy of this particle. */
    public final Particle copy()
    {
        return new AllParticle(this);
    } // copy():Particle

    /**
     * <em>3.9.6</em> - Compute <em>total</em> minimum: the sum of the
     * children's minimums multiplied by this particle's minimum.
     *
     * @return Minimum total occurence range for all particles accepted
     *         by this particle.
     */
    public int getEffectiveTotalMinimum()
    {
        // Example: a minimum of 1 with child minimums 1, 0 and 1 gives (1 + 0 + 1) * 1 = 2. A
        // minimum of 0 gives 0 no matter what the children are.
        if (m_minimum != 0) {
            int total = 0;
            for (int i = 0; i < m_count; i++) {
                total += m_particles[i].getEffectiveTotalMinimum();
            } // for
            total *= m_minimum;
            return total;
        } // if
        else {
            return 0;
        } // else

    } // getEffectiveTotalMinimum():int

    /**
     * <em>3.9.6</em> - Compute <em>total</em> maximum: the sum of the
     * children's maximums multiplied by this particle's maximum.
     *
     * @return Maximum total occurence range for all particles accepted
     *         by this particle.
     */
    public final int getEffectiveTotalMaximum()
    {
        // small maximum (up to 4096): return sum
        if (m_maximum <= 4096) {
            // Example: a maximum of 1 with child maximums 1 and 1 gives 2. Any child above 4096
            // turns the total into Integer.MAX_VALUE.
            int total = 0;
            // Add up maximums.
            for (int i = 0; i < m_count; i++) {
                int maximum = m_particles[i].getEffectiveTotalMaximum();
                if (maximum > 4096) {
                    return Integer.MAX_VALUE;
                } // if
                total += maximum;
            } // for
            // Multiply by maximum.
            total *= m_maximum;
            return total;
        } // if

        // large maximum: return constant value
        else {
            // Above 4096, the group's own maximum is returned as-is, without adding up the
            // children.
            return m_maximum;
        } // else

    } // getEffectiveTotalMaximum():int

    /**
     * <em>derivation-ok-restriction</em> - validates this particle as a
     * restriction of the base particle.
     *
     * @param validationContext Validation context.
     * @param base              Base particle.
     * @param schemaComponent   Schema component.
     *
     * @exception ValidationException Forbidden derivation.
     */
    public void validateRestriction(final ValidationContext validationContext,
                                    final Particle base,
                                    final SchemaComponent schemaComponent)
        throws ValidationException
    {
        switch (base.getClassId()) {

            // All group base validation
            case AllParticle.CLASS: {

                if (m_minimum > base.m_minimum ||
                    m_maximum < base.m_maximum) {

                    validationContext.error(
                        SchemaComponentConstraint.recurseOccurrenceRange(
                            this.toString(), m_minimum, m_maximum,
                            base.toString(), base.m_minimum, base.m_maximum));
                } // if

                AllParticle all = (AllParticle)base;
                int i=0, j=0;

                // Iterate all derived particles.
                while (i < m_count && j < all.m_count) {

                    Particle derivative = m_particles[i];
                    Particle basic =      all.m_particles[j];

                    // Exceptions are forced on so that a child mismatch surfaces in the catch
                    // below. The previous setting is restored both before reporting and after
                    // every step.
                    boolean force =
                        validationContext.forceExceptions(true);

                    try {
                        derivative.validateRestriction(validationContext, basic, schemaComponent);
                        // On a match, both lists advance. On a mismatch, only this (base) group's
                        // index advances, so the same derived child is tried against the next base
                        // child.
                        i++;
                        j++;
                    } // try
                    catch (ValidationException error) {

                        // Report error unless this particle is emptiable.
                        if (derivative.getEffectiveTotalMinimum() != 0) {

                            validationContext.forceExceptions(force);
                            validationContext.error(error);

                            validationContext.error(
                                SchemaComponentConstraint.recurseValid(error,
                                    base.toString(), this.toString(), derivative.toString()));

                        } // if

                        i++;

                    } // catch

                    validationContext.forceExceptions(force);

                } // while

                // Ignore remaining particles if emptiable.
                // Otherwise report partial mapping error.
                for (; i < m_count; i++) {

                    Particle derivative = m_particles[i];
                    // Leftover derived children with a nonzero minimum have no base counterpart to
                    // map to.
                    if (derivative.getEffectiveTotalMinimum() > 0) {

                        validationContext.error(
                            SchemaComponentConstraint.recurseNoMapping(derivative.toString()));

                    } // if

                } // for

            } break;

            // Atomic particle base validation
            case 2: {

                // Class id 2 is handled as an AtomicParticle: the base element is treated as a
                // one-child group.
                AtomicParticle baseParticle = (AtomicParticle)base;
                QName baseName = baseParticle.getName();
                // The base element must occur at most once to be treated as a group.
                if (baseParticle.getMinimum() > 1 ||
                    baseParticle.getMaximum() > 1) {

                    ValidationException error =
                        SchemaComponentConstraint.recurseOccurrenceRange(
                            this.toString(), m_minimum, m_maximum,
                            base.toString(), baseParticle.getMinimum(), baseParticle.getMaximum());

                    validationContext.error(
                        SchemaComponentConstraint.recurseAsIfGroup(error,
                            baseParticle.getName().toString()));

                } // if

                boolean found = false;
                for (int i = 0; i < m_count; i++) {

                    AtomicParticle derived = (AtomicParticle)m_particles[i];
                    if (baseName.equals(derived.getName())) {

                        derived.validateRestriction(validationContext, baseParticle, schemaComponent);

                        found = true;

                    } // if

                    // Non-mappped derived particle is illegal.
                    else if (derived.getMinimum() > 0) {

                        validationContext.error(
                            SchemaComponentConstraint.recurseAsIfGroup(
                                SchemaComponentConstraint.recurseChildInvalid(),
                                baseName.toString()));

                    } // else if

                } // for

                // Base particle has no mapping in derived particle.
                if (!found) {
                    validationContext.error(
                        SchemaComponentConstraint.recurseAsIfGroup(
                            SchemaComponentConstraint.recurseChildInvalid(),
                            baseParticle.getName().toString()));
                } // if

            } break;

            // Sequence base validation
            case 4: {

                // Check occurrence range against the sequence particle.
                SequenceParticle sequenceParticle = (SequenceParticle)base;
                if (m_minimum > sequenceParticle.m_minimum ||
                    m_maximum < sequenceParticle.m_maximum) {
                    validationContext.error(
                        SchemaComponentConstraint.recurseUnorderedOccurrenceSubset(
                            m_minimum, m_maximum, sequenceParticle.m_minimum, sequenceParticle.m_maximum));
                } // if

                // Bits are keyed by QName unique id and record which sequence names have already
                // been mapped.
                BitVector contained = new BitVector();

                // Check for mapping between sequence and group children.
                // Iterate sequence particle children.
                Particle particle;
                AtomicParticle child, element;
                for (int i = 0; i < sequenceParticle.m_count; i++) {

                    switch (sequenceParticle.m_particles[i].getClassId()) {

                        // Atomic sequence child.
                        case 2: {

                            element = (AtomicParticle)sequenceParticle.m_particles[i];
                            QName name = element.getName();
                            int key = name.getUniqueId();

                            // Particle must be mapped once and appear only once.
                            if (contained.test(key) || element.getMaximum() != 1) {
                                validationContext.error(
                                    SchemaComponentConstraint.recurseUnorderedMultipleMappings(
                                        base.toString(),
                                        this.toString(),
                                        element.toString()));
                            } // if

                            // Iterate group particles.
                            for (int j = 0; j < m_count; j++) {

                                // Groups must contain only atomic particles.
                                child = (AtomicParticle)m_particles[j];
                                QName elementName = child.getName();

                                // Compare sequence child with group names.
                                if (elementName.equals(name)) {

                                    // Validate child restriction.
                                    child.validateRestriction(validationContext, element, schemaComponent);

                                    // add to contained
                                    contained.set(key);

                                    // Only the first group child with a matching name is
                                    // validated.
                                    break;

                                } // if

                            } // for

                            // Report error if no name mapping could be found.
                            if (!contained.test(key)) {
                                validationContext.error(
                                    SchemaComponentConstraint.recurseUnorderedValidDerivation(
                                        base.toString(),
                                        this.toString(),
                                        element.toString()));
                            } // if

                        } break;

                        // Sequence particles must contain only atomic particles.
                        default: {
                            particle = sequenceParticle.m_particles[i];
                            validationContext.error(
                                SchemaComponentConstraint.recurseUnorderedValidDerivation(
                                    base.toString(),
                                    this.toString(),
                                    particle.toString()));
                        } // default
                    } // switch

                } // for

                // Make sure all groups children elements are mapped.
                for (int i = 0; i < m_count; i++) {

                    child = (AtomicParticle)m_particles[i];
                    QName elementName = child.getName();
                    // Group children not named in the sequence must be emptiable.
                    if (!contained.test(elementName.getUniqueId())) {

                        // Unmapped children must have a minimum of 0.
                        if (m_particles[i].getEffectiveTotalMinimum() != 0) {
                            validationContext.error(
                                SchemaComponentConstraint.recurseUnorderedEmptiable(
                                    base.toString(),
                                    this.toString(),
                                    m_particles[i].toString()));
                        } // if

                    } // if

                } // for

            } break;

            // Forbidden derivation.
            default: {
                validationContext.error(
                    SchemaComponentConstraint.forbiddenDerivation(
                        base.toString(), this.toString()));
            } // default

        } // switch

    } // validateRestriction(ValidationContext,Particle,SchemaComponent):void

    /**
     * <em>reference-resolution</em> - Resolves children and reports
     * duplicate element names in the group.
     *
     * @param validationContext Validation context.
     * @param resolver
     * @param substitutionGroup Substitution group.
     * @param context
     *
     * @throws ValidationException Duplicate particle attribution.
     */
    public Particle resolve(final ValidationContext validationContext,
                            final NamedParticleResolver resolver,
                            final SubstitutionGroup substitutionGroup,
                            final BitVector context)
        throws ValidationException
    {
        // Children are resolved first, so the duplicate check below sees final element names.
        Particle particle = super.resolve(validationContext, resolver, substitutionGroup, context);

        // Isolate and resolve unique particle attribution.
        for (int i = 0; i < m_count; i++) {

            AtomicParticle atomic;

            switch (m_particles[i].getClassId()) {

                // Atomic child particle.
                case 2: {

                    atomic = (AtomicParticle)m_particles[i];
                    QName elementName = atomic.getName();
                    int elementKey = elementName.getUniqueId();

                    // The same element name twice in an all group is reported as a unique particle
                    // attribution error.
                    if (m_included.test(elementKey)) {
                        validationContext.error(
                            SchemaComponentConstraint.uniqueParticleAttribution(
                                elementName.toString()));
                    } // if

                    // Element particle not yet included.
                    else  {
                        // The bit is cleared again after the loop, so a later resolve starts with
                        // an empty mask.
                        m_included.set(elementKey);
                    } // else

                } break;

            } // switch

        } // for

        // Clear mask before leaving.
        m_included.clear();

        // All referrents have been resolved.
        return particle;

    } // resolve(ValidationContext,NamedParticleResolver,SubstitutionGroup,BitVector):Particle

    /**
     * Test validates an element name for acceptance.
     *
     * @param name  Element name.
     * @param state State transition instance.
     *
     * @return True if the name was accepted.
     */
    public final boolean matches(final QName name, final ParticleState state)
    {
        // Test for empty model.
        boolean success =
            (m_count == 0);

        // Test for minimum interation count event.
        while (state.m_occurrences < m_maximum || !state.m_all.isEmpty()) {

            // Free 'all-composite-particle' node.
            for (int i = 0; i < m_count; ++i) {

                Particle particle = m_particles[i];

                if (state.m_all.test(i)) { continue; }

                // True while no child has matched yet in the current pass; this value is passed to
                // scope and unscope.
                boolean scopeUnmark = state.m_all.isEmpty();

                // Test for true 'all bit'.
                if (!state.m_all.test(i) &&
                    state.scope(particle, scopeUnmark) &&
                    particle.matches(name, state)) {

                    success = true;

                    // Mark success.
                    state.m_all.set(i);

                    // The first child that accepts the name wins. Because of the break, unscope is
                    // skipped for the matched child.
                    break;

                } // if

                // The scope opened for a child that failed to match is undone before the next
                // child is tried.
                state.unscope(scopeUnmark);

            } // for

            // Try matching empty link.
            if (!success && !state.m_all.isEmpty() && isComplete(state)) {
                // Nothing matched but the pass is complete: the bits are cleared and the name is
                // tried again as the start of a new pass, bounded by state.m_occurrences against
                // m_maximum.
                state.m_all.clear();
            } // if

            // failure == done
            else {
                // The loop stops after a success, or when an incomplete pass cannot start over.
                break;
            } // else

        } // while

        // Return outcome.
        return success;

    } // matches(QName,ParticleState):boolean

    /**
     * Tests the state for completeness with all children.
     *
     * @param state Container particle match state.
     *
     * @return True is match is complete.
     */
    public boolean isComplete(final ParticleState state)
    {
        // Between passes (no bit set) the occurrences decide.
        if (state.m_all.isEmpty()) {
            return state.m_occurrences >= m_minimum;
        } // if

        boolean complete = true;

        // Check to see if all non 0-min occurs elapsed.
        for (int i = 0; i < m_count; ++i) {

            assert m_particles[i] instanceof AtomicParticle :
                "AllParticle::isComplete(): child particle non-atomic.";

            // Non 0-min occurs bits must be set in order for the
            // particle to be considered complete.
            if (m_particles[i].getEffectiveTotalMinimum() > 0 &&
                !state.m_all.test(i)) {
                complete = false;
                break;
            } // if

        } // for

        return complete;

    } // isComplete(ParticleState):boolean

    /**
     * Tests if this particle can be accepted by one of its children.
     *
     * @param element
     * @return True if this particle accepts the element.
     */
    public boolean startsWith(final Element element)
    {
        boolean result = false;

        // The loop stops at the first child that can start with the element.
        for (int i = 0; !result && i < m_count; ++i) {
            result = m_particles[i].startsWith(element);
        } // for

        return result;

    } // startsWith(Element):boolean

    /**
     * Add another particle.
     *
     * @param validationContext Validation context.
     * @param particle Child particle.
     *
     * @throws ValidationException Bad children in all group.
     */
    public void add(final ValidationContext validationContext, final Particle particle)
        throws ValidationException
    {
        // Check for illegal children in all groups (only class ids 2 and 3).
        boolean badChild = false;
        int particleClassId = particle.getClassId();
        // Only children with class id 2 or 3 are allowed in an all group.
        if (particleClassId != AtomicParticle.CLASS &&
            particleClassId != ReferenceParticle.CLASS) {
            validationContext.error(SchemaComponentConstraint.allGroupLimited(
                                        particle.toString(), toString()));
            badChild = true;
        } // if

        // All group min-occurs > 1 or max-occurs != 1 error out.
        if (!((m_minimum == 0 || m_minimum == 1) && m_maximum == 1)) {
            validationContext.error(
                SchemaComponentConstraint.allGroupMinMaxLimited(particle.toString(),
                                                                toString()));
        } // if
        else if (!badChild) {

            // The child is stored only if both checks passed. When error returns normally, a
            // rejected child is dropped.
            super.add(validationContext, particle);

        } // else if

    } // add(ValidationContext,Particle):void

    /**
     * Is nullable.
     *
     * @see Particle#isNullable()
     */
    public boolean calculateNullability()
    {
        // A minimum of 0 makes the group nullable whatever its children are. Otherwise, every
        // child must be nullable.
        if (getMinimum() != 0) {
            for (int i = 0; i < m_count; i++) {
                if (!m_particles[i].isNullable()) {
                    return false;
                } // if
            } // for
        } // if

        return true;

    } // calculateNullability():boolean

    /**
     * Returns computed syntax.
     *
     * @return Xsd formatted schema particle syntax.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append('(');
        for (int i = 0; i < m_count; i++) {
            buffer.append(m_particles[i]);
            // Children are joined with '&', for example "(a&b)".
            if (i+1 < m_count) {
                buffer.append('&');
            } // if
        } // for
        buffer.append(')');
        return buffer.toString();

    } // toString():String

    /**
     * Tests whether the group is empty or holds a single atomic particle.
     *
     * @return True if the condition holds.
     */
    public final boolean isAtomic()
    {
        // && binds tighter than ||: the test is true for an empty group, or for a group whose
        // single child has class id 2.
        return m_count == 0 || m_count == 1 && m_particles[0].getClassId() == AtomicParticle.CLASS;

    } // isAtomic():boolean

} // class AllParticle
