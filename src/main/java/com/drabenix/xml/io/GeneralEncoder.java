package com.drabenix.xml.io;

import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.UnsyncByteBuffer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Writes text in a target encoding. Bytes fill the caller's array first, and any overflow goes to
 * the secondary buffer.
 */
public class GeneralEncoder extends AbstractEncoder {
    //
    // Fields.
    //

    /** Our character encoding. */
    private String m_encoding;

    /** The encoder; it is never reset, so a byte order mark is written once. */
    private CharsetEncoder m_converter;

    /** Converter buffers. */
    private char[] m_charBuffer;
    private byte[] m_byteBuffer;

    /** Default buffer size. */
    private static final int DEFAULT_BUFFER_SIZE = 2048;

    //
    // Constructors.
    //

    /**
     * CONSTRUCTOR
     */
    public GeneralEncoder(String encoding) throws UnsupportedEncodingException {
        assert encoding != null : "GeneralEncoder(): encoding is null.";

        m_encoding = encoding;
        // An encoding name the converter does not know fails here, at construction.
        try {
            m_converter = Charset.forName(encoding).newEncoder()
                                 .onMalformedInput(CodingErrorAction.REPLACE)
                                 .onUnmappableCharacter(CodingErrorAction.REPLACE);
        }
        catch (IllegalArgumentException exception) {
            throw new UnsupportedEncodingException(encoding);
        }
        m_charBuffer = new char[DEFAULT_BUFFER_SIZE];
        // Each pass converts at most this many chars, 2048.
        m_byteBuffer = new byte[DEFAULT_BUFFER_SIZE];
    }

    //
    // Encoder methods.
    //

    /**
     * Render encoded character data.
     */
    public int render(ByteArrayReference reference,
                      UnsyncByteBuffer buffer, 
                      byte[] bytes, int offset, int length)
        throws IOException
    {
        assert reference != null : "GeneralEncoder::render(): byteArrayReference is null.";
        assert buffer != null : "GeneralEncoder::render(): secondary is null.";

        // Buffer insertion data.
        byte[] array = reference.getArray();
        int arrayOffset = reference.getOffset();
        int arrayLength = reference.getLength();

        // Render encoded character data.
        int bytesRead = offset;
        // The input range is read as UTF-8, one char for each sequence of up to three bytes.
        int bytesEnd = offset + length;
        while (bytesRead < bytesEnd) {
            int charLength = 0;
            while (bytesRead < bytesEnd && 
                   charLength < m_charBuffer.length) {
                byte chunk = bytes[bytesRead++];
                // A single byte below 0x80 maps to the same char.
                if ((chunk & 0x80) == 0) {
                    m_charBuffer[charLength] = (char)chunk;
                }
                else if ((chunk & 0xF0) == 0xE0) {
                    // Three-byte form. For example, E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                    int chunk1 = (chunk & 0xF) << 12;
                    int chunk2 = (bytes[bytesRead++] & 0x3F) << 6;
                    int chunk3 = bytes[bytesRead++] & 0x3F;
                    m_charBuffer[charLength] = (char)(chunk1 | chunk2 | chunk3);
                }
                else {
                    // Any other lead byte is read as the two-byte form. For example, C3 A9 gives
                    // 0xC0 | 0x29 = 0xE9.
                    int chunk1 = (chunk & 0x1F) << 6;
                    int chunk2 = bytes[bytesRead++] & 0x3F;
                    m_charBuffer[charLength] = (char)(chunk1 | chunk2);
                }
                charLength++;
            }

            // Convert to encoding.
            int remaining = 1;
            CharBuffer chars = CharBuffer.wrap(m_charBuffer, 0, charLength);
            while (chars.hasRemaining()) {
                remaining = convert(chars, m_byteBuffer);
                // With no array or no room left, all output goes to the secondary buffer.
                if (array == null || arrayLength == 0) {
                    buffer.append(m_byteBuffer, 0, remaining);
                    continue;
                }
                // Store in buffer.
                if (remaining < arrayLength) {
                    System.arraycopy(m_byteBuffer, 0, array, arrayOffset, remaining);
                    // Update byte array information
                    arrayOffset += remaining;
                    arrayLength -= remaining;
                }
                else {
                    System.arraycopy(m_byteBuffer, 0, array, arrayOffset, arrayLength);
                    // Write excess bytes to secondary buffer
                    buffer.append(m_byteBuffer, arrayLength, remaining - arrayLength);
                    // Update byte array information
                    arrayOffset += arrayLength;
                    arrayLength = 0;
                }
            }
        }

        // Return length of bytes written to byte array
        return reference.getLength() - arrayLength;
    }

    /**
     * Render encoded character.
     */
    public int render(ByteArrayReference reference,
                      UnsyncByteBuffer buffer, char ch)
        throws IOException {

        assert reference != null : "GeneralEncoder::render(): byteArrayReference is null.";
        assert buffer != null : "GeneralEncoder::render(): secondary is null.";

        // Render encoded character.
        m_charBuffer[0] = ch;
        int length = convert(CharBuffer.wrap(m_charBuffer, 0, 1), m_byteBuffer);

        // Is there any room in the array?
        byte[] array = reference.getArray();
        int arrayOffset = reference.getOffset();
        int arrayLength = reference.getLength();
        // Returns 0 because nothing landed in the array.
        if (array == null || arrayLength == 0) {
            buffer.append(m_byteBuffer, 0, length);
            return 0;
        }

        // Is the array big enough?
        if (length <= arrayLength) {
            System.arraycopy(m_byteBuffer, 0, array, arrayOffset, length);
        }
        else {
            // Write some bytes to array.
            System.arraycopy(m_byteBuffer, 0, array, arrayOffset, arrayLength);
            // Write excess bytes to secondary buffer
            buffer.append(m_byteBuffer, arrayLength, length - arrayLength);
            // The return value counts only the bytes written to the array.
            length = arrayLength;
        }

        return length;
    }

    /**
     * Encode bytes.
     */
    public byte[] encode(int length, byte[] bytes) {
        try {
            // The input is taken as UTF-8. An unsupported target encoding yields null.
            String string = new String(bytes, 0, length, "UTF-8");
			return string.getBytes(m_encoding);
        }
        catch(UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Converts the remaining chars into output from its start until either side runs out, and
     * returns the number of bytes written; chars is moved past the chars converted. A high
     * surrogate whose partner is not among the chars is written as the replacement bytes.
     */
    private int convert(CharBuffer chars, byte[] output) {
        ByteBuffer bytes = ByteBuffer.wrap(output);
        CoderResult result = m_converter.encode(chars, bytes, false);
        if (result.isUnderflow() && chars.hasRemaining()) {
            byte[] replacement = m_converter.replacement();
            if (bytes.remaining() >= replacement.length) {
                bytes.put(replacement);
                chars.get();
            }
        }
        return bytes.position();
    }
}
