package com.drabenix.xml.parser.entity;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;

import java.util.Iterator;

/**
 * This class locates references in CharSequence array and returns them through the
 * Iterator interface.
 */
public class EntityIterator implements Iterator {

    /**
     * Returns whether or not it would have next.
     *
     * @return true if there is another reference found; false if not
     */
    public boolean hasNext() {
        // Looks ahead once and caches the result, so a following next() returns it without
        // searching again.
        if (!m_isIterated) {
            m_isIterated = findNext();
        }
        return m_isIterated;
    }

    /**
     * Returns the next reference if it exists.
     *
     * @return Next reference, if there is one; null if there isn't
     */
    public Object next() {
        if (m_isIterated) {
            m_isIterated = false;
            // The same CharArraySequence instance is always returned, and the next search
            // repositions it. Copy it before advancing if it must be kept.
            return m_sequence;
        }
        // Without a prior hasNext(), next() searches itself and returns null when none remain; it
        // never throws.
        return findNext() ? m_sequence : null;
    }

    /** Unimplemented. */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /** Points this entity iterator at the passed in reference to locate
     *  entities.
     *
     *  @param  reference   The array over which to locate entities.
     */
    public final void target(CharArrayReference reference) {
        assert reference != null : "EntityIterator::target(): string is null.";
        m_string = reference;
        m_length = reference.length();
        // Retargeting restarts the scan from the first character.
        m_position = 0;
        m_isIterated = false;
        m_sequence.retarget(reference.getArray());
    }

    /** Set the character that demarcates entities. */
    public final void setEscape(char escape) {
        // '&' marks general entity references and '%' marks parameter entity references.
        assert (escape == '&') || (escape == '%') : "EntityIterator::setEscape(): invalid escape character.";
        m_entityEscape = escape;
    }

    private boolean findNext() {
        assert m_string != null : "EntityIterator::findNext(): no string targeted.";

        boolean result = false;

        while (m_position < m_length) {
            if (m_string.charAt(m_position) == m_entityEscape) {
                // The name runs from after the escape to the next ';' or the end. For example,
                // "a&lt;b" yields "lt" at offset 2 with length 2.
                int nameStart = m_position + 1;
                do {
                    ++m_position;
                } while ((m_position < m_length) && (m_string.charAt(
                        m_position) != ';'));
                if (m_string.getLength() > nameStart) {
                    char start = m_string.charAt(nameStart);
                    // Character references ("&#...") are passed over; only named references are
                    // returned.
                    result = (start != '#');
                    if (result) {
                        m_sequence.reposition(m_string.getOffset() + nameStart, m_position - nameStart);
                        // Leaves the position on the ';', which the next search steps past.
                        break;
                    }
                }
            }
            ++m_position;
        }

        return result;
    }

    /** The CharSequence that this is iterating over. */
    private CharArrayReference m_string;
    /** The CharSequence instance for use in returning references. */
    private final CharArraySequence m_sequence = new CharArraySequence(null, 0, 0);
    /** Current position of this iterator. */
    private int m_position;
    /** Length of the current string being iterated over. */
    private int m_length;
    /** True if the current value passed back by next has not been returned. */
    private boolean m_isIterated;
    /** The escape character denoting an entity. */
    private char m_entityEscape = '&';

}
