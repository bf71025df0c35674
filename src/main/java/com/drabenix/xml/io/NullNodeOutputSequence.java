/*
 * Implements NodeOutputSequence as a sink that drops everything it is given: every store method,
 * notify and setComplete has an empty body, and getNameTable returns null. No state is kept, so
 * calls may arrive in any order and any number of times, including after setComplete.
 */
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.nodes.AttributeMetaNode;
import com.drabenix.parser.nodes.BinaryMetaNode;
import com.drabenix.parser.nodes.CDataMetaNode;
import com.drabenix.parser.nodes.CommentMetaNode;
import com.drabenix.parser.nodes.DocTypeDeclarationMetaNode;
import com.drabenix.parser.nodes.ElementMetaNode;
import com.drabenix.parser.nodes.ProcessingInstructionMetaNode;
import com.drabenix.parser.nodes.TextMetaNode;
import com.drabenix.parser.nodes.WhiteSpaceMetaNode;
import com.drabenix.parser.nodes.XMLDeclarationMetaNode;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.types.TypedValue;

/**
 * Description: A {@link NodeOutputSequence} that discards any nodes passed to it
 *
 *
 * @see NodeOutputSequence
 */

public class NullNodeOutputSequence implements NodeOutputSequence {

	/**
	 * Reported exceptions are swallowed, not rethrown, whatever their priority.
	 */
	public void notify(Priority priority, TLException exception) throws TLException {
		// Empty method body
	}

	public QNameTable getNameTable() {
		// There is no name table here, so a caller that asks for one must handle null.
		return null;
	}
	
	/**
	 * Document start is ignored like any node, so nothing records where one document begins or
	 * ends.
	 */
	public void storeDocument(CharArrayReference documentURI)
		throws TLException {
	}

	public void setComplete() throws TLException {
	}

	public void storeNamespace(AttributeMetaNode namespaceNode) throws TLException
	{
	}
	
	public void storeAttribute(AttributeMetaNode attributeNode) throws TLException
	{
	}

	public void storeBinary(BinaryMetaNode binaryNode) throws TLException
	{
	}

	public void storeCData(CDataMetaNode cdata) throws TLException
	{
	}

	public void storeComment(CommentMetaNode comment) throws TLException
	{
	}

	public void storeElement(ElementMetaNode elementNode) throws TLException
	{
	}

	public void storePI(ProcessingInstructionMetaNode pi) throws TLException
	{
	}

	public void storeText(TextMetaNode text) throws TLException
	{
	}

	public void storeWhiteSpace(WhiteSpaceMetaNode whitespace) throws TLException
	{
	}

	public void storeXMLDeclaration(XMLDeclarationMetaNode xmlDeclaration) throws TLException
	{
	}
	
	public void storeDocTypeDeclaration(DocTypeDeclarationMetaNode docTypeDeclaration) throws TLException
	{
	}
	
	/**
	 * Typed values are dropped too; no method here reads its argument, so null arguments pass
	 * without error.
	 */
	public void storeTypedValue(TypedValue typedValue) throws TLException
	{
	}
}
