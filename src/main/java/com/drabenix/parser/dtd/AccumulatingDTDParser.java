/*
 * Extends DTDParser to record two texts while it parses. Every character read through getNextChar
 * is appended to m_buffer, and each push-back removes it again, so the buffer mirrors exactly the
 * characters consumed. Each notation and entity declaration event first passes to the superclass
 * and then appends a rebuilt declaration to m_entities. In that text, literals are quoted by
 * escapeQuotes.
 */
package com.drabenix.parser.dtd;

import com.drabenix.parser.WellFormedException;
import com.drabenix.parser.XMLStream;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;

import java.io.IOException;

public class AccumulatingDTDParser extends DTDParser {

	// Constants
	private static final int             INITIAL_BUFFER_SIZE = 256;

	/**
	 * Raw text consumed by the parser, kept in step with getNextChar and pushBackChar.
	 */
	private final UnsyncStringBuffer     m_buffer = new UnsyncStringBuffer(INITIAL_BUFFER_SIZE);
	/**
	 * Declarations rebuilt in order, one after another with no separator.
	 */
	private final UnsyncStringBuffer     m_entities = new UnsyncStringBuffer(INITIAL_BUFFER_SIZE);

	public AccumulatingDTDParser(XMLStream stream) {
		super(stream);
	}

	/**
	 * Gets doctype declaration as it appeared in document
	 */
	public final CharArrayReference getContent() {
		// Ends the range one short of the buffer length, trimming the final character read; an
		// empty buffer gives 0 rather than -1.
		return m_buffer.getSubSequence(0, (m_buffer.length() != 0 ? m_buffer.length() - 1 : 0));
	}

	public final CharArrayReference getEntityContent() {
		// Returns the buffer itself, so later declarations keep extending what the caller holds.
		return m_entities;
	}

	protected char getNextChar() throws IOException, WellFormedException {
		// Records every character handed to the parser; push-backs must undo these appends one for
		// one.
		final char result = super.getNextChar();
		m_buffer.append(result);
		return result;
	}

	protected void pushBackChar() {
		super.pushBackChar();
		// Removes the character just recorded, so re-reading it later does not duplicate it in the
		// buffer.
		m_buffer.deleteLastChar();
	}
	
	protected void pushBackChar(final int count) {
		super.pushBackChar(count);
		for(int i = 0; i < count; ++i) {
			m_buffer.deleteLastChar();
		}
	}

	// === Event handlers =================================================
	protected void notationDeclaration(
		CharArrayReference name, 
		boolean isPublic,
		CharArrayReference publicId,
		CharArrayReference systemLiteral)
		throws Exception {
		// The superclass handles the event before the text is recorded; if it throws, nothing is
		// appended.
		super.notationDeclaration(name, isPublic, publicId, systemLiteral);

		m_entities.append(NOTATION_DECL);
		m_entities.append(name);

		// A public notation with a system literal is rebuilt as <!NOTATION n PUBLIC 'p' 's'>; a
		// null system literal leaves out the space and the second literal.
		if (isPublic) {
			m_entities.append(PUBLIC);
			escapeQuotes(m_entities, publicId);
			if (systemLiteral != null) {
				m_entities.append(' ');
				escapeQuotes(m_entities, systemLiteral);
			}
		}
		else {
			m_entities.append(SYSTEM);
			escapeQuotes(m_entities, systemLiteral);
		}

		m_entities.append('>');
	}

	protected void parameterEntityDeclaration(CharArrayReference entity, CharArrayReference value)
		throws Exception {
		super.parameterEntityDeclaration(entity, value);

		m_entities.append(ENTITY_DECL);
		// The percent sign and its spaces mark a parameter entity, giving <!ENTITY % name
		// 'value'>.
		m_entities.append('%');
		m_entities.append(' ');
		m_entities.append(entity);
		m_entities.append(' ');
		escapeQuotes(m_entities, value);
		m_entities.append('>');
	}

	protected void parameterEntityDeclaration(
		CharArrayReference entity, 
		CharArrayReference publicId,
		CharArrayReference systemLiteral)
		throws Exception {
		super.parameterEntityDeclaration(entity, publicId, systemLiteral);

		m_entities.append(ENTITY_DECL);
		m_entities.append('%');
		m_entities.append(' ');
		m_entities.append(entity);
		m_entities.append(' ');

		// With a public id, both literals are written after PUBLIC; without one, only the system
		// literal follows SYSTEM.
		if (publicId != null) {
			m_entities.append(PUBLIC);
			escapeQuotes(m_entities, publicId);
			m_entities.append(' ');
			escapeQuotes(m_entities, systemLiteral);
		}
		else {
			m_entities.append(SYSTEM);
			escapeQuotes(m_entities, systemLiteral);
		}

		m_entities.append('>');
	}
	
	protected void generalEntityDeclaration(CharArrayReference entity, CharArrayReference value)
	throws Exception {
		// A general entity has no percent marker, so ("foo", "bar") gives <!ENTITY foo 'bar'>.
		super.generalEntityDeclaration(entity, value);

		m_entities.append(ENTITY_DECL);
		m_entities.append(entity);
		m_entities.append(' ');
		escapeQuotes(m_entities, value);
		m_entities.append('>');
	}
	
	protected void generalEntityDeclaration(
		CharArrayReference entity, 
		CharArrayReference publicId,
		CharArrayReference systemLiteral,
		CharArrayReference notation)
		throws Exception {
		super.generalEntityDeclaration(entity, publicId, systemLiteral, notation);

		m_entities.append(ENTITY_DECL);
		m_entities.append(entity);

		if (publicId != null) {
			m_entities.append(PUBLIC);
			escapeQuotes(m_entities, publicId);
			m_entities.append(' ');
			escapeQuotes(m_entities, systemLiteral);
		}
		else {
			m_entities.append(SYSTEM);
			escapeQuotes(m_entities, systemLiteral);
		}

		// An unparsed entity adds its notation, for example <!ENTITY img SYSTEM 'a.gif' NDATA
		// gif>.
		if (notation != null) {
			m_entities.append(NDATA);
			m_entities.append(notation);
		}

		m_entities.append('>');
	}
    
    // === utility methods ======================================================
    
    // Puts the given literal in the buffer escaping quotes.
	private static void escapeQuotes(
		final UnsyncStringBuffer buffer,
		final CharArrayReference literal)
	{
		// Uses double quotes when the literal contains an apostrophe and single quotes otherwise;
		// for example, it's becomes "it's" and abc becomes 'abc'.
		if(literal.indexOf('\'') >= 0) {
			buffer.append('\"');
			buffer.append(
					literal.getArray(), 
					literal.getOffset(),
					literal.getLength());
			buffer.append('\"');
		} else {
			buffer.append('\'');
			buffer.append(
					literal.getArray(),
					literal.getOffset(),
					literal.getLength());
			buffer.append('\'');
		}
	}
    
    // === Internal constants =======================================================
    
    private static final CharString NOTATION_DECL = new CharString("<!NOTATION ");
    private static final CharString ENTITY_DECL = new CharString("<!ENTITY ");  
    /**
     * The keywords carry their own surrounding spaces, so the pieces join without extra
     * separators.
     */
    private static final CharString SYSTEM = new CharString(" SYSTEM ");    
    public static final CharString PUBLIC = new CharString(" PUBLIC ");
    public static final CharString NDATA = new CharString(" NDATA ");

}
