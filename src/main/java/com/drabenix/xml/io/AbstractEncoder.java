package com.drabenix.xml.io;

import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.UnsyncByteBuffer;

import java.io.IOException;

/**
 * Base of the encoders that write text in a target encoding. Encoded bytes fill the caller's byte
 * window first, and whatever does not fit goes to a secondary buffer.
 */
public abstract class AbstractEncoder {

    /**
     * Renders UTF-8 encoded character data in the target encoding.
     *
     * @param reference the free window of the caller's byte array
     * @param buffer receives the bytes that do not fit in the window
     * @param bytes the UTF-8 input
     * @param offset the index of the first input byte
     * @param length the number of input bytes
     * @return the number of bytes written to the window
     */
    public abstract int render(ByteArrayReference reference,
                               UnsyncByteBuffer buffer,
                               byte[] bytes, int offset, int length)
        throws IOException;

    /**
     * Renders one character in the target encoding.
     *
     * @return the number of bytes written to the window
     */
    public abstract int render(ByteArrayReference reference,
                               UnsyncByteBuffer buffer, char ch)
        throws IOException;

    /**
     * Encodes UTF-8 bytes in the target encoding.
     */
    public abstract byte[] encode(int length, byte[] bytes);
}
