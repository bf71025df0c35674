/*
 * Represents a predefined general entity whose replacement is one fixed character, taken from the
 * first character of the inherited value. The character is exposed directly or through a
 * one-character iterator.
 */
package com.drabenix.xml.parser.entity;

import com.drabenix.parser.ParserContext;
import com.drabenix.xml.parser.io.CharacterIterator;

/**
 * Used to define the built-in general entities.
 */
public class BuiltInGeneralEntity extends GeneralEntity {

    public BuiltInGeneralEntity(String key,
                                String value) {
        super(key, value, false);
    }

    public final boolean isBuiltIn() {
        return true;
    }

    public final boolean isFinal() {
        return true;
    }

    /** Returns a stream that feeds the single character of the
      * fixed value of this entity.
      */
    public final CharacterIterator getValue(
        final ParserContext context,
        final boolean ignoreDeclaration) {
        // The iterator ignores context and ignoreDeclaration and yields the first value character
        // once; backup rearms it so that character can be read again.
        return new CharacterIterator() {
                boolean m_hasNext = true;

                public boolean hasNext() {
                    return m_hasNext;
                }

                public char next() {
                    m_hasNext = false;
                    return m_value.charAt(0);
                }

                public int peek(int offset) {
                    // Only offset 0 is visible, and only before the character is consumed; any
                    // other offset, or an exhausted iterator, gives -1.
                    return ((offset == 0) && m_hasNext ? m_value.charAt(0) : -1);
                }

                public void backup() {
                    m_hasNext = true;
                }

            };
    }

    /**
     * For example, the entity built as ("lt", "<") in EntityMap gives '<'.
     */
    public final char getCharacter() {
        return m_value.charAt(0);
    }

}
