package com.drabenix.xml.parser.entity;

import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.ParserContext;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xml.parser.io.CharacterIterator;

/**
 * A parsed general entity: a name bound to the replacement text given when it
 * was declared.
 */
public class GeneralEntity extends AbstractEntity {

    /**
     * The name.
     */
    protected final CharArrayReference m_name;

    /**
     * The replacement text.
     */
    protected final CharArrayReference m_value;

    /**
     * True if the value came from an external resource.
     */
    private final boolean m_isExternal;

    /**
     * Creates an internal general entity.
     *
     * @param name the name of the entity
     * @param value the replacement text
     */
    public GeneralEntity(CharArrayReference name, CharArrayReference value) {
        this(name, value, false);
    }

    /**
     * Creates an internal general entity.
     *
     * @param name the name of the entity
     * @param value the replacement text
     */
    public GeneralEntity(String name, String value) {
        this(name, value, false);
    }

    /**
     * Creates a general entity.
     *
     * @param key the name of the entity
     * @param value the replacement text
     * @param isExternal true if the value came from an external resource
     */
    public GeneralEntity(String key, String value, boolean isExternal) {
        this(new CharString(key), new CharString(value), isExternal);
    }

    private GeneralEntity(CharArrayReference name, CharArrayReference value, boolean isExternal) {
        assert name != null : "GeneralEntity(): name is null.";
        assert value != null : "GeneralEntity(): value is null.";
        m_name = name;
        m_value = value;
        m_isExternal = isExternal;
    }

    public final boolean isGeneral() {
        return true;
    }

    public final boolean isParameter() {
        return false;
    }

    public final boolean isExternal() {
        return m_isExternal;
    }

    /**
     * The replacement text is parsed again for markup, so it is not final.
     */
    public boolean isFinal() {
        return false;
    }

    public boolean isParsed() {
        return true;
    }

    public final CharArrayReference getName() {
        return m_name;
    }

    /**
     * Returns up to length characters of the replacement text from offset; fewer
     * (possibly none) once the end of the text is reached.
     */
    public CharArrayReference getValue(ErrorListener errorListener,
                                       ParserContext parserContext,
                                       int offset,
                                       int length,
                                       boolean isIncludedDirect) {
        int valueLength = m_value.length();
        int start = Math.min(offset, valueLength);
        int end = (length < valueLength - start) ? start + length : valueLength;
        return m_value.getSubSequence(start, end);
    }

    /**
     * Returns an iterator over the replacement text.
     */
    public CharacterIterator getValue(final ParserContext context,
                                      final boolean ignoreDeclaration) {
        return new CharacterIterator() {
                int m_offset = 0;

                public boolean hasNext() {
                    return m_offset < m_value.length();
                }

                public char next() {
                    return m_value.charAt(m_offset++);
                }

                public int peek(int offset) {
                    int index = m_offset + offset;
                    return (index < m_value.length()) ? m_value.charAt(index) : -1;
                }

                public void backup() {
                    --m_offset;
                }
            };
    }

    public boolean isBuiltIn() {
        return false;
    }

    public final boolean isResolved() {
        return true;
    }

    public final boolean isIncludedAsMarkup() {
        return false;
    }
}
