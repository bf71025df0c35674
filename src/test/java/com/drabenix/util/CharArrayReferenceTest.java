/*
 * Builds "amp" as a constant CharString, a view into a parse buffer, a grown UnsyncStringBuffer
 * and a sub-sequence, and checks every pair equal with String's hash. That is what lets a HashMap
 * keyed by constants be probed with a reused buffer or view. The second test checks that copies
 * keep their text after the buffer is refilled, while getSubSequence and CharArraySequence stay
 * views over the backing array.
 */
package com.drabenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 *  Tests content equality and hashing across the CharArrayReference implementations, and that
 *  copies detach from reused buffers while sub-sequences are views.
 */
public class CharArrayReferenceTest {

    @Test
    public void equalContentIsEqualAcrossImplementations() {
        CharString constant = new CharString("amp");
        char[] parse = "x&amp;y".toCharArray();
        // Offset 2 and length 3 in "x&amp;y" cover "amp".
        CharArraySequence view = new CharArraySequence(parse, 2, 3);
        // The capacity of 1 is smaller than the three characters appended.
        UnsyncStringBuffer buffer = new UnsyncStringBuffer(1).append('a').append("mp");
        // getSubSequence takes a start and an end index, so 2 to 5 is "amp".
        CharArrayReference slice = new CharString(parse, 0, parse.length).getSubSequence(2, 5);

        CharArrayReference[] all = {constant, view, buffer, slice};
        for (CharArrayReference a : all) {
            for (CharArrayReference b : all) {
                assertEquals(a, b);
            }
            // Each implementation hashes like String, so equal contents reach the same HashMap
            // bucket.
            assertEquals("amp".hashCode(), a.hashCode());
            assertEquals("amp", a.toString());
        }
        assertNotEquals(constant, new CharString("amq"));
        // A prefix of the content is not equal either.
        assertNotEquals(constant, new CharString("am"));

        // XMLStream-style lookup: CharString keys, found with a reused buffer.
        Map<CharArrayReference, String> map = new HashMap<>();
        map.put(constant, "&");
        // The buffer finds the entry stored under the constant because equality and hash are by
        // content.
        assertEquals("&", map.get(buffer));
        assertEquals("&", map.get(view));
    }

    @Test
    public void copyDetachesAndSubSequenceIsAView() {
        UnsyncStringBuffer buffer = new UnsyncStringBuffer().append("xmlns:p");
        // Both copies, whatever the flag, must keep "xmlns:p" after the buffer is cleared and
        // refilled.
        CharArrayReference kept = buffer.copy(true);
        CharArrayReference shortLived = buffer.copy(false);
        CharArrayReference prefix = buffer.getSubSequence(0, 5);
        // The prefix shares the buffer's array rather than holding its own.
        assertSame(buffer.getArray(), prefix.getArray());

        buffer.clear();
        buffer.append("other!!");
        assertEquals("xmlns:p", kept.toString());
        assertEquals("xmlns:p", shortLived.toString());
        // As a view of the shared array, the prefix now shows the first five characters of the new
        // content.
        assertEquals("other", prefix.toString());

        // A sequence may start with no array and be pointed at one later.
        CharArraySequence sequence = new CharArraySequence(null, 0, 0);
        sequence.retarget("a:bc".toCharArray());
        // Offset 2 and length 2 in "a:bc" give "bc".
        sequence.reposition(2, 2);
        assertEquals(new CharString("bc"), sequence);
        assertEquals(new CharString("c"), sequence.getSubSequence(1, 2));
        // indices are relative to the offset
        assertEquals(1, sequence.indexOf('c'));
        // ':' lies before the offset, so it is not found.
        assertEquals(-1, sequence.indexOf(':'));
    }
}
