/*
 * Walks a whitespace-separated list of namespace/location token pairs. Each call to next advances
 * over one pair and records its token bounds in four index fields. getNamespace and getLocation
 * then slice the current pair out of the copied input. Call next before the getters: until then
 * every index is 0, so both getters return null.
 */
package com.drabenix.validation.compiler.schema;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;

class SchemaLocationIterator {
    /**
     * @param schemaLocation
     */
    SchemaLocationIterator(CharArrayReference schemaLocation) {
        assert schemaLocation != null : "SchemaLocationIterator(): schemaLocation is null.";

        m_schemaLocation = schemaLocation.copy(true);

        m_length = m_schemaLocation.length();
    }

    /**
     * @return
     */
    public final boolean next() {
        // skip over any whitespace that delimits a preceding non-empty
        // namespace-location pair from a following one
        m_namespaceStart = m_locationEnd;
        // Scanning resumes at the end of the previous location; on the first call m_locationEnd is
        // 0, so it starts at the beginning.
        while (m_namespaceStart < m_length && CharacterClasses.isWhitespace(m_schemaLocation.charAt(m_namespaceStart)))
            m_namespaceStart++;

        m_namespaceEnd = m_namespaceStart;
        while (m_namespaceEnd < m_length && !CharacterClasses.isWhitespace(m_schemaLocation.charAt(m_namespaceEnd)))
            m_namespaceEnd++;

        m_locationStart = m_namespaceEnd;
        while (m_locationStart < m_length && CharacterClasses.isWhitespace(m_schemaLocation.charAt(m_locationStart)))
            m_locationStart++;

        m_locationEnd = m_locationStart;
        while (m_locationEnd < m_length && !CharacterClasses.isWhitespace(m_schemaLocation.charAt(m_locationEnd)))
            m_locationEnd++;

        // For "ns a.xsd" (length 8), the first call finds namespace [0,2) and location [3,8) and
        // returns true. The second call starts at 8, finds no namespace and returns false. A
        // trailing namespace with no location still returns true, and getLocation then yields
        // null.
        return (m_namespaceStart < m_namespaceEnd); // Empty namespace not
                                                    // permitted
    }

    /**
     * @return
     */
    public final CharArrayReference getNamespace() {
        // Returns null when next found no namespace token.
        return (m_namespaceStart < m_namespaceEnd ? m_schemaLocation.getSubSequence(m_namespaceStart, m_namespaceEnd)
                : null);
    }

    /**
     * @return
     */
    public final CharArrayReference getLocation() {
        return (m_locationStart < m_locationEnd ? m_schemaLocation.getSubSequence(m_locationStart, m_locationEnd)
                : null);
    }

    private final CharArrayReference m_schemaLocation;

    private int m_namespaceStart;

    private int m_namespaceEnd;

    private int m_locationStart;

    private int m_locationEnd;

    private final int m_length;
}
