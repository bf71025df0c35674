/*
 * Declares the callbacks a parser makes for each kind of markup it reads, from document start to
 * end. Each may throw, and afterRootElement marks content that comes after the root element
 * closes.
 */
package com.drabenix.xml.parser;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.Attributes;

/**
 * Receives the markup events reported while parsing an XML document.
 */
public interface XMLParserDelegate
{
	/**
	 * whiteSpace holds the whitespace kept from the instruction's markup.
	 */
	void processingInstruction(CharArrayReference target, CharArrayReference data, CharArrayReference whiteSpace, boolean afterRootElement) throws Exception;
	void comment(CharArrayReference data, boolean afterRootElement) throws Exception;
	void text(CharArrayReference text, boolean afterRootElement) throws Exception;
	void cdataSection(CharArrayReference cdata, boolean afterRootElement) throws Exception;
	void xmlDeclaration(CharArrayReference version, CharArrayReference encoding, CharArrayReference standalone, CharArrayReference whiteSpace) throws Exception;
	void docTypeDeclaration(CharArrayReference name, CharArrayReference publicID, CharArrayReference systemID, boolean internalSubset) throws Exception;
	/**
	 * isEmpty reports an empty-element tag, and types carries the element's type annotation.
	 */
	void startElement(QName name, CharArrayReference whiteSpaceBeforeName, Attributes atts, boolean isEmpty, TypeAnnotation types) throws Exception;
	void endElement(CharArrayReference whiteSpace, QName name) throws Exception;
	void startDocument() throws Exception;
	void endDocument() throws Exception;
	void whiteSpace(CharArrayReference whiteSpace, boolean afterRootElement) throws Exception;
}
