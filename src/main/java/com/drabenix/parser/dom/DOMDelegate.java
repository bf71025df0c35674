/*
 * Builds an in-memory DOM Document from a stream of store calls. storeDocument must run first,
 * because every other call creates its nodes through m_document. Each store call first runs
 * closeElements(depth), which pops the ancestor stack to the node's depth, and then attaches the
 * new node under the element on top of the stack, or to the document when the stack is empty.
 * Attributes go on the most recently created element. CDATA and processing-instruction data
 * arriving in chunks are collected in one shared buffer, while a partial comment keeps its Comment
 * node until it is complete.
 */
package com.drabenix.parser.dom;

import com.drabenix.error.TLException;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.exception.ChainableException;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.AbstractOutputSequence;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class DOMDelegate extends AbstractOutputSequence {

	// Fields
	private Document           m_document                = null;
	/**
	 * Open ancestor elements, with the innermost on top; its size is compared with each incoming
	 * depth, and its top element is the parent for every new node.
	 */
	private Stack              m_ancestorElementStack    = null;
	private Comment            m_commentInProgress       = null;
    /**
     * Holds partial CDATA or processing-instruction chunks until the completing chunk arrives.
     * Both kinds share this one buffer, so a partial CDATA and a partial PI must not be pending at
     * the same time.
     */
    private UnsyncStringBuffer m_dataInProgress          = new UnsyncStringBuffer();
	/**
	 * Most recently created element, whether or not it was pushed on the stack; storeAttribute
	 * adds every attribute to it.
	 */
	private Element            m_elementInProgress       ;
	
	// Constructors
	public DOMDelegate() {
		super();
		m_ancestorElementStack  = new Stack();
	}
	
	/**
	 * Null until storeDocument succeeds, and still null if the builder could not be configured.
	 */
	public Document getDocument() {
		return m_document;
	}

	/**
	 * Always null; this sequence supplies no name table.
	 */
	public QNameTable getNameTable() {
		return null;
	}

	
	// Store Methods
	public void storeDocument(CharArrayReference documentURI)
	        throws TLException 
	{
		try {
			// A fresh, empty document from the platform's default JAXP builder; calling this again
			// replaces any tree built so far.
			m_document = DocumentBuilderFactory.newInstance()
            						           .newDocumentBuilder()
            						           .newDocument();
		}
		catch(ParserConfigurationException exception) {
			// Ignored; the document stays unset.
		}
	}
	
	public void storeAttribute(
	        int nodeId, 
    	    CharArrayReference prefix,
		    QName name,
		    CharArrayReference value,
		    int depth,
		    TypeAnnotation annotation,
		    AttributeMarkup markup,
		    boolean isComplete)
  	    throws ChainableException
  	{
		Attr attributeInProgress;
		// Attributes are expected to occur on elements
		// and are added to the element stored last.
		if(name.getNamespaceURI() != null) {
			// When the prefix is non-empty, the qualified name is prefix, colon, local name;
			// prefix "x" and local name "id" give "x:id". An empty or null prefix gives the bare
			// local name.
			attributeInProgress 
				= m_document.createAttributeNS(
				        name.getNamespaceURI().toString(),
				      	(prefix != null && prefix.length() > 0 ? prefix + ":" : "") + name.getLocalName());
			attributeInProgress.setValue(value.toString());
			m_elementInProgress.setAttributeNodeNS(attributeInProgress);
		}
		else {
			attributeInProgress
				= m_document.createAttribute(name.getLocalName().toString());
			attributeInProgress.setValue(value.toString());
			m_elementInProgress.setAttributeNode(attributeInProgress);
		}
  	}

	
	public void storeBinary(
		int nodeId,
		CharArrayReference contentType,
		byte[] binaryData,
		int binaryOffset,
		int binaryLength,
		int depth,
		boolean isComplete)
  	    throws TLException
	{
		// Only realigns the ancestor stack to depth; no node is added to the tree.
		closeElements(depth);
		/**
		 * @todo Add the storing of contentType, etc.
		 */
	}
 
	public void storeCData(
  	    int nodeId,
  	    CharArrayReference data,
  	    int depth,
  	    boolean isComplete)
  	  throws TLException 
  	{
		closeElements(depth);
		// Incomplete chunks are only buffered; the completing chunk is appended to the buffered
		// text. For example, "ab" (incomplete) then "cd" (complete) creates one CDATA section
		// "abcd" and empties the buffer.
		if(!isComplete) {
			// Accumulate
			m_dataInProgress.append(data);
		}
		else {
			// Store
			CDATASection cdataSection = m_document.createCDATASection(
					(m_dataInProgress.length() > 0) ? m_dataInProgress.toString() + data.toString()
											     	: data.toString());
			System.err.println("CDATA = " + cdataSection);
			addNodeToParentOrDocument(cdataSection);
			// Clear
			m_dataInProgress.clear();
		}
  	}
	
	public void storeComment(
  	    int nodeId,
  	    CharArrayReference data,
  	    int depth,
  	    boolean isComplete)
  	  throws TLException 
  	{		
		closeElements(depth);
		Comment commentNode;
		// A partial comment keeps its node between calls and adds each chunk to it; the node
		// enters the tree only when isComplete is true.
		if(m_commentInProgress != null) {
			commentNode = m_commentInProgress;
			commentNode.appendData(data.toString());
		}
		else {
			// Create
			commentNode = m_document.createComment(data.toString());
		}
		if(isComplete) {
			// Add Node and Clear in progress value
			addNodeToParentOrDocument(commentNode);
			m_commentInProgress = null;
		}
		else {
			// Record in progress comment node
			m_commentInProgress = commentNode;
		}
  	}

	public void storeElement(
	  	int nodeId,
	  	CharArrayReference prefix,
	  	QName name,
	  	int depth,
	  	ElementAnnotation annotation,
	  	boolean isNil)
  	    throws TLException
  	{
		// Pops back to the new element's depth, so it becomes a sibling of any open element at the
		// same or greater depth.
		closeElements(depth);
		// Create
		if(name.getNamespaceURI() != null) {
			m_elementInProgress
				= m_document.createElementNS(
						name.getNamespaceURI().toString(), 
					  	(prefix != null && prefix.length() > 0 ? prefix + ":" : "") + name.getLocalName());
		}
		else {
			m_elementInProgress 
				= m_document.createElement(name.getLocalName().toString());
		}
		addNodeToParentOrDocument(m_elementInProgress);
		// A nil element is attached but not pushed, so later nodes at a deeper depth go to its
		// parent instead. Attributes still reach it through m_elementInProgress.
		if(!isNil) {
			m_ancestorElementStack.push(m_elementInProgress);
		}
	}
	
	
	public void storePI(
		int nodeId,
		CharArrayReference target,
		CharArrayReference data,
		int depth,
		CharArrayReference whiteSpace,
		boolean isComplete)
  	    throws TLException
	{
		closeElements(depth);
		if(!isComplete) {
			// Accumulate
			m_dataInProgress.append(data);
		}
		else {
			// Store
			ProcessingInstruction processingInstruction 
				= m_document.createProcessingInstruction(
						target.toString(), 
						(m_dataInProgress.length() > 0) ? m_dataInProgress.toString() + data.toString()
														: data.toString());
			addNodeToParentOrDocument(processingInstruction);
			// Clear
			m_dataInProgress.clear();
		}
	}
	
	
	public void storeText(
		int nodeId,
		CharArrayReference data,
		int depth,
		boolean isComplete)
  	    throws TLException
	{
		// Every chunk becomes its own Text node, whatever the value of isComplete.
		closeElements(depth);
		Text textNode = m_document.createTextNode(data.toString());
		addNodeToParentOrDocument(textNode);
	}


	public void storeWhiteSpace(
  	    int nodeId,
  	    CharArrayReference data,
  	    int depth,
  	    boolean isComplete)
        throws TLException 
	{
		// Whitespace only realigns the ancestor stack; it adds nothing to the tree.
		closeElements(depth);
		return;
	}


	// Events methods

	public void text(CharArrayReference text, boolean isComplete)
		throws Exception 
	{
		// Unlike the store methods, this event does not call closeElements, so the node goes under
		// whatever element is currently on top.
		Text textNode = m_document.createTextNode(text.toString());
		addNodeToParentOrDocument(textNode);
	}

	/**
	 * Handle a CDATA section.  @todo This needs to be carefully considered
	 * since it does not publish events appropriately.
	 *
	 * @param data
	 */
	public void cdataSection(CharArrayReference data, boolean isComplete)
		throws Exception 
	{
		CDATASection cdataNode = m_document.createCDATASection(data.toString());
		addNodeToParentOrDocument(cdataNode);
	}

	public void docTypeDeclaration(
		CharArrayReference name,
		CharArrayReference externalId,
		CharArrayReference markup,
		boolean isComplete)
		throws Exception 
	{
		// @todo Implement doctype declaration handling here.
	}

	// Private Methods
	private void addNodeToParentOrDocument (Node a_nodeToAdd) {
		// An empty stack means a top-level node, which is appended to the document itself.
		if(!m_ancestorElementStack.isEmpty()) {
			((Element)m_ancestorElementStack.peek()).appendChild(a_nodeToAdd);
		}
		else {
			m_document.appendChild(a_nodeToAdd);
		}
	}
	
	/**
	 * Pops until the stack size is no greater than depth. For example, with root, a and b open
	 * (size 3) and depth 1, it pops b and a, so the next node becomes a child of root. A depth of
	 * 0 empties the stack.
	 */
	protected void closeElements(int depth) {
		while(		(!m_ancestorElementStack.isEmpty())
				&&	(depth < m_ancestorElementStack.getSize())){
			// Pop from depth to current level
			m_ancestorElementStack.pop();
		}
	}
}
