/*
 * Checks schema validation run through ValidatingXMLParser. A schema string is compiled, and
 * documents are parsed into a Trace sequence that logs each element, attribute and text with its
 * type annotation. A Collector context keeps each ValidationException and lets the parse go on, so
 * one run can report several errors, each with its line. A valid document must reach the Trace
 * with defaults added and simple values typed. With no context given, the first error is thrown.
 */
package com.drabenix.xml.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.drabenix.error.TLMessageEnabled;
import com.drabenix.error.ValidationException;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.schema.SchemaCompiler;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.validation.ValidatingXMLParser;
import com.drabenix.xml.types.TypedValue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * ValidatingXMLParser validates through ValidatingOutputSequence: errors reach the parser
 * context located, and the events reach the chain annotated.
 */
public class ValidatingOutputSequenceTest {

    /**
     * root holds a sequence of a (int) then b (string), a required string attribute id, and an int
     * attribute n with default 5.
     */
    private static final String SCHEMA =
        "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
        + "<xs:element name='root'><xs:complexType><xs:sequence>"
        + "<xs:element name='a' type='xs:int'/><xs:element name='b' type='xs:string'/>"
        + "</xs:sequence><xs:attribute name='id' type='xs:string' use='required'/>"
        + "<xs:attribute name='n' type='xs:int' default='5'/></xs:complexType></xs:element></xs:schema>";

    /** Keeps the errors and accepts them, so that the parse goes on. */
    private static final class Collector extends DefaultParserContext {
        final List<ValidationException> m_errors = new ArrayList<ValidationException>();

        public boolean addMessage(int priority, TLMessageEnabled message) {
            // Every message is cast to ValidationException, so any other kind of message would
            // fail the test.
            m_errors.add((ValidationException) message);
            return true;
        }
    }

    /** Writes the element, attribute and text events with their annotations. */
    private static final class Trace extends AbstractOutputSequence {
        final StringBuilder m_trace = new StringBuilder();
        final List<ElementAnnotation> m_elements = new ArrayList<ElementAnnotation>();

        /**
         * Gives ? for no type, anon for an unnamed type, and otherwise the type's local name.
         */
        private static String type(TypeAnnotation annotation) {
            SchemaComponent type = annotation.getSchemaType();
            return (type == null) ? "?" : (type.getName() == null) ? "anon" : type.getName().getLocalName().toString();
        }

        public QNameTable getNameTable() { return null; }
        public void storeDocument(CharArrayReference origin) {}
        public void storeElement(int id, CharArrayReference prefix, QName name, int depth,
                                 ElementAnnotation annotation, boolean nil) {
            m_trace.append('<').append(name.getLocalName()).append(':').append(type(annotation));
            // The annotations are kept so a test can read their typed values after the parse, once
            // each element has ended.
            m_elements.add(annotation);
        }
        public void storeAttribute(int id, CharArrayReference prefix, QName name, CharArrayReference value,
                                   int depth, TypeAnnotation annotation, AttributeMarkup markup, boolean complete) {
            // Default attributes are marked so that one added by the schema can be told apart from
            // one in the source.
            m_trace.append(" @").append(name.getLocalName()).append('=').append(value).append(':')
                .append(type(annotation)).append(annotation.isDefaultAttribute() ? "(default)" : "");
        }
        public void storeText(int id, CharArrayReference value, int depth, boolean complete) {
            m_trace.append(' ').append(value);
        }
        /**
         * The other events are ignored, so comments and white space do not appear in the trace.
         */
        public void storeBinary(int id, CharArrayReference type, byte[] value, int length, int contentLength,
                                int depth, boolean complete) {}
        public void storeCData(int id, CharArrayReference value, int depth, boolean complete) {}
        public void storeComment(int id, CharArrayReference value, int depth, boolean complete) {}
        public void storePI(int id, CharArrayReference target, CharArrayReference value, int depth,
                            CharArrayReference whiteSpace, boolean complete) {}
        public void storeWhiteSpace(int id, CharArrayReference value, int depth, boolean complete) {}
    }

    /**
     * Compiles the schema and fails at once if the schema has errors.
     */
    private static ValidationDocument compile(Collector context) throws Exception {
        ValidationDocument document =
            new SchemaCompiler(new ByteArrayInputStream(SCHEMA.getBytes("UTF-8")), context).compile();
        assertEquals(0, context.m_errors.size());
        return document;
    }

    /**
     * Parses a document and returns its errors, each as "code@line". The parser's context has a
     * name table of its own, as in the dtdvalidator tool.
     */
    private static String errors(String xml) throws Exception {
        // The schema gets its own Collector, so its errors stay apart from those of the parse.
        ValidationDocument document = compile(new Collector());
        Collector context = new Collector();
        new ValidatingXMLParser(new Trace(), document, new ByteArrayInputStream(xml.getBytes("UTF-8")), context)
            .parse();
        StringBuilder errors = new StringBuilder();
        for (ValidationException e : context.m_errors) {
            Object[] args = e.getArgs();
            // The second-to-last argument is the error's line, so each error reads code@line.
            errors.append(e.getCode()).append('@').append(args[args.length - 2]).append(' ');
        }
        return errors.toString().trim();
    }

    @Test
    public void validDocumentReachesTheChainAnnotated() throws Exception {
        Collector context = new Collector();
        ValidationDocument document = compile(context);
        Trace trace = new Trace();
        // a's text keeps its spaces, and the line breaks between elements are not traced as text.
        String xml = "<root id='x'>\n <a> 12 </a>\n <b>hi</b>\n</root>";
        new ValidatingXMLParser(trace, document, new ByteArrayInputStream(xml.getBytes("UTF-8")), context).parse();

        assertEquals(0, context.m_errors.size());
        // The root's type is anonymous, n=5 comes from the default, and a's text is logged as-is,
        // spaces included.
        assertEquals("<root:anon @id=x:string @n=5:int(default)<a:int  12 <b:string hi", trace.m_trace.toString());
        // The simple values are typed once their elements end.
        TypedValue a = trace.m_elements.get(1).getTypedValue();
        // The typed value prints as 12 without the spaces.
        assertEquals("12#32", a + "#" + a.getTypeId());
        assertEquals("hi", trace.m_elements.get(2).getTypedValue().toString());
    }

    @Test
    public void childrenInTheWrongOrder() throws Exception {
        // Once b breaks the sequence, a is not reported again.
        assertEquals("cvc-complex-type.2.4@2", errors("<root id='x'>\n <b>hi</b>\n <a>12</a>\n</root>"));
    }

    @Test
    public void missingRequiredAttribute() throws Exception {
        assertEquals("cvc-complex-type.4@1", errors("<root><a>12</a><b/></root>"));
    }

    @Test
    public void badSimpleValue() throws Exception {
        // Every error is reported, each with its own line.
        assertEquals("cvc-complex-type.4@1 cvc-datatype-valid.1.2.1@2",
                     errors("<root><!-- c -->\n <a>1x</a>\n <b>hi</b>\n</root>"));

        // Without a context of the caller's, the first error is thrown, located.
        ValidationDocument document = compile(new Collector());
        try {
            // With no context passed, errors are not collected and the parse stops with the first
            // one.
            new ValidatingXMLParser(new Trace(), document,
                new ByteArrayInputStream("<root id='x'>\n<a>abc</a><b/></root>".getBytes("UTF-8"))).parse();
            // Reached only if no exception is thrown.
            fail();
        }
        catch (ValidationException e) {
            assertEquals(Integer.valueOf(2), e.getArgs()[e.getArgs().length - 2]);
        }
    }
}
