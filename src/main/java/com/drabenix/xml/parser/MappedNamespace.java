package com.drabenix.xml.parser;

import com.drabenix.util.CharArrayReference;

/**
 * MappedNamespace is a public interface that is used to check namespace mappings.
 */
public interface MappedNamespace {
    /**
     * Return the namespace prefix
     * [Definition: The namespace prefix is the part of the qualified name of the 
     * element or attribute node that appears before the colon in the 
     * document source code.]
     * @return the namespace prefix.
     */
    CharArrayReference getPrefix();

    /**
     * Return the namespace uri
     * @return the namespace uri.
     */
    CharArrayReference getNamespaceURI();

    /**
     * Is the namespace a global mapping?
     * @return   true if the namespace is a global mapping.
     */
    boolean isGlobal();

    /**
     * Is the namespace mapped by the system?
     * @return   true if the namespace is mapped by the system.
     */
    boolean isSystemMapped();

    /**
     * Is this namespace identical to the target object?
     * @param target the object to compare.
     * @return   true if the namespace object matches the target.
     */
    boolean isIdentity(Object target);
}
