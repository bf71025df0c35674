package com.drabenix.util;

/**
 *  A reference to a run of bytes in a byte array: <code>getArray()[getOffset() ..
 *  getOffset() + getLength())</code>, the byte counterpart of {@link CharArrayReference}.
 */
public class ByteArrayReference {

    /** Backing array, may be null. */
    private final byte[] m_array;

    /** Index of the first byte in m_array. */
    private final int m_offset;

    /** Number of bytes referenced. */
    private final int m_length;

    /**
     *  @param array  backing array, may be null
     *  @param offset  index of the first byte
     *  @param length  number of bytes
     */
    public ByteArrayReference(byte[] array, int offset, int length) {
        m_array = array;
        m_offset = offset;
        m_length = length;
    }

    /**
     *  @return  the backing array, possibly null
     */
    public byte[] getArray() {
        return m_array;
    }

    /**
     *  @return  the index of the first referenced byte in {@link #getArray()}
     */
    public int getOffset() {
        return m_offset;
    }

    /**
     *  @return  the number of bytes referenced
     */
    public int getLength() {
        return m_length;
    }
}
