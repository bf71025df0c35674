package com.drabenix.util;

/**
 *  A read-mostly reference to a run of characters held in a char array:
 *  <code>getArray()[getOffset() .. getOffset() + getLength())</code>.
 *  Implementations may share their array with others (zero-copy views); whoever keeps
 *  a reference beyond the life of its source takes a {@link #copy(boolean)}.
 *  <p>
 *  Equality and hash code go by content, the same in every implementation (the hash
 *  is the one of {@link String#hashCode()} over the same characters).
 *  The search, sub-sequence and copy methods are defined here once, over the accessors.
 */
public interface CharArrayReference extends CharSequence {

    /**
     *  Shared, non-null empty reference ("present but empty"). Releasing it is harmless.
     */
    CharArrayReference NULL_REFERENCE = new CharString("");

    /**
     *  @param index  index relative to {@link #getOffset()}
     *  @return  the character at that index
     */
    char charAt(int index);

    /**
     *  @return  the number of characters referenced
     */
    int length();

    /**
     *  @return  the number of characters referenced (same as {@link #length()})
     */
    int getLength();

    /**
     *  @return  the backing array (may be shared and larger than the referenced run)
     */
    char[] getArray();

    /**
     *  @return  the absolute index in {@link #getArray()} of the first referenced character
     */
    int getOffset();

    /**
     *  Returns a view of part of this reference; the view shares the backing array.
     *
     *  @param start  first index, relative, inclusive
     *  @param end  last index, relative, exclusive
     *  @return  a view of the characters [start, end)
     */
    CharArrayReference getSubSequence(int start, int end);

    /**
     *  Same as {@link #getSubSequence(int, int)}.
     */
    default CharSequence subSequence(int start, int end) {
        return getSubSequence(start, end);
    }

    /**
     *  @param c  the character to look for
     *  @return  the relative index of the first occurrence of c, or -1
     */
    default int indexOf(char c) {
        return indexOf(c, 0);
    }

    /**
     *  @param c  the character to look for
     *  @param fromIndex  relative index where the search starts
     *  @return  the relative index of the first occurrence of c at or after fromIndex, or -1
     */
    default int indexOf(char c, int fromIndex) {
        char[] array = getArray();
        int offset = getOffset();
        int length = getLength();
        for (int i = Math.max(fromIndex, 0); i < length; i++) {
            if (array[offset + i] == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     *  Returns an independent copy whose content survives any later change of this reference.
     *
     *  @param permanent  true when the copy is kept for good; false when it is short-lived and
     *      may be released by the caller
     *  @return  the copy (by default a CharString owning a copy of the characters)
     */
    default CharArrayReference copy(boolean permanent) {
        return CharString.copyOf(getArray(), getOffset(), getLength());
    }

    /**
     *  Tells that the caller is done with this reference, so its storage may be recycled.
     *  Idempotent, and harmless on constants.
     */
    void release();
}
