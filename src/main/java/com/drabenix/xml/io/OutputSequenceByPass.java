/*
 * Accepts every OutputSequence call and discards it, keeping no state, so it can stand in wherever
 * a sequence is required but its content is not wanted. Every store method, identify, notify and
 * setComplete has an empty body, and getNameTable returns null. Calls may come in any order or
 * number, including after setComplete. It also declares an extra storeBinary overload, without a
 * node id or content type, that the interface does not list.
 */
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.parser.markup.DocTypeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.exception.ChainableException;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.types.TypedValue;

/**
 * Description: An implementation of the OutputSequence interface. It can be used wherever 
 * an OutputSequence is required but the contents are to be ignored by the OutputSequence.
 */
public class OutputSequenceByPass implements OutputSequence {
	
	/**
	 * Default constructor
	 */
	public OutputSequenceByPass() {
		super();
	}

	
	/**
	 * Reported exceptions are dropped rather than rethrown, whatever their priority.
	 */
	public void notify(Priority priority, TLException exception) throws TLException {
		// do nothing
	}
	
	public QNameTable getNameTable() {
		// Callers that need a name table get null here and must check for it before use.
		return null;
	}
	
	public void identify(CharArrayReference documentURI) throws TLException {
		// do nothing
	}
	
	/**
	 * Declaring ChainableException instead of the interface's TLException compiles only because it
	 * is unchecked or a subtype of TLException, since an override may not widen its checked
	 * exceptions.
	 */
	public void storeDocument(CharArrayReference documentURI) throws ChainableException {
		// do nothing
	}
	
	public void storeAttribute(int nodeId, CharArrayReference nodeNamePrefix, QName qName, CharArrayReference nodeNameValue, int depth, TypeAnnotation typeAnnotation, AttributeMarkup attributeMarkup, boolean isComplete) throws ChainableException {
		// do nothing
	}
	
	public void storeNamespace(int nodeId, CharArrayReference nodeNamePrefix, CharArrayReference nodeNameValue, int depth, AttributeMarkup attributeMarkup, boolean isComplete) throws ChainableException {
		// do nothing
	}
	
	public void storeBinary(int nodeId, CharArrayReference contentType, byte[] value, int length, int contentLength, int depth, boolean isComplete) throws TLException {
		// do nothing
	}
	
	/**
	 * This overload is not part of OutputSequence, so it can only be reached through a reference
	 * typed as this class.
	 */
	public void storeBinary(byte[] value, int length, int contentLength, int depth, boolean isComplete) throws ChainableException {
		// do nothing
	}
	
	public void storeCData(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws ChainableException {
		// do nothing
	}
	
	public void storeComment(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws ChainableException {
		// do nothing
	}
	
	public void storeElement(int nodeId, CharArrayReference nodeNamePrefix, QName qName, int depth, ElementAnnotation annotation, boolean isNil) throws ChainableException {
		// do nothing
	}
	
	public void storePI(int nodeId, CharArrayReference target, CharArrayReference value, int depth, CharArrayReference piWhitespace, boolean isComplete) throws ChainableException {
		// do nothing
	}
	
	public void storeText(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws ChainableException {
		// do nothing
	}
	
	public void storeWhiteSpace(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws ChainableException {
		// do nothing
	}
	
	public void storeXMLDeclaration(int nodeId, CharArrayReference version, CharArrayReference encoding, CharArrayReference standAlone, CharArrayReference whiteSpace) throws ChainableException {
		// do nothing
	}
	
	public void storeDocTypeDeclaration(int nodeId, CharArrayReference name, CharArrayReference externalId, CharArrayReference markup, DocTypeMarkup docTypeMarkup, boolean isComplete) throws ChainableException {
		// do nothing
	}
	
	public void storeTypedValue(TypedValue typedValue) throws ChainableException {
		// do nothing
	}
	
	/**
	 * There is nothing to flush or close, so this returns at once and later store calls still
	 * succeed.
	 */
	public void setComplete() throws ChainableException {
		// do nothing
	}
	
}
