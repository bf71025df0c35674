package com.drabenix.validation.model;

import com.drabenix.util.BitVector;

/**
 * Hashtable of state transition nodes.
 *
 * <P>Similar in design to a java.util.HashMap, but specialized for
 *    content model traversal.
 */
final class StateTable {

    //
    // Instance fields
    //

    /** Table entries. */
    private State[] m_entries;

    /** Unmarked states list. */
    private State[] m_unmarkedStates;

    /** Unmarked states count. */
    private int m_unmarkedCount;

    /** Size. */
    private int m_count;

    /** Density. */
    private int m_density;

    /** Modulus. */
    private int m_modulus;

    /** Thread access lock. */
    private final Object m_lock;

    /** Unique state id counter. */
    private int m_uniqueIdCounter;



    //
    // Constants
    //

    /** Default initial size. */
    private static final int DEFAULT_INITIAL_SIZE = 32;

    /** Default load factor. */
    private static final float DEFAULT_LOAD_FACTOR = 0.75f;



    //
    // Constructors
    //

    /** Default constructor. */
    public StateTable()
    {
        // initialize arrays
        m_entries = new State[DEFAULT_INITIAL_SIZE];
        // The unmarked list starts at the same size as the table and grows separately in
        // ensureCapacity.
        m_unmarkedStates = new State[DEFAULT_INITIAL_SIZE];

        // initialize
        m_count = 0;
        m_unmarkedCount = 0;
        // With the defaults, 32 * 0.75 = 24: the table first grows when it already holds 24
        // states.
        m_density = (int)(DEFAULT_INITIAL_SIZE * DEFAULT_LOAD_FACTOR);
        // The table size is always a power of two, so masking with size - 1 picks the bucket. For
        // example, 32 - 1 = 31.
        m_modulus = DEFAULT_INITIAL_SIZE - 1;

        // unique id
        m_lock = new Object();
        m_uniqueIdCounter = 0;

    } // <init>()



    //
    // StateTable methods
    //

    /**
     * Obtain an unmarked state from the table. Returns <code>null</code>
     * if no more unmarked states are available.
     *
     * @return Next unmarked state node.
     */
    public final State getNextUnmarked()
    {
        // Unmarked states are handed out last-in first-out, so the most recently created state
        // comes back first.
        return (m_unmarkedCount == 0)
            ? null
            : m_unmarkedStates[--m_unmarkedCount];

    } // getNextUnmarked():State

    /**
     * Add a state node for the bitvector to the hashtable.
     *
     * @param bitVector Tagged bitvector.
     */
    public final void add(final BitVector bitVector)
    {
        get(bitVector);

    } // add(BitVector):void

    /**
     * Obtains a bitvector state node in the hashtable. If node doesn't exist,
     * it is created and added to the map.
     *
     * @param bitVector DFA state bitmask.
     * @return Bitvector node instance.
     */
    public State get(final BitVector bitVector)
    {
        // find empty slot for object
        int hash = bitVector.hashCode() & m_modulus;
        // Buckets are singly linked chains through State.m_next.
        State entry = m_entries[hash];

        while (entry != null) {
            // This compares the state's bitvector with the key. Two bitvectors that are equal
            // always map to one State.
            if (entry.equals(bitVector)) {
                break;
            } // if
            entry = entry.getNext();
        } // while

        // if not found: create...
        if (entry == null) {

            // create chainable state entry
            synchronized (m_lock) {
                // Ids are handed out from 0 in creation order. Only the counter increment is under
                // m_lock; the bucket and list updates below are not.
                entry = new State(bitVector, m_uniqueIdCounter++);
            } // synchronized

            // grow table and unmarked list if needed
            ensureCapacity();

            // table may have grown: recompute bucket index
            hash = bitVector.hashCode() & m_modulus;

            // increase only unique entries (no duplicates)
            entry.setNext(m_entries[hash]);
            // The new entry is pushed at the head of its bucket chain.
            m_entries[hash] = entry;
            // A state is queued as unmarked only when it is created, never on a later lookup.
            // ensureCapacity has just ensured at least one free slot in this list.
            m_unmarkedStates[m_unmarkedCount++] = entry;

            // increase number of elements
            m_count++;
        } // if

        return entry;

    } // get(BitVector):State

    /** Ensure capacity. */
    private void ensureCapacity()
    {
        // Growth is checked before m_count is incremented. At 24 entries, the table goes from 32
        // to 64 buckets, density from 24 to 48, and modulus from 31 to 63.
        if (m_count >= m_density) {

            // update internals
            m_density <<= 1;
            // Example: (31 + 1) << 1 - 1 = 63, which stays one less than the new array length.
            m_modulus = ((m_modulus + 1) << 1) - 1;

            // create new, bigger table
            State[] entries = new State[m_entries.length << 1];

            // rehash all elements in state table
            for (int i = 0; i < m_entries.length; i++) {

                State entry = m_entries[i];
                while (entry != null) {

                    // next hash code
                    int hash = entry.hashCode() & m_modulus;

                    // chain colliding entry to previous
                    State link = entries[hash];
                    // A moved entry is appended at the chain tail, which keeps the old relative
                    // order of entries in each bucket.
                    if (link != null) {
                        while (link.getNext() != null) {
                            link = link.getNext();
                        } // while
                        link.setNext(entry);
                    } // if

                    // link first entry per index list
                    else {
                        entries[hash] = entry;
                    } // else

                    // save next mapped entry and clear this one
                    State tmp = entry.getNext();
                    // next is cleared before moving on, so the moved entry does not drag the rest
                    // of its old chain into the new bucket.
                    entry.setNext(null);
                    entry = tmp;
                } // while
            } // for

            // replace m_entries
            m_entries = entries;

        } // if

        // Need a bigger list for unmarked states?
        if (m_unmarkedCount + 1 >= m_unmarkedStates.length) {

            // Create new, bigger list.
            State[] unmarkedStates = new State[m_unmarkedStates.length << 1];

            // Copy into new list.
            System.arraycopy(m_unmarkedStates, 0, unmarkedStates, 0, m_unmarkedStates.length);

            // Replace old smaller list.
            m_unmarkedStates = unmarkedStates;

        } // if

    } // ensureCapacity()



    //
    // Classes
    //

    /**
     * Content model state transition node.  DFA states are derived
     * from bitvector-bucket mapping like the one in particle composition FSM's.
     */
    public static final class State
    {

        //
        // Fields
        //

        /** Next pointer. */
        private State m_next;

        /** State id. */
        private final int m_stateId;

        /** Bitvector. */
        private final BitVector m_bitVector;



        //
        // Constructors
        //

        /**
         * Master constructor.
         *
         * @param bitVector
         * @param stateId
         */
        public State(final BitVector bitVector,
                     final int stateId)
        {
            // The chain link starts empty; only StateTable sets it.
            m_stateId = stateId;
            m_bitVector = bitVector;
            m_next = null;

        } // <init>(BitVector,int)



        //
        // State methods
        //

        /**
         * Bitvector equality test.
         *
         * @param bitVector
         * @return true if bitvector is equal.
         */
        public final boolean equals(final BitVector bitVector)
        {
            // This takes a BitVector, not an Object, so it overloads Object.equals rather than
            // overriding it.
            return m_bitVector.equals(bitVector);
        } // equals(BitVector):boolean

        /**
         * Get unique id for current state.
         *
         * @return state unique id.
         */
        public final int getUniqueId()
        {
            return m_stateId;
        } // getUniqueId():int

        /**
         * Get bitvector.
         *
         * @return Bitvector.
         */
        public final BitVector getVector()
        {
            return m_bitVector;
        } // getVector():BitVector

        /**
         * State hashcode, taken from the bitvector.
         *
         * @return State hashcode.
         */
        public final int hashCode()
        {
            // The hash must equal the bitvector's hash so that rehashing in ensureCapacity puts a
            // state in the same bucket that get computes.
            return m_bitVector.hashCode();
        } // hashCode():int



        //
        // Private methods
        //

        /**
         * Bitvector node getter.
         *
         * @return Next node.
         */
        private final State getNext()
        {
            return m_next;
        } // getNext():State

        /**
         * Bitvector node setter.
         *
         * @param next
         */
        private final void setNext(final State next)
        {
            m_next = next;
        } // setNext(State)

    } // class State

} // class StateTable
