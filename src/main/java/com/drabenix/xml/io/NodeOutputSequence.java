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
 * Receives a sequence of nodes as meta nodes.
 */
public interface NodeOutputSequence {
    /* Methods */

    /**
     * A mechanism for communicating status information.
     */
    public void notify(Priority priority, TLException exception) throws TLException;
    
    /**
     * Get the name table.
     */
    public QNameTable getNameTable();
    
    /**
     * Store the document node.
     */
    public void storeDocument(CharArrayReference reference) throws TLException;
    
    /**
     * Indicate storage of output is complete.
     */
    public void setComplete() throws TLException;
    
    /**
     * Store the namespace information.
     */
    public void storeNamespace(AttributeMetaNode metaNode) throws TLException;
    
    /**
     * Store the attribute information.
     */
    public void storeAttribute(AttributeMetaNode metaNode) throws TLException;
    
    /**
     * Store the binary information.
     */
    public void storeBinary(BinaryMetaNode metaNode) throws TLException;
    
    /**
     * Store the CDATA information.
     */
    public void storeCData(CDataMetaNode metaNode) throws TLException;
    
    /**
     * Store the comment information.
     */
    public void storeComment(CommentMetaNode metaNode) throws TLException;
    
    /**
     * Store the element information.
     */
    public void storeElement(ElementMetaNode metaNode) throws TLException;
    
    /**
     * Store the processing instruction information.
     */
    public void storePI(ProcessingInstructionMetaNode metaNode) throws TLException;
    
    /**
     * Store the text information.
     */
    public void storeText(TextMetaNode metaNode) throws TLException;
    
    /**
     * Store the whitespace information.
     */
    public void storeWhiteSpace(WhiteSpaceMetaNode metaNode) throws TLException;
    
    /**
     * Store the xml declaration information.
     */
    public void storeXMLDeclaration(XMLDeclarationMetaNode metaNode) throws TLException;
    
    /**
     * Store the DTD declaration information.
     */
    public void storeDocTypeDeclaration(DocTypeDeclarationMetaNode metaNode) throws TLException;
    
    /**
     * Store the typed value information.
     */
    public void storeTypedValue(TypedValue typedValue) throws TLException;
}
