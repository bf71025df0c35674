package com.drabenix.validation.model;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.WildcardModel;

import java.util.Collection;

/**
 * Deterministic finite automaton compiled from a particle tree by
 * ParticleCompiler. Its input symbols are element names, compared by QName
 * unique id, and wildcards, tried when no name transition matches. State 0 is
 * the start state; the error state is -1.
 *
 * @see ParticleCompiler
 * @see RegularModel
 */
public final class DFA
{

    //
    // Fields
    //

    /** Accepting flag per state. */
    private final boolean[] m_accepting;

    /** Name unique ids leaving each state. */
    private final int[][] m_names;

    /** Target state of each name transition. */
    private final int[][] m_nameTargets;

    /** Declared element of each name transition, possibly null. */
    private final Element[][] m_nameElements;

    /** Wildcard indices leaving each state. */
    private final int[][] m_wildcards;

    /** Target state of each wildcard transition. */
    private final int[][] m_wildcardTargets;

    /** Wildcards, indexed as in m_wildcards. */
    private final WildcardModel[] m_wildcardModels;

    /** Every element declared in the model. */
    private final Element[] m_elements;



    //
    // Constructors
    //

    /**
     * Constructor, called by the particle compiler.
     *
     * @param accepting       Accepting flag per state.
     * @param names           Name unique ids leaving each state.
     * @param nameTargets     Target state per name transition.
     * @param nameElements    Element per name transition.
     * @param wildcards       Wildcard indices leaving each state.
     * @param wildcardTargets Target state per wildcard transition.
     * @param wildcardModels  Wildcards of the model.
     * @param elements        Elements declared in the model.
     */
    DFA(final boolean[] accepting,
        final int[][] names,
        final int[][] nameTargets,
        final Element[][] nameElements,
        final int[][] wildcards,
        final int[][] wildcardTargets,
        final WildcardModel[] wildcardModels,
        final Element[] elements)
    {
        m_accepting = accepting;
        m_names = names;
        m_nameTargets = nameTargets;
        m_nameElements = nameElements;
        m_wildcards = wildcards;
        m_wildcardTargets = wildcardTargets;
        m_wildcardModels = wildcardModels;
        m_elements = elements;
    } // <init>(...)



    //
    // DFA methods
    //

    /**
     * Advances the state in place over an element name. An unmatched name, or
     * any name in the error state, leaves the state at -1.
     *
     * @param state Current state, updated in place.
     * @param name  Element name.
     */
    public void accepts(final State state, final QName name)
    {
        final int current = state.m_state;

        state.m_element = null;
        state.m_processingModel = ValidationDocument.STRICT;

        if (current < 0 || current >= m_accepting.length) {
            state.m_state = -1;
            return;
        } // if

        // Declared names come first.
        final int uid = name.getUniqueId();
        final int[] names = m_names[current];
        for (int i = 0; i < names.length; i++) {
            if (names[i] == uid) {
                state.m_state = m_nameTargets[current][i];
                state.m_element = m_nameElements[current][i];
                return;
            } // if
        } // for

        // Then the wildcards that admit the name's namespace.
        final int[] wildcards = m_wildcards[current];
        for (int i = 0; i < wildcards.length; i++) {
            WildcardModel wildcard = m_wildcardModels[wildcards[i]];
            if (wildcard.containsURI(name.getNamespaceURI())) {
                state.m_state = m_wildcardTargets[current][i];
                state.m_processingModel = wildcard.getProcessingModel();
                return;
            } // if
        } // for

        state.m_state = -1;

    } // accepts(State,QName)

    /**
     * Tests whether the state ends a valid content.
     *
     * @param state State to test.
     * @return True if the state is accepting.
     */
    public boolean isAcceptingState(final State state)
    {
        final int current = state.m_state;
        return current >= 0 && current < m_accepting.length && m_accepting[current];
    } // isAcceptingState(State):boolean

    /**
     * Finds the elements of the model that match a name; when none does, a
     * wildcard admitting the name's namespace adds <code>Element.ANY</code>.
     *
     * @param result Receives the matching elements.
     * @param name   Element name.
     * @param scope  Required type, or null.
     * @return True if anything was added.
     */
    public boolean find(final Collection result,
                        final QName name,
                        final SchemaComponent scope)
    {
        boolean found = false;

        for (int i = 0; i < m_elements.length; i++) {
            if (m_elements[i].matches(name, scope)) {
                result.add(m_elements[i]);
                found = true;
            } // if
        } // for

        for (int i = 0; !found && i < m_wildcardModels.length; i++) {
            if (m_wildcardModels[i].containsURI(name.getNamespaceURI())) {
                result.add(Element.ANY);
                found = true;
            } // if
        } // for

        return found;
    } // find(Collection,QName,SchemaComponent):boolean



    //
    // Classes
    //

    /**
     * Traversal state of one element's content: the current DFA state, with
     * the element or wildcard processing model of the last accepted name.
     */
    public static final class State implements ContentModelState
    {

        /** Current state; -1 is the error state. */
        private int m_state;

        /** Element of the last accepted name, if declared. */
        private Element m_element;

        /** Processing model of the last accepted name. */
        private int m_processingModel;

        /**
         * Constructor.
         *
         * @param state Initial state id.
         */
        public State(final int state)
        {
            m_state = state;
            m_processingModel = ValidationDocument.STRICT;
        } // <init>(int)

        /**
         * Current state id, or -1 in the error state.
         *
         * @return The state id.
         */
        public int getState()
        {
            return m_state;
        } // getState():int

        /** @see ContentModelState#getProcessingModel() */
        public int getProcessingModel()
        {
            return m_processingModel;
        } // getProcessingModel():int

        /** @see ContentModelState#getCurrentScope() */
        public Element getCurrentScope()
        {
            return m_element;
        } // getCurrentScope():Element

    } // class State

} // class DFA
