package com.drabenix.validation.model;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ContentModel;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.model.particle.AllParticle;
import com.drabenix.validation.model.particle.NamedParticleResolver;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.validation.model.particle.ParticleState;
import com.drabenix.validation.model.particle.SequenceParticle;

import java.util.Collection;

/**
 * ParticleModel is the complex type definition implementation of
 * content model.  ParticleModel wraps root particle and resolves the
 * content model to determine what kind of model to use.
 *
 * @see EmptyContentModel
 * @see RegularModel
 * @see Particle
 * @see AllParticle
 */
public class ParticleModel extends AbstractContentModel
{

    //
    // Fields
    //

    /** Named particle resolver. */
    private final NamedParticleResolver   m_resolver;

    /** Content model root particle. */
    private Particle                      m_root;

    /** Substitution group. */
    private final SubstitutionGroup       m_substitutionGroup;

    /** True after the root particle has been resolved. */
    private boolean                       m_isResolved;



    //
    // Constant
    //

    /** NFA conversion thresh-hold. */
    private static final int NFA_THRESHOLD = 1 << 12;



    //
    // Constructors
    //

    /**
     * Constructs a content model without resolver or substitution group.
     *
     * @param root Root particle.
     */
    public ParticleModel(final Particle root)
    {
        // Both the resolver and the substitution group stay null, and ensureResolved hands these
        // nulls to the root's resolve.
        this(null, null, root);
    } // <init>(Particle)

    /**
     * Master constructor for supplying resolver.
     */
    public ParticleModel(final NamedParticleResolver resolver,
                       final SubstitutionGroup substitutionGroup,
                       final Particle root)
    {
        m_resolver          = resolver;
        m_root              = root;
        m_substitutionGroup = substitutionGroup;
        // Resolution is deferred. The first compile, extension check or restriction check calls
        // ensureResolved, and only that first call resolves the root.
        m_isResolved        = false;
    } // <init>(NamedParticleResolver,SubstitutionGroup,Particle)



    //
    // ContentModel methods
    //

    /**
     * Validates a state transition derived from an element.
     *
     * @param validationContext Validation context.
     * @param schemaComponent   Schema component.
     * @param state             Current content model state.
     * @param element           Acceptable element name.
     *
     * @throws ValidationException Illegal element sequence.
     */
    public final void accept(final ValidationContext validationContext,
                             final SchemaComponent schemaComponent,
                             final ContentModelState state,
                             final QName element)
        throws ValidationException
    {
        // The state must come from this model's newContext, because any other ContentModelState
        // fails this cast with a ClassCastException.
        if (!((ParticleState)state).matches(element)) {
            validationContext.error(
                ValidationConstraint.illegalContentModel(
                    schemaComponent.getName().toString(),
                    element.toString()));
        } // if

    } // accept(ValidationContext,SchemaComponent,ContentModelState,QName)

    /**
     * Validates the current state as a complete model match.
     *
     * @param validationContext Validation context.
     * @param schemaComponent   Schema component.
     * @param state             Current content model state.
     *
     * @throws ValidationException <em>cvc-complex-type.2.4</em> - content incomplete.
     */
    public final void complete(final ValidationContext validationContext,
                               final SchemaComponent schemaComponent,
                               final ContentModelState state)
        throws ValidationException
    {
        if (!((ParticleState)state).isComplete()) {
            validationContext.error(
                ValidationConstraint.incompleteContentModel(
                    schemaComponent.toString()));
        } // if
    } // complete(ValidationContext,SchemaComponent,ContentModelState)

    /**
     * <em>3.8.6</em> - Creates a new content model state.
     *
     * @return A default state for this content model..
     */
    public final ContentModelState newContext()
    {
        // The new state captures the root as it is now. States created before extend or setRoot
        // replace m_root keep walking the old tree.
        return new ParticleState(m_root);
    } // newContext():Object

    /**
     * <em>3.8.6</em> - Simplifies model for run-time traversal.
     *
     * <p>
     *
     * <b>Note:</b> Operation is destructive!
     *
     * @param validationContext Validation context.
     * @param qNameTable Universal symbol table.
     *
     * @see EmptyContentModel
     * @see RegularModel
     * @see ParticleCompiler
     *
     * @exception ValidationException Ambiguous content model.
     */
    public ContentModel compile(final ValidationContext validationContext,
                                final QNameTable        qNameTable)
        throws ValidationException
    {
        // Empty models represent simple or empty items.
        if (m_root == null || m_root.getEffectiveTotalMaximum() <= 0) {
            // This check runs before ensureResolved, so a null root is never dereferenced by
            // resolution. A zero maximum means no element can ever be accepted.
            return EmptyContentModel.getInstance();
        } // if

        // Resolution can replace m_root with a different particle, or drop ignored particles
        // entirely. That is why the emptiness test is repeated on the result.
        ensureResolved(validationContext);

        // 2nd test: after ignored particles removed.
        if (m_root == null || m_root.getEffectiveTotalMaximum() <= 0) {
            return EmptyContentModel.getInstance();
        } // if

        // Trivially optimize all particles.
        int classId = m_root.getClassId();
        if (classId == AllParticle.CLASS) {
            // An all group at the root may occur at most once. If error returns instead of
            // throwing, an AllModel is still built.
            if (m_root.getMaximum() != 1) {
                validationContext.error(
                    SchemaComponentConstraint.allGroupMinMax(
                        m_root.toString()));
            } // if

            return new AllModel((AllParticle)m_root);
        } // if

        // Compute particle state count limit safety mechanism.
        int stateCount = m_root.getStateCount();

        // Don't use regular model for extremely complex models.
        if (stateCount > NFA_THRESHOLD || m_root.containsAllParticle()) {
            // This path is taken for more than NFA_THRESHOLD (4096) states, or when an all group
            // is nested anywhere. The model stays particle-interpreted, yet it still gets the same
            // consistency and ambiguity checks as the RegularModel path.
            m_root.testConsistency(validationContext);

            ParticleCompiler compiler = new ParticleCompiler(m_root);
            compiler.testAmbiguity(validationContext, qNameTable);

            // Returning this keeps matching on ParticleState instead of building a DFA.
            return this;
        } // if

        // Create regular content model.
        return new RegularModel(validationContext, m_root, qNameTable);

    } // compile(ValidationContext,QNameTable):ContentModel

    /**
     * Performs particle extension.
     *
     * @param validationContext  Validation context.
     * @param base               Model extending.
     * @param schemaComponent    Schema component.
     *
     * @throws ValidationException <em>ct-props-correct.5,6</em> - All groups extended, element extended.
     */
    public final void extend(final ValidationContext validationContext,
                             final ParticleModel base,
                             final SchemaComponent schemaComponent)
        throws ValidationException
    {
        // Both models are resolved here, so the base root read next is already the resolved tree.
        validateExtension(validationContext, base, schemaComponent);

        // The base root is shared, not copied, by the new sequence.
        Particle baseRoot = base.m_root;

        SequenceParticle extension = new SequenceParticle();

        // Add base-type root.
        extension.add(null, baseRoot);

        // Add extension-type root.
        extension.add(null, m_root);

        // Extended content is the base content followed by this type's content. m_isResolved is
        // already true, so the wrapping sequence is not resolved again; both of its children were
        // resolved above.
        m_root = extension;

    } // extend(ValidationContext,ParticleModel,SchemaComponent)

    /**
     * Validate restriction.
     *
     * @param validationContext  Validation context.
     * @param base               Base model.
     * @param schemaComponent    Schema component.
     *
     * @throws ValidationException <em>derivation-ok-restriction</em> - invalid restriction.
     */
    public final void validateRestriction(final ValidationContext validationContext,
                                          final ParticleModel base,
                                          final SchemaComponent schemaComponent)
        throws ValidationException
    {
        ensureResolved(validationContext);

        base.ensureResolved(validationContext);

        // This model's root is checked against the base root. Both were resolved first, so
        // references are compared in their final form.
        m_root.validateRestriction(validationContext, base.m_root, schemaComponent);

    } // validateRestriction(ValidationContext,ParticleModel,SchemaComponent)

    /**
     * Validate extension.
     *
     * @param validationContext  Validation context.
     * @param base               Base model.
     * @param schemaComponent    Schema component.
     *
     * @throws ValidationException <em>ct-props-correct.5,6</em> - All groups extended, element extended.
     */
    public final void validateExtension(final ValidationContext validationContext,
                                        final ParticleModel base,
                                        final SchemaComponent schemaComponent)
        throws ValidationException
    {
        ensureResolved(validationContext);

        base.ensureResolved(validationContext);

        Particle error = null;

        // Test derived root for a non-atomic all group.
        if (m_root.getClassId() == AllParticle.CLASS &&
            !((AllParticle)m_root).isAtomic()) {
            // An all group with more than one child, or with one non-atomic child, cannot take
            // part in extension.
            error = m_root;
        } // if

        // Test base root for a non-atomic all group.
        Particle baseRoot = base.m_root;
        if (baseRoot.getClassId() == AllParticle.CLASS &&
            !((AllParticle)baseRoot).isAtomic()) {
            error = (error == null ? baseRoot : error);
        } // if

        // Report the offending all group.
        if (error != null) {
            validationContext.error(
                SchemaComponentConstraint.allTopLevel(
                    error.toString()));
        } // if

    } // validateExtension(ValidationContext,ParticleModel,SchemaComponent)

    /**
     * <em>3.8.6</em> - Determine if content is emptiable.
     *
     * @return Ability of model to accept empty content.
     */
    public final boolean isEmptiable()
    {
        // This reads the root as it stands, without resolving it first, and a null root throws
        // here. A total minimum of 0 means empty content matches.
        return m_root.getEffectiveTotalMinimum() == 0;
    } // isEmptiable():boolean



    //
    // ParticleModel methods
    //

    /**
     * Root particle getter.
     *
     * @return Root particle.
     */
    public final Particle getRoot()
    {
        return m_root;
    } // getRoot():Particle

    /**
     * Find matching element particle equivalency set.
     *
     * @param result          Destination of result set.
     * @param name            Element name.
     * @param schemaComponent Schema component.
     *
     * @return Result of the root particle search.
     */
    public final boolean find(final Collection result,
                                 final QName name,
                                 final SchemaComponent schemaComponent)
    {
        assert result != null : "ParticleModel::find(): result is null.";
        // The assertion only fires when assertions are enabled. Otherwise a null result is passed
        // straight to the root.
        return m_root.find(result, name, schemaComponent);
    } // find(Collection,QName,SchemaComponent):boolean

    /**
     * Root particle setter.
     *
     * @param particle  Root particle.
     */
    public final void setRoot(final Particle particle)
    {
        // m_isResolved is left unchanged. A root set after resolution is never resolved by
        // ensureResolved.
        assert particle != null : "ParticleModel::setRoot(): particle is null.";
        m_root = particle;
    } // setRoot(Particle)

    /**
     * Resolves the root particle once.
     *
     * @exception ValidationException Resolution failure.
     */
    protected void ensureResolved(final ValidationContext validationContext)
        throws ValidationException
    {
        if (!m_isResolved) {
            // Each resolution starts from a fresh, empty BitVector context.
            m_root = m_root.resolve(validationContext,
                                    m_resolver,
                                    m_substitutionGroup,
                                    new BitVector());
            // The flag is set only after resolve returns normally. If resolve throws, the next
            // call tries again.
            m_isResolved = true;
        } // if
    } // ensureResolved(ValidationContext)

} // class ParticleModel
