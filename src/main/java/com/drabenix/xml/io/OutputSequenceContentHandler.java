/*
 * Turns SAX2 parse events into calls on an OutputSequence, giving each stored node an id from a
 * counter that startDocument resets to zero and each store call increments first. m_depth tracks
 * nesting: startElement stores the element at the current level and its namespaces and attributes
 * one level deeper, then increments, and endElement only decrements. Prefix mappings reported by
 * startPrefixMapping are queued and turned into namespace nodes by the next startElement. Two
 * reusable buffers turn Strings into CharArrayReference values for the store calls, and
 * endDocument releases them.
 */
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QNameTable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class OutputSequenceContentHandler implements ContentHandler {    
    
    /**
     * Receives every stored node; null after the protected constructor until setOutputSequence is
     * called, and most events dereference it.
     */
    protected OutputSequence m_outputSequence;
    /**
     * Nesting level: an element is stored at the level before the increment, its namespaces and
     * attributes one deeper, and text, whitespace and PIs at the current level. Example: root at
     * 0, its attributes at 1, its text at 1, a child element at 1.
     */
    protected int m_depth;
    /**
     * Pre-incremented before each store, so ids start at 1 after startDocument and rise by one per
     * node, whether element, namespace, attribute, text or PI.
     */
    protected int m_counter;
    
    /**
     * Pending declarations as alternating entries, so entry i is a prefix and entry i+1 its URI;
     * filled by startPrefixMapping and emptied by the next startElement.
     */
    private List m_namespaces;
    /**
     * Turns a namespace URI and local name pair into the QName passed to storeElement and
     * storeAttribute.
     */
    private QNameTable m_names;
    
    /**
     * Two buffers because storeNamespace, storeAttribute and storePI each take two converted
     * strings at once; m_convert1 holds prefixes and PI targets, m_convert2 URIs, values and PI
     * data.
     */
    private UnsyncStringBuffer m_convert1;
    private UnsyncStringBuffer m_convert2;
    
    public OutputSequenceContentHandler(OutputSequence outputSequence) {
        assert outputSequence != null : "OutputSequenceContentHandler(): outputSequence is null.";
        m_outputSequence = outputSequence;
        m_depth = 0;        
        m_namespaces = new ArrayList();
        m_convert1 = new UnsyncStringBuffer();
        m_convert2 = new UnsyncStringBuffer();
        
        // Reuse the existing name table.
        m_names = outputSequence.getNameTable();
        // Falls back to a table of its own when the sequence supplies none.
        if (m_names == null) {
            m_names= new QNameTable();
        }
    }
    
    /**
     * For subclasses that supply the sequence later through setOutputSequence.
     */
    protected OutputSequenceContentHandler() {
        m_depth = 0;        
        m_namespaces = new ArrayList();
        m_convert1 = new UnsyncStringBuffer();
        m_convert2 = new UnsyncStringBuffer();
        m_names= new QNameTable();
    }
    
    // Public content handler interface.
    
    public void setDocumentLocator(Locator locator) {
    }

    public void startDocument() throws SAXException {
        try {
            m_counter = 0;
            m_outputSequence.storeDocument(null);
        }
        catch (TLException tlException) {
            // ContentHandler methods may only throw SAXException, so the sequence's TLException is
            // wrapped as its cause; every store call below does the same.
            throw new SAXException(tlException);
        }
    }

    public void endDocument() throws SAXException {
        try {
            m_outputSequence.setComplete();
        }
        catch (TLException tlException) {
            throw new SAXException(tlException);
        }
        finally {
            // In a finally block so the buffers are released even when setComplete fails.
            m_convert1.release();
            m_convert2.release();
        }
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        m_namespaces.add(prefix);
        m_namespaces.add(uri);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        assert qName != null : "OutputSequenceContentHandler::startElement(): qName is null.";
        assert localName != null : "OutputSequenceContentHandler::startElement(): localName is null.";
        assert atts != null : "OutputSequenceContentHandler::startElement(): atts is null.";
        
        try {
            CharArrayReference prefix = null;
            int index = qName.indexOf(':');
            // Only a colon after the first character yields a prefix: "x:item" gives "x", while
            // "item" or ":item" give null.
            if (index > 0) {
                m_convert1.clear();
                prefix = m_convert1.append(qName, 0, index);
            }
            
            // An empty URI becomes null so a name with no namespace looks up the same key in
            // m_names whether the parser passes "" or null.
            if (namespaceURI != null && namespaceURI.length() == 0) {
                namespaceURI = null;
            }
            // The element takes its id before its declarations and attributes, so ids follow
            // document order: element n, then its namespaces, then its attributes.
            m_outputSequence.storeElement(++m_counter, prefix, m_names.get(namespaceURI, localName), m_depth, null, false);
              
            // First process any namespace declerations.
            if (!m_namespaces.isEmpty()) {
                int length = m_namespaces.size();
                for (int i = 0; i < length; i += 2) {
                    m_convert2.clear();
                    String nsPrefixString = (String)m_namespaces.get(i);
                    CharArrayReference nsPrefix;
                    // An empty prefix, meaning a default namespace declaration, is stored with a
                    // null prefix.
                    if (nsPrefixString != null && nsPrefixString.length() == 0) {
                        nsPrefix = null;
                    }
                    else {
                        m_convert1.clear();
                        nsPrefix = m_convert1.append(nsPrefixString);
                    }
                    // Declarations are stored as children of the element, at depth+1.
                    m_outputSequence.storeNamespace(++m_counter, nsPrefix, 
                                                  m_convert2.append((String)m_namespaces.get(i+1)), 
                                                  m_depth+1, null, true);
                }   
                // Cleared so these declarations are attached only to the element just stored.
                m_namespaces.clear();
            }
            
            // Now save attributes.
            int length = atts.getLength();
            for (int i = 0; i < length; i++) {
                String attrQName = atts.getQName(i);
                
                // Retrieve prefix from qName.
                CharArrayReference attrPrefix = null;
                int prefixIndex = attrQName.indexOf(':');
                if (prefixIndex > 0) {
                    m_convert1.clear();
                    attrPrefix = m_convert1.append(attrQName, 0, prefixIndex);
                }
                
                // Save attribute. Check namespace URI for zero length values.
                String attrNamespace = atts.getURI(i);
                if (attrNamespace != null && attrNamespace.length() == 0) {
                    attrNamespace = null;
                }
                
                m_convert2.clear();
                // The prefix sits in m_convert1 and the value in m_convert2, so both stay intact
                // for this call.
                m_outputSequence.storeAttribute(++m_counter, attrPrefix, m_names.get(attrNamespace, atts.getLocalName(i)), 
                                              m_convert2.append(atts.getValue(i)), m_depth+1, null, null, true);
            }   
            
            // Incremented after the attributes so content events land one level below the element.
            m_depth++;
        }
        catch (TLException tlException) {
            throw new SAXException(tlException);
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // No end node is stored; only the depth is restored for following siblings and text.
        m_depth--;
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        try {
            // Passes the parser's own character range wrapped as a sequence, not converted through
            // a buffer.
            m_outputSequence.storeText(++m_counter, new CharArraySequence(ch, start, length), m_depth, true);            
        }
        catch (TLException tlException) {
            throw new SAXException(tlException);
        }
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        try {
            m_outputSequence.storeWhiteSpace(++m_counter, new CharArraySequence(ch, start, length), m_depth, true);            
        }
        catch (TLException tlException) {
            throw new SAXException(tlException);
        }
    }

    public void processingInstruction(String target, String data) throws SAXException {
        assert target != null : "OutputSequenceContentHandler::processingInstruction(): target is null.";
        assert data != null : "OutputSequenceContentHandler::processingInstruction(): target is null.";
        try {
            // Clear the conversion buffers.
            m_convert1.clear();
            m_convert2.clear();
            
            // Both buffers were cleared first so target and data are held separately during the
            // call.
            m_outputSequence.storePI(++m_counter, m_convert1.append(target), m_convert2.append(data), m_depth, null, true);
        }
        catch (TLException tlException) {
            throw new SAXException(tlException);
        }            
    }

    public void skippedEntity(String name) throws SAXException {
    }
    
    /**
     * Later events go to the new sequence; m_counter restarts only at the next startDocument, and
     * m_depth is not reset.
     */
    public void setOutputSequence(OutputSequence outputSequence) {
        m_outputSequence = outputSequence;
    }
}
