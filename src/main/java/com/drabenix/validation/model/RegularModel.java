package com.drabenix.validation.model;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ContentModel;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.model.particle.Particle;

import java.util.Collection;

/**
 * Content model backed by a compiled deterministic finite automaton
 * built from a particle tree.
 *
 * @see AllParticle
 * @see SequenceParticle
 * @see AtomicParticle
 */
public class RegularModel extends AbstractContentModel
{

    //
    // Fields
    //

    /** Deterministic finite automata. */
    private final DFA m_dfa;



    //
    // Constructors
    //

    /**
     * Constructor
     *
     * @param validationContext Current validation context.
     * @param root Root of particle content model.
     * @param qNameTable Universal symbol table.
     *
     * @exception ValidationException Ambiguous content model.
     */
    public RegularModel(final ValidationContext validationContext,
                        final Particle root,
                        final QNameTable qNameTable)
        throws ValidationException
    {

        // compiler & test ambiguity
        ParticleCompiler builder = new ParticleCompiler(root);
        // Consistency and ambiguity are checked before compile, so an ambiguous model is reported
        // before any DFA is built.
        root.testConsistency(validationContext);
        builder.testAmbiguity(validationContext, qNameTable);

        // Build compacted DFA.
        m_dfa = builder.compile();

    } // <init>(ValidationContext,Particle,QNameTable)



    //
    // Constructors
    //

    /**
     * Constructor
     *
     * @param dfa compiled DFA.
     */
    public RegularModel(final DFA dfa)
    {
        // The DFA is used as given; newContext assumes that state 0 is its start state.
        m_dfa = dfa;

    } // <init>(DFA)



    //
    // ContentModel methods
    //

    /**
     * Validates a state transition derived from an element.
     *
     * @param validationContext Validation context.
     * @param schemaComponent   Schema component.
     * @param context           Current content model state.
     * @param element           Acceptable element name.
     *
     * @throws ValidationException <em>cvc-complex-type.4</em> - illegal content model.
     */
    public void accept(final ValidationContext validationContext,
                       final SchemaComponent schemaComponent,
                       final ContentModelState context,
                       final QName element)
        throws ValidationException
    {
        // The context must be a DFA.State from newContext; any other state type fails this cast.
        DFA.State state = (DFA.State)context;
        // accepts advances the state object in place instead of returning a new one, which is why
        // the state is read back afterwards.
        m_dfa.accepts(state, element);

        // -1 marks the error state.
        if (state.getState() == -1) {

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
     * @param context           Current content model state.
     *
     * @throws ValidationException <em>cvc-complex-type.2.4</em> - content incomplete.
     */
    public void complete(final ValidationContext validationContext,
                         final SchemaComponent schemaComponent,
                         final ContentModelState context)
        throws ValidationException
    {
        // Completion is decided only by whether the current DFA state is accepting. No further
        // input is consumed.
        DFA.State state = (DFA.State)context;

        if (!m_dfa.isAcceptingState(state)) {
            validationContext.error(
                ValidationConstraint.incompleteContentModel(
                    schemaComponent.toString()));
        } // if

    } // complete(ValidationContext,SchemaComponent,ContentModelState)

    /**
     * Creates root content model state.
     *
     * @return A default state for this content model.
     */
    public final ContentModelState newContext()
    {
        // Every traversal starts from state id 0.
        return new DFA.State(0);
    } // newContext():Object

    /**
     * Extends this content model with another.
     *
     * @param base Model extending.
     *
     * @throws UnsupportedOperationException Always thrown.
     */
    public final void extend(final ContentModel base)
    {
        // Extension happens on ParticleModel before compile; once a model is compiled to a DFA, it
        // can no longer be extended.
        throw new UnsupportedOperationException("Compiled models cannot be extended.");
    } // extend(ContentModel):void

    /**
     * Find matching element particle equivalency set.
     *
     * @param result Destination of result set.
     * @param name Element name.
     * @param schemaComponent Schema component.
     *
     * @return Result of the DFA search.
     */
    public final boolean find(final Collection result,
                              final QName name,
                              final SchemaComponent schemaComponent)
    {
        // The lookup runs against the compiled DFA, not the original particle tree.
        return m_dfa.find(result, name, schemaComponent);
    } // find(Collection,QName,SchemaComponent):boolean

} // class RegularModel
