package com.drabenix.util;

/**
 *  A mutable, zero-copy view over someone else's char array: it can be retargeted to
 *  another array and repositioned within it, so one instance serves many strings.
 */
public class CharArraySequence implements CharArrayReference {

    /** Backing array (may be null while the view is empty). */
    private char[] m_array;

    /** Absolute index of the first character in m_array. */
    private int m_offset;

    /** Number of characters referenced. */
    private int m_length;

    /**
     *  Creates a view of the whole array.
     *
     *  @param array  backing array
     */
    public CharArraySequence(char[] array) {
        this(array, 0, array.length);
    }

    /**
     *  Creates a view of part of an array.
     *
     *  @param array  backing array, may be null when length is 0
     *  @param offset  absolute index of the first character
     *  @param length  number of characters
     */
    public CharArraySequence(char[] array, int offset, int length) {
        m_array = array;
        m_offset = offset;
        m_length = length;
    }

    /**
     *  Points this view at another array, covering all of it until repositioned.
     *
     *  @param array  the new backing array
     */
    public void retarget(char[] array) {
        m_array = array;
        m_offset = 0;
        m_length = array == null ? 0 : array.length;
    }

    /**
     *  Moves this view within its array.
     *
     *  @param offset  absolute index of the first character in the array
     *  @param length  number of characters
     */
    public void reposition(int offset, int length) {
        m_offset = offset;
        m_length = length;
    }

    public char charAt(int index) {
        if (index < 0 || index >= m_length) {
            throw new IndexOutOfBoundsException(index);
        }
        return m_array[m_offset + index];
    }

    public int length() {
        return m_length;
    }

    public int getLength() {
        return m_length;
    }

    public char[] getArray() {
        return m_array;
    }

    public int getOffset() {
        return m_offset;
    }

    public CharArrayReference getSubSequence(int start, int end) {
        CharString.checkRange(start, end, m_length);
        return new CharArraySequence(m_array, m_offset + start, end - start);
    }

    public void release() {
        // A view owns nothing to give back.
    }

    public boolean equals(Object other) {
        return CharString.contentEquals(this, other);
    }

    public int hashCode() {
        return CharString.contentHash(this);
    }

    public String toString() {
        return CharString.toString(this);
    }
}
