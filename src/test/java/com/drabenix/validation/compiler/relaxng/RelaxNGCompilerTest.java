/*
 * Each test compiles a RELAX NG schema string with RelaxNGCompiler, fed by XMLParser through a
 * DefaultParserContext, and then validates documents with ValidatingXMLParser. validate passes
 * when parsing completes, and assertInvalid passes only when a TLException escapes. The schemas
 * cover references, choice and oneOrMore, optional attributes with listed values, datatypes,
 * interleave, combined definitions and attribute name classes.
 */
package com.drabenix.validation.compiler.relaxng;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.drabenix.error.TLException;
import com.drabenix.tools.CommandLineOutputSequence;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.XMLParser;
import com.drabenix.xml.parser.validation.ValidatingXMLParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Compiles a small RELAX NG schema and validates documents against it.
 */
public class RelaxNGCompilerTest {

    /**
     * list requires an id attribute and one or more children, each an item or a note, in any mix.
     */
    private static final String SCHEMA =
        "<grammar xmlns='http://relaxng.org/ns/structure/1.0'>"
        + "<start><ref name='list'/></start>"
        + "<define name='list'><element name='list'>"
        + "<attribute name='id'/>"
        + "<oneOrMore><choice><ref name='item'/><element name='note'><text/></element></choice></oneOrMore>"
        + "</element></define>"
        + "<define name='item'><element name='item'><text/></element></define>"
        + "</grammar>";

    @Test
    public void compilesAndValidates() throws Exception {
        ValidationDocument schema = compile(SCHEMA);
        // The compiled schema must hold no errors before any document is validated against it.
        assertFalse(schema.containsErrors());

        // Items and notes may alternate because the choice sits inside the oneOrMore.
        validate(schema, "<list id='a'><item>x</item><note>y</note><item>z</item></list>");

        // No item or note, missing attribute, unknown child.
        assertInvalid(schema, "<list id='a'></list>");
        // Without id, the attribute pattern of list is unsatisfied.
        assertInvalid(schema, "<list><item>x</item></list>");
        // other matches neither item nor note.
        assertInvalid(schema, "<list id='a'><other/></list>");
    }

    /**
     * A repeated group followed by more content, an optional attribute with values and a typed
     * element.
     */
    @Test
    public void keepsOccurrencesValuesAndTypes() throws Exception {
        // r allows an optional lang of en or fr, then one or more empty a elements, then exactly
        // one n holding an int.
        ValidationDocument schema = compile(
            "<element name='r' xmlns='http://relaxng.org/ns/structure/1.0'>"
            + "<optional><attribute name='lang'><choice><value>en</value><value>fr</value></choice></attribute></optional>"
            + "<oneOrMore><element name='a'><empty/></element></oneOrMore>"
            + "<element name='n'><data type='int'/></element>"
            + "</element>");

        // lang is optional, and two a elements satisfy oneOrMore.
        validate(schema, "<r><a/><a/><n>3</n></r>");
        validate(schema, "<r lang='fr'><a/><n>3</n></r>");
        // de is not one of the listed values.
        assertInvalid(schema, "<r lang='de'><a/><n>3</n></r>");
        // x is not an int.
        assertInvalid(schema, "<r><a/><n>x</n></r>");
        // An a after n breaks the order, because the group comes before n and n closes the
        // content.
        assertInvalid(schema, "<r><a/><n>3</n><a/></r>");
    }

    /**
     * An optional pattern in an interleave, and a value of a type that takes no enumeration.
     */
    @Test
    public void interleavesOptionalPatternsAndBooleanValues() throws Exception {
        // Interleave lets host and secure come in either order; secure is optional, and its only
        // value is the boolean true.
        ValidationDocument schema = compile(
            "<element name='c' xmlns='http://relaxng.org/ns/structure/1.0'><interleave>"
            + "<element name='host'><text/></element>"
            + "<optional><element name='secure'><value type='boolean'>true</value></element></optional>"
            + "</interleave></element>");

        // secure before host is accepted through interleave.
        validate(schema, "<c><secure>true</secure><host>h</host></c>");
        validate(schema, "<c><host>h</host></c>");
        // false is a valid boolean but not the single allowed value.
        assertInvalid(schema, "<c><host>h</host><secure>false</secure></c>");
    }

    /**
     * Definitions combined by choice and by interleave, the latter with attributes.
     */
    @Test
    public void combinesDefinitions() throws Exception {
        // x is two definitions combined by interleave, so r needs both id and n and both a and b
        // in any order. y is combined by choice, so each repetition is c or d.
        ValidationDocument schema = compile(
            "<grammar xmlns='http://relaxng.org/ns/structure/1.0'>"
            + "<start><element name='r'><ref name='x'/><oneOrMore><ref name='y'/></oneOrMore></element></start>"
            + "<define name='x'><attribute name='id'/><element name='a'><empty/></element></define>"
            + "<define name='x' combine='interleave'><attribute name='n'/><element name='b'><empty/></element></define>"
            + "<define name='y'><element name='c'><empty/></element></define>"
            + "<define name='y' combine='choice'><element name='d'><empty/></element></define>"
            + "</grammar>");

        // b before a is accepted because the two parts of x interleave.
        validate(schema, "<r id='1' n='2'><b/><a/><c/><d/></r>");
        // n and b are missing.
        assertInvalid(schema, "<r id='1'><a/><b/><c/></r>");
        // b is missing even though both attributes are present.
        assertInvalid(schema, "<r id='1' n='2'><a/><c/></r>");
    }

    /**
     * Attribute name classes: a choice of names, and anyName in a definition.
     */
    @Test
    public void attributeNameClasses() throws Exception {
        // r needs one attribute named a or b and, through the definition, may carry one more
        // attribute of any name.
        ValidationDocument schema = compile(
            "<grammar xmlns='http://relaxng.org/ns/structure/1.0'>"
            + "<start><element name='r'><attribute><choice><name>a</name><name>b</name></choice></attribute><ref name='any'/></element></start>"
            + "<define name='any'><optional><attribute><anyName/></attribute></optional></define>"
            + "</grammar>");

        // Only the required choice is used; the anyName attribute is optional.
        validate(schema, "<r a='1'/>");
        // b satisfies the choice, and c fills the anyName attribute.
        validate(schema, "<r b='1' c='2'/>");
    }

    /**
     * Compiles schema text; compile must run after parse has read the whole schema into the
     * compiler.
     */
    private static ValidationDocument compile(String text) throws Exception {
        DefaultParserContext context = new DefaultParserContext();
        RelaxNGCompiler compiler = new RelaxNGCompiler(context);
        // Compiler and parser share the context.
        new XMLParser(compiler, stream(text), context).parse();
        return compiler.compile();
    }

    private static void validate(ValidationDocument schema, String document) throws Exception {
        // Output goes to a CommandLineOutputSequence; a TLException thrown by parse is what marks
        // a document invalid.
        new ValidatingXMLParser(new CommandLineOutputSequence(), schema, stream(document)).parse();
    }

    private static void assertInvalid(ValidationDocument schema, String document) throws Exception {
        try {
            validate(schema, document);
        } catch (TLException expected) {
            return;
        }
        // Reached only when validation threw no TLException.
        fail("accepted: " + document);
    }

    private static ByteArrayInputStream stream(String text) {
        // Texts are encoded as UTF-8 bytes for the parsers.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
