/*
 * Builds key, keyref and unique constraints with the schema compiler's restricted XPath parser and
 * feeds them string values directly, as the validating parse would for each selected node. Values
 * reach a KeyGroup through each constraint's ComponentVerifier: a duplicate key fails when it is
 * handed to the group, a dangling keyref fails when the group is verified. The context's ID group
 * is checked the same way, with postValidate checking the references collected so far.
 */
package com.drabenix.validation.key;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drabenix.error.ValidationException;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.schema.RestrictedXPathParser;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

import org.junit.Test;

/**
 * Identity constraints and ID/IDREF checking, fed the values the validating
 * parse would find in an instance.
 */
public class IdentityConstraintTest
{
    private static final int STRING = 48;

    private final QNameTable m_table = new QNameTable();
    private final ValidationContext m_context = new ValidationContext(new DefaultParserContext(m_table));

    private TypedValue value(String lexical)
    {
        return TypedValueFactory.typedValueFor(STRING, new CharString(lexical));
    }

    /** Builds the selector and field through the schema compiler's XPath parser. */
    private void pattern(IdentityConstraint constraint, String selector, String field)
    {
        // initialize comes before parsing; index 0 is the constraint's only field, and associate
        // attaches the parsed selector and field to the constraint.
        RestrictedXPathParser parser = new RestrictedXPathParser(m_context);
        parser.initialize();
        parser.parseSelector(new CharString(selector));
        parser.parseField(0, new CharString(field));
        parser.associate(constraint);
    }

    /** One selected node: its single field value goes to the group. */
    private void select(IdentityConstraint constraint, KeyGroup group, String lexical)
    {
        ComponentVerifier verifier = constraint.getVerifier();
        // The value fills field 0, and verify hands the finished key to the group.
        verifier.key(m_context, 0, value(lexical));
        verifier.verify(m_context, group);
    }

    @Test
    public void keyAndKeyrefCatchDuplicateAndDanglingValues()
    {
        Element scope = new Element(m_table.get(null, "list"));
        UniqueConstraint key = new UniqueConstraint(m_table.get(null, "itemKey"), scope);
        // The keyref names itemKey, which is how refersTo below links it to key.
        KeyrefConstraint keyref = new KeyrefConstraint(m_table.get(null, "itemRef"), scope, m_table.get(null, "itemKey"));
        pattern(key, ".//item", "@id");
        pattern(keyref, "ref", "@to");

        QName item = m_table.get(null, "item");
        QName id = m_table.get(null, "id");
        // .//item matches item at any depth below the scope, here under group; a path ending in
        // ref does not match.
        assertTrue(key.getKeyPattern().matchesSelector(new QName[] { m_table.get(null, "group"), item }, 2));
        assertFalse(key.getKeyPattern().matchesSelector(new QName[] { m_table.get(null, "ref") }, 1));
        // The @id field matches id only when the last argument is true.
        assertTrue(key.getKeyPattern().matchesField(0, new QName[] { id }, 1, true));
        assertFalse(key.getKeyPattern().matchesField(0, new QName[] { id }, 1, false));
        assertTrue(keyref.refersTo(key));

        // One group serves both constraints: key values are stored, and keyref values are checked
        // against them.
        KeyGroup group = key.createKeyGroup();
        select(key, group, "k1");
        select(key, group, "k2");
        select(keyref, group, "k2");
        select(keyref, group, "k3");
        try
        {
            // The repeated k1 is refused as soon as it is handed to the group.
            select(key, group, "k1");
            fail("duplicate key accepted");
        }
        catch (ValidationException expected)
        {
        }
        try
        {
            // k3 never appeared as a key, so verification fails and the exception's arguments name
            // the value.
            group.verify(m_context);
            fail("dangling keyref k3 accepted");
        }
        catch (ValidationException expected)
        {
            assertTrue(java.util.Arrays.toString(expected.getArgs()).contains("k3"));
        }
    }

    @Test
    public void duplicatesAreFoundAfterTheTableGrows()
    {
        KeyGroup group = new UniqueKeyGroup("k", true, 1);
        // Each of the 128 distinct values is new, so every add returns true.
        for (int i = 0; i < 128; i++)
            assertTrue(group.addKey(true, m_context, value("v" + i)));
        // The 129th key grows the table; "x" hashes to 120, whose bucket moves with the growth.
        assertTrue(group.addKey(true, m_context, value("x")));
        // With false as the first argument, a duplicate gives false rather than an exception.
        assertFalse(group.addKey(false, m_context, value("x")));
    }

    @Test
    public void idsMustBeUniqueAndReferenced()
    {
        // The ID group belongs to the context, so postValidate checks it.
        KeyGroup ids = m_context.getIDGroup();
        assertTrue(ids.addKey(true, m_context, value("a")));
        assertTrue(ids.addKey(true, m_context, value("b")));
        assertFalse(ids.addKey(false, m_context, value("a")));
        // The IDREFS value "a b" refers to two declared IDs, so the first postValidate passes.
        ids.addReference(null, m_context, value("a b"));
        m_context.postValidate();

        // The reference to c goes into the same group, where no ID c exists, so the next
        // postValidate fails.
        ids.addReference(null, m_context, value("b c"));
        try
        {
            m_context.postValidate();
            fail("IDREF to an undeclared ID accepted");
        }
        catch (ValidationException expected)
        {
        }
    }
}
