/*
 * Checks that DOMDelegate builds a W3C Document with the right nesting, namespaces and attributes.
 * The data comes either from a full XMLParser run or from store calls made by hand. Parent links
 * come only from the depth of each event. Chunked CDATA and PI values end up as one node each.
 */
package com.drabenix.xml.io;

import static org.junit.Assert.assertEquals;

import com.drabenix.parser.dom.DOMDelegate;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.XMLParser;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOMDelegate builds a W3C Document from a parse.
 */
public class DOMDelegateTest {

    /**
     * @return the document element DOMDelegate builds from a parse of xml
     */
    private static Element parse(String xml) throws Exception {
        // The delegate serves as the parser's output sequence, and it holds the built Document for
        // getDocument.
        DOMDelegate delegate = new DOMDelegate();
        new XMLParser(delegate, new ByteArrayInputStream(xml.getBytes("UTF-8")), new DefaultParserContext()).parse();
        return delegate.getDocument().getDocumentElement();
    }

    /**
     * Covers nesting by depth, the namespace and attribute of the root, text and a PI inside c,
     * and chunked node values.
     */
    @Test
    public void buildsTheDocumentOfAParse() throws Exception {
        String xml = "<r xmlns='urn:r' id='1'><a><b/></a><c>t<?p d?></c></r>";
        Element root = parse(xml);
        assertEquals("r", root.getLocalName());
        assertEquals("urn:r", root.getNamespaceURI());
        // An unprefixed attribute is read by its plain name.
        assertEquals("1", root.getAttribute("id"));
        // Depth decides the parent: b inside a, c after a, the text and the PI inside c.
        assertEquals(2, root.getChildNodes().getLength());
        Node a = root.getFirstChild();
        assertEquals("b", a.getFirstChild().getLocalName());
        Node c = a.getNextSibling();
        assertEquals("c", c.getLocalName());
        assertEquals("t", c.getFirstChild().getNodeValue());
        assertEquals(Node.PROCESSING_INSTRUCTION_NODE, c.getLastChild().getNodeType());

        // Data in chunks keeps its last chunk.
        DOMDelegate delegate = new DOMDelegate();
        // When no parser is used, the document must be started by hand before any element is
        // stored.
        delegate.storeDocument(null);
        delegate.storeElement(1, null, new QNameTable().get((String)null, "r"), 0, null, false);
        // Both chunks share id 2, and only the second one is complete, so the text node's value is
        // abcd.
        delegate.storeCData(2, new CharString("ab"), 1, false);
        delegate.storeCData(2, new CharString("cd"), 1, true);
        // A PI value given in two chunks with id 3 becomes efgh.
        delegate.storePI(3, new CharString("p"), new CharString("ef"), 1, null, false);
        delegate.storePI(3, new CharString("p"), new CharString("gh"), 1, null, true);
        root = delegate.getDocument().getDocumentElement();
        assertEquals("abcd", root.getFirstChild().getNodeValue());
        assertEquals("efgh", root.getLastChild().getNodeValue());
    }

    /**
     * q:h and h have the same local name, so only their namespaces keep them apart as two
     * attributes.
     */
    @Test
    public void keepsPrefixesSoLikeNamedAttributesStayApart() throws Exception {
        String xml = "<q:g xmlns:q='urn:a' q:h='4' h='5'/>";
        Element root = parse(xml);
        // The node name keeps the source prefix.
        assertEquals("q:g", root.getNodeName());
        assertEquals("4", root.getAttributeNS("urn:a", "h"));
        assertEquals("5", root.getAttribute("h"));
    }
}
