/*
 * Writes an output sequence to a byte stream in a compact binary form, with the superclass driving
 * the store calls and this class supplying the low-level writers. Shorts go out as two big-endian
 * bytes, strings as a character-count short followed by each char in one to three UTF-8 style
 * bytes, and a null string as the bytes 0xff 0xff. Each qualified name is defined on the stream
 * once, tracked by its unique id in a bit vector. When the no-results option is set, every store
 * method and setComplete skip the superclass and only call checkAndWriteHeader, so no node content
 * is passed on.
 */
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.parser.markup.DocTypeMarkup;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.types.TypedValue;

import java.io.IOException;
import java.io.OutputStream;

public class OutputSequenceMarshaller extends AbstractMarshaller {
    
    /**
     * Every byte is written straight to this stream; this class adds no buffering of its own.
     */
    private OutputStream m_outputStream;
    /**
     * One bit per QName unique id, set once that name's definition has been written.
     */
    private BitVector m_sentNames;
    /**
     * Fixed at construction; selects the no-results path in every store method and in setComplete.
     */
    private boolean m_doNotWriteResults;
    
    /**
     * 32767, the largest char count writeString accepts, which keeps its length short below 0x8000
     * and so distinct from the 0xffff written for null.
     */
    protected static final int MAX_ADDRESSABLE_SIZE = Short.MAX_VALUE;

    public OutputSequenceMarshaller(OutputStream outputStream, boolean queryOptionNoResultsSet) {
        m_outputStream = outputStream;
        m_sentNames = new BitVector();
        m_doNotWriteResults = queryOptionNoResultsSet;
    }
    
    protected final void doMark() throws IOException {
        // -1 masked to 16 bits is 0xffff, so the mark is the two bytes 0xff 0xff.
        writeShort(-1);
    }
    
    /**
     * Writes nothing for a null name or one already sent; otherwise writes a definition record of
     * the short 32765, the id as a short, then the namespace URI and local name strings.
     */
    protected void writeName(QName name) throws IOException {
        if (name != null) {
            int uniqueId = name.getUniqueId();
            if (!m_sentNames.test(uniqueId)) {
                writeShort(32765);
                writeShort(uniqueId);
                writeString(name.getNamespaceURI());
                writeString(name.getLocalName());
                
                // Marked only after all four parts are written, so if a write throws the name
                // counts as unsent and is defined again on the next call.
                m_sentNames.set(uniqueId);                
            }
        }
    }
    
    protected final void writeShort(int value) throws IOException {
        // High byte first; write(int) keeps only the low eight bits of each argument. Example: 300
        // (0x012C) writes 0x01 then 0x2C.
        m_outputStream.write((value & 0xffff)>>8);
        m_outputStream.write(value & 0xff);
    }
    
    protected final void writeString(CharArrayReference string) throws IOException {
        if (string != null) {
            writeString(string.getArray(), string.getOffset(), string.getLength());
        }
        else {
            // A null reference writes the same two bytes as doMark.
            m_outputStream.write(0xff);
            m_outputStream.write(0xff);
        }
    }
    
    protected final void writeString(char[] array, int offset, int length) throws IOException {
        // Checked only when assertions are enabled.
        assert(length <= MAX_ADDRESSABLE_SIZE) : "OutputSequenceMarshaller::writeString(): length too large.";
        // The length counts chars, not output bytes, so a reader must decode that many chars
        // rather than skip that many bytes. Example: "é" (0x00E9) writes 0x00 0x01, then 0xC3
        // 0xA9.
        writeShort(length);
        for (int i = 0; i < length; i++) {
            // Each UTF-16 char is encoded on its own, so both halves of a surrogate pair take the
            // three-byte form rather than forming one four-byte sequence.
            char next = array[i+offset];
            
            // STORE THE UTF-8 VERSION
            if ((next & 0xff80) == 0) {
                // Encode as 0xxxxxxx
                m_outputStream.write(next);
            }
            else if ((next & 0xf800) == 0) {
                // Encode as 110xxxxx 10xxxxxx
                m_outputStream.write(0xc0 | (next>>6));
                // Low six bits; for 0xE9 the lead byte is 0xC0 | 0x03 = 0xC3 and this byte is 0x80
                // | 0x29 = 0xA9.
                m_outputStream.write(0x80 | (next & 0x3f));
            }
            else {
                // Encode as 1110xxxx 10xxxxxx 10xxxxxx
                m_outputStream.write(0xe0 | (next>>12));
                // Middle six bits; for 0x20AC the bytes are 0xE0 | 0x2 = 0xE2, then 0x80 | 0x02 =
                // 0x82, then 0x80 | 0x2C = 0xAC.
                m_outputStream.write(0x80 | ((next>>6) & 0x3f));
                m_outputStream.write(0x80 | (next & 0x3f));
            }
        }
    }
    
    /**
     * Layout: the bytes of Marshalling.PROTOCOL_HEADER, the shorts 1 and 0, then the encoding
     * string, or 0xff 0xff when it is null.
     */
    protected void writeHeader(CharArrayReference encoding) throws IOException {
        m_outputStream.write(Marshalling.PROTOCOL_HEADER);
        writeShort(1);
        writeShort(0);
        writeString(encoding);
    }
    
    /**
     * Raw copy with no length prefix, so any length a reader needs must be written by the caller.
     */
    protected final void writeBinary(byte[] bytes, int offset, int length) throws IOException {
        m_outputStream.write(bytes, offset, length);
    }
    
    
    /**
     * If no results are to be output, only the header check and write is performed.
     */
    public void setComplete() throws TLException {
        // In no-results mode the superclass completion step is skipped and only
        // checkAndWriteHeader runs.
        if (!m_doNotWriteResults) {
            super.setComplete();
        } else  {
            checkAndWriteHeader();
        }
    }
    
    public void storeAttribute(int nodeId, CharArrayReference prefix,
            QName name, CharArrayReference value, int depth,
            TypeAnnotation annotation, AttributeMarkup markup,
            boolean isComplete) throws TLException {
        if (!m_doNotWriteResults) {
            // Passes every argument through unchanged; each store method below follows this same
            // pattern.
            super.storeAttribute(nodeId,prefix,name,value,depth,annotation,markup,isComplete);
        } else  {
            // The attribute is dropped; only checkAndWriteHeader runs.
            checkAndWriteHeader();
        }
    }
    
    public void storeBinary(int nodeId, CharArrayReference contentType,
            byte[] data, int offset, int length, int depth, boolean isComplete)
            throws TLException {
        if (!m_doNotWriteResults) {
            super.storeBinary(nodeId,contentType,data,offset,length,depth,isComplete);
        } else  {
            // The binary data is dropped in the same way, whatever its length.
            checkAndWriteHeader();
        }
    }
    
    /**
     * @see com.drabenix.xml.io.OutputSequence#storeCData(int, com.drabenix.util.CharArrayReference, int, boolean)
     */
    public void storeCData(int nodeId, CharArrayReference data,
            int depth, boolean isComplete) throws TLException {
        if (!m_doNotWriteResults) {
            super.storeCData(nodeId,data,depth,isComplete);
        } else  {
            checkAndWriteHeader();
        }
    }
    
    /**
     * @see com.drabenix.xml.io.OutputSequence#storeComment(int, com.drabenix.util.CharArrayReference, int, boolean)
     */
    public void storeComment(int nodeId, CharArrayReference data,
            int depth, boolean isComplete) throws TLException {
        if (!m_doNotWriteResults) {
            super.storeComment(nodeId,data,depth,isComplete);
        } else  {
            checkAndWriteHeader();
        }
    }
    
    /**
     * @see com.drabenix.xml.io.OutputSequence#storeDocTypeDeclaration(int, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, com.drabenix.parser.markup.DocTypeMarkup, boolean)
     */
    public void storeDocTypeDeclaration(int nodeId, CharArrayReference name,
            CharArrayReference externalId, CharArrayReference declarations,
            DocTypeMarkup markup, boolean isComplete) throws TLException {
        if (!m_doNotWriteResults) {
            super.storeDocTypeDeclaration(nodeId,name,externalId,declarations,markup,isComplete);
        } else  {
            checkAndWriteHeader();
        }
    }
    
    /**
     * @see com.drabenix.xml.io.OutputSequence#storeDocument(com.drabenix.util.CharArrayReference)
     */
    public void storeDocument(CharArrayReference documentURI) throws TLException {
        if (!m_doNotWriteResults) {
            super.storeDocument(documentURI);
        } else  {
            // Even the document node is dropped in no-results mode.
            checkAndWriteHeader();
        }
    }
    
    /**
     * @see com.drabenix.xml.io.OutputSequence#storeElement(int, com.drabenix.util.CharArrayReference, com.drabenix.util.xml.QName, int, com.drabenix.validation.ElementAnnotation, boolean)
     */
    public void storeElement(int nodeId, CharArrayReference prefix,
            QName name, int depth, ElementAnnotation annotation, boolean isNil)
            throws TLException {
        if (!m_doNotWriteResults) {
            super.storeElement(nodeId,prefix,name,depth,annotation,isNil);
        } else  {
            // The element is dropped along with its prefix, name and annotation.
            checkAndWriteHeader();
        }
    }
    
    
    /**
     * @see com.drabenix.xml.io.OutputSequence#storeNamespace(int, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, int, com.drabenix.parser.markup.AttributeMarkup, boolean)
     */
    public void storeNamespace(int nodeId, CharArrayReference prefix,
            CharArrayReference namespaceURI, int depth,
            AttributeMarkup attributeMarkup, boolean isComplete)
            throws TLException {
        if (!m_doNotWriteResults) {
            super.storeNamespace(nodeId,prefix,namespaceURI,depth,attributeMarkup,isComplete);
        } else  {
            checkAndWriteHeader();
        }
    }
    
    /**
     * @see com.drabenix.xml.io.OutputSequence#storePI(int, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, int, com.drabenix.util.CharArrayReference, boolean)
     */
    public void storePI(int nodeId, CharArrayReference target,
            CharArrayReference data, int depth,
            CharArrayReference whiteSpace, boolean isComplete)
            throws TLException {
        if (!m_doNotWriteResults) { 
            super.storePI(nodeId,target,data,depth,whiteSpace,isComplete);
        } else  {
            checkAndWriteHeader();
        }
    }
    
    /**
     * @see com.drabenix.xml.io.OutputSequence#storeText(int, com.drabenix.util.CharArrayReference, int, boolean)
     */
    public void storeText(int nodeId, CharArrayReference data,
            int depth, boolean isComplete) throws TLException {
        if (!m_doNotWriteResults) {
            super.storeText(nodeId,data,depth,isComplete);
        } else  {
            checkAndWriteHeader();
        }
    }
    
    /**
     * @see com.drabenix.xml.io.OutputSequence#storeTypedValue(com.drabenix.xml.types.TypedValue)
     */
    public void storeTypedValue(TypedValue typedValue) throws TLException {
        if (!m_doNotWriteResults) {
            // Typed values are dropped as well.
            super.storeTypedValue(typedValue);
        } else  {
            checkAndWriteHeader();
        }
    }
    
    /**
     * @see com.drabenix.xml.io.OutputSequence#storeWhiteSpace(int, com.drabenix.util.CharArrayReference, int, boolean)
     */
    public void storeWhiteSpace(int nodeId, CharArrayReference data,
            int depth, boolean isComplete) throws TLException {
        if (!m_doNotWriteResults) {
            super.storeWhiteSpace(nodeId,data,depth,isComplete);
        } else  {
            checkAndWriteHeader();
        }
    }
    
    /**
     * @see com.drabenix.xml.io.OutputSequence#storeXMLDeclaration(int, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference)
     */
    public void storeXMLDeclaration(int id, CharArrayReference version,
            CharArrayReference xmlEncoding, CharArrayReference standAlone,
            CharArrayReference originalForm) throws TLException {
        if (!m_doNotWriteResults) {
            super.storeXMLDeclaration(id,version,xmlEncoding,standAlone,originalForm);
        } else  {
            // As in every store method here, nothing reaches the superclass in no-results mode.
            checkAndWriteHeader();
        }
    }
}
