/*
 * Checks that ContentHandlerOutputSequence turns store calls into SAX ContentHandler callbacks.
 * The first test shows that an element's start tag waits for the namespaces and attribute chunks
 * that follow it. It also shows that elements close when a sibling arrives or when setComplete is
 * called. The second test checks that startDocument comes before a leading PI and that each
 * endPrefixMapping follows its element's endElement.
 */
package com.drabenix.xml.io;

import static org.junit.Assert.assertEquals;

import com.drabenix.util.CharString;
import com.drabenix.util.xml.QNameTable;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ContentHandlerOutputSequence feeds a SAX ContentHandler.
 */
public class ContentHandlerOutputSequenceTest {

    /**
     * Element r at depth 0 gets a namespace and a chunked attribute at depth 1, then child e and
     * text t, both at depth 1.
     */
    @Test
    public void feedsTheEventsToAContentHandler() throws Exception {
        final StringBuilder log = new StringBuilder();
        // Prefix mappings are logged apart: only their pairing is checked, not their place.
        final StringBuilder prefixes = new StringBuilder();
        // Every callback is written to the log as a short token, so one string comparison checks
        // the whole order of events.
        DefaultHandler handler = new DefaultHandler() {
            public void startDocument() { log.append("[doc"); }
            public void endDocument() { log.append("doc]"); }
            public void startPrefixMapping(String prefix, String uri) { prefixes.append("+" + prefix + "=" + uri); }
            public void endPrefixMapping(String prefix) { prefixes.append(" -" + prefix); }
            public void startElement(String uri, String local, String qName, Attributes atts) {
                log.append(" <{" + uri + "}" + local + " " + qName);
                for (int i = 0; i < atts.getLength(); i++) {
                    log.append(" " + atts.getQName(i) + "=" + atts.getValue(i));
                }
                log.append(">");
            }
            public void endElement(String uri, String local, String qName) { log.append(" </" + qName + ">"); }
            public void characters(char[] ch, int start, int length) { log.append(" '" + new String(ch, start, length) + "'"); }
        };
        ContentHandlerOutputSequence sequence = new ContentHandlerOutputSequence(handler);
        QNameTable names = new QNameTable();

        // The startElement for this element must wait, because the log expects the namespace and
        // attribute stored after it to show in its start tag.
        sequence.storeElement(1, new CharString("p"), names.get("urn:p", "r"), 0, null, false);
        sequence.storeNamespace(2, new CharString("p"), new CharString("urn:p"), 1, null, true);
        // A value in two chunks.
        sequence.storeAttribute(3, null, names.get((String)null, "a"), new CharString("1"), 1, null, null, false);
        // Only this chunk is marked complete, so the expected value is the joined 12 and not two
        // separate attributes.
        sequence.storeAttribute(3, null, names.get((String)null, "a"), new CharString("2"), 1, null, null, true);
        // The element is not nil, yet it has no children of its own.
        sequence.storeElement(4, null, names.get((String)null, "e"), 1, null, false);
        // The text has the same depth as e, so e must be closed before the text is reported.
        sequence.storeText(5, new CharString("t"), 1, true);
        // Closes p:r, which is still open, and then ends the document.
        sequence.setComplete();

        // The qName p:r is built from the stored prefix and local name, and an element with no
        // namespace gets an empty URI, shown as {}.
        assertEquals("[doc <{urn:p}r p:r a=12> <{}e e> </e> 't' </p:r>doc]", log.toString());
        assertEquals("+p=urn:p -p", prefixes.toString());
    }

    /**
     * A PI before any element must not come before startDocument.
     */
    @Test
    public void startsTheDocumentFirstAndEndsPrefixMappingsAfterTheirElement() throws Exception {
        final StringBuilder log = new StringBuilder();
        DefaultHandler handler = new DefaultHandler() {
            public void startDocument() { log.append("[doc"); }
            public void endDocument() { log.append(" doc]"); }
            public void startPrefixMapping(String prefix, String uri) { log.append(" +" + prefix); }
            public void endPrefixMapping(String prefix) { log.append(" -" + prefix); }
            public void startElement(String uri, String local, String qName, Attributes atts) { log.append(" <" + qName); }
            public void endElement(String uri, String local, String qName) { log.append(" </" + qName); }
            public void processingInstruction(String target, String data) { log.append(" ?" + target); }
        };
        ContentHandlerOutputSequence sequence = new ContentHandlerOutputSequence(handler);

        // A PI at depth 0 with empty data, stored before the first element.
        sequence.storePI(1, new CharString("pi"), new CharString(""), 0, null, true);
        sequence.storeElement(2, new CharString("p"), new QNameTable().get("urn:p", "r"), 0, null, false);
        sequence.storeNamespace(3, new CharString("p"), new CharString("urn:p"), 1, null, true);
        sequence.setComplete();

        // The -p mapping comes after </p:r> and before the document ends.
        assertEquals("[doc ?pi +p <p:r </p:r -p doc]", log.toString());
    }
}
