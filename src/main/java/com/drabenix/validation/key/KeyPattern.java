package com.drabenix.validation.key;

import com.drabenix.util.xml.QName;

import java.util.ArrayList;
import java.util.List;

/**
 * The compiled selector and fields of an identity constraint, built by the
 * restricted XPath parser: each is a set of alternative paths, a path being
 * an optional descendant prefix (".//") and a list of name tests, the last of
 * which may test an attribute. Matching runs on the names of the nodes below
 * the context node.
 */
public class KeyPattern
{
    /** Selector paths. */
    private final List m_selectors;

    /** Field paths, per field index. */
    private final List m_fields;

    /** The path being built. */
    private Path m_current;

    public KeyPattern()
    {
        m_selectors = new ArrayList();
        m_fields = new ArrayList();
    }

    /** Starts a new selector alternative. */
    public void newSelector()
    {
        m_current = new Path();
        m_selectors.add(m_current);
    }

    /**
     * Starts a new alternative of a field.
     *
     * @param index The field index.
     */
    public void newKeyField(int index)
    {
        while (m_fields.size() <= index)
            m_fields.add(new ArrayList());
        m_current = new Path();
        ((List)m_fields.get(index)).add(m_current);
    }

    /** The current path starts with ".//". */
    public void matchDescendant()
    {
        m_current.m_isDescendant = true;
    }

    /**
     * Appends a name test to the current path.
     *
     * @param isAttribute True for an attribute test.
     * @param name        The name, whose parts may be "*".
     */
    public void select(boolean isAttribute, QName name)
    {
        m_current.m_steps.add(name);
        m_current.m_isAttribute = isAttribute;
    }

    /** Number of fields. */
    public int getFieldCount()
    {
        return m_fields.size();
    }

    /**
     * Tests whether the selector selects a node.
     *
     * @param names  Names of the elements from the child of the context
     *               element down to the node.
     * @param length Number of names used.
     * @return True if a selector path matches.
     */
    public boolean matchesSelector(QName[] names, int length)
    {
        return matches(m_selectors, names, length, false);
    }

    /**
     * Tests whether a field matches a node below a selected node.
     *
     * @param field       The field index.
     * @param names       Names from the child of the selected node down to
     *                    the node; an attribute's name comes last.
     * @param length      Number of names used.
     * @param isAttribute True if the last name is an attribute.
     * @return True if a path of the field matches.
     */
    public boolean matchesField(int field, QName[] names, int length, boolean isAttribute)
    {
        return field >= 0 && field < m_fields.size() && matches((List)m_fields.get(field), names, length, isAttribute);
    }

    /**
     * The text of a field, for messages.
     *
     * @param field The field index.
     * @return The field paths, separated by '|'.
     */
    public String getField(int field)
    {
        if (field < 0 || field >= m_fields.size())
            return String.valueOf(field);
        List paths = (List)m_fields.get(field);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < paths.size(); i++)
        {
            if (i > 0)
                buffer.append('|');
            buffer.append(paths.get(i));
        }
        return buffer.toString();
    }

    /** True if one of the paths matches. */
    private static boolean matches(List paths, QName[] names, int length, boolean isAttribute)
    {
        for (int i = 0; i < paths.size(); i++)
        {
            if (((Path)paths.get(i)).matches(names, length, isAttribute))
                return true;
        }
        return false;
    }

    /**
     * One path: name tests, the last one an attribute test if flagged.
     */
    private static final class Path
    {
        private final List m_steps = new ArrayList();
        private boolean m_isDescendant;
        private boolean m_isAttribute;

        boolean matches(QName[] names, int length, boolean isAttribute)
        {
            int steps = m_steps.size();
            if (isAttribute != (m_isAttribute && steps > 0))
                return false;
            if (m_isDescendant ? length < steps : length != steps)
                return false;

            // The steps match the last names of the path.
            int offset = length - steps;
            for (int i = 0; i < steps; i++)
            {
                QName test = (QName)m_steps.get(i);
                if (!test.matches(names[offset + i]))
                    return false;
            }
            return true;
        }

        public String toString()
        {
            StringBuffer buffer = new StringBuffer(m_isDescendant ? ".//" : "");
            int steps = m_steps.size();
            if (steps == 0)
                buffer.append('.');
            for (int i = 0; i < steps; i++)
            {
                if (i > 0)
                    buffer.append('/');
                if (m_isAttribute && i == steps - 1)
                    buffer.append('@');
                buffer.append(m_steps.get(i));
            }
            return buffer.toString();
        }
    }
}
