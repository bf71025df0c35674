package com.drabenix.xml.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.DocumentHandler;
import org.xml.sax.SAXException;

/**
 * Wraps a TL OutputSequence in an org.xml.sax.DocumentHandler. 
 */
public class OutputSequenceDocumentHandler extends OutputSequenceContentHandler implements DocumentHandler {
    
    /**
     * Holds one NamespaceTable per open element on top of a base table pushed by the constructor.
     * startElement pushes and endElement pops, so the top is always the scope of the innermost
     * open element.
     */
    private final Stack m_namespaceTableStack;
    
    /**
     * Uses the protected superclass constructor, which leaves the output sequence null until
     * setOutputSequence is called.
     */
    public OutputSequenceDocumentHandler() {
        m_namespaceTableStack = new Stack();
        m_namespaceTableStack.push(new NamespaceTable());
    }

    public OutputSequenceDocumentHandler(OutputSequence toDelegateToOutputSequence) {
        super(toDelegateToOutputSequence);
        m_namespaceTableStack = new Stack();
        m_namespaceTableStack.push(new NamespaceTable());
    }

    /**
     * @see org.xml.sax.DocumentHandler#endElement(java.lang.String)
     */
    public void endElement(String name) throws SAXException {
        // Popping restores the parent element's scope. The base table stays on the stack only
        // while start and end calls are balanced.
        popNamespaceContext();
        m_depth--;
    }
    
    /**
     * @return - the current NameSpaceTable to use, based on the current element's context;
     */
    private NamespaceTable getCurrentNamespaceContext(){
        return (NamespaceTable) m_namespaceTableStack.peek();
    }
    
    private void pushNamespaceTable(NamespaceTable nameNamespaceTable){
        m_namespaceTableStack.push(nameNamespaceTable);
    }
    
    private void popNamespaceContext(){
        m_namespaceTableStack.pop();
    }
    
    /**
     * Calls the super class with ContentHandler style parameters.
     * Converts qualified names, attributes and prefixed namespace decleartions to be compatible with the SAX2 
     * Content Handler, since SAX1 was stream based it not always clear to use what the prefix to element is. 
     * @see org.xml.sax.DocumentHandler#startElement(java.lang.String, org.xml.sax.AttributeList)
     */
    public void startElement(String name, AttributeList atts) throws SAXException {
        // Order matters. The attributes object copies the parent scope and adds this element's
        // xmlns declarations. That copy is pushed before the element name is resolved, so a prefix
        // declared on the element itself resolves. For example, in <a:x xmlns:a="u"> the element
        // gets namespace u.
        PrefixedLocalName qname = new PrefixedLocalName(name);
        AttributeListBasedAttributes attributes = new AttributeListBasedAttributes(atts, getCurrentNamespaceContext());
        //AttributeList.. the defualt namspace must be updated before this can be called, since it relies on it.
        pushNamespaceTable(attributes.getNamespaceContext());
        // Must run before the four-argument startElement, which consumes the mappings queued by
        // startPrefixMapping.
        startPrefixes(attributes.getPrefixMap());
        startElement(getCurrentNamespaceContext().getNamespaceURI(qname.getPrefix()), qname.getLocalName(), name, attributes);        
    }
    
    /**
     * Calls the startPrefixMapping method on self for all the prefix map entries contained in the map (prefix -> URI).
     * This should be called right before the element that declares the prefixes is started so they are in scope. 
     * @param prefixMap
     * @throws SAXException
     */
    private void startPrefixes(Map prefixMap) throws SAXException{
        // HashMap iteration does not keep attribute order, so namespace nodes may be stored in a
        // different order than they were declared.
        Iterator prefixes = prefixMap.entrySet().iterator();
        while (prefixes.hasNext()) {
            Map.Entry entry = (Map.Entry) prefixes.next();
            startPrefixMapping((String)entry.getKey(), (String) entry.getValue());
        }
    }
    
    /**
     * Class wraps an AttributeList and expressed it as attribute papped to it's Namespace, 
     * dereferencing defualt and prefixed namespace decleartions.
     * Attribues are bound to the scope of the element they belong to.
     * 
     * TODO:need to instill checks for decleration not allowed by the namespace spec.
     */
    class AttributeListBasedAttributes implements Attributes{
        /**
         * Presents a SAX1 AttributeList as SAX2 Attributes. xmlns attributes are removed, so
         * indices here do not match indices in the backing list.
         */
        private AttributeList m_attributeList;
        private List m_localNameList;
        private List m_qnameList;
        private List m_namespaceURIList;
        private List m_valueList;
        private Map m_prefixMap;      
        /**
         * A copy, so declarations on this element never change the parent's table on the stack.
         */
        private final NamespaceTable m_currentNamespaceContext;
        public AttributeListBasedAttributes(AttributeList backingAttributeList, NamespaceTable namespaceTable) throws SAXException {
            m_attributeList= backingAttributeList;
            m_currentNamespaceContext = new NamespaceTable(namespaceTable);
            buildLocalNameAndNamespaceURILists();
        }
        /**
         * Creates a localName and namespaceURI lists and stores the qname as defined by JAXP and SAX2
         * and maintains a Map of prefix declerartions.
         */        
        private void buildLocalNameAndNamespaceURILists() throws SAXException{
            m_localNameList = new ArrayList();
            m_namespaceURIList = new ArrayList();
            m_qnameList = new ArrayList();
            m_valueList = new ArrayList();
            m_prefixMap = new HashMap();
            final int numAttributes = m_attributeList.getLength();
            for (int currentAttributeNumber = 0; currentAttributeNumber < numAttributes; currentAttributeNumber ++) {
                String qName = m_attributeList.getName(currentAttributeNumber);
                parseQNameAndUpdateLists(qName,m_attributeList.getValue(currentAttributeNumber));
            }
        }
        
        private void parseQNameAndUpdateLists(String qName, String valueString){
            PrefixedLocalName qname = new PrefixedLocalName(qName);
            
            if(qname.isNamespaceDecleration()){
                handleNamespaceDecleration(qname, valueString);
                return;}
               addAttributeToList(qname,valueString);
        }
        private void addAttributeToList(PrefixedLocalName qname, String valueString){
            m_localNameList.add(qname.getLocalName());
            m_qnameList.add(qname.toString());
            m_valueList.add(valueString);
            // An unprefixed attribute gets no namespace, "" in SAX, even when a default namespace is
            // in scope, because the default namespace does not apply to attributes in XML namespaces.
            if(!qname.inDefualtNamespace()){
                m_namespaceURIList.add(
                        m_currentNamespaceContext.getNamespaceURI(qname.getPrefix()));
            }else{
                m_namespaceURIList.add("");
            }
            
        }
        private void handleNamespaceDecleration(PrefixedLocalName qname,String valueString){
            if(qname.isPrefixNamespaceDecleration()){
                // A repeated prefix on one element overwrites the earlier value in both the map
                // and the table.
                m_prefixMap.put(qname.getLocalName(), valueString);
                m_currentNamespaceContext.setNamespaceURI(qname.getLocalName(), valueString);
            }else if(qname.isDefaultNamespaceDecleration()){
                // The default declaration is keyed by "". The content handler later turns that
                // empty prefix into a null prefix.
                m_prefixMap.put("",valueString);
                m_currentNamespaceContext.setNamespaceURI("", valueString);
            }
        }
        
        /**
         * @return Returns the prefixMap.
         */
        public Map getPrefixMap() {
            return m_prefixMap;
        }
        
        public NamespaceTable getNamespaceContext(){
            return m_currentNamespaceContext;
        }
        
        /* (non-Javadoc)
         * @see org.xml.sax.Attributes#getLength()
         */
        public int getLength() {
            return m_valueList.size();
        }
        /* (non-Javadoc)
         * @see org.xml.sax.Attributes#getURI(int)
         */
        public String getURI(int index) {
            return (String) m_namespaceURIList.get(index);
        }
        /* (non-Javadoc)
         * @see org.xml.sax.Attributes#getLocalName(int)
         */
        public String getLocalName(int index) {
            return (String) m_localNameList.get(index);
        }
        /* (non-Javadoc)
         * @see org.xml.sax.Attributes#getQName(int)
         */
        public String getQName(int index) {
            return (String) m_qnameList.get(index);
        }
        /* (non-Javadoc)
         * @see org.xml.sax.Attributes#getType(int)
         */
        public String getType(int index) {
            // Types from the AttributeList are never consulted, so every attribute reports CDATA.
            return "CDATA";
        }
        /* (non-Javadoc)
         * @see org.xml.sax.Attributes#getValue(int)
         */
        public String getValue(int index) {
            return (String) m_valueList.get(index);
        }

        /* (non-Javadoc)
         * @see org.xml.sax.Attributes#getIndex(java.lang.String, java.lang.String)
         */
        public int getIndex(String uri, String localName) {
            int index = -1;
            int numAttributes = getLength();
            // Stops at the first match and returns -1 when nothing matches.
            for(int currentAttributeNum = 0; currentAttributeNum < numAttributes && index == -1;currentAttributeNum++){
                if(((String)m_localNameList.get(currentAttributeNum)).equals(localName) &&
                   ((String)m_namespaceURIList.get(currentAttributeNum)).equals(uri))
                        index = currentAttributeNum;
            }
            
            return index;
        }
        /* (non-Javadoc)
         * @see org.xml.sax.Attributes#getIndex(java.lang.String)
         */
        public int getIndex(String qName) {
            int index = -1;
            int numAttributes = getLength();
            for(int currentAttributeNum = 0; currentAttributeNum < numAttributes && index == -1;currentAttributeNum++){
                if(getQName(currentAttributeNum).equals(qName))
                        index = currentAttributeNum;
            }
            return index;
        }
        /* (non-Javadoc)
         * @see org.xml.sax.Attributes#getType(java.lang.String, java.lang.String)
         */
        public String getType(String uri, String localName) {
            return("CDATA");
        }
        /* (non-Javadoc)
         * @see org.xml.sax.Attributes#getType(java.lang.String)
         */
        public String getType(String qName) {
            return("CDATA");
        }
        /* (non-Javadoc)
         * @see org.xml.sax.Attributes#getValue(java.lang.String, java.lang.String)
         */
        public String getValue(String uri, String localName) {
            // For an absent name, getIndex returns -1, and null is returned.
            int index = getIndex(uri,localName);
            return index == -1 ? null : getValue(index);
        }
        /* (non-Javadoc)
         * @see org.xml.sax.Attributes#getValue(java.lang.String)
         */
        public String getValue(String qName) {
            int index = getIndex(qName);
            return index == -1 ? null : getValue(index);
        }
    }
}
