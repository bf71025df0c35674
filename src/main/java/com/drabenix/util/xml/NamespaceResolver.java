package com.drabenix.util.xml;

import com.drabenix.util.CharArrayReference;

/**
 * Maps a namespace prefix to its namespace URI.
 */
public interface NamespaceResolver
{
	/**
	 * @param prefix the prefix (null for the default namespace)
	 * @return the namespace URI, or null if the prefix is not mapped
	 */
	CharArrayReference resolve( CharArrayReference prefix );
}
