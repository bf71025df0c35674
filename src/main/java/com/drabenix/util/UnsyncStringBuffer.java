package com.drabenix.util;

import java.io.Writer;

/**
 *  An unsynchronised, growable character buffer that is itself a {@link CharArrayReference}
 *  (at offset 0 of its own array) and a {@link Writer} appending to itself.
 *  Copies taken with {@link #copy(boolean)} are detached, so the buffer may be cleared and
 *  refilled right after.
 */
public class UnsyncStringBuffer extends Writer implements CharArrayReference {

    /** Default initial capacity. */
    private static final int DEFAULT_CAPACITY = 32;

    /** Storage; characters live at [0, m_length). */
    private char[] m_array;

    /** Number of characters held. */
    private int m_length;

    /**
     *  Creates an empty buffer of default capacity.
     */
    public UnsyncStringBuffer() {
        this(DEFAULT_CAPACITY);
    }

    /**
     *  Creates an empty buffer.
     *
     *  @param initialCapacity  number of characters it holds before growing
     */
    public UnsyncStringBuffer(int initialCapacity) {
        m_array = new char[Math.max(initialCapacity, 1)];
    }

    /**
     *  Makes room for extra more characters.
     */
    private void ensureCapacity(int extra) {
        int needed = m_length + extra;
        if (needed > m_array.length) {
            char[] array = new char[Math.max(needed, m_array.length * 2)];
            System.arraycopy(m_array, 0, array, 0, m_length);
            m_array = array;
        }
    }

    /**
     *  @param c  character to append
     *  @return  this buffer
     */
    public UnsyncStringBuffer append(char c) {
        ensureCapacity(1);
        m_array[m_length++] = c;
        return this;
    }

    /**
     *  @param reference  characters to append
     *  @return  this buffer
     */
    public UnsyncStringBuffer append(CharArrayReference reference) {
        return append(reference.getArray(), reference.getOffset(), reference.getLength());
    }

    /**
     *  @param reference  characters to append from
     *  @param offset  relative index of the first character to append
     *  @param length  number of characters to append
     *  @return  this buffer
     */
    public UnsyncStringBuffer append(CharArrayReference reference, int offset, int length) {
        return append(reference.getArray(), reference.getOffset() + offset, length);
    }

    /**
     *  @param array  characters to append from
     *  @param offset  index of the first character to append
     *  @param length  number of characters to append
     *  @return  this buffer
     */
    public UnsyncStringBuffer append(char[] array, int offset, int length) {
        if (length > 0) {
            ensureCapacity(length);
            System.arraycopy(array, offset, m_array, m_length, length);
            m_length += length;
        }
        return this;
    }

    /**
     *  @param string  characters to append
     *  @return  this buffer
     */
    public UnsyncStringBuffer append(String string) {
        return append(string, 0, string.length());
    }

    /**
     *  @param string  characters to append from
     *  @param offset  index of the first character to append
     *  @param length  number of characters to append
     *  @return  this buffer
     */
    public UnsyncStringBuffer append(String string, int offset, int length) {
        if (length > 0) {
            ensureCapacity(length);
            string.getChars(offset, offset + length, m_array, m_length);
            m_length += length;
        }
        return this;
    }

    /**
     *  Appends the decimal digits of a number.
     *
     *  @param value  number to append
     *  @return  this buffer
     */
    public UnsyncStringBuffer append(int value) {
        return append(Integer.toString(value));
    }

    /**
     *  Empties the buffer, keeping its capacity.
     */
    public void clear() {
        m_length = 0;
    }

    /**
     *  Removes the last character, if any.
     */
    public void deleteLastChar() {
        if (m_length > 0) {
            m_length--;
        }
    }

    // -- Writer --

    public void write(char[] array, int offset, int length) {
        append(array, offset, length);
    }

    public void write(int c) {
        append((char) c);
    }

    public void write(String string, int offset, int length) {
        append(string, offset, length);
    }

    public void flush() {
        // Nothing is buffered elsewhere.
    }

    public void close() {
        // Nothing to close; the content stays readable.
    }

    // -- CharArrayReference --

    public char charAt(int index) {
        if (index < 0 || index >= m_length) {
            throw new IndexOutOfBoundsException(index);
        }
        return m_array[index];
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
        return 0;
    }

    public CharArrayReference getSubSequence(int start, int end) {
        CharString.checkRange(start, end, m_length);
        return new CharString(m_array, start, end - start);
    }

    public void release() {
        // The buffer is not pooled; its owner keeps reusing it.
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
