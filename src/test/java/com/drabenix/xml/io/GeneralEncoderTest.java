package com.drabenix.xml.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.UnsyncByteBuffer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * GeneralEncoder renders UTF-8 input in a target encoding through java.nio.charset.
 */
public class GeneralEncoderTest {

    @Test
    public void rendersInTheTargetEncoding() throws Exception {
        StringBuilder text = new StringBuilder();
        // More than one 2048-char chunk, with multi-byte characters on both sides.
        for (int i = 0; i < 1000; i++) text.append("a\u00E9\u20AC");
        byte[] utf8 = text.toString().getBytes(StandardCharsets.UTF_8);

        for (String encoding : new String[] {"windows-1252", "UTF-16"}) {
            GeneralEncoder encoder = new GeneralEncoder(encoding);
            byte[] window = new byte[10000];
            int length = encoder.render(new ByteArrayReference(window, 0, window.length), new UnsyncByteBuffer(), utf8, 0, utf8.length);
            assertArrayEquals(encoding, text.toString().getBytes(encoding), Arrays.copyOf(window, length));
        }

        // A window too small keeps what fits; the rest goes to the secondary buffer.
        GeneralEncoder encoder = new GeneralEncoder("windows-1252");
        byte[] window = new byte[2];
        assertEquals(2, encoder.render(new ByteArrayReference(window, 0, 2), new UnsyncByteBuffer(), utf8, 0, utf8.length));
        assertEquals(1, encoder.render(new ByteArrayReference(window, 0, 2), new UnsyncByteBuffer(), '\u20AC'));
        assertEquals((byte)0x80, window[0]);
    }

    @Test(expected = UnsupportedEncodingException.class)
    public void rejectsAnUnknownEncoding() throws Exception {
        new GeneralEncoder("no-such-encoding");
    }
}
