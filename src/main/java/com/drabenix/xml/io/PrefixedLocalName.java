package com.drabenix.xml.io;

/**
 * A SAX1 qualified name ("prefix:local" or "local") split into its prefix and local part, with
 * the checks OutputSequenceDocumentHandler needs to tell xmlns declarations from attributes.
 */
class PrefixedLocalName {

    /** The prefix that marks a prefixed namespace declaration, and the name of a default one. */
    private static final String XMLNS = "xmlns";

    private final String m_qname;
    /** The part before the colon, or "" when the name has no prefix. */
    private final String m_prefix;
    private final String m_localName;

    public PrefixedLocalName(String qname) {
        assert qname != null : "PrefixedLocalName(): qname is null.";

        m_qname = qname;
        int index = qname.indexOf(':');
        // As in OutputSequenceContentHandler, a name starting with a colon has no prefix.
        if (index > 0) {
            m_prefix = qname.substring(0, index);
            m_localName = qname.substring(index + 1);
        }
        else {
            m_prefix = NamespaceTable.DEFAULT_NAMESPACE_PREFIX;
            m_localName = qname;
        }
    }

    /**
     * @return the prefix, or "" (the key of the default namespace) for an unprefixed name.
     */
    public String getPrefix() {
        return m_prefix;
    }

    /**
     * @return the part after the colon; for xmlns:p this is the declared prefix p.
     */
    public String getLocalName() {
        return m_localName;
    }

    /**
     * @return true for xmlns="..." and xmlns:p="...".
     */
    public boolean isNamespaceDecleration() {
        return isDefaultNamespaceDecleration() || isPrefixNamespaceDecleration();
    }

    /**
     * @return true for xmlns:p.
     */
    public boolean isPrefixNamespaceDecleration() {
        return m_prefix.equals(XMLNS);
    }

    /**
     * @return true for a bare xmlns.
     */
    public boolean isDefaultNamespaceDecleration() {
        return m_prefix.length() == 0 && m_localName.equals(XMLNS);
    }

    /**
     * @return true when the name carries no prefix.
     */
    public boolean inDefualtNamespace() {
        return m_prefix.length() == 0;
    }

    /**
     * @return the qualified name as given.
     */
    public String toString() {
        return m_qname;
    }
}
