/*
 * Holds a two-unit UTF-16 sequence computed from an integer and serves it as a nameless, already
 * resolved entity value. The value can be taken as a possibly trimmed sub-sequence or through a
 * two-step character iterator. The entity reports itself as neither general, parameter, external,
 * built in nor included as markup.
 */
package com.drabenix.xml.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.ParserContext;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.io.CharacterIterator;

public class ExtendedCharacterReference extends CharArraySequence implements Entity {

    public ExtendedCharacterReference(final int character) {
        // The first unit is 0xD800 plus the bits above the low ten, and the second is 0xDC00 plus
        // the low ten bits. For example, 0x0F600 gives 0xD800 + 0x3D = 0xD83D and 0xDC00 + 0x200 =
        // 0xDE00.
        super(new char[] {
                            (char)(0xD800 + (character >> 10)),
                            (char)(0xDC00 + (character & 0x000003ff)) });
    }

    public final boolean isFromExternalSubset() {
        return false;
    }

    public final boolean isGeneral() {
        return false;
    }

    public final boolean isParameter() {
        return false;
    }

    public final boolean isFinal() {
        return false;
    }

    public final boolean isExternal() {
        return false;
    }

    /**
     *  @return  True
     */
    public final boolean isParsed() {
        return true;
    }

    /**
     *  @return  Null
     */
    public final CharArrayReference getName() {
        return null;
    }

    public CharArrayReference getValue(
        final ErrorListener errorListener,
        final ParserContext context,
        int borderOffset,
        int borderCount,
        final boolean borderWhitespace) throws TLException {
        // Callers must pass false for borderWhitespace; this is checked only when assertions are
        // enabled.
        assert !borderWhitespace : "ExtendedCharacterReference::getValue(): "
                                   + "whitespace should not be included around "
                                   + "character references.";
        // With offset 0 and count at least 2, the whole pair is returned. Otherwise the slice
        // starts at borderOffset and covers at most the remaining units: offset 1 with count 5
        // ends at 1 + min(5, 1) = 2, giving just the second unit.
        return ((borderOffset > 0) || (borderCount < 2)) ? getSubSequence(
                   borderOffset,
                   borderOffset + Math.min(borderCount, 2 - borderOffset)) : this;
    }

    /** Returns a CharacterIterator over this reference.
     *
     *  @param  context The context of the current parsing situation.
     *
     *  @return   The generated CharacterIterator.
     */
    public final CharacterIterator getValue(final ParserContext context,
            final boolean ignoreDeclaration) {
        // Each iterator keeps its own position over the two units, so hasNext turns false after
        // both units are read.
        return new CharacterIterator() {
                int m_offset = 0;

                public boolean hasNext() {
                    return (m_offset < 2);
                }

                public char next() {
                    return charAt(m_offset++);
                }

                // Peeking is relative to the current position, so peek(0) is the next unread unit,
                // and any position of 2 or more gives -1.
                public int peek(int peekOffset) {
                    peekOffset += m_offset;
                    return ((peekOffset < 2) ? charAt(peekOffset) : -1);
                }

                public void backup() {
                    // Steps back one unit so the last unit read is returned again by next.
                    --m_offset;
                }

            };
    }

    /**
     *  @return  False
     */
    public final boolean isBuiltIn() {
        return false;
    }

    /**
     *  @return  True
     */
    public final boolean isResolved() {
        return true;
    }

    /**
     *  @return  False
     */
    public final boolean isIncludedAsMarkup() {
        return false;
    }

    /**
     *  Used to lookup the base 10 value of a hex character.
     */
    private static final byte[] HEX_LOOKUP;

    static {
        // The table is sized by the largest key, 'f', so each of the 22 hex digit characters
        // indexes it directly; every other slot stays 0.
        HEX_LOOKUP = new byte[Math.max('0', Math.max('f', 'F')) + 1];
        HEX_LOOKUP['0'] = 0;
        HEX_LOOKUP['1'] = 1;
        HEX_LOOKUP['2'] = 2;
        HEX_LOOKUP['3'] = 3;
        HEX_LOOKUP['4'] = 4;
        HEX_LOOKUP['5'] = 5;
        HEX_LOOKUP['6'] = 6;
        HEX_LOOKUP['7'] = 7;
        HEX_LOOKUP['8'] = 8;
        HEX_LOOKUP['9'] = 9;
        HEX_LOOKUP['a'] = 10;
        HEX_LOOKUP['b'] = 11;
        HEX_LOOKUP['c'] = 12;
        HEX_LOOKUP['d'] = 13;
        HEX_LOOKUP['e'] = 14;
        HEX_LOOKUP['f'] = 15;
        HEX_LOOKUP['A'] = 10;
        HEX_LOOKUP['B'] = 11;
        HEX_LOOKUP['C'] = 12;
        HEX_LOOKUP['D'] = 13;
        HEX_LOOKUP['E'] = 14;
        HEX_LOOKUP['F'] = 15;
    }

}
