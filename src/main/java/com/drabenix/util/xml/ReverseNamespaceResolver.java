package com.drabenix.util.xml;

import com.drabenix.util.CharArrayReference;

/**
 * Maps a namespace URI back to a prefix that is bound to it.
 */
public interface ReverseNamespaceResolver
{
	/**
	 * @param namespaceURI the namespace URI
	 * @param asAttribute true if the prefix is for an attribute name (which
	 * cannot use the default namespace)
	 * @return the prefix, NULL_REFERENCE for the default namespace, or null
	 * if the namespace is not mapped
	 */
	CharArrayReference resolveReverse( CharArrayReference namespaceURI, boolean asAttribute );
}
