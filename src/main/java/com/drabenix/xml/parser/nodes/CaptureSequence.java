/*
 * Records parsed XML nodes in one in-memory char buffer through the marshaller write callbacks,
 * then replays them into an OutputSequence. Each record starts with a header char whose low 15
 * bits pick the node kind and whose incomplete flag is tested with Marshalling.MASK_INCOMPLETE.
 * The fields that follow are laid out as shorts stored in one char each, ints stored in two chars
 * with the high half first, and strings stored as a length char followed by their chars. store
 * walks the buffer from the start with m_readOffset and hands each header to a read method, which
 * pulls that record's fields in a fixed order and calls the matching store method. The buffer
 * survives store, so it can be replayed until reset clears it.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.AbstractMarshaller;
import com.drabenix.xml.io.Marshalling;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

public class CaptureSequence extends AbstractMarshaller {

	/**
	 * Turns the name indices read from element and attribute records back into QNames.
	 */
	private final QNameTable m_nameTable;

	// in-memory buffer
	private final UnsyncStringBuffer m_buffer;
	/**
	 * Read cursor into m_buffer, shared by readShort, readInt and readString; store rewinds it to
	 * zero before each pass.
	 */
	private int m_readOffset;

	/**
	 * Added to the recorded depth of element, attribute, text, namespace, comment, processing
	 * instruction, CDATA and atomic value records during store; document, whitespace, document
	 * type and XML declaration records get 0 instead.
	 */
	private int m_depthOffset;

	// header mask is the lowest 15 bits.
	// bit 16 on means the node is incomplete.
	private static final int HEADER_MASK = 32767;

	public CaptureSequence(ParserContext context) {
		m_nameTable = context.getNameTable();

		m_buffer = new UnsyncStringBuffer(256);
	}

	protected final void writeHeader(CharArrayReference nodeType) {
		// not-used
	}

	// not-used
	protected final void doMark() {
	}


	protected final void writeShort(int value) {
		// The cast keeps only the low 16 bits, and a stored 0xFFFF reads back as -1 in readShort.
		m_buffer.append((char)value);
	}

	protected final void writeString(CharArrayReference value) {
		// a null string is written as 0xFFFF
		if(value == null)
		{
			m_buffer.append( (char) 0xFFFF);
		}
		else
		{
			// The length goes into a single char, and readString uses it as the count of chars
			// that follow.
			m_buffer.append((char)value.length());
			m_buffer.append(value);
		}
	}

	protected final void writeString(char[] value, int offset, int length) {
		m_buffer.append((char)length);
		m_buffer.append(value, offset, length);
	}

	protected final void writeName(QName value) {
		// not used
	}

	protected final void writeBinary(byte[] value, int offset, int length) {
		// length now holds the exclusive end index, so the loop runs from offset up to it.
		length = offset + length;

		// Each char holds two bytes with the first in the high half; the index is advanced a
		// second time inside the body to take the second byte, and an odd last byte is padded with
		// zero, so bytes 0x12, 0x34, 0x56 become chars 0x1234 and 0x5600.
		for(int i = offset ; i < length ; ++i) {
			// pack Big Endian
			m_buffer.append((char)(((value[i] & 0xFF) << 8) | (++i < length ? value[i] & 0xFF : 0)));
		}
	}

	/**
	 * Replaces any earlier offset and applies to every later store call.
	 */
	public final void offsetDepth(int offset) {
		m_depthOffset = offset;
	}

	/**
	 * Replays all buffered records, in the order they were written, into os, and returns true when
	 * the buffer held at least one record.
	 */
	public final boolean store(OutputSequence os) throws TLException {
		boolean doneSomething = false;
		int header, length = 0;
		// Rewinding here lets the same capture be replayed more than once.
		m_readOffset = 0;
		length = m_buffer.length();
		doneSomething = m_readOffset < length;
		while(m_readOffset < length) {
			header = readShort();
			// The switch below uses only the low 15 bits, so this flag does not change which read
			// method is chosen.
			boolean isComplete = (header & Marshalling.MASK_INCOMPLETE) == 0;

			switch(header & HEADER_MASK) {
				case Marshalling.DOCUMENT:
					// Document records carry only a URI, with no ID, depth or completeness.
					readDocument(os, 0);
					break;
				case Marshalling.ELEMENT:
					readElement(os, m_depthOffset, !isComplete);
					break;
				case Marshalling.ATTRIBUTE:
					readAttribute(os, m_depthOffset, isComplete);
					break;
				case Marshalling.TEXT:
					readText(os, m_depthOffset, isComplete);
					break;
				case WHITESPACE:
					readWhiteSpace(os, 0, isComplete);
					break;
				case Marshalling.NAMESPACE:
					readNamespace(os, m_depthOffset, isComplete);
					break;
				case DOCUMENT_TYPE:
					readDocumentType(os, 0, isComplete);
					break;
				case Marshalling.COMMENT:
					readComment(os, m_depthOffset, isComplete);
					break;
				case Marshalling.PROCESSING_INSTRUCTION:
					readProcessingInstruction(os, m_depthOffset, isComplete);
					break;
				case XML_DECLARATION:
					readXMLDeclaration(os, 0, isComplete);
					break;
				case Marshalling.CDATA:
					readCData(os, m_depthOffset, isComplete);
					break;
				case Marshalling.ATOMIC_VALUE:
					readAtomicValue(os, m_depthOffset, isComplete);
					break;
				default:
					assert false : "CaptureSequence::output(): unrecognized node type: " + header;
					break;
			};
		}

		return(doneSomething);

	}

	/**
	 * Skips a name record made of one short and two strings, releasing both strings.
	 */
	protected void readName() {
		readShort();
		release(readString());
		release(readString());
	}

	protected void readXMLDeclaration(OutputSequence os, int offset, boolean isComplete) throws TLException {
		assert os != null : "OutputUnmarshaller::readXMLDeclaration(): outputSequence is null."; 
		// The ID takes two chars and is followed by four strings: version, encoding, standalone
		// and the declaration text.
		int ID = readInt();
		CharArrayReference version = null, encoding = null, standalone = null, xmlDecl = null;

		try {
			version = readString();
			encoding = readString();
			standalone = readString();
			xmlDecl = readString();
			// only stored at the top level
			if ( offset == 0 )
				os.storeXMLDeclaration(ID, version, encoding, standalone, xmlDecl);
		}
		finally {
			// These releases run even when storing throws; a field written with the 0xFFFF null
			// marker comes back null and is skipped.
			if(version != null) release(version);
			if(encoding != null) release(encoding);
			if(standalone != null) release(standalone);
			if(xmlDecl != null) release(xmlDecl);
		}
	}

	protected void readElement(OutputSequence outputSequence, int offset, boolean isNill) throws TLException{
		CharArrayReference prefix = null;

		int ID = readInt();
		// Element layout after the header: ID, depth, name-table index, attribute count, then the
		// prefix string.
		int depth = readShort();
		int name = readShort();
		readShort(); // attribute size, not used

		try {
			prefix = readString();
			// The depth passed on is the recorded depth plus the offset, so a recorded 2 with
			// offset 3 is stored as 5.
			outputSequence.storeElement(ID, prefix, m_nameTable.get(name), (offset + depth), null, isNill);
		} finally {
			if(prefix != null) release(prefix);
		}
	}

	protected void readNamespace(OutputSequence outputSequence, int offset, boolean isComplete) throws TLException {
		CharArrayReference prefix = null, uri = null;
		int ID = readInt();

		try {
			// Namespace records hold their strings before the depth: ID, prefix, URI, depth, then
			// a declaration type short.
			prefix = readString();
			uri = readString();
			int depth = readShort();
			readShort(); // declaration type, not used

			outputSequence.storeNamespace(ID, prefix, uri, offset + depth, null, isComplete);
		} finally {
			if(prefix != null) release(prefix);
			if(uri != null) release(uri);
		}
	}

	protected void readAttribute(OutputSequence outputSequence, int offset, boolean isComplete) throws TLException {
		CharArrayReference prefix = null, value = null;

		int ID = readInt();

		try {
			// Attribute layout: ID, prefix, name index, value, depth, then two shorts that are
			// skipped but must still be read to keep the cursor aligned.
			prefix = readString();
			int name = readShort();
			value = readString();
			int depth = readShort();
			readShort(); // attribute type, not used
			readShort(); // attribute type set, not used

			outputSequence.storeAttribute(ID, prefix, m_nameTable.get(name),
					value, (offset + depth), null, null, isComplete);
		} finally {
			if(prefix != null) release(prefix);
			if(value != null) release(value);
		}
	}


	protected void readText(OutputSequence outputSequence, int offset, boolean isComplete) throws TLException{
		CharArrayReference text = null;
		// Text, whitespace, comment and CDATA records share one layout: ID, depth, then the
		// content string.
		int ID = readInt();
		int depth = readShort();

		try {
			text = readString();
			outputSequence.storeText(ID, text, offset + depth, isComplete);
		} finally {
			if(text != null) release(text);
		}
	}


	protected void readWhiteSpace(OutputSequence outputSequence, int offset, boolean isComplete) throws TLException{
		CharArrayReference whitespace = null;
		int ID = readInt();
		int depth = readShort();

		try {
			whitespace = readString();
			outputSequence.storeWhiteSpace(ID, whitespace, offset + depth, isComplete);
		} finally {
			if(whitespace != null) release(whitespace);
		}
	}

	protected void readComment(OutputSequence outputSequence, int offset, boolean isComplete) throws TLException{
		CharArrayReference comment = null;
		int ID = readInt();
		int depth = readShort();

		try {
			comment = readString();
			outputSequence.storeComment(ID, comment, offset + depth, isComplete);
		} finally {
			if(comment != null) release(comment);
		}
	}

	private void readCData(OutputSequence outputSequence, int offset, boolean isComplete) throws TLException{
		CharArrayReference cdata = null;
		int ID = readInt();
		int depth = readShort();

		try {
			cdata = readString();
			outputSequence.storeCData(ID, cdata, offset + depth, isComplete);
		} finally {
			if(cdata != null) release(cdata);
		}
	}

	protected void readProcessingInstruction(OutputSequence outputSequence, int offset, boolean isComplete) throws TLException{
		CharArrayReference target = null, value = null, whiteSpace = null;
		int ID = readInt();
		int depth = readShort();

		try {
			// In the buffer the whitespace sits between the target and the value, while storePI
			// takes the value before the whitespace.
			target = readString();
			whiteSpace = readString();
			value = readString();

			outputSequence.storePI(ID, target, value, (offset + depth), whiteSpace, isComplete);
		} finally {
			if(target != null) release(target);
			if(value != null) release(value);
			if(whiteSpace != null) release(whiteSpace);
		}
	}

	protected void readDocument(OutputSequence outputSequence, int offset) throws TLException{
		CharArrayReference uri = null;

		try {
			uri = readString();
			outputSequence.storeDocument(uri);
		} finally {
			if(uri != null) release(uri);
		}
	}


	protected void readAtomicValue(OutputSequence outputSequence, int offset, boolean isComplete) throws TLException {

		assert outputSequence != null : "OutputUnmarshaller::readAtomicValue(): outputSequence is null."; 
		int depth = 0;
		CharArrayReference value = null;
		try {
			// The first short goes to TypedValueFactory as its type argument, together with the
			// string.
			depth = readShort();
			value = readString();
			TypedValue atomicValue = TypedValueFactory.typedValueFor(depth,value);
			// With a positive offset the value is stored as a complete text node with ID 0 at the
			// offset depth; otherwise it is stored as a bare typed value.
			if(offset > 0) {
				outputSequence.storeText(0,atomicValue,offset,true);
			} else {
				outputSequence.storeTypedValue(TypedValueFactory.typedValueFor(depth,value));
			}

		} finally {
			if(value != null) release(value);
		}
	}

	protected void readDocumentType(OutputSequence outputSequence, int offset, boolean isComplete) throws TLException {
		int ID = readInt();
		CharArrayReference name = null, externalId = null, declarations = null;

		try {
			name = readString();
			externalId = readString();
			declarations = readString();
			// The trailing short is read only to keep the cursor aligned.
			readShort();
			// only stored at the top level
			if ( offset == 0 )
				outputSequence.storeDocTypeDeclaration(ID, name, externalId, declarations, null, isComplete);
		} finally {
			if(name != null) release(name);
			if(externalId != null) release(externalId);
			if(declarations != null) release(declarations);
		}
	}

	private CharArrayReference readString() {
		CharArrayReference ret = null;
		int length = readShort();

		if(length >= 0) {
			// Returns a view of the buffer from the cursor to cursor plus length; a length of -1
			// (the null marker) skips this and yields null.
			ret = m_buffer.getSubSequence(m_readOffset, m_readOffset + length);
			m_readOffset += length;
		}

		return(ret);
	}

	private int readShort() {
		// The mask keeps the value in 0..65535, and 0xFFFF, the null marker, becomes -1.
		int value = m_buffer.charAt(m_readOffset++) & 0xFFFF;

		if(value == 0xFFFF) {
			value = -1;
		}
		
		return(value);
	}

	private int readInt() {
		// The first char is the high 16 bits, so chars 0x0001 then 0x0002 give 65538.
		int value = (m_buffer.charAt(m_readOffset++) & 0xFFFF) << 16;

		value |= m_buffer.charAt(m_readOffset++) & 0xFFFF;

		return(value);
	}

	public final void reset() {
		// Without clearing, later writes append after records that were already replayed.
		m_buffer.clear();
		m_readOffset = 0;
	}


	private void release(CharArrayReference o) {
		if(o != null) {
			o.release();
		}
	}

}
