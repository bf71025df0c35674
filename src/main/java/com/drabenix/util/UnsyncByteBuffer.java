package com.drabenix.util;

import java.util.Arrays;

/**
 *  An unsynchronised, growable byte buffer.
 */
public class UnsyncByteBuffer {

    /** Storage; bytes live at [0, m_length). */
    private byte[] m_array = new byte[64];

    /** Number of bytes held. */
    private int m_length;

    /**
     *  @param bytes  bytes to append from
     *  @param offset  index of the first byte to append
     *  @param length  number of bytes to append
     */
    public void append(byte[] bytes, int offset, int length) {
        if (length <= 0) {
            return;
        }
        if (m_length + length > m_array.length) {
            m_array = Arrays.copyOf(m_array, Math.max(m_length + length, m_array.length * 2));
        }
        System.arraycopy(bytes, offset, m_array, m_length, length);
        m_length += length;
    }
}
