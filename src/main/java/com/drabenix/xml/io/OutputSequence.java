package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.parser.markup.DocTypeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.types.TypedValue;

/**
 * Interface to storing nodes to a sequence
 */
public interface OutputSequence {

	/**
	 * Identifies the document the sequence is receiving
	 * @param documentURI
	 */
	public void identify(CharArrayReference documentURI) throws TLException;
	
	/**
	 * Returns the table of qualified names
	 * @return
	 */
	public QNameTable getNameTable();
	
	/**
	 * Starts a new document, the parent of any nodes stored next
	 * @param origin
	 * @throws TLException
	 */
	public void storeDocument(CharArrayReference origin) throws TLException;

	/**
	 * Stores a namespace from its constituents; nodeId, name, value, depth
	 * @throws TLException
	 */
	public void storeNamespace(int 							nodeId,
								   CharArrayReference 		nodeNamePrefix,
								   CharArrayReference 		nodeNameValue,
								   int 						depth,
								   AttributeMarkup			attributeMarkup,
							       boolean	 				isComplete) throws TLException;
	
	/**
	 * Stores an attribute from its constitutents; nodeId, name, value, depth
	 * @throws TLException
	 */
	public void storeAttribute(int						nodeId,
								   CharArrayReference 		nodeNamePrefix,
								   QName					qName,
								   CharArrayReference 		nodeValue,
								   int 						depth,
								   TypeAnnotation			typeAnnotation,
								   AttributeMarkup		attributeMarkup,
							       boolean	 				isComplete) throws TLException;
	
	/**
	 * Neither length nor contentLength is checked against value.length here or in the
	 * implementations shown.
	 */
	public void storeBinary(int nodeId, CharArrayReference contentType, byte[] value, int length, int contentLength, int depth, boolean isComplete) throws TLException;

	/**
	 * CData, comment, text and whitespace share one shape: id, value, depth and an isComplete
	 * flag. OutputSequenceBridge copies each into a single reused meta node of the matching kind.
	 */
	public void storeCData(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException;

	public void storeComment(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException;

	/**
	 * Unlike the other node kinds, this call has no isComplete flag. In OutputSequenceBridge its
	 * depth also becomes the base for every following storeAttribute and storeNamespace call,
	 * which ignore their own depth argument.
	 */
	public void storeElement(
		int nodeId,
		CharArrayReference elementNamePrefix,
		QName qName,
		int depth,
		ElementAnnotation annotation,
		boolean nil) throws TLException;

	/**
	 * piWhitespace is passed straight through, separate from target and value.
	 */
	public void storePI(int nodeId, CharArrayReference target, CharArrayReference value, int depth, CharArrayReference piWhitespace, boolean isComplete) throws TLException;

	public void storeText(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException;

	public void storeWhiteSpace(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException;
	
	/**
	 * 
	 * @throws TLException
	 */
	public void storeXMLDeclaration(int nodeId,CharArrayReference version, CharArrayReference encoding, CharArrayReference standAlone, CharArrayReference whiteSpace) throws TLException;
	
	/**
	 *  
	 * @throws TLException
	 */
	public void storeDocTypeDeclaration(int nodeId, CharArrayReference name, CharArrayReference externalId, CharArrayReference markup,DocTypeMarkup docTypeMarkup, boolean isComplete) throws TLException;
	
	/**
	 * 
	 * @param typedValue
	 * @throws TLException
	 */
	public void storeTypedValue(TypedValue typedValue) throws TLException;
		
	/**
	 * Indicates to the target that no more node(s) are coming.
	 * @throws TLException
	 */
	public void setComplete() throws TLException;
	
	/**
	 * Notifies of an exception with the given priority
	 * 
	 * @param msg the exception being reported
	 */
	public void notify(Priority priority, TLException msg) throws TLException;}
