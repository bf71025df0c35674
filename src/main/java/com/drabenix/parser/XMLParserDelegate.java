/*
 * Receiver interface for parse events: document start and end, element start and end, text,
 * whitespace, CDATA sections, comments, processing instructions, and the XML and document type
 * declarations. Character data arrives as CharArrayReference objects rather than strings. Every
 * callback declares throws Exception, so callers must handle any checked exception an
 * implementation raises.
 */
package com.drabenix.parser;

import com.drabenix.parser.common.Attributes;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.TypeAnnotation;

public interface XMLParserDelegate
{
	void processingInstruction( CharArrayReference target, CharArrayReference version, CharArrayReference encoding,
								boolean forceCompleteState ) throws Exception;


	void comment( CharArrayReference stringReference, boolean forceCompleteState ) throws Exception;


	void text( CharArrayReference characterData, boolean forceCompleteState ) throws Exception;


	void cdataSection( CharArrayReference characterData, boolean forceCompleteState ) throws Exception;


	void xmlDeclaration( CharArrayReference version, CharArrayReference encoding, CharArrayReference xmlStandalone,
						 CharArrayReference markup ) throws Exception;


	void docTypeDeclaration( CharArrayReference dtdName, CharArrayReference systemId, CharArrayReference publicId,
							 boolean isInternal ) throws Exception;


	/**
	 * Takes the QName together with a separate CharArrayReference for the prefixed name, plus the
	 * element's attributes.
	 */
	void startElement( QName name, CharArrayReference prefixName, Attributes attributes, boolean forceCompleteState,
					   TypeAnnotation schemaType ) throws Exception;


	void endElement( CharArrayReference prefix, QName elementName ) throws Exception;


	void startDocument() throws Exception;


	void endDocument() throws Exception;


	void whiteSpace( CharArrayReference characterChunk, boolean forceCompleteState ) throws Exception;
}
