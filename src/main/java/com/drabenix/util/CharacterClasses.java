package com.drabenix.util;

/**
 *  Static tests of XML character classes (whitespace, name characters, public-id characters,
 *  legal characters, digits), plus {@link #isOfType(char, short)} which tests a character
 *  against several classes at once, selected by a bit mask.
 *  <p>
 *  Name classes follow the XML 1.0 (fifth edition) NameStartChar / NameChar productions.
 *  Characters outside the Basic Multilingual Plane are accepted through their surrogates.
 */
public final class CharacterClasses {

    /** Mask bit: XML whitespace (S). */
    private static final short WHITESPACE = 0x0020;

    /** Mask bit: first character of an NCName (Letter or '_', no ':'). */
    private static final short NCNAME_START = 0x0040;

    /** Mask bit: name character, ':' included. */
    private static final short NAME_CHARACTER = 0x0080;

    /** Mask bit: public-id character, apostrophe excluded so that a literal stops at either quote. */
    private static final short PUBLIC_ID = 0x0100;

    /** Mask bit: Base64 alphabet [A-Za-z0-9+/=]. */
    private static final short BASE64 = 0x1000;

    /** Class bits of the ASCII characters. */
    private static final short[] ASCII_TYPES = new short[128];

    static {
        for (char c = 0; c < 128; c++) {
            short type = 0;
            if (isWhitespace(c)) {
                type |= WHITESPACE;
            }
            if (isLegalNameStart(c)) {
                type |= NCNAME_START;
            }
            if (isNameCharacter(c)) {
                type |= NAME_CHARACTER;
            }
            if (isPublicIdCharacter(c) && c != '\'') {
                type |= PUBLIC_ID;
            }
            if (isAsciiLetter(c) || isDecimalDigit(c) || c == '+' || c == '/' || c == '=') {
                type |= BASE64;
            }
            ASCII_TYPES[c] = type;
        }
    }

    private CharacterClasses() {}

    /**
     *  @param c  character to test
     *  @param mask  class bits: 0x20 whitespace, 0x40 NCName start, 0x80 name character,
     *      0x100 public-id character (without the apostrophe), 0x1000 Base64 alphabet
     *  @return  true if c belongs to any class whose bit is set in mask
     */
    public static boolean isOfType(char c, short mask) {
        if (c < 128) {
            return (ASCII_TYPES[c] & mask) != 0;
        }
        // Beyond ASCII only the name classes have members.
        return ((mask & NCNAME_START) != 0 && isLegalNameStart(c))
            || ((mask & NAME_CHARACTER) != 0 && isNameCharacter(c));
    }

    /**
     *  @return  true for XML whitespace: space, tab, carriage return, line feed
     */
    public static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    /**
     *  @return  true for an XML letter: a name start character other than ':' and '_'
     */
    public static boolean isLetter(char c) {
        if (c < 128) {
            return isAsciiLetter(c);
        }
        return (c >= 0xC0 && c <= 0xD6)
            || (c >= 0xD8 && c <= 0xF6)
            || (c >= 0xF8 && c <= 0x2FF)
            || (c >= 0x370 && c <= 0x37D)
            || (c >= 0x37F && c <= 0x1FFF)
            || (c >= 0x200C && c <= 0x200D)
            || (c >= 0x2070 && c <= 0x218F)
            || (c >= 0x2C00 && c <= 0x2FEF)
            || (c >= 0x3001 && c <= 0xD7FF)
            || (c >= 0xD800 && c <= 0xDB7F)     // high surrogates of #x10000-#xEFFFF
            || (c >= 0xF900 && c <= 0xFDCF)
            || (c >= 0xFDF0 && c <= 0xFFFD);
    }

    /**
     *  @return  true for a character that may start an NCName: a letter or '_' (not ':')
     */
    public static boolean isLegalNameStart(char c) {
        return c == '_' || isLetter(c);
    }

    /**
     *  @return  true for an XML name character, ':' included
     */
    public static boolean isNameCharacter(char c) {
        return isLegalNameStart(c)
            || c == ':' || c == '-' || c == '.'
            || isDecimalDigit(c)
            || c == 0xB7
            || (c >= 0x300 && c <= 0x36F)
            || (c >= 0x203F && c <= 0x2040)
            || (c >= 0xDC00 && c <= 0xDFFF);   // low surrogates following a name high surrogate
    }

    /**
     *  @return  true for a digit 0-9
     */
    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     *  @return  true for a decimal digit '0'-'9' (so that c - '0' is its value)
     */
    public static boolean isDecimalDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     *  @return  true for a hexadecimal digit [0-9a-fA-F]
     */
    public static boolean isHexidecimalCharacter(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    /**
     *  @return  true for a legal XML character (Char), surrogates included
     */
    public static boolean isSimpleStringCharacter(char c) {
        return c == '\t' || c == '\n' || c == '\r'
            || (c >= 0x20 && c <= 0xFFFD);
    }

    /**
     *  @return  true for an XML PubidChar
     */
    public static boolean isPublicIdCharacter(char c) {
        return c == ' ' || c == '\r' || c == '\n'
            || isAsciiLetter(c) || isDecimalDigit(c)
            || "-'()+,./:=?;!*#@$_%".indexOf(c) >= 0;
    }

    /**
     *  @return  true for [A-Za-z]
     */
    private static boolean isAsciiLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
