/*
 * Adapts the OutputSequence call style, where each node arrives as separate arguments, to a
 * NodeOutputSequence that takes one MetaNode object per node. Each store call fills a node object
 * and forwards it. Document start, completion, notifications, typed values and the name table pass
 * straight through to the wrapped sequence. Element, attribute, text, binary, CDATA, comment,
 * processing instruction and whitespace nodes come from one instance per kind, made in the
 * constructor and overwritten on every call, while XML and DOCTYPE declaration nodes are new per
 * call. The depth of the last stored element is kept so that the attributes and namespaces after
 * it sit one level deeper.
 */
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.parser.markup.DocTypeMarkup;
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
import com.drabenix.util.CharString;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.types.TypedValue;

/**
 * Description: Bridge from OutputSequence to a NodeOutputSequence. Convert any OutputSequence commands
 * into the equivalent MetaNode and the NodeOutputSequence command with the MetaNode as a parameter
 */

public class OutputSequenceBridge implements OutputSequence {

	public OutputSequenceBridge(NodeOutputSequence nodeOutputSequence)
	{
		m_nodeOutputSequence = nodeOutputSequence;
		
		m_elementMetaNode = new ElementMetaNode();
		m_attributeMetaNode = new AttributeMetaNode();
		m_textMetaNode = new TextMetaNode();
		m_binaryMetaNode = new BinaryMetaNode();
		m_cdataMetaNode = new CDataMetaNode();
		m_commentMetaNode = new CommentMetaNode();
		m_processingInstructionMetaNode = new ProcessingInstructionMetaNode();
		m_whiteSpaceMetaNode = new WhiteSpaceMetaNode();
		
		// No element has been stored yet, so -1 puts an attribute or namespace that arrives first
		// at depth 0.
		m_depth = -1;
	}
	
	public void notify(Priority priority, TLException exception) throws TLException {
		m_nodeOutputSequence.notify(priority, exception);
	}

	public final QNameTable getNameTable() {
		return m_nodeOutputSequence.getNameTable();
	}

	/**
	 * Does nothing; the URI is not passed on to the wrapped sequence.
	 */
	public void identify(CharArrayReference documentURI) throws TLException {
	}

	public void storeDocument(CharArrayReference documentURI)
		throws TLException {
			m_nodeOutputSequence.storeDocument(documentURI);
		}

	public void setComplete() throws TLException {
		m_nodeOutputSequence.setComplete();
	}
 
	/**
	 * Attributes are stored one level below the last stored element.
	 */
	public void storeAttribute(int nodeId, CharArrayReference nodeNamePrefix, QName qName, CharArrayReference nodeValue, int depth, TypeAnnotation typeAnnotation, AttributeMarkup attributeMarkup, boolean isComplete) throws TLException {
		
		// The shared attribute node is overwritten field by field, so a receiver that keeps a
		// reference to it sees it change on the next attribute or namespace call.
		m_attributeMetaNode.setNodeId(nodeId);
		m_attributeMetaNode.setPrefix(nodeNamePrefix);
		m_attributeMetaNode.setQName(qName);
		m_attributeMetaNode.setValue(nodeValue);
		// The depth argument is not used: after an element stored at depth 2, the attribute gets
		// depth 3.
		m_attributeMetaNode.setDepth(m_depth + 1);
		m_attributeMetaNode.setTypeAnnotation(typeAnnotation);
		m_attributeMetaNode.setIsComplete(isComplete);
		
		if (attributeMarkup != null)
		{
			m_attributeMetaNode.setWhiteSpaceAfterEquals(attributeMarkup.getWhiteSpaceAfterEquals());
			m_attributeMetaNode.setWhiteSpaceBeforeEquals(attributeMarkup.getWhiteSpaceBeforeEquals());
			m_attributeMetaNode.setWhiteSpaceBeforeName(attributeMarkup.getWhiteSpaceBeforeName());
		}
		else
		{
			// Cleared because the node is reused; without this, whitespace from an earlier
			// attribute that had markup would carry over to one that has none.
			m_attributeMetaNode.setWhiteSpaceAfterEquals(null);
			m_attributeMetaNode.setWhiteSpaceBeforeEquals(null);
			m_attributeMetaNode.setWhiteSpaceBeforeName(null);
		}

		m_nodeOutputSequence.storeAttribute(m_attributeMetaNode);
	}

	/**
	 * Namespaces are stored as 'xmlns' attributes, one level below the last stored element.
	 */
	public void storeNamespace(int nodeId, CharArrayReference nodeNamePrefix, CharArrayReference nodeNameValue, int depth, AttributeMarkup attributeMarkup, boolean isComplete) throws TLException {
		
		m_attributeMetaNode.setNodeId(nodeId);
		// For a prefix p the node gets prefix xmlns and a QName built from NULL_REFERENCE and p;
		// with a null prefix it gets no prefix and a QName built from null and xmlns.
		m_attributeMetaNode.setPrefix(nodeNamePrefix != null?XMLNS : null);
		m_attributeMetaNode.setQName(nodeNamePrefix != null? new QName(CharArrayReference.NULL_REFERENCE, nodeNamePrefix) : new QName(null, XMLNS));
		m_attributeMetaNode.setValue(nodeNameValue);
		// As with attributes, the depth argument is ignored in favour of the last element's depth
		// plus one.
		m_attributeMetaNode.setDepth(m_depth + 1);
		// Cleared because the same node may still hold the type annotation set by the last
		// storeAttribute call.
		m_attributeMetaNode.setTypeAnnotation(null);
		m_attributeMetaNode.setIsComplete(isComplete);
		
		if (attributeMarkup != null)
		{
			m_attributeMetaNode.setWhiteSpaceAfterEquals(attributeMarkup.getWhiteSpaceAfterEquals());
			m_attributeMetaNode.setWhiteSpaceBeforeEquals(attributeMarkup.getWhiteSpaceBeforeEquals());
			m_attributeMetaNode.setWhiteSpaceBeforeName(attributeMarkup.getWhiteSpaceBeforeName());
		}
		else
		{
			m_attributeMetaNode.setWhiteSpaceAfterEquals(null);
			m_attributeMetaNode.setWhiteSpaceBeforeEquals(null);
			m_attributeMetaNode.setWhiteSpaceBeforeName(null);
		}

		m_nodeOutputSequence.storeNamespace(m_attributeMetaNode);
	}

	public void storeBinary(int nodeId, CharArrayReference contentType, byte[] value, int length, int contentLength, int depth, boolean isComplete) throws TLException {
		
		m_binaryMetaNode.setNodeId(nodeId);
		m_binaryMetaNode.setContentType(contentType);
		m_binaryMetaNode.setDepth(depth);
		m_binaryMetaNode.setValue(value);
		m_binaryMetaNode.setOffset(length);
		m_binaryMetaNode.setLength(contentLength);
		m_binaryMetaNode.setIsComplete(isComplete);

		m_nodeOutputSequence.storeBinary(m_binaryMetaNode);
	}

	public void storeCData(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException {

		// Like the other content nodes, CDATA keeps the caller's depth as given, unlike attributes
		// and namespaces.
		m_cdataMetaNode.setNodeId(nodeId);
		m_cdataMetaNode.setDepth(depth);
		m_cdataMetaNode.setValue(value);
		m_cdataMetaNode.setIsComplete(isComplete);

		m_nodeOutputSequence.storeCData(m_cdataMetaNode);
	}

	public void storeComment(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException {

		m_commentMetaNode.setNodeId(nodeId);
		m_commentMetaNode.setDepth(depth);
		m_commentMetaNode.setValue(value);
		m_commentMetaNode.setIsComplete(isComplete);

		m_nodeOutputSequence.storeComment(m_commentMetaNode);
	}

	public void storeElement(int nodeId, CharArrayReference nodeNamePrefix, QName qName, int depth, ElementAnnotation annotation, boolean isNil) throws TLException {

		// Recorded before forwarding, so the attributes and namespaces that follow this element
		// use depth + 1 even if the wrapped call throws.
		m_depth = depth;
		
		m_elementMetaNode.setNodeId(nodeId);
		m_elementMetaNode.setPrefix(nodeNamePrefix);
		m_elementMetaNode.setQName(qName);
		m_elementMetaNode.setDepth(depth);
		m_elementMetaNode.setTypeAnnotation(annotation);
		m_elementMetaNode.setIsNill(isNil);

		m_nodeOutputSequence.storeElement(m_elementMetaNode);
	}

	public void storePI(int nodeId, CharArrayReference target, CharArrayReference value, int depth, CharArrayReference piWhitespace, boolean isComplete) throws TLException {

		// The whitespace field is set on every call, so a null piWhitespace replaces whatever the
		// previous instruction left on the shared node.
		m_processingInstructionMetaNode.setNodeId(nodeId);
		m_processingInstructionMetaNode.setTarget(target);
		m_processingInstructionMetaNode.setDepth(depth);
		m_processingInstructionMetaNode.setValue(value);
		m_processingInstructionMetaNode.setWhiteSpace(piWhitespace);
		m_processingInstructionMetaNode.setIsComplete(isComplete);

		m_nodeOutputSequence.storePI(m_processingInstructionMetaNode);
	}

	public void storeText(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException {
		
		// Text and whitespace nodes follow the same pattern: each call overwrites the shared node,
		// then forwards it.
		m_textMetaNode.setNodeId(nodeId);
		m_textMetaNode.setValue(value);
		m_textMetaNode.setDepth(depth);
		m_textMetaNode.setIsComplete(isComplete);
		
		m_nodeOutputSequence.storeText(m_textMetaNode);
	}

	public void storeWhiteSpace(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException {

		m_whiteSpaceMetaNode.setNodeId(nodeId);
		m_whiteSpaceMetaNode.setValue(value);
		m_whiteSpaceMetaNode.setDepth(depth);
		m_whiteSpaceMetaNode.setIsComplete(isComplete);
		
		m_nodeOutputSequence.storeWhiteSpace(m_whiteSpaceMetaNode);
	}

	public void storeXMLDeclaration(int nodeId, CharArrayReference version, CharArrayReference encoding, CharArrayReference standAlone, CharArrayReference whiteSpace) throws TLException {
		
		// A fresh node is built for each declaration rather than reused.
		XMLDeclarationMetaNode xmlDeclarationMetaNode = new XMLDeclarationMetaNode();

		xmlDeclarationMetaNode.setNodeId(nodeId);
		xmlDeclarationMetaNode.setVersionData(version);
		xmlDeclarationMetaNode.setEncodingData(encoding);
		xmlDeclarationMetaNode.setStandAloneData(standAlone);
		
		m_nodeOutputSequence.storeXMLDeclaration(xmlDeclarationMetaNode);
	}
	
	public void storeDocTypeDeclaration(int nodeId, CharArrayReference name, CharArrayReference externalId, CharArrayReference markup, DocTypeMarkup docTypeMarkup, boolean isComplete) throws TLException {
		
		DocTypeDeclarationMetaNode docTypeDeclarationMetaNode = new DocTypeDeclarationMetaNode();

		docTypeDeclarationMetaNode.setNodeId(nodeId);
		docTypeDeclarationMetaNode.setName(name);
		docTypeDeclarationMetaNode.setExternalId(externalId);
		docTypeDeclarationMetaNode.setMarkup(markup);
		docTypeDeclarationMetaNode.setIsComplete(isComplete);
		
		// When docTypeMarkup is null no whitespace setter is called, so the fresh node keeps
		// whatever its constructor set.
		if (docTypeMarkup != null)
		{
			docTypeDeclarationMetaNode.setWhiteSpaceBeforeClosingTag(docTypeMarkup.getWhiteSpaceBeforeClosingtag());
			docTypeDeclarationMetaNode.setWhiteSpaceBeforeExternalId(docTypeMarkup.getWhiteSpaceBeforeExternalId());
			docTypeDeclarationMetaNode.setWhiteSpaceBeforeMarkup(docTypeMarkup.getWhiteSpaceBeforeMarkup());
			docTypeDeclarationMetaNode.setWhiteSpaceBeforeName(docTypeMarkup.getWhiteSpaceBeforeName());
			
		}
		
		m_nodeOutputSequence.storeDocTypeDeclaration(docTypeDeclarationMetaNode);
	}	
	
	/**
	 * Typed values need no node wrapper and are forwarded as they are.
	 */
	public void storeTypedValue(TypedValue typedValue) throws TLException {
		
		m_nodeOutputSequence.storeTypedValue(typedValue);
	}	
	
    
	/**
	 * Used as the prefix of each prefixed namespace node and as the local name of a default
	 * namespace declaration.
	 */
	private static final CharArrayReference XMLNS = new CharString("xmlns");

	
	/**
	 * Depth of the most recent element, -1 until one is stored; only storeAttribute and
	 * storeNamespace read it.
	 */
	private int						m_depth;
	private NodeOutputSequence 		m_nodeOutputSequence;

	private ElementMetaNode 		m_elementMetaNode;
	/**
	 * Shared by storeAttribute and storeNamespace, so each of them must set every field it relies
	 * on.
	 */
	private AttributeMetaNode		m_attributeMetaNode;
	private TextMetaNode			m_textMetaNode;
	private BinaryMetaNode			m_binaryMetaNode;
	private CDataMetaNode			m_cdataMetaNode;
	private CommentMetaNode			m_commentMetaNode;
	private ProcessingInstructionMetaNode	m_processingInstructionMetaNode;
	private WhiteSpaceMetaNode		m_whiteSpaceMetaNode;
}
