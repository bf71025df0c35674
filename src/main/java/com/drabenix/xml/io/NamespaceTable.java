package com.drabenix.xml.io;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a binding between namespace prefixes and
 * namespace URIs within a scope.  A Map holds the bindings between
 * prefixes and URIs; a prefix/URI pair can be stored, and a URI can
 * be retrieved by prefix.  Tables can be stacked, with the current
 * instance falling back to its parent for prefixes that are not
 * contained within itself.
 */
class NamespaceTable {
    
    //  The default (empty) namespace prefix.
    public static final String DEFAULT_NAMESPACE_PREFIX = "";
    
    //  The no namespace namespace URI.
    public static final String NO_NAMESPACE = null;
    
    //  The root namespace table.
    private static NamespaceTable ROOT_NAMESPACE_TABLE = new NamespaceTable();
    
    //  The parent namespace table.
    private final NamespaceTable m_parentNamespaceTable;
    
    //  The map containing prefix to namespace URI bindings.
    private final Map m_prefixToURIMap = new HashMap();
    
    //  Default constructor.
    public NamespaceTable() {
        // The root table itself is built while ROOT_NAMESPACE_TABLE is still null, so the root's
        // parent is null.
        m_parentNamespaceTable = ROOT_NAMESPACE_TABLE;
    }
    
    //  Scoped constructor.
    public NamespaceTable(NamespaceTable parentNamespaceTable) {
        m_parentNamespaceTable = parentNamespaceTable;
    }
    
    public String getDefaultNamespaceURI() 
    {
        return getNamespaceURI(DEFAULT_NAMESPACE_PREFIX);
    }
    
    //  This method looks up a namespace prefix and returns the
    //  mapping.  It first attempts to find the prefix in the
    //  current map, and if it's not there, and we're not the
    //  root table, then it attempts to find a mapping from the
    //  parent table.
    public String getNamespaceURI(String prefixString) 
    {
        String namespaceURIString = (String)m_prefixToURIMap.get(prefixString);
        // Stopping at the root keeps lookup from following the root's null parent. Because a
        // stored null counts as absent, storing null cannot hide a parent binding.
        if (namespaceURIString == null && this != ROOT_NAMESPACE_TABLE) {
            namespaceURIString = m_parentNamespaceTable.getNamespaceURI(prefixString);
        }
        // An unbound prefix yields null, which equals NO_NAMESPACE.
        return namespaceURIString;
    }
    
    //  This method sets a namespace prefix to URI mapping in the
    //  current namespace table.
    public void setNamespaceURI(String prefixString, String namespaceURIString) 
    {
        m_prefixToURIMap.put(prefixString, namespaceURIString);
    }
}
