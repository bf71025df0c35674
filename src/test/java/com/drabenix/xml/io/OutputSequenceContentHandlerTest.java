/*
 * Checks two SAX adapters that feed events from the JDK SAX parser into an OutputSequence. The
 * SAX2 adapter gets namespaced events from a namespace-aware parser, and a serializer then writes
 * them back as XML text. The SAX1 DocumentHandler receives raw xmlns attributes. It must resolve
 * prefixes itself, which is checked on a DOM built by DOMDelegate.
 */
package com.drabenix.xml.io;

import static org.junit.Assert.assertEquals;

import com.drabenix.parser.dom.DOMDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * OutputSequenceContentHandler (SAX2) and OutputSequenceDocumentHandler (SAX1) turn the events of
 * the JDK's SAX parser into OutputSequence events.
 */
public class OutputSequenceContentHandlerTest {

    /**
     * Covers a prefixed root, a default namespace, prefixed and unprefixed attributes, text, an
     * empty element, a PI and a nested element.
     */
    private static final String XML =
        "<p:r xmlns:p='urn:p' xmlns='urn:d' a='1' p:b='2'>t<e/><?pi d?><f>u</f></p:r>";

    @Test
    public void contentHandlerStoresTheSaxEvents() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Makes SAX2 deliver namespace URIs and prefix mappings in place of raw xmlns attributes.
        factory.setNamespaceAware(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputSequenceSerializer serializer = new OutputSequenceSerializer(out, "UTF-8");

        SAXParser parser = factory.newSAXParser();
        // The adapter writes each SAX event into the serializer.
        parser.getXMLReader().setContentHandler(new OutputSequenceContentHandler(serializer));
        parser.getXMLReader().parse(new InputSource(new ByteArrayInputStream(XML.getBytes("UTF-8"))));

        // The xmlns attributes are rebuilt from the prefix mappings, in source order, and single
        // quotes become double quotes.
        assertEquals("<p:r xmlns:p=\"urn:p\" xmlns=\"urn:d\" a=\"1\" p:b=\"2\">t<e/><?pi d?><f>u</f></p:r>",
                     out.toString("UTF-8"));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void documentHandlerResolvesTheNamespacesItself() throws Exception {
        // Not namespace aware: the xmlns attributes reach the handler as attributes.
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        DOMDelegate delegate = new DOMDelegate();
        // This is the deprecated SAX1 interface from the same factory, with namespace awareness
        // off.
        org.xml.sax.Parser sax1 = parser.getParser();
        sax1.setDocumentHandler(new OutputSequenceDocumentHandler(delegate));

        sax1.parse(new InputSource(new ByteArrayInputStream(XML.getBytes("UTF-8"))));

        Element root = delegate.getDocument().getDocumentElement();
        assertEquals("urn:p", root.getNamespaceURI());
        assertEquals("r", root.getLocalName());
        // Unprefixed attributes take no namespace, prefixed ones their prefix's.
        assertEquals("1", root.getAttributeNS(null, "a"));
        assertEquals("2", root.getAttributeNS("urn:p", "b"));
        // Only a and p:b are counted, so the xmlns declarations do not become DOM attributes.
        assertEquals(2, root.getAttributes().getLength());
        // The default namespace reaches the children.
        Element f = (Element)root.getLastChild();
        // f has no prefix, so it takes the default namespace declared on the root.
        assertEquals("urn:d", f.getNamespaceURI());
        assertEquals("f", f.getLocalName());
    }
}
