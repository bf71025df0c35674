package com.drabenix.util;

/**
 *  A simple {@link CharArrayReference} over a char array. Built from a String it owns a copy
 *  of the characters; built from an array, offset and length it references that array in place.
 */
public class CharString implements CharArrayReference {

    /** Backing array. */
    private final char[] m_array;

    /** Absolute index of the first character in m_array. */
    private final int m_offset;

    /** Number of characters referenced. */
    private final int m_length;

    /**
     *  Creates a reference owning a copy of the characters of the given string.
     *
     *  @param string  the characters
     */
    public CharString(String string) {
        m_array = string.toCharArray();
        m_offset = 0;
        m_length = m_array.length;
    }

    /**
     *  Creates a reference to the given characters in place (the array is not copied).
     *
     *  @param array  backing array
     *  @param offset  absolute index of the first character
     *  @param length  number of characters
     */
    public CharString(char[] array, int offset, int length) {
        m_array = array;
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
        checkRange(start, end, m_length);
        return new CharString(m_array, m_offset + start, end - start);
    }

    public void release() {
        // Nothing is pooled: the storage is left to the garbage collector.
    }

    public boolean equals(Object other) {
        return contentEquals(this, other);
    }

    public int hashCode() {
        return contentHash(this);
    }

    public String toString() {
        return toString(this);
    }

    // -- helpers shared by the implementations of CharArrayReference in this package --

    /**
     *  @return  a new CharString owning a copy of array[offset, offset + length)
     */
    static CharString copyOf(char[] array, int offset, int length) {
        char[] chars = new char[length];
        if (length > 0) {
            System.arraycopy(array, offset, chars, 0, length);
        }
        return new CharString(chars, 0, length);
    }

    /**
     *  Throws IndexOutOfBoundsException unless 0 &lt;= start &lt;= end &lt;= length.
     */
    static void checkRange(int start, int end, int length) {
        if (start < 0 || end > length || start > end) {
            throw new IndexOutOfBoundsException("start " + start + ", end " + end + ", length " + length);
        }
    }

    /**
     *  @return  true if other is a CharArrayReference, or a String, holding the same characters
     *           as reference (callers compare with String constants such as "unbounded")
     */
    static boolean contentEquals(CharArrayReference reference, Object other) {
        if (reference == other) {
            return true;
        }
        if (other instanceof String) {
            return ((String) other).contentEquals(reference);
        }
        return other instanceof CharArrayReference
            && Strings.equalsSubsequence(reference, 0, reference.getLength(), (CharArrayReference) other);
    }

    /**
     *  @return  the String-compatible hash (31 * h + c) of the characters of reference
     */
    static int contentHash(CharArrayReference reference) {
        char[] array = reference.getArray();
        int offset = reference.getOffset();
        int end = offset + reference.getLength();
        int hash = 0;
        for (int i = offset; i < end; i++) {
            hash = 31 * hash + array[i];
        }
        return hash;
    }

    /**
     *  @return  the characters of reference as a String
     */
    static String toString(CharArrayReference reference) {
        int length = reference.getLength();
        return length == 0 ? "" : new String(reference.getArray(), reference.getOffset(), length);
    }
}
