package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.types.TypedValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The ID/IDREF table of one document. IDs must be unique; every IDREF,
 * including each token of an IDREFS list, must name an ID of the document,
 * which verify checks once the whole document has been read.
 */
public class IDKeyGroup implements KeyGroup
{
    /** Name used in messages for duplicate IDs. */
    private static final String ID = "ID";

    /** Name used in messages for dangling references. */
    private static final String IDREF = "IDREF";

    /** IDs seen. */
    private final Set m_ids;

    /** Referenced IDs, in order of first reference. */
    private final Set m_references;

    public IDKeyGroup()
    {
        m_ids = new HashSet();
        m_references = new LinkedHashSet();
    }

    /**
     * Adds an ID; a duplicate is reported when issue is true.
     *
     * @return False for a duplicate ID.
     */
    public boolean addKey(boolean issue, ValidationContext context, TypedValue value) throws ValidationException
    {
        assert value != null : "IDKeyGroup::addKey(): value is null.";
        String id = value.toString().trim();
        if (!m_ids.add(id))
        {
            if (issue)
                context.error(ValidationConstraint.keyConstraintViolated(ID, id));
            return false;
        }
        return true;
    }

    /**
     * Adds a reference; an IDREFS value adds each of its tokens.
     */
    public void addReference(IdentityConstraint key, ValidationContext context, TypedValue value) throws ValidationException
    {
        if (value == null)
            return;
        Iterator tokens = tokens(value.toString()).iterator();
        while (tokens.hasNext())
            m_references.add(tokens.next());
    }

    /** Adds each value of a composite key as an ID. */
    public void addKey(ValidationContext context, TypedValue[] values) throws ValidationException
    {
        for (int i = 0; i < values.length; i++)
            addKey(true, context, values[i]);
    }

    /** Adds each value of a composite reference. */
    public void addReference(IdentityConstraint key, ValidationContext context, TypedValue[] values) throws ValidationException
    {
        for (int i = 0; i < values.length; i++)
            addReference(key, context, values[i]);
    }

    /** Reports every reference to an ID the document does not declare. */
    public void verify(ValidationContext context) throws ValidationException
    {
        Iterator references = m_references.iterator();
        while (references.hasNext())
        {
            String reference = (String)references.next();
            if (!m_ids.contains(reference))
                context.error(ValidationConstraint.keyrefConstraintViolated(IDREF, reference));
        }
    }

    public void flush()
    {
        m_ids.clear();
        m_references.clear();
    }

    /** Splits a list value at whitespace. */
    private static List tokens(String value)
    {
        List result = new ArrayList();
        int length = value.length();
        int start = -1;
        for (int i = 0; i <= length; i++)
        {
            boolean space = i == length || CharacterClasses.isWhitespace(value.charAt(i));
            if (space && start >= 0)
            {
                result.add(value.substring(start, i));
                start = -1;
            }
            else if (!space && start < 0)
                start = i;
        }
        return result;
    }
}
