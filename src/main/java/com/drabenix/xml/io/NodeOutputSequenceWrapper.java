/*
 * Passes every NodeOutputSequence call unchanged to the wrapped sequence and returns its result,
 * adding no behavior of its own.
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

public class NodeOutputSequenceWrapper 
implements NodeOutputSequence
{
    /**
     * Target of every call; protected so subclasses can reach it, and replaceable through
     * setWrapped, which affects only later calls.
     */
    protected NodeOutputSequence m_wrapped;
    
    /**
     * Leaves the target null, so setWrapped must run before any other method or the call fails
     * with NullPointerException.
     */
    public NodeOutputSequenceWrapper() {
        m_wrapped = null;
    }
    
    /**
     * A null argument gives the same state as the no-argument constructor.
     */
    public NodeOutputSequenceWrapper(NodeOutputSequence wrapped) {
        this.m_wrapped = wrapped;
    }
    
    public void setWrapped(NodeOutputSequence wrapped) {
        this.m_wrapped = wrapped;
    }
    
    /**
     * Exceptions from the target propagate as they are; nothing is caught or translated here.
     */
    public void notify(Priority priority, TLException exception) 
    throws TLException {
        m_wrapped.notify(priority, exception);
    }
    
    /**
     * Returns whatever the target returns, null included.
     */
    public QNameTable getNameTable() {
        return m_wrapped.getNameTable();
    }
    
    public void storeDocument(CharArrayReference reference) throws TLException {
        m_wrapped.storeDocument(reference);
    }
    
    /**
     * The target's own rule for repeated setComplete calls applies, since no guard is kept here.
     */
    public void setComplete() throws TLException {
        m_wrapped.setComplete();
    }
    
    public void storeNamespace(AttributeMetaNode metaNode) throws TLException {
        m_wrapped.storeNamespace(metaNode);
    }
    
    public void storeAttribute(AttributeMetaNode metaNode) throws TLException {
        m_wrapped.storeAttribute(metaNode);
    }
    
    public void storeBinary(BinaryMetaNode metaNode) throws TLException {
        m_wrapped.storeBinary(metaNode);
    }
    
    public void storeCData(CDataMetaNode metaNode) throws TLException {
        m_wrapped.storeCData(metaNode);
    }
    
    public void storeComment(CommentMetaNode metaNode) throws TLException {
        m_wrapped.storeComment(metaNode);
    }
    
    public void storeElement(ElementMetaNode metaNode) throws TLException {
        m_wrapped.storeElement(metaNode);
    }
    
    public void storePI(ProcessingInstructionMetaNode metaNode) throws TLException {
        m_wrapped.storePI(metaNode);
    }
    
    public void storeText(TextMetaNode metaNode) throws TLException {
        m_wrapped.storeText(metaNode);
    }
    
    public void storeWhiteSpace(WhiteSpaceMetaNode metaNode) throws TLException {
        m_wrapped.storeWhiteSpace(metaNode);
    }
    
    public void storeXMLDeclaration(XMLDeclarationMetaNode metaNode) throws TLException {
        m_wrapped.storeXMLDeclaration(metaNode);
    }
    
    public void storeDocTypeDeclaration(DocTypeDeclarationMetaNode metaNode) throws TLException {
        m_wrapped.storeDocTypeDeclaration(metaNode);
    }
    
    public void storeTypedValue(TypedValue typedValue) throws TLException {
        m_wrapped.storeTypedValue(typedValue);
    }
}
