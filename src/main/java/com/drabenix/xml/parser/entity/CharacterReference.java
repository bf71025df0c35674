package com.drabenix.xml.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.ParserContext;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.io.CharacterIterator;

/**
 *  Models an XML Character Reference.
 */
public class CharacterReference extends CharString implements Entity {

    /**
     *  Default Constructor.
     */
    public CharacterReference() {
        // The one-character buffer starts as NUL; interpret() overwrites index 0 with the decoded
        // value.
        super("\0");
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
        ErrorListener errorListener,
        ParserContext context,
        int borderOffset,
        int borderCount,
        boolean borderWhitespace) throws TLException {
        assert !borderWhitespace : "CharacterReference::getValue(): whitespace "
                                   + "should not be included around character "
                                   + "references.";
        // The instance is its own value, so the decoded character comes back without a copy.
        return this;
    }

    public final CharacterIterator getValue(final ParserContext context,
            final boolean ignoreDeclaration) {
        return new CharacterIterator() {
                boolean m_hasNext = true;

                public boolean hasNext() {
                    return m_hasNext;
                }

                public char next() {
                    m_hasNext = false;
                    return charAt(0);
                }

                public int peek(int offset) {
                    // Peeking does not consume: only offset 0 gives the character, and only while
                    // it is still unread.
                    return ((offset == 0) && m_hasNext ? charAt(0) : -1);
                }

                public void backup() {
                    m_hasNext = true;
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
     * Returns the value of a reference such as "#x1F600" or "#65", or -1 if it has no digits or a
     * digit is not an ASCII digit of its base. A value far past U+10FFFF may also give -1.
     */
    public static int codePoint(CharArrayReference reference) {
        final boolean isHex = reference.length() > 1 && reference.charAt(1) == 'x';
        final int start = isHex ? 2 : 1;
        int value = (reference.length() > start) ? 0 : -1;
        for (int i = start; i < reference.length() && value >= 0; i++) {
            final char c = reference.charAt(i);
            final boolean isDigit = isHex ? CharacterClasses.isHexidecimalCharacter(c) : CharacterClasses.isDecimalDigit(c);
            value = (isDigit && value <= 0x10FFFF) ? value * (isHex ? 16 : 10) + Character.digit(c, 16) : -1;
        }
        return value;
    }

    /**
     *  Interprets the hexadecimal or base10 character entity, stores the
     *  character value in this reference instance, and validates the
     *  character value.
     *
     *  @param  reference   The hexadecimal or base10 values to be interpreted.
     *
     *  @return  True if the character value is hexadecimal or base10 format
     *                and falls within the legal range, false otherwise.
     */
    public final boolean interpret(CharArrayReference reference) {
        // The reference starts at the '#', without the '&' and ';'. For example, "#x41" and "#65"
        // both decode to 65.
        assert reference != null : "CharacterReference::interpret(): value is null.";

        final char[] array = reference.getArray();

        int start = reference.getOffset();
        int count = reference.getLength();

        boolean result = false;

        // A lone '#' or an empty reference leaves result false and index 0 unchanged.
        if (count > 1) {
            assert array[start] == '#' : "CharacterReference::interpret(): "
                                         + "not a character reference.";
            // Only a lowercase 'x' selects hex, so "#X41" goes down the base 10 path and fails on
            // the 'X'.
            if (array[start + 1] == HEX_MARKER) {
                result = interpretHex(array, start + 2, count - 2);
            } else {
                // skip the '#' and interpret
                result = interpretBase10(array, start + 1, count - 1);
            }
        }

        // The character check uses the decoded value, so digits that parse can still be rejected.
        return result && CharacterClasses.isSimpleStringCharacter(getArray()[0]);
    }

    private boolean interpretHex(char[] array,
                                 int start,
                                 int count) {
        int multiplier = 1;
        int value = 0;
        boolean isLegal = true;

        // Digits are read right to left, so each step scales by the next power of 16. For example,
        // "1F" gives 15*1 + 1*16 = 31.
        for (int index = start + count - 1;
                (isLegal && (index >= start));
                --index) {
            // The assignment is deliberate: the first non-hex digit clears isLegal and ends the
            // loop.
            if (isLegal = CharacterClasses.isHexidecimalCharacter(array[index])) {
                if (HEX_LOOKUP[array[index]] != 0) {
                    // A nonzero digit whose value does not fit in a char makes the reference illegal.
                    isLegal = (multiplier <= 0xFFFF)
                              && ((value += HEX_LOOKUP[array[index]] * multiplier) <= 0xFFFF);
                }
                if (multiplier <= 0xFFFF) {
                    multiplier *= 16;
                }
            }
        }

        // The value is stored even when a digit was illegal, so the return value decides whether
        // it counts. With no digits after "#x" the stored value is 0.
        getArray()[0] = (char) value;

        return isLegal;
    }

    private boolean interpretBase10(char[] array,
                                    int start,
                                    int count) {
        int multiplier = 1;
        int value = 0;
        boolean isLegal = true;

        // Right to left again: "65" gives 5*1 + 6*10 = 65.
        for (int index = start + count - 1;
                (isLegal && (index >= start));
                --index) {
            if (isLegal = CharacterClasses.isDecimalDigit(array[index])) {
                if (array[index] != '0') {
                    // A nonzero digit whose value does not fit in a char makes the reference illegal.
                    isLegal = (multiplier <= 0xFFFF)
                              && ((value += (array[index] - '0') * multiplier) <= 0xFFFF);
                }
                if (multiplier <= 0xFFFF) {
                    multiplier *= 10;
                }
            }
        }

        getArray()[0] = (char) value;

        return isLegal;
    }

    /**
     *  The character denoting hex representation.
     */
    private static final char HEX_MARKER = 'x';

    /**
     *  Used to lookup the base 10 value of a hex character.
     */
    private static final byte[] HEX_LOOKUP;

    static {
        // The table stops at 'f', the highest of the three, so it may only be indexed with a
        // character already accepted as hex. Entries for other characters stay 0.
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
