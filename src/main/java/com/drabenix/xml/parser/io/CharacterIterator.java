package com.drabenix.xml.parser.io;

/**
 * A one-way cursor over the characters of an entity value, with lookahead
 * and a one-step backup.
 */
public interface CharacterIterator {

    /**
     * @return true while characters remain
     */
    boolean hasNext();

    /**
     * Returns the next character and moves past it.
     *
     * @return the next character
     */
    char next();

    /**
     * Looks ahead without moving.
     *
     * @param offset how far ahead of the current position, 0 for the next character
     * @return the character there, or -1 beyond the end
     */
    int peek(int offset);

    /**
     * Steps back so that the character last returned by next() is returned again.
     */
    void backup();
}
