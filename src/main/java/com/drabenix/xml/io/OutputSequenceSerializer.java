package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.parser.markup.DocTypeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.types.TypedValue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Writes the stored nodes back out as XML text in a given encoding. As in
 * ContentHandlerOutputSequence, a start tag stays open until the next node, so that its
 * namespaces and attributes can be added, and elements are ended by the depth of the nodes that
 * follow them. An element ended before any content is written as an empty element tag.
 */
public class OutputSequenceSerializer implements OutputSequence {

    protected Writer m_writer;

    /** The encoding name, as written in the XML declaration. */
    protected String m_encoding;

    /** Tells which characters the encoding can write; the others become character references. */
    protected CharsetEncoder m_encoder;

    /** Holds the qualified name of each open element, for its end tag. */
    protected Stack m_elements;

    /**
     * Depth of the innermost open element. The root is at depth 0, so -1 means no element is open.
     */
    protected int m_depth;

    /** True while the last start tag still takes namespaces and attributes. */
    protected boolean m_isStartTagOpen;

    /**
     * Joins the chunks of a value sent with complete false. Chunks of two different values must
     * not interleave.
     */
    protected UnsyncStringBuffer m_buffer;

    /** True once the XML declaration is written, or once it may no longer come. */
    protected boolean m_isDeclared;

    /**
     * CONSTRUCTOR
     *
     * @param outputStream receives the text; it is flushed by setComplete, never closed
     * @param encoding the name of the output encoding
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    public OutputSequenceSerializer(OutputStream outputStream, String encoding) throws UnsupportedEncodingException {
        assert outputStream != null : "OutputSequenceSerializer(): outputStream is null.";
        assert encoding != null : "OutputSequenceSerializer(): encoding is null.";

        m_writer = new OutputStreamWriter(outputStream, encoding);
        m_encoding = encoding;
        m_encoder = Charset.forName(encoding).newEncoder();
        m_elements = new Stack();
        m_depth = -1;
        m_isStartTagOpen = false;
        m_buffer = new UnsyncStringBuffer();
    }

    //
    // OutputSequence interface.
    //

    public QNameTable getNameTable() {
        // There is no name table, so callers must accept null.
        return null;
    }

    public void identify(CharArrayReference documentURI) throws TLException {
        // Nothing to do.
    }

    /**
     * Reported exceptions are dropped, not rethrown.
     */
    public void notify(Priority priority, TLException exception) throws TLException {
        // Nothing to do.
    }

    public void storeDocument(CharArrayReference documentURI) throws TLException {
        // Nothing to do.
    }

    public void storeXMLDeclaration(int nodeId, CharArrayReference version, CharArrayReference encoding, CharArrayReference standAlone, CharArrayReference whiteSpace) throws TLException {
        m_isDeclared = true;
        try {
            writeDeclaration(version, standAlone);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    /**
     * The external id is the system literal; the internal subset is written as received.
     */
    public void storeDocTypeDeclaration(int nodeId, CharArrayReference name, CharArrayReference externalId, CharArrayReference markup, DocTypeMarkup docTypeMarkup, boolean isComplete) throws TLException {
        if (!isComplete) {
            if (markup != null) m_buffer.append(markup);
            return;
        }
        try {
            declare();
            m_writer.write("<!DOCTYPE ");
            if (name != null) write(name);
            if (externalId != null) {
                char quote = externalId.indexOf('"') < 0 ? '"' : '\'';
                m_writer.write(" SYSTEM ");
                m_writer.write(quote);
                write(externalId);
                m_writer.write(quote);
            }
            if (markup != null || m_buffer.length() > 0) {
                m_writer.write(" [");
                write(m_buffer);
                if (markup != null) write(markup);
                m_writer.write(']');
            }
            m_writer.write('>');
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
        finally {
            m_buffer.clear();
        }
    }

    public void storeElement(int nodeId, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation, boolean nil) throws TLException {
        try {
            closeElements(depth);

            String qName = qualifiedName(prefix, name.getLocalName());
            m_writer.write('<');
            m_writer.write(qName);
            m_elements.push(qName);
            m_depth = depth;
            m_isStartTagOpen = true;
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    /**
     * Writes xmlns="uri", or xmlns:prefix="uri", into the open start tag.
     */
    public void storeNamespace(int nodeId, CharArrayReference prefix, CharArrayReference namespaceURI, int depth, AttributeMarkup attributeMarkup, boolean isComplete) throws TLException {
        if (!isComplete) {
            m_buffer.append(namespaceURI);
            return;
        }
        assert m_isStartTagOpen : "OutputSequenceSerializer::storeNamespace(): no start tag is open.";
        try {
            m_writer.write(" xmlns");
            if (prefix != null && prefix.length() > 0) {
                m_writer.write(':');
                write(prefix);
            }
            writeAttributeValue(namespaceURI);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
        finally {
            m_buffer.clear();
        }
    }

    public void storeAttribute(int nodeId, CharArrayReference prefix, QName name, CharArrayReference value, int depth, TypeAnnotation annotation, AttributeMarkup attributeMarkup, boolean isComplete) throws TLException {
        if (!isComplete) {
            m_buffer.append(value);
            return;
        }
        assert m_isStartTagOpen : "OutputSequenceSerializer::storeAttribute(): no start tag is open.";
        try {
            m_writer.write(' ');
            m_writer.write(qualifiedName(prefix, name.getLocalName()));
            writeAttributeValue(value);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
        finally {
            m_buffer.clear();
        }
    }

    /**
     * Binary content has no text form here; it is dropped, but still ends deeper elements.
     */
    public void storeBinary(int nodeId, CharArrayReference contentType, byte[] value, int offset, int length, int depth, boolean isComplete) throws TLException {
        try {
            closeElements(depth);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    public void storeText(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException {
        try {
            closeElements(depth);
            m_buffer.append(value);
            if (isComplete) {
                writeEscaped(m_buffer, false);
                m_buffer.clear();
            }
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    public void storeWhiteSpace(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException {
        storeText(nodeId, value, depth, isComplete);
    }

    /**
     * Written as a CDATA section; a "]]>" inside it ends one section and starts the next, and so
     * does a character the encoding cannot write, which goes between them as a reference.
     */
    public void storeCData(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException {
        try {
            String data = join(value, isComplete);
            closeElements(depth);
            if (data == null) return;
            m_writer.write("<![CDATA[");
            String section = data.replace("]]>", "]]]]><![CDATA[>");
            for (int i = 0, c; i < section.length(); i += Character.charCount(c)) {
                c = section.codePointAt(i);
                if (canWrite(c)) {
                    m_writer.write(section, i, Character.charCount(c));
                }
                else {
                    m_writer.write("]]>");
                    writeReference(c);
                    m_writer.write("<![CDATA[");
                }
            }
            m_writer.write("]]>");
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    public void storeComment(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException {
        try {
            String data = join(value, isComplete);
            closeElements(depth);
            if (data == null) return;
            m_writer.write("<!--");
            m_writer.write(data);
            m_writer.write("-->");
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    /**
     * The whitespace between target and data is kept; without it one space is written.
     */
    public void storePI(int nodeId, CharArrayReference target, CharArrayReference value, int depth, CharArrayReference piWhitespace, boolean isComplete) throws TLException {
        try {
            String data = join(value, isComplete);
            closeElements(depth);
            if (data == null) return;
            m_writer.write("<?");
            write(target);
            if (piWhitespace != null) write(piWhitespace);
            else if (data.length() > 0) m_writer.write(' ');
            m_writer.write(data);
            m_writer.write("?>");
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    /**
     * Written as text, in its lexical form, into the current element.
     */
    public void storeTypedValue(TypedValue typedValue) throws TLException {
        try {
            // Ends the open start tag only: no element is deeper than m_depth.
            closeElements(m_depth + 1);
            writeEscaped(typedValue, false);
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    /**
     * Ends every open element and flushes; the stream stays open.
     */
    public void setComplete() throws TLException {
        try {
            closeElements(0);
            m_writer.flush();
        }
        catch (IOException exception) {
            throw new TLException(exception);
        }
    }

    //
    // Implementation.
    //

    /**
     * Ends the open start tag, then every element whose depth is at or below the given depth. An
     * element ended while its start tag is still open is written as an empty element tag.
     */
    protected void closeElements(int depth) throws IOException {
        declare();
        if (m_isStartTagOpen) {
            m_isStartTagOpen = false;
            if (m_depth >= depth) {
                m_writer.write("/>");
                m_elements.pop();
                --m_depth;
            }
            else m_writer.write('>');
        }
        while (m_depth >= depth) {
            --m_depth;
            m_writer.write("</");
            m_writer.write((String)m_elements.pop());
            m_writer.write('>');
        }
    }

    /**
     * Before the first node of a document that stored no XML declaration, writes one naming the
     * encoding, unless that is UTF-8, which a reader assumes without it.
     */
    private void declare() throws IOException {
        if (!m_isDeclared) {
            m_isDeclared = true;
            if (!m_encoder.charset().equals(StandardCharsets.UTF_8)) {
                writeDeclaration(null, null);
            }
        }
    }

    /**
     * Writes an XML declaration naming the encoding written, not the one read; a null version is
     * written as 1.0 and a null standalone is left out.
     */
    private void writeDeclaration(CharArrayReference version, CharArrayReference standAlone) throws IOException {
        m_writer.write("<?xml version=\"");
        m_writer.write(version != null ? version.toString() : "1.0");
        m_writer.write("\" encoding=\"");
        m_writer.write(m_encoding);
        m_writer.write('"');
        if (standAlone != null) {
            m_writer.write(" standalone=\"");
            write(standAlone);
            m_writer.write('"');
        }
        m_writer.write("?>");
    }

    private static String qualifiedName(CharArrayReference prefix, CharArrayReference localName) {
        return (prefix != null && prefix.length() > 0) ? prefix + ":" + localName : localName.toString();
    }

    /**
     * Collects a chunk of a value sent with complete false and returns null; for the last chunk,
     * returns the collected chunks followed by it and clears m_buffer.
     */
    private String join(CharArrayReference chunk, boolean isComplete) {
        if (!isComplete) {
            m_buffer.append(chunk);
            return null;
        }
        if (m_buffer.length() == 0) return chunk.toString();
        m_buffer.append(chunk);
        String value = m_buffer.toString();
        m_buffer.clear();
        return value;
    }

    private void write(CharArrayReference value) throws IOException {
        m_writer.write(value.getArray(), value.getOffset(), value.getLength());
    }

    /**
     * Writes ="value" with the chunks collected in m_buffer before the value.
     */
    private void writeAttributeValue(CharArrayReference value) throws IOException {
        m_writer.write("=\"");
        m_buffer.append(value);
        writeEscaped(m_buffer, true);
        m_writer.write('"');
    }

    /**
     * Writes characters with markup escaped. In attribute values the quote and the whitespace that
     * attribute normalization would change are escaped too. Characters the encoding cannot write
     * become character references.
     */
    private void writeEscaped(CharArrayReference value, boolean isAttribute) throws IOException {
        char[] array = value.getArray();
        int end = value.getOffset() + value.getLength();
        for (int i = value.getOffset(); i < end; i++) {
            char c = array[i];
            switch (c) {
                case '&':
                    m_writer.write("&amp;");
                    break;
                case '<':
                    m_writer.write("&lt;");
                    break;
                case '>':
                    m_writer.write("&gt;");
                    break;
                case '\r':
                    m_writer.write("&#13;");
                    break;
                case '"':
                    if (isAttribute) m_writer.write("&quot;");
                    else m_writer.write(c);
                    break;
                case '\n':
                    if (isAttribute) m_writer.write("&#10;");
                    else m_writer.write(c);
                    break;
                case '\t':
                    if (isAttribute) m_writer.write("&#9;");
                    else m_writer.write(c);
                    break;
                default:
                    int codePoint = Character.codePointAt(array, i, end);
                    if (canWrite(codePoint)) m_writer.write(array, i, Character.charCount(codePoint));
                    else writeReference(codePoint);
                    i += Character.charCount(codePoint) - 1;
            }
        }
    }

    /**
     * @return true if the encoding can write the character; a lone surrogate it cannot
     */
    private boolean canWrite(int codePoint) {
        return codePoint < 0x80 || m_encoder.canEncode(new String(Character.toChars(codePoint)));
    }

    private void writeReference(int codePoint) throws IOException {
        m_writer.write("&#");
        m_writer.write(Integer.toString(codePoint));
        m_writer.write(';');
    }
}
