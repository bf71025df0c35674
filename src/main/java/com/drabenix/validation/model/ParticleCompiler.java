package com.drabenix.validation.model;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.WildcardModel;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.Particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Compiles a resolved particle tree into position (follow) sets and then into
 * a DFA. Each compiled particle takes positions from getNextState and ties
 * them to a name unique id or a wildcard, with its own hash code as key.
 * Position 0 is unused (the start); after the root, one terminal position
 * marks the end of the content.
 *
 * @see DFA
 * @see StateTable
 */
public class ParticleCompiler
{

    //
    // Fields
    //

    /** Root particle. */
    private final Particle m_root;

    /** Number of positions, including position 0 and the terminal. */
    private final int m_stateCount;

    /** Follow positions per position; allocated when the root is compiled. */
    private BitVector[] m_follow;

    /** Name unique id per position; -1 for wildcards and unused positions. */
    private int[] m_names;

    /** Wildcard index per position; -1 for names. */
    private int[] m_wildcards;

    /** Particle key per position. */
    private int[] m_keys;

    /**
     * Largest position count for which ambiguity is tested: the position
     * vectors take memory quadratic in the count, so larger models (which
     * ParticleModel interprets without a DFA) are not expanded.
     */
    private static final int AMBIGUITY_LIMIT = 1 << 14;

    /** Last position handed out. */
    private int m_nextState;

    /** Key of the last associated position. */
    private int m_lastKey;

    /** Wildcards, in order of addition. */
    private final ArrayList m_wildcardModels;

    /** Elements by particle key. */
    private final HashMap m_elements;

    /** Start positions. */
    private BitVector m_start;

    /** Terminal position, -1 until compiled. */
    private int m_terminal;



    //
    // Constructors
    //

    /**
     * Constructor.
     *
     * @param root Resolved root particle.
     */
    public ParticleCompiler(final Particle root)
    {
        assert root != null : "ParticleCompiler(): root is null.";

        m_root = root;
        // The root's count, plus position 0 and the terminal.
        long count = (long)root.getStateCount() + 2;
        m_stateCount = (int)Math.min(count, Integer.MAX_VALUE - 1);

        m_nextState = 0;
        m_terminal = -1;
        m_wildcardModels = new ArrayList();
        m_elements = new HashMap();
    } // <init>(Particle)



    //
    // Compilation support, called by the particles
    //

    /**
     * Number of positions available to the particles.
     *
     * @return The position count.
     */
    public final int getStateCount()
    {
        return m_stateCount;
    } // getStateCount():int

    /**
     * Follow positions, indexed by position.
     *
     * @return The follow vectors.
     */
    public final BitVector[] getFollow()
    {
        return m_follow;
    } // getFollow():BitVector[]

    /**
     * Hands out the next position; the first is 1.
     *
     * @return A new position.
     */
    public final int getNextState()
    {
        return ++m_nextState;
    } // getNextState():int

    /**
     * Ties a position to an element name.
     *
     * @param state   Position.
     * @param nameUid Unique id of the name.
     * @param key     Key of the particle owning the position.
     */
    public final void associate(final int state, final int nameUid, final int key)
    {
        m_names[state] = nameUid;
        m_wildcards[state] = -1;
        m_keys[state] = key;
        m_lastKey = key;
    } // associate(int,int,int)

    /**
     * Ties an element to the particle whose positions were associated last.
     *
     * @param element Element declaration.
     */
    public final void associateElement(final Element element)
    {
        Integer key = Integer.valueOf(m_lastKey);
        if (!m_elements.containsKey(key)) {
            m_elements.put(key, element);
        } // if
    } // associateElement(Element)

    /**
     * Registers a wildcard; the same wildcard always gets the same index.
     *
     * @param wildcard Wildcard model.
     * @return Index of the wildcard.
     */
    public final int add(final WildcardModel wildcard)
    {
        int index = m_wildcardModels.indexOf(wildcard);
        if (index < 0) {
            index = m_wildcardModels.size();
            m_wildcardModels.add(wildcard);
        } // if
        return index;
    } // add(WildcardModel):int

    /**
     * Ties a position to a wildcard.
     *
     * @param state Position.
     * @param uid   Wildcard index from add.
     * @param key   Key of the particle owning the position.
     */
    public final void associateWildcard(final int state, final int uid, final int key)
    {
        m_names[state] = -1;
        m_wildcards[state] = uid;
        m_keys[state] = key;
        m_lastKey = key;
    } // associateWildcard(int,int,int)



    //
    // ParticleCompiler methods
    //

    /**
     * <em>cos-nonambig</em> - Reports names that two different particles
     * could both match at the same point of the content.
     *
     * @param validationContext Validation context.
     * @param qNameTable Table of the names of the model.
     *
     * @throws ValidationException Ambiguous content model.
     */
    public void testAmbiguity(final ValidationContext validationContext,
                              final QNameTable qNameTable)
        throws ValidationException
    {
        if (m_stateCount > AMBIGUITY_LIMIT) {
            return;
        } // if

        ensureCompiled();

        BitVector reported = new BitVector();
        testSet(validationContext, qNameTable, m_start, reported);
        for (int position = 1; position <= m_nextState; position++) {
            testSet(validationContext, qNameTable, m_follow[position], reported);
        } // for

    } // testAmbiguity(ValidationContext,QNameTable)

    /**
     * Builds the DFA by subset construction: a DFA state is the set of
     * positions that may come next, accepting when it holds the terminal.
     *
     * @return The compiled automaton.
     */
    public DFA compile()
    {
        ensureCompiled();

        StateTable table = new StateTable();
        // The start set is created first, so it gets id 0.
        table.add(m_start.copy());

        ArrayList rows = new ArrayList();
        for (StateTable.State state = table.getNextUnmarked();
             state != null;
             state = table.getNextUnmarked()) {

            int id = state.getUniqueId();
            while (rows.size() <= id) {
                rows.add(null);
            } // while
            rows.set(id, buildRow(table, state.getVector()));

        } // for

        int count = rows.size();
        boolean[] accepting = new boolean[count];
        int[][] names = new int[count][];
        int[][] nameTargets = new int[count][];
        Element[][] nameElements = new Element[count][];
        int[][] wildcards = new int[count][];
        int[][] wildcardTargets = new int[count][];
        for (int i = 0; i < count; i++) {
            Row row = (Row)rows.get(i);
            accepting[i] = row.m_accepting;
            names[i] = row.m_names;
            nameTargets[i] = row.m_nameTargets;
            nameElements[i] = row.m_nameElements;
            wildcards[i] = row.m_wildcards;
            wildcardTargets[i] = row.m_wildcardTargets;
        } // for

        // Distinct elements of the model, for find.
        ArrayList elements = new ArrayList();
        Iterator iterator = m_elements.values().iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (element != null && !elements.contains(element)) {
                elements.add(element);
            } // if
        } // while

        return new DFA(accepting, names, nameTargets, nameElements,
                       wildcards, wildcardTargets,
                       (WildcardModel[])m_wildcardModels.toArray(new WildcardModel[m_wildcardModels.size()]),
                       (Element[])elements.toArray(new Element[elements.size()]));

    } // compile():DFA



    //
    // Private methods
    //

    /** Compiles the root once and links its last positions to the terminal. */
    private void ensureCompiled()
    {
        if (m_terminal >= 0) {
            return;
        } // if

        m_follow = new BitVector[m_stateCount];
        m_names = new int[m_stateCount];
        m_wildcards = new int[m_stateCount];
        m_keys = new int[m_stateCount];
        for (int i = 0; i < m_stateCount; i++) {
            m_follow[i] = new BitVector(m_stateCount);
            m_names[i] = -1;
            m_wildcards[i] = -1;
        } // for

        m_root.compile(this);

        m_terminal = getNextState();
        // The terminal carries the unique id of AtomicParticle.TERMINAL (0).
        m_names[m_terminal] = ((AtomicParticle)AtomicParticle.TERMINAL).getName().getUniqueId();
        m_keys[m_terminal] = AtomicParticle.TERMINAL.hashCode();

        BitVector.Iterator last = m_root.getLastPosition().iterator();
        for (int position = last.next(); position >= 0; position = last.next()) {
            m_follow[position].set(m_terminal);
        } // for

        m_start = m_root.getFirstPosition().copy();
        if (m_root.isNullable()) {
            m_start.set(m_terminal);
        } // if
    } // ensureCompiled()

    /** Builds the transitions of one DFA state. */
    private Row buildRow(final StateTable table, final BitVector set)
    {
        Row row = new Row();
        row.m_accepting = set.test(m_terminal);

        int[] positions = positionsOf(set);
        int count = positions.length;

        int[] names = new int[count];
        int[] nameTargets = new int[count];
        Element[] nameElements = new Element[count];
        int nameCount = 0;
        int[] wildcards = new int[count];
        int[] wildcardTargets = new int[count];
        int wildcardCount = 0;
        boolean[] done = new boolean[count];

        for (int i = 0; i < count; i++) {
            if (done[i]) {
                continue;
            } // if

            int position = positions[i];
            int name = m_names[position];
            int wildcard = m_wildcards[position];
            if (name < 0 && wildcard < 0) {
                // A position without a symbol matches nothing.
                continue;
            } // if

            // Gather every position of the set with the same symbol.
            BitVector target = new BitVector(m_stateCount);
            Element element = null;
            for (int j = i; j < count; j++) {
                int other = positions[j];
                if (!done[j] && m_names[other] == name && m_wildcards[other] == wildcard) {
                    done[j] = true;
                    target.unionLocal(m_follow[other]);
                    if (element == null) {
                        element = (Element)m_elements.get(Integer.valueOf(m_keys[other]));
                    } // if
                } // if
            } // for

            int targetId = table.get(target).getUniqueId();
            if (name >= 0) {
                names[nameCount] = name;
                nameTargets[nameCount] = targetId;
                nameElements[nameCount] = element;
                nameCount++;
            } // if
            else {
                wildcards[wildcardCount] = wildcard;
                wildcardTargets[wildcardCount] = targetId;
                wildcardCount++;
            } // else
        } // for

        row.m_names = trim(names, nameCount);
        row.m_nameTargets = trim(nameTargets, nameCount);
        row.m_nameElements = new Element[nameCount];
        System.arraycopy(nameElements, 0, row.m_nameElements, 0, nameCount);
        row.m_wildcards = trim(wildcards, wildcardCount);
        row.m_wildcardTargets = trim(wildcardTargets, wildcardCount);

        return row;
    } // buildRow(StateTable,BitVector):Row

    /** Reports the ambiguous names of one position set. */
    private void testSet(final ValidationContext validationContext,
                         final QNameTable qNameTable,
                         final BitVector set,
                         final BitVector reported)
        throws ValidationException
    {
        int[] positions = positionsOf(set);
        int count = positions.length;

        for (int i = 0; i < count; i++) {
            int left = positions[i];
            for (int j = i + 1; j < count; j++) {
                int right = positions[j];
                if (m_keys[left] == m_keys[right]) {
                    // Positions of one particle never compete.
                    continue;
                } // if

                String ambiguous = null;
                int mark = -1;
                if (m_names[left] >= 0 && m_names[right] >= 0) {
                    if (m_names[left] == m_names[right]) {
                        mark = m_names[left];
                        ambiguous = nameOf(qNameTable, mark);
                    } // if
                } // if
                else if (m_names[left] >= 0 || m_names[right] >= 0) {
                    int name = m_names[left] >= 0 ? m_names[left] : m_names[right];
                    int wildcard = m_names[left] >= 0 ? m_wildcards[right] : m_wildcards[left];
                    QName qname = qNameTable != null ? qNameTable.get(name) : null;
                    if (wildcard >= 0 && qname != null &&
                        ((WildcardModel)m_wildcardModels.get(wildcard)).containsURI(qname.getNamespaceURI())) {
                        mark = name;
                        ambiguous = qname.toString();
                    } // if
                } // else if
                else if (m_wildcards[left] >= 0 && m_wildcards[right] >= 0) {
                    WildcardModel first = (WildcardModel)m_wildcardModels.get(m_wildcards[left]);
                    WildcardModel second = (WildcardModel)m_wildcardModels.get(m_wildcards[right]);
                    if (first.intersectsWith(second)) {
                        ambiguous = first.toString();
                    } // if
                } // else if

                if (ambiguous != null && (mark < 0 || !reported.test(mark))) {
                    if (mark >= 0) {
                        reported.set(mark);
                    } // if
                    validationContext.error(
                        SchemaComponentConstraint.uniqueParticleAttribution(ambiguous));
                } // if
            } // for
        } // for
    } // testSet(ValidationContext,QNameTable,BitVector,BitVector)

    /** The positions of a set, in order, position 0 and the terminal excepted. */
    private int[] positionsOf(final BitVector set)
    {
        int[] positions = new int[m_nextState + 1];
        int count = 0;
        BitVector.Iterator iterator = set.iterator();
        for (int position = iterator.next(); position >= 0; position = iterator.next()) {
            if (position > 0 && position < m_terminal) {
                positions[count++] = position;
            } // if
        } // for
        return trim(positions, count);
    } // positionsOf(BitVector):int[]

    /** Name of a unique id, for messages. */
    private static String nameOf(final QNameTable qNameTable, final int uid)
    {
        QName name = qNameTable != null ? qNameTable.get(uid) : null;
        return name != null ? name.toString() : String.valueOf(uid);
    } // nameOf(QNameTable,int):String

    /** Copies the first count values. */
    private static int[] trim(final int[] values, final int count)
    {
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    } // trim(int[],int):int[]



    //
    // Classes
    //

    /** Transitions of one DFA state while the automaton is built. */
    private static final class Row
    {
        boolean m_accepting;
        int[] m_names;
        int[] m_nameTargets;
        Element[] m_nameElements;
        int[] m_wildcards;
        int[] m_wildcardTargets;
    } // class Row

} // class ParticleCompiler
