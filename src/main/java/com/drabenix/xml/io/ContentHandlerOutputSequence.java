/*
 * Turns the OutputSequence store calls into SAX ContentHandler events, holding each element's
 * start tag back until the next store call so that attributes stored after it can travel with
 * startElement. storeElement records the pending name and prefix, storeAttribute and
 * storeNamespace add to it, and closeElements, which every content store and setComplete run
 * first, sends the pending startElement and then ends each open element at or deeper than the
 * incoming node's depth. Two stacks keep what is needed to end elements and their prefix mappings
 * in reverse order. Attribute and namespace values may arrive in pieces, with complete false on
 * all but the last, and are joined in a shared buffer. SAX failures are rethrown as
 * InvalidOperationException with the SAXException as cause.
 */
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.parser.markup.DocTypeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.exception.InvalidOperationException;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.types.TypedValue;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ContentHandlerOutputSequence implements OutputSequence {
    //
    // Fields.
    //

    protected ContentHandler m_contentHandler;

    /**
     * Three Strings per open element, pushed as qName, local name, namespace URI, so they pop back
     * in the order endElement takes them.
     */
    protected Stack m_elements;
    /**
     * Per element, a null marker pushed by storeElement followed by prefix and URI pairs pushed by
     * storeNamespace; closeElements pops pairs down to the marker, so namespaces must be stored
     * after their element to be ended with it.
     */
    protected Stack m_prefixes;
    /**
     * Attributes for the pending start tag; handed to startElement and cleared right after, so one
     * instance is reused for every element.
     */
    protected AttributesImpl m_attributes;

    protected CharArrayReference m_lastPrefix;
    /**
     * Non-null while a start tag is pending, that is, after storeElement and before closeElements
     * has sent its startElement.
     */
    protected QName m_lastName;
    protected int m_depth;
    /**
     * Set by the first closeElements so startDocument is sent once.
     */
    protected boolean m_isStarted;
    /**
     * Holds fragments of an attribute value or namespace URI from calls with complete false, until
     * the complete call joins and clears it; both kinds share it, so their fragments must not
     * interleave.
     */
    protected UnsyncStringBuffer m_buffer;
    /**
     * Guards setComplete so endDocument is sent at most once.
     */
    protected boolean m_isEnded;

    protected static final String CDATA = "CDATA";  //XML-defined attribute type

    //
    // Constructors.
    //

    /**
     * CONSTRUCTOR
     */
    public ContentHandlerOutputSequence(ContentHandler contentHandler) {
        assert contentHandler != null : "ContentHandlerOutputSequence(): contentHandler is null.";

        m_contentHandler = contentHandler;
        m_elements = new Stack();
        m_prefixes = new Stack();
        m_attributes = new AttributesImpl();
        // Depth of the innermost open element, -1 while none is open; opening a root stored at
        // depth 0 makes it 0.
        m_depth = -1;
        m_isStarted = false;
        m_buffer = new UnsyncStringBuffer();
    }

    //
    // OutputSequence interface.
    //

    // getNameTable

    public final QNameTable getNameTable() {
        // No name table is kept here; callers get null.
        return null;
    }

    // identify

    public void identify(CharArrayReference documentURI) throws TLException {
        // Nothing to do.
    }

    // storeDocument

    public final void storeDocument(CharArrayReference documentURI) {
        // Nothing to do.
    }

    // storeNamespace

    public final void storeNamespace(int nodeId,
                                    CharArrayReference prefix,
                                    CharArrayReference namespace,
                                    int depth,
                                    AttributeMarkup markup,
                                    boolean complete)
                                        throws TLException {
        assert namespace != null : "ContentHandlerOutputSequence::storeNamespace(): namespaceURI is null.";

        // Only the complete call sends startPrefixMapping; earlier calls just buffer their piece
        // of the URI. Example: "ab" with complete false, then "cd" with complete true, gives the
        // URI "abcd".
        if (complete) {
            // A null prefix becomes the empty string, which SAX uses for the default namespace.
            String stringPrefix = prefix != null ? prefix.toString() : "";
            String stringNamespaceURI;

            // The buffer check skips joining when the whole URI came in one call.
            if (m_buffer.length() > 0) {
                m_buffer.append(namespace);
                stringNamespaceURI = m_buffer.toString();
                m_buffer.clear();
            }
            else stringNamespaceURI = namespace.toString();

            try {
                m_contentHandler.startPrefixMapping(stringPrefix, stringNamespaceURI);
                // Prefix is pushed before URI; closeElements pops the URI first, then the prefix
                // it passes to endPrefixMapping.
                m_prefixes.push(stringPrefix);
                m_prefixes.push(stringNamespaceURI);
            }
            catch (SAXException exception) {
                throw new InvalidOperationException("", exception);
            }
        }
        else m_buffer.append(namespace);
    }

    // storeAttribute

    public final void storeAttribute(int nodeId,
                                    CharArrayReference prefix,
                                    QName name,
                                    CharArrayReference value,
                                    int depth,
                                    TypeAnnotation annotation,
                                    AttributeMarkup markup,
                                    boolean complete) {
        assert name != null && name.getLocalName() != null : "ContentHandlerOutputSequence::storeAttribute(): name is null.";
        assert value != null : "ContentHandlerOutputSequence::storeAttribute(): value is null.";

        // Same piecewise scheme as storeNamespace; the finished attribute is typed CDATA whatever
        // its annotation and waits in m_attributes until closeElements sends the pending start
        // tag.
        if (complete) {
            CharArrayReference attributeNamespaceReference = name.getNamespaceURI();
            CharArrayReference attributeLocalNameReference = name.getLocalName();
            StringBuffer attributeQNameBuffer = new StringBuffer();
            String stringValue;

            // The SAX qualified name is prefix:local, or just the local name when there is no
            // prefix.
            if (prefix != null) {
                attributeQNameBuffer.append(prefix.getArray(), prefix.getOffset(), prefix.getLength());
                attributeQNameBuffer.append(':');
            }
            attributeQNameBuffer.append(attributeLocalNameReference.getArray(),
                                        attributeLocalNameReference.getOffset(),
                                        attributeLocalNameReference.getLength());

            if (m_buffer.length() > 0) {
                m_buffer.append(value);
                stringValue = m_buffer.toString();
                m_buffer.clear();
            }
            else stringValue = value.toString();

            // A name without a namespace URI passes an empty string as the SAX URI.
            m_attributes.addAttribute(attributeNamespaceReference != null ? attributeNamespaceReference.toString() : "",
                                    attributeLocalNameReference.toString(),
                                    attributeQNameBuffer.toString(),
                                    CDATA,
                                    stringValue);
        }
        else m_buffer.append(value);
    }

    // storeBinary

    public final void storeBinary(int nodeId,
                                CharArrayReference contentType,
                                byte[] binary,
                                int offset,
                                int length,
                                int depth,
                                boolean complete) {
        // Nothing to do.
    }

    // storeCData

    public final void storeCData(int nodeId,
                                CharArrayReference content,
                                int depth,
                                boolean complete) throws TLException {
        assert content != null : "ContentHandlerOutputSequence::storeCData(): data is null.";

        // Sends any pending start tag and ends elements at this depth or deeper first, so the
        // characters land inside their parent.
        closeElements(depth);
        try {
            // Sent as plain characters; no CDATA boundary reaches the handler.
            m_contentHandler.characters(content.getArray(), content.getOffset(), content.getLength());
        }
        catch (SAXException exception) {
            throw new InvalidOperationException("", exception);
        }
    }

    // storeComment

    public final void storeComment(int nodeId,
                                    CharArrayReference content,
                                    int depth,
                                    boolean complete)
                                        throws TLException {
        // Only closes elements: ContentHandler has no comment event, so the comment itself is
        // dropped.
        closeElements(depth);
    }

    // storeElement

    public final void storeElement(int nodeId,
                                    CharArrayReference prefix,
                                    QName name,
                                    int depth,
                                    ElementAnnotation annotation,
                                    boolean upgraded)
                                        throws TLException {
        // Closing first ends the previous pending element when it has no children. Example: root
        // open (m_depth 0) and child A pending at depth 1; sibling B at depth 1 arrives,
        // closeElements(1) sends startElement A, m_depth becomes 1, then 1 >= 1 ends A at once,
        // and B becomes pending.
        closeElements(depth);
        // The prefix is kept past this call as the result of copy(false), which closeElements
        // releases once the start tag is sent.
        m_lastPrefix = prefix != null ? prefix.copy(false) : null;
        m_lastName = name;
        // Null marker bounding this element's prefix mappings on m_prefixes.
        m_prefixes.push(null);
    }

    // storePI

    public final void storePI(int nodeId,
                            CharArrayReference target,
                            CharArrayReference content,
                            int depth,
                            CharArrayReference whiteSpace,
                            boolean complete)
                                throws TLException {
        assert target != null : "ContentHandlerOutputSequence::storePI(): target is null.";
        assert content != null : "ContentHandlerOutputSequence::storePI(): data is null.";

        closeElements(depth);
        try {
            // Target and data are passed as Strings.
            m_contentHandler.processingInstruction(target.toString(), content.toString());
        }
        catch (SAXException exception) {
            throw new InvalidOperationException("", exception);
        }
    }

    // storeText

    public final void storeText(int nodeId,
                                CharArrayReference text,
                                int depth,
                                boolean complete)
                                    throws TLException {
        assert text != null : "ContentHandlerOutputSequence::storeText(): data is null.";

        closeElements(depth);
        try {
            m_contentHandler.characters(text.getArray(), text.getOffset(), text.getLength());
        }
        catch (SAXException exception) {
            throw new InvalidOperationException("", exception);
        }
    }

    // storeWhiteSpace

    public final void storeWhiteSpace(int nodeId,
                                    CharArrayReference whiteSpace,
                                    int depth,
                                    boolean complete)
                                        throws TLException {
        assert whiteSpace != null : "ContentHandlerOutputSequence::storeWhiteSpace(): data is null.";

        closeElements(depth);
        try {
            // Whitespace nodes go out as ignorableWhitespace, not characters.
            m_contentHandler.ignorableWhitespace(whiteSpace.getArray(), whiteSpace.getOffset(), whiteSpace.getLength());
        }
        catch (SAXException exception) {
            throw new InvalidOperationException("", exception);
        }
    }

    // storeXMLDeclaration

    public final void storeXMLDeclaration(int nodeId,
                                        CharArrayReference version,
                                        CharArrayReference encoding,
                                        CharArrayReference standalone,
                                        CharArrayReference original) {
        // Nothing to do.
    }

    // storeDocTypeDeclaration

    public final void storeDocTypeDeclaration(int nodeId,
                                            CharArrayReference name,
                                            CharArrayReference id,
                                            CharArrayReference external,
                                            DocTypeMarkup markup,
                                            boolean complete) {
        // Nothing to do.
    }

    // storeTypedValue

    public final void storeTypedValue(TypedValue value) {
        // Nothing to do.
    }

    // setComplete

    public final void setComplete() throws TLException {
        // closeElements(0) sends any pending start tag and ends every open element, root included,
        // and sends startDocument first if nothing was stored, so an empty sequence still yields a
        // start and an end.
        if (!m_isEnded) {
            try {
                closeElements(0);
                m_contentHandler.endDocument();
                // Set only after endDocument returns, so if a SAX call throws, a later setComplete
                // runs again.
                m_isEnded = true;
            }
            catch (SAXException exception) {
                throw new InvalidOperationException("", exception);
            }
        }
    }

    // notify

    public final void notify(Priority priority, TLException exception) {
        // Nothing to do.
    }

    //
    // Protected methods.
    //

    /**
     * Emits the pending start tag, if any, then ends every open element
     * whose depth is at or below the given depth.
     */
    protected void closeElements(int depth) throws TLException {
        try {
            // startDocument is sent by the first store call, not when the sequence is built.
            if (!m_isStarted) {
                m_contentHandler.startDocument();
                m_isStarted = true;
            }
            // The pending start tag goes out before the loop below, so the loop can end it at once
            // when the incoming depth shows it has no children.
            if (m_lastName != null) {
                CharArrayReference lastNamespaceReference = m_lastName.getNamespaceURI();
                CharArrayReference lastLocalNameReference = m_lastName.getLocalName();
                String lastLocalName = lastLocalNameReference.toString();
                String lastNamespace = "";
                StringBuffer lastQNameBuffer;
                String lastQName;

                if (lastNamespaceReference != null) lastNamespace = lastNamespaceReference.toString();

                lastQNameBuffer = new StringBuffer();

                if (m_lastPrefix != null) {
                    lastQNameBuffer.append(m_lastPrefix.getArray(), m_lastPrefix.getOffset(), m_lastPrefix.getLength());
                    lastQNameBuffer.append(':');
                }
                lastQNameBuffer.append(lastLocalNameReference.getArray(), lastLocalNameReference.getOffset(), lastLocalNameReference.getLength());
                lastQName = lastQNameBuffer.toString();

                // m_attributes is passed as is and cleared just after, so a handler that needs the
                // attributes later must copy them.
                m_contentHandler.startElement(lastNamespace, lastLocalName, lastQName, m_attributes);
                // Each entry is a String, matching the pop order and casts used below.
                m_elements.push(lastQName);
                m_elements.push(lastLocalName);
                m_elements.push(lastNamespace);
                // The new element becomes the innermost open one; with the root at depth 0,
                // m_depth goes from -1 to 0.
                ++m_depth;
                m_attributes.clear();
                m_lastName = null;

                // The prefix is no longer needed once the qName string is built.
                if (m_lastPrefix != null) {
                    m_lastPrefix.release();
                    m_lastPrefix = null;
                }
            }

            // Ends elements innermost first while their depth is at least the incoming depth.
            // Example: open elements at depths 0, 1 and 2 (m_depth 2) and a node at depth 1 end
            // those at 2 and 1, leaving m_depth 0; setComplete's depth 0 ends all.
            while (m_depth >= depth) {
                --m_depth;

                String elementNamespace = (String)m_elements.pop();
                String elementLocalName = (String)m_elements.pop();
                String elementQName = (String)m_elements.pop();
                m_contentHandler.endElement(elementNamespace, elementLocalName, elementQName);

                // After each endElement, pops that element's URI and prefix pairs down to its null
                // marker and ends each mapping, most recent first; the loop variable holds the URI
                // and is only tested for null.
                for (String prefix = (String)m_prefixes.pop(); prefix != null; prefix = (String)m_prefixes.pop()) {
                    String stringPrefix = (String)m_prefixes.pop();
                    m_contentHandler.endPrefixMapping(stringPrefix);
                }
            }
        }
        catch (SAXException exception) {
            throw new InvalidOperationException("", exception);
        }
    }
}
