/*
 * Checks how OutputSequenceSerializer turns store calls into XML text. It covers escaping, chunk
 * joining and closing elements by depth. Characters that the output encoding cannot hold become
 * character references. An XML declaration is written with the serializer's own encoding. A text
 * run cut at the parser's chunk size before entity markup must stay whole.
 */
package com.drabenix.xml.io;

import static org.junit.Assert.assertEquals;

import com.drabenix.util.CharString;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.junit.Test;

/**
 * OutputSequenceSerializer writes stored nodes back as XML text.
 */
public class OutputSequenceSerializerTest {

    private static CharString cs(String s) {
        return new CharString(s);
    }

    @Test
    public void writesTheNodesBackAsXml() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputSequenceSerializer s = new OutputSequenceSerializer(out, "UTF-8");
        QNameTable names = new QNameTable();

        s.storeDocument(null);
        // The stored ISO-8859-1 is replaced by the serializer's UTF-8 in the output.
        s.storeXMLDeclaration(1, cs("1.0"), cs("ISO-8859-1"), cs("yes"), null);
        // The internal subset is written inside brackets after the SYSTEM id.
        s.storeDocTypeDeclaration(2, cs("p:r"), cs("r.dtd"), cs("<!ENTITY e 'x'>"), null, true);
        s.storeElement(3, cs("p"), names.get("urn:p", "r"), 0, null, false);
        s.storeNamespace(4, cs("p"), cs("urn:p"), 1, null, true);
        // A null prefix gives a default declaration, xmlns="urn:d".
        s.storeNamespace(5, null, cs("urn:d"), 1, null, true);
        // A value in two chunks.
        s.storeAttribute(6, null, names.get((String)null, "a"), cs("x<"), 1, null, null, false);
        // The chunks are joined and escaped: x< and "y" become x&lt;&quot;y&quot;.
        s.storeAttribute(6, null, names.get((String)null, "a"), cs("\"y\""), 1, null, null, true);
        // <, & and > in text become &lt;, &amp; and &gt;.
        s.storeText(7, cs("a<b&c>"), 1, true);
        s.storeElement(8, null, names.get("urn:d", "e"), 1, null, false);
        // f is a sibling of e at depth 1, so e is closed first and written as <e/>.
        s.storeElement(9, null, names.get("urn:d", "f"), 1, null, false);
        // The ]]> inside the value would end the section, so it is split: x]] closes one section
        // and > opens the next.
        s.storeCData(10, cs("x]]>y"), 2, true);
        s.storeComment(11, cs(" c "), 2, true);
        // A PI at depth 1 closes f at depth 2, so it is written after </f>.
        s.storePI(12, cs("pi"), cs("data"), 1, null, true);
        s.storeWhiteSpace(13, cs("\n"), 0, true);
        s.setComplete();

        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<!DOCTYPE p:r SYSTEM \"r.dtd\" [<!ENTITY e 'x'>]>"
                + "<p:r xmlns:p=\"urn:p\" xmlns=\"urn:d\" a=\"x&lt;&quot;y&quot;\">a&lt;b&amp;c&gt;<e/>"
                + "<f><![CDATA[x]]]]><![CDATA[>y]]><!-- c --></f><?pi data?></p:r>\n",
                out.toString("UTF-8"));
    }

    @Test
    public void writesCharactersOutsideTheEncodingAsReferences() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ISO-8859-1 holds é but not € or characters outside the BMP.
        OutputSequenceSerializer s = new OutputSequenceSerializer(out, "ISO-8859-1");
        QNameTable names = new QNameTable();

        // The version is null and the encoding is UTF-8, yet the output declares version 1.0 and
        // ISO-8859-1.
        s.storeXMLDeclaration(1, null, cs("UTF-8"), null, null);
        s.storeElement(2, null, names.get((String)null, "r"), 0, null, false);
        // Tab and newline become &#9; and &#10;, and € (U+20AC) becomes &#8364;.
        s.storeAttribute(3, null, names.get((String)null, "a"), cs("\t\n\u20AC"), 1, null, null, true);
        // A surrogate pair split across chunks is one character.
        s.storeAttribute(4, null, names.get((String)null, "b"), cs("x\uD83D"), 1, null, null, false);
        // The high surrogate is held until this chunk comes, and the pair is written as &#128512;
        // (U+1F600).
        s.storeAttribute(4, null, names.get((String)null, "b"), cs("\uDE00"), 1, null, null, true);
        // é fits in ISO-8859-1 and is written as itself, while € and the pair become references.
        s.storeText(5, cs("\u00E9\u20AC\uD83D"), 1, false);
        s.storeText(5, cs("\uDE00"), 1, true);
        s.setComplete();

        assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
                + "<r a=\"&#9;&#10;&#8364;\" b=\"x&#128512;\">\u00E9&#8364;&#128512;</r>",
                out.toString("ISO-8859-1"));
    }

    @Test
    public void declaresAnEncodingOtherThanUtf8AndLeavesCDataForReferences() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputSequenceSerializer s = new OutputSequenceSerializer(out, "ISO-8859-1");

        // No declaration is stored, yet a reader must learn the encoding.
        s.storeElement(1, null, new QNameTable().get((String)null, "r"), 0, null, false);
        // CDATA cannot contain a reference, so the section closes before € and a new one opens for
        // b.
        s.storeCData(2, cs("a\u20ACb"), 1, true);
        s.setComplete();

        assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
                + "<r><![CDATA[a]]>&#8364;<![CDATA[b]]></r>",
                out.toString("ISO-8859-1"));
    }

    @Test
    public void keepsATextRunCutAtTheChunkSizeBeforeAnEntityWithMarkup() throws Exception {
        // 8192 a's form a run cut at that chunk size right before &e;.
        String text = "a".repeat(8192);
        // &e; expands to a <b/> element, so markup follows the cut run.
        byte[] xml = ("<!DOCTYPE r [<!ENTITY e '<b/>'>]><r>" + text + "&e;z</r>").getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLParser(new OutputSequenceSerializer(out, "UTF-8"), new ByteArrayInputStream(xml),
                new DefaultParserContext()).parse();

        // The regex strips the declaration and the DOCTYPE, up to the last ]>.
        assertEquals("<r>" + text + "<b/>z</r>", out.toString("UTF-8").replaceAll("^.*]>", ""));
    }

    @Test(expected = UnsupportedEncodingException.class)
    public void rejectsAnUnknownEncoding() throws Exception {
        new OutputSequenceSerializer(new ByteArrayOutputStream(), "no-such-encoding");
    }
}
