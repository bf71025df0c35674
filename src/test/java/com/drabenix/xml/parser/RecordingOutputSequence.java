/*
 * Records what a parser stores as strings so tests can compare a whole parse with a list. Each
 * store method that records appends one line to m_events in call order: node id, kind word, depth,
 * then a few details. storeDocument and setComplete add the bare markers "document" and
 * "complete". storeBinary, storeTypedValue, identify and notify record nothing, and getNameTable
 * returns null. The list only grows, so each parse being compared needs its own instance.
 */
package com.drabenix.xml.parser;

import com.drabenix.error.TLException;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.parser.markup.DocTypeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Test sink writing each event it receives as one line: "id kind depth details".
 */
public class RecordingOutputSequence implements OutputSequence
{
	/**
	 * Public so tests can read and compare it directly.
	 */
	public final List<String> m_events = new ArrayList<String>();

	/**
	 * Turns null into "-", so an absent prefix, encoding, external id or subset still fills its
	 * field; a default namespace declaration gives "7 ns 0 -=urn:d".
	 */
	private static String s(Object o)
	{
		return (o == null) ? "-" : o.toString();
	}

	/**
	 * Adds a space and the quote type only when markup is given. With null markup nothing is
	 * added, which is why expected lines such as "9 attr 0 a=1" end at the value.
	 */
	private static String quote(AttributeMarkup markup)
	{
		return (markup == null) ? "" : " " + markup.getQuoteType();
	}

	public void identify(CharArrayReference documentURI) {}

	public QNameTable getNameTable() { return null; }

	public void storeDocument(CharArrayReference origin) { m_events.add("document"); }

	public void storeNamespace(int id, CharArrayReference prefix, CharArrayReference uri, int depth, AttributeMarkup markup, boolean complete)
	{ m_events.add(id + " ns " + depth + " " + s(prefix) + "=" + uri + quote(markup)); }

	public void storeAttribute(int id, CharArrayReference prefix, QName name, CharArrayReference value, int depth, TypeAnnotation type, AttributeMarkup markup, boolean complete)
	{ m_events.add(id + " attr " + depth + " " + name + "=" + value + quote(markup)); }

	public void storeBinary(int id, CharArrayReference type, byte[] value, int length, int contentLength, int depth, boolean complete) {}

	public void storeCData(int id, CharArrayReference value, int depth, boolean complete) { m_events.add(id + " cdata " + depth + " " + value); }

	public void storeComment(int id, CharArrayReference value, int depth, boolean complete) { m_events.add(id + " comment " + depth + " " + value); }

	public void storeElement(int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation, boolean empty)
	{ m_events.add(id + " element " + depth + " " + name + (empty ? " empty" : "")); }

	public void storePI(int id, CharArrayReference target, CharArrayReference value, int depth, CharArrayReference whiteSpace, boolean complete)
	{ m_events.add(id + " pi " + depth + " " + target + " " + value); }

	public void storeText(int id, CharArrayReference value, int depth, boolean complete) { m_events.add(id + " text " + depth + " " + value); }

	/**
	 * Records the length of the whitespace, not its characters, so a single newline gives "2 ws 0
	 * 1".
	 */
	public void storeWhiteSpace(int id, CharArrayReference value, int depth, boolean complete)
	{ m_events.add(id + " ws " + depth + " " + value.length()); }

	/**
	 * Only version and encoding are recorded; standalone and the declaration's whitespace leave no
	 * trace.
	 */
	public void storeXMLDeclaration(int id, CharArrayReference version, CharArrayReference encoding, CharArrayReference standalone, CharArrayReference whiteSpace)
	{ m_events.add(id + " xmldecl " + version + " " + s(encoding)); }

	/**
	 * The subset goes through s() before trim, so a missing subset yields "-" rather than a call
	 * on null.
	 */
	public void storeDocTypeDeclaration(int id, CharArrayReference name, CharArrayReference externalId, CharArrayReference subset, DocTypeMarkup markup, boolean complete)
	{ m_events.add(id + " doctype " + name + " " + s(externalId) + " " + s(subset).trim()); }

	public void storeTypedValue(TypedValue typedValue) {}

	public void setComplete() { m_events.add("complete"); }

	public void notify(Priority priority, TLException exception) {}
}
