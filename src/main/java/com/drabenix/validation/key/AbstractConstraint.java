package com.drabenix.validation.key;

import com.drabenix.util.NullIterator;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.KeyGroup;

import java.util.Iterator;

/**
 * Common part of the identity constraints: the name and the key pattern
 * with its field count.
 */
public abstract class AbstractConstraint implements IdentityConstraint
{
    /** The constraint name. */
    protected final QName m_name;

    /** Number of fields, taken from the key pattern. */
    protected int m_fieldCount;

    /** Selector and fields. */
    protected KeyPattern m_keyPattern;

    /**
     * @param name    The constraint name.
     * @param element The declaring element (not kept).
     */
    public AbstractConstraint(QName name, Element element)
    {
        m_name = name;
    }

    public final QName getName()
    {
        return m_name;
    }

    public final int getFieldCount()
    {
        return m_fieldCount;
    }

    public final String getField(int field)
    {
        return m_keyPattern != null ? m_keyPattern.getField(field) : String.valueOf(field);
    }

    public final void associate(KeyPattern keyPattern)
    {
        m_keyPattern = keyPattern;
        m_fieldCount = keyPattern != null ? keyPattern.getFieldCount() : 0;
    }

    public final KeyPattern getKeyPattern()
    {
        return m_keyPattern;
    }

    /** Key constraints refer to nothing. */
    public boolean refersTo(IdentityConstraint constraint)
    {
        return false;
    }

    /** No reference by default. */
    public Iterator getReferences()
    {
        return NullIterator.getInstance();
    }

    public final KeyGroup createKeyGroup()
    {
        return newKeyGroup();
    }

    /** Creates the key group of one scope. */
    protected abstract KeyGroup newKeyGroup();

    public String toString()
    {
        return getType() + " " + m_name;
    }
}
