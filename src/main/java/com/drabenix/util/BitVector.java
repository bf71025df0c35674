package com.drabenix.util;

import java.util.Arrays;

/**
 *  A growable set of non-negative integers held as bits. Setting a bit beyond the current
 *  capacity grows the vector; testing beyond it yields false. Equality and hash code depend on
 *  the set bits only, not on capacity.
 */
public class BitVector {

    /** Bits; bit i lives in word i >> 6. */
    private long[] m_words;

    /**
     *  Creates an empty vector.
     */
    public BitVector() {
        this(64);
    }

    /**
     *  Creates an empty vector with room for the given number of bits.
     *
     *  @param initialBits  initial capacity in bits
     */
    public BitVector(int initialBits) {
        m_words = new long[Math.max(1, (initialBits + 63) >> 6)];
    }

    /**
     *  @param bit  bit to switch on
     */
    public void set(int bit) {
        int word = bit >> 6;
        if (word >= m_words.length) {
            m_words = Arrays.copyOf(m_words, Math.max(word + 1, m_words.length * 2));
        }
        m_words[word] |= 1L << bit;
    }

    /**
     *  @param bit  bit to switch off
     */
    public void unset(int bit) {
        int word = bit >> 6;
        if (word < m_words.length) {
            m_words[word] &= ~(1L << bit);
        }
    }

    /**
     *  @param bit  bit to test
     *  @return  true if the bit is on
     */
    public boolean test(int bit) {
        int word = bit >> 6;
        return bit >= 0 && word < m_words.length && (m_words[word] & (1L << bit)) != 0;
    }

    /**
     *  Switches every bit off.
     */
    public void clear() {
        Arrays.fill(m_words, 0L);
    }

    /**
     *  @return  true if no bit is on
     */
    public boolean isEmpty() {
        for (long word : m_words) {
            if (word != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     *  @return  a new vector with the same bits on
     */
    public BitVector copy() {
        BitVector copy = shadow();
        System.arraycopy(m_words, 0, copy.m_words, 0, m_words.length);
        return copy;
    }

    /**
     *  @return  a new, empty vector of the same capacity
     */
    public BitVector shadow() {
        return new BitVector(m_words.length << 6);
    }

    /**
     *  Makes this vector hold exactly the bits of another.
     *
     *  @param other  the vector to copy from
     */
    public void assume(BitVector other) {
        if (m_words.length < other.m_words.length) {
            m_words = new long[other.m_words.length];
        }
        else {
            Arrays.fill(m_words, other.m_words.length, m_words.length, 0L);
        }
        System.arraycopy(other.m_words, 0, m_words, 0, other.m_words.length);
    }

    /**
     *  Switches on every bit that is on in another vector.
     *
     *  @param other  the vector to merge in
     */
    public void unionLocal(BitVector other) {
        if (m_words.length < other.m_words.length) {
            m_words = Arrays.copyOf(m_words, other.m_words.length);
        }
        for (int i = 0; i < other.m_words.length; i++) {
            m_words[i] |= other.m_words[i];
        }
    }

    /**
     *  @return  an iterator over the bits that are on, in ascending order
     */
    public Iterator iterator() {
        return new Iterator(this);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BitVector)) {
            return false;
        }
        long[] a = m_words;
        long[] b = ((BitVector) other).m_words;
        int common = Math.min(a.length, b.length);
        for (int i = 0; i < common; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        long[] longer = a.length > b.length ? a : b;
        for (int i = common; i < longer.length; i++) {
            if (longer[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        long hash = 0;
        for (int i = m_words.length - 1; i >= 0; i--) {
            hash = hash * 31 + m_words[i];
        }
        // Hashing starts from the highest word: zero words above the highest set bit leave the
        // hash at 0, so capacity does not change it.
        return (int) (hash ^ (hash >>> 32));
    }

    /**
     *  Walks the bits of a vector that are on, in ascending order.
     */
    public static final class Iterator {

        /** The vector walked. */
        private final BitVector m_vector;

        /** Next bit to examine. */
        private int m_next;

        Iterator(BitVector vector) {
            m_vector = vector;
        }

        /**
         *  @return  the next bit that is on, or -1 when there are no more
         */
        public int next() {
            long[] words = m_vector.m_words;
            int word = m_next >> 6;
            while (word < words.length) {
                long bits = words[word] & (-1L << m_next);
                if (bits != 0) {
                    int bit = (word << 6) + Long.numberOfTrailingZeros(bits);
                    m_next = bit + 1;
                    return bit;
                }
                word++;
                m_next = word << 6;
            }
            return -1;
        }
    }
}
