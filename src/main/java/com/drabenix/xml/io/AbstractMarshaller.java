package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.parser.markup.DocTypeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.types.TypedValue;

import java.io.IOException;

/**
 * Turns store calls into records of 16-bit values and strings, written through the hooks a
 * subclass supplies (OutputSequenceMarshaller to a stream, CaptureSequence to memory). Each record
 * starts with a header holding the node type, with MASK_INCOMPLETE set for an incomplete chunk
 * (for an element, for a nil element). The layouts are those CaptureSequence reads back.
 */
public abstract class AbstractMarshaller implements OutputSequence {

    /** Node type of an XML declaration record. */
    protected static final int XML_DECLARATION = 0;

    /** Node type of a document type declaration record. */
    protected static final int DOCUMENT_TYPE = 10;

    /**
     * Node type of a whitespace record: the code CaptureSequence reads, not Marshalling.WHITESPACE.
     */
    protected static final int WHITESPACE = 19;

    /** The strings of every record are written in this encoding; see OutputSequenceMarshaller. */
    private static final CharArrayReference ENCODING = new CharString("UTF-8");

    private boolean m_isHeaderWritten;

    protected AbstractMarshaller() {
        m_isHeaderWritten = false;
    }

    //
    // Output hooks.
    //

    /** Writes the end of sequence mark. */
    protected abstract void doMark() throws IOException;

    /** Writes the definition of a name before its first use, if the format needs one. */
    protected abstract void writeName(QName name) throws IOException;

    /** Writes the low 16 bits of value. */
    protected abstract void writeShort(int value) throws IOException;

    /** Writes a length and the chars; null is written as the length 0xFFFF. */
    protected abstract void writeString(CharArrayReference value) throws IOException;

    protected abstract void writeString(char[] value, int offset, int length) throws IOException;

    /** Writes the protocol header naming the encoding of the strings. */
    protected abstract void writeHeader(CharArrayReference encoding) throws IOException;

    protected abstract void writeBinary(byte[] value, int offset, int length) throws IOException;

    /**
     * Writes the protocol header before the first record, once.
     */
    protected void checkAndWriteHeader() throws TLException {
        if (!m_isHeaderWritten) {
            try {
                writeHeader(ENCODING);
            }
            catch (IOException exception) {
                throw new TLException(exception);
            }
            m_isHeaderWritten = true;
        }
    }

    /**
     * Writes an int as two shorts, the high half first.
     */
    protected void writeInt(int value) throws IOException {
        writeShort(value >>> 16);
        writeShort(value);
    }

    //
    // OutputSequence interface.
    //

    /**
     * Names are written by id; a subclass that reads records back keeps its own table.
     */
    public QNameTable getNameTable() {
        return null;
    }

    public void identify(CharArrayReference documentURI) throws TLException {
        // Not recorded.
    }

    /**
     * Reported exceptions are not recorded.
     */
    public void notify(Priority priority, TLException exception) throws TLException {
        // do nothing
    }

    public void storeDocument(CharArrayReference documentURI) throws TLException {
        checkAndWriteHeader();
        try {
            writeShort(Marshalling.DOCUMENT);
            writeString(documentURI);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    public void storeElement(int nodeId, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation, boolean isNil) throws TLException {
        checkAndWriteHeader();
        try {
            writeName(name);
            writeShort(isNil ? Marshalling.ELEMENT | Marshalling.MASK_INCOMPLETE : Marshalling.ELEMENT);
            writeInt(nodeId);
            writeShort(depth);
            writeShort(name.getUniqueId());
            // The attributes follow the element, so their number is not known here.
            writeShort(0);
            writeString(prefix);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    public void storeAttribute(int nodeId, CharArrayReference prefix, QName name, CharArrayReference value, int depth, TypeAnnotation annotation, AttributeMarkup markup, boolean isComplete) throws TLException {
        checkAndWriteHeader();
        try {
            writeName(name);
            writeShort(header(Marshalling.ATTRIBUTE, isComplete));
            writeInt(nodeId);
            writeString(prefix);
            writeShort(name.getUniqueId());
            writeString(value);
            writeShort(depth);
            // Attribute type and type set: not recorded.
            writeShort(0);
            writeShort(0);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    public void storeNamespace(int nodeId, CharArrayReference prefix, CharArrayReference namespaceURI, int depth, AttributeMarkup attributeMarkup, boolean isComplete) throws TLException {
        checkAndWriteHeader();
        try {
            writeShort(header(Marshalling.NAMESPACE, isComplete));
            writeInt(nodeId);
            writeString(prefix);
            writeString(namespaceURI);
            writeShort(depth);
            // Declaration type: not recorded.
            writeShort(0);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    /**
     * Writes the content type, the depth and the byte count, then the bytes.
     */
    public void storeBinary(int nodeId, CharArrayReference contentType, byte[] data, int offset, int length, int depth, boolean isComplete) throws TLException {
        checkAndWriteHeader();
        try {
            writeShort(header(Marshalling.BINARY, isComplete));
            writeInt(nodeId);
            writeString(contentType);
            writeShort(depth);
            writeInt(length);
            writeBinary(data, offset, length);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    public void storeCData(int nodeId, CharArrayReference data, int depth, boolean isComplete) throws TLException {
        storeCharacters(Marshalling.CDATA, nodeId, data, depth, isComplete);
    }

    public void storeComment(int nodeId, CharArrayReference data, int depth, boolean isComplete) throws TLException {
        storeCharacters(Marshalling.COMMENT, nodeId, data, depth, isComplete);
    }

    public void storeText(int nodeId, CharArrayReference data, int depth, boolean isComplete) throws TLException {
        storeCharacters(Marshalling.TEXT, nodeId, data, depth, isComplete);
    }

    public void storeWhiteSpace(int nodeId, CharArrayReference data, int depth, boolean isComplete) throws TLException {
        storeCharacters(WHITESPACE, nodeId, data, depth, isComplete);
    }

    public void storePI(int nodeId, CharArrayReference target, CharArrayReference data, int depth, CharArrayReference whiteSpace, boolean isComplete) throws TLException {
        checkAndWriteHeader();
        try {
            writeShort(header(Marshalling.PROCESSING_INSTRUCTION, isComplete));
            writeInt(nodeId);
            writeShort(depth);
            writeString(target);
            writeString(whiteSpace);
            writeString(data);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    public void storeXMLDeclaration(int nodeId, CharArrayReference version, CharArrayReference encoding, CharArrayReference standAlone, CharArrayReference whiteSpace) throws TLException {
        checkAndWriteHeader();
        try {
            writeShort(XML_DECLARATION);
            writeInt(nodeId);
            writeString(version);
            writeString(encoding);
            writeString(standAlone);
            writeString(whiteSpace);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    public void storeDocTypeDeclaration(int nodeId, CharArrayReference name, CharArrayReference externalId, CharArrayReference markup, DocTypeMarkup docTypeMarkup, boolean isComplete) throws TLException {
        checkAndWriteHeader();
        try {
            writeShort(header(DOCUMENT_TYPE, isComplete));
            writeInt(nodeId);
            writeString(name);
            writeString(externalId);
            writeString(markup);
            // The whitespace of the declaration (DocTypeMarkup) is not recorded.
            writeShort(0);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    public void storeTypedValue(TypedValue typedValue) throws TLException {
        checkAndWriteHeader();
        try {
            writeShort(Marshalling.ATOMIC_VALUE);
            writeShort(typedValue.getTypeId());
            writeString(typedValue);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    /**
     * Writes the header if nothing was stored, then the end mark.
     */
    public void setComplete() throws TLException {
        checkAndWriteHeader();
        try {
            doMark();
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    //
    // Implementation.
    //

    /**
     * Writes a text, comment, CDATA or whitespace record: id, depth and the characters.
     */
    private void storeCharacters(int nodeType, int nodeId, CharArrayReference data, int depth, boolean isComplete) throws TLException {
        checkAndWriteHeader();
        try {
            writeShort(header(nodeType, isComplete));
            writeInt(nodeId);
            writeShort(depth);
            writeString(data);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    private static int header(int nodeType, boolean isComplete) {
        return isComplete ? nodeType : nodeType | Marshalling.MASK_INCOMPLETE;
    }
}
