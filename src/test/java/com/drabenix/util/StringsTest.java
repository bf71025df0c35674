/*
 * Also checks that StringPool interns a buffer slice so later lookups of the same text return that
 * instance.
 */
package com.drabenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 *  Tests whitespace collapsing/trimming and sub-sequence comparison, including names shorter
 *  than the compared literal (RoundTrippingXMLParser tests "xmlns" on any attribute name).
 */
public class StringsTest {

    @Test
    public void normalizeCollapsesAndTrimStrips() {
        // Indices 1 to 11 drop the leading x, leaving "\t a \r\n b  " with whitespace on both
        // ends.
        CharArrayReference text = new CharString("x\t a \r\n b  ").getSubSequence(1, 11);
        assertEquals("a b", Strings.normalize(text).toString());
        // trim only strips the ends and keeps the inner \r\n run.
        assertEquals("a \r\n b", Strings.trim(text).toString());
        // All-whitespace input normalizes to the empty string.
        assertEquals("", Strings.normalize(new CharString(" \n ")).toString());
    }

    @Test
    public void equalsSubsequenceUsesEndIndexAndToleratesShortSources() {
        CharArrayReference name = new CharString("#all extension");
        // The end index is exclusive: 5 to 14 is "extension".
        assertTrue(Strings.equalsSubsequence(name, 5, 14, "extension"));
        assertTrue(Strings.equalsSubsequence(name, 1, 4, new CharString("all")));
        // The end index 5 lies past the three-character source, and the answer must be false.
        assertFalse(Strings.equalsSubsequence(new CharString("a:b"), 0, 5, "xmlns"));
        // The char array overload compares the 0 to 5 range of "child::" with all of "child".
        assertTrue(Strings.equalsSubsequence("child::".toCharArray(), 0, 5, "child".toCharArray()));

        StringPool pool = new StringPool();
        UnsyncStringBuffer buffer = new UnsyncStringBuffer().append("xmlns:p");
        // Offset 6 and length 1 select "p" from "xmlns:p".
        CharArrayReference prefix = pool.get(buffer, 6, 1);
        buffer.clear();
        buffer.append("p");
        // The pooled name survives the buffer being cleared, and the same instance comes back for
        // a later "p".
        assertTrue(prefix == pool.get(buffer));
        assertEquals("p", prefix.toString());
    }
}
