package com.drabenix.xml.parser.entity;

import com.drabenix.util.CharacterClasses;
import com.drabenix.util.MutableBoolean;

/**
 *  Validates content consisting of character data and markup: elements,
 *  comments, CDATA sections and processing instructions.
 */
public class ContentValidator {

    /**
     *  Validates the content.
     *
     *  @return  True if the content is valid, false otherwise.
     */
    public static boolean validate(CharSequence reference) {
        // Same check, without reporting whether any markup was seen.
        return validate(reference, null);
    }

    /**
     *  Validates the content.
     *
     *  @return  True if the content is valid, false otherwise.
     */
    public static boolean validate(CharSequence reference,
                                   MutableBoolean isMarkup) {
        assert reference != null;

        // Reset first, so true afterwards means this call met at least one '<'.
        if (isMarkup != null) {
            isMarkup.setBooleanValue(false);
        }

        final ContentToken token = new ContentToken(reference);

        char lookahead;

        while (true) {
            lookahead = token.next();
            if (lookahead != '<') {
                // character data up to the next markup or the end
                token.push();
                lookahead = token.next();
                while ((lookahead != '<') &&
                        (lookahead != '\uffff')) {
                    if (!CharacterClasses.isSimpleStringCharacter(lookahead)) {
                        return false;
                    }
                    lookahead = token.next();
                }
                if (lookahead == '\uffff') {
                    // Content is valid only if every start tag has been closed. For example,
                    // "<a>x" ends at depth 1 and fails.
                    return (0 == token.m_elementDepth);
                }
                // Unread the '<' so the outer loop handles it as markup.
                token.push();
                continue;
            }
            if (isMarkup != null) {
                isMarkup.setBooleanValue(true);
            }
            lookahead = token.next();
            if (lookahead == '!') {
                lookahead = token.next();
                if (lookahead == '[') {
                    if (!matchCDATASection(token)) {
                        return false;
                    }
                } else if (lookahead == '-') {
                    if (!matchComment(token)) {
                        return false;
                    }
                } else {
                    return false;
                }
                continue;
            }
            if (lookahead == '?') {
                if (!matchProcessingInstruction(token)) {
                    return false;
                }
                continue;
            }
            // A '/' starts an end tag only inside an open element. At depth 0 it fails the
            // name-start check below and ends the scan.
            if ((lookahead == '/') && (token.m_elementDepth > 0)) {
                if (!matchEndElement(token)) {
                    return false;
                }
                continue;
            }
            if (!CharacterClasses.isLegalNameStart(lookahead)) {
                break;
            }
            if (!matchElement(token)) {
                return false;
            }
        }

        return false;
    }

    /**
     * Entered with the name start already read. A start tag ending in '>' stays counted in the
     * depth, while '/>' undoes the increment.
     */
    private static boolean matchElement(ContentToken token) {
        boolean isValid = true;

        char lookahead;
        while (CharacterClasses.isNameCharacter(lookahead = token.next())) {
            ;
        } // of while(...)

        // Unread the first character after the name so it is examined below.
        token.push();

        lookahead = token.next();
        // A '/' right after the name must be "/>"; that branch never touches the depth.
        if (lookahead != '/') {
            ++token.m_elementDepth;
            while (isValid && (lookahead != '>')) {
                token.push();
                // isValid is reused to record whether whitespace came just before the next item.
                isValid = false;
                while (CharacterClasses.isWhitespace(lookahead = token.next())) {
                    isValid = true;
                }
                if (lookahead == '>') {
                    break;
                }
                if (lookahead == '/') {
                    isValid = (token.next() == '>');
                    // A self-closing tag closes what it opened.
                    --token.m_elementDepth;
                    return isValid;
                }
                // an attribute must be preceded by whitespace
                isValid = isValid && CharacterClasses.isLegalNameStart(lookahead);
                if (!isValid) {
                    break;
                }
                isValid = matchAttribute(token);
                if (!isValid) {
                    break;
                }
                // note: we haven't found the terminating '>' yet, so
                //       we can't just return.
                lookahead = token.next();
            }
        } else if ((lookahead = token.next()) == '>') {
            // just return isValid == true;
            return isValid;
        }

        // Also reached after a failed attribute. That leaves the depth raised, but the caller then
        // returns false anyway.
        return (lookahead == '>');
    }

    /**
     * Matches a name, optional whitespace, '=', optional whitespace and a quoted value. The value
     * runs to the next matching quote, so in a='x"y' the double quote belongs to the value.
     */
    private static boolean matchAttribute(ContentToken token) {
        // already matched the name start

        char lookahead;
        while (CharacterClasses.isNameCharacter(lookahead = token.next())) {
            ;
        }

        token.push();

        while (CharacterClasses.isWhitespace(lookahead = token.next())) {
            ;
        } // of while(...)

        token.push();

        if (token.next() != '=') {
            return false;
        }

        while (CharacterClasses.isWhitespace(lookahead = token.next())) {
            ;
        }

        token.push();

        final char quote = token.next();

        if ((quote != '"') && (quote != '\'')) {
            return false;
        }

        lookahead = token.next();
        while ((lookahead != '\uffff') &&
                (lookahead != quote)) {
            lookahead = token.next();
        }

        // A value still open at the end of input fails.
        return (lookahead != '\uffff');
    }

    /** Matches a CDATA Section in the Content Token. Before calling
     *  this method, the '<![' start token must have already been
     *  matched.
     *
     *  @param  token   The token over which to find a CDATA section.
     *
     *  @return   True if this value is a valid CDATASection, false otherwise.
     */
    private static boolean matchCDATASection(ContentToken token) {
        boolean isValid = true;

        // Expects exactly "CDATA[", case sensitive.
        isValid = (token.next() == 'C');
        isValid = isValid && token.next() == 'D';
        isValid = isValid && token.next() == 'A';
        isValid = isValid && token.next() == 'T';
        isValid = isValid && token.next() == 'A';
        isValid = isValid && token.next() == '[';

        // Scans for "]]>". In "]]]>" the first ']' is passed over and the next two still end the
        // section.
        while (isValid) {
            char lookahead = token.next();
            while ((lookahead != ']') &&
                    (lookahead != '\uffff')) {
                lookahead = token.next();
            }
            if (lookahead != ']') {
                isValid = false;
                break;
            }
            lookahead = token.next();
            if (lookahead != ']') {
                token.push();
            } else {
                lookahead = token.next();
                if (lookahead == '>') {
                    break;
                }
                // Push back both characters so the second ']' can start a new "]]>" match.
                token.push();
                token.push();
            }
        }

        return isValid;
    }

    /** Matches a comment in the Content Token. Before calling this
     *  method, the '<!-' start token must have been matched.
     *
     *  @param  token   The token over which to find a comment.
     *
     *  @return   True if this value is a valid comment, false otherwise.
     */
    private static boolean matchComment(ContentToken token) {
        boolean isValid = true;

        // The second '-' of the comment opener.
        isValid = (token.next() == '-');

        while (isValid) {
            char lookahead = token.next();
            while ((lookahead != '-') &&
                    (lookahead != '\uffff')) {
                lookahead = token.next();
            }
            if (lookahead != '-') {
                isValid = false;
                break;
            }
            lookahead = token.next();
            if (lookahead != '-') {
                token.push();
            } else {
                // Once "--" appears the comment must end there, so "<!-- a--b -->" fails.
                isValid = (token.next() == '>');
                break;
            }
        }

        return isValid;
    }

    private static boolean matchProcessingInstruction(ContentToken token) {
        // '<?' is already read, so this is the first character of the target.
        final int start = token.m_offset;

        char lookahead = token.next();
        if (!CharacterClasses.isLegalNameStart(lookahead)) {
            return false;
        }
        while (CharacterClasses.isNameCharacter(lookahead)) {
            lookahead = token.next();
        }

        // now we can check to make sure we didn't just "match" "xml"
        String target = token.m_value.subSequence(start,
                                                  token.m_offset - 1).toString();
        // Targets spelled xml in any case are rejected, so "<?XML a?>" fails.
        if (target.equalsIgnoreCase("xml")) {
            return false;
        }

        token.push();
        lookahead = token.next();

        // A target with no data must be followed directly by "?>"; otherwise whitespace must
        // separate it from the data.
        if (lookahead == '?') {
            return (token.next() == '>');
        } else if (!CharacterClasses.isWhitespace(lookahead)) {
            return false;
        }

        while (CharacterClasses.isWhitespace(lookahead = token.next())) {
            ;
        }
        token.push();

        // Data runs to the first "?>". A '?' not followed by '>' is pushed back and scanning
        // continues.
        while (true) {
            lookahead = token.next();
            while ((lookahead != '?') &&
                    (lookahead != '\uffff')) {
                lookahead = token.next();
            } // of while

            // This is checked before the end test. Past the end, next() returns the sentinel,
            // never '>', so an unterminated instruction reaches the false below.
            if (token.next() == '>') {
                return true;
            }

            if (lookahead == '\uffff') {
                return false;
            }

            token.push();
        }
    }

    /**
     * Whitespace is allowed between the name and '>'.
     */
    private static boolean matchEndElement(ContentToken token) {
        // already matched the '/'
        if (CharacterClasses.isLegalNameStart(token.next())) {
            char lookahead;
            while (CharacterClasses.isNameCharacter(lookahead = token.next())) {
                ;
            } // of while(...)
            token.push();

            while (CharacterClasses.isWhitespace(lookahead = token.next())) {
                ;
            } // of while(...)

            token.push();

            // The depth drops before the '>' check; a false result makes the caller reject the
            // content anyway.
            --token.m_elementDepth;

            return (token.next() == '>');
        }
        return false;
    }

    /**
     * A cursor over the content. next() advances even past the end, so each push() undoes exactly
     * one next(), including one that returned the sentinel.
     */
    private static final class ContentToken {

        /**
         *  @param	value   The string to iterate over.
         *
         */
        public ContentToken(CharSequence value) {
            assert value != null : "ContentToken(): value is null.";
            m_value = value;
            m_length = value.length();
        }

        /**
         *  Returns the next character, or '\uffff' past the end, and
         *  advances the offset.
         */
        public final char next() {
            // A literal U+FFFF in the content reads the same as the end.
            char result = '\uffff';
            if (m_offset < m_length) {
                result = m_value.charAt(m_offset);
            }
            ++m_offset;
            return result;
        }

        /**
         *  Pushes the stack (back up) by one character.
         */
        public final void push() {
            assert m_offset > 0 : "ContentValidator::push(): no characters "
                                  + "to push.";
            --m_offset;
        }

        /** The value being iterated over. */
        private final CharSequence m_value;
        /** The position of the next character to read. */
        private int m_offset;
        /** The length of the CharSequence over which this is iterating. */
        private final int m_length;
        /**  The depth of the element within the element in the content. */
        private int m_elementDepth;
    }

}
