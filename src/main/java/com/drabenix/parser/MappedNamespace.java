package com.drabenix.parser;

import com.drabenix.util.CharArrayReference;

/**
 * A system- (or user-) defined implicit namespace mapping. This class is
 * meant for informational purposes only.
 */
public interface MappedNamespace {

	/**
	 * Returns the mapped prefix.
	 */
	public abstract CharArrayReference getPrefix();

	/**
	 * Returns the namespace associated with the prefix.
	 */
	public abstract CharArrayReference getNamespaceURI();

	/**
	 * Returns whether this prefix-namespaceURI mapping is registered as a
	 * global (document-scoped) mapping.
	 * 
	 * @return <code>true</code> if this mapping is global; <code>false</code>
	 *         if not.
	 */
	public abstract boolean isGlobal();

	/**
	 * Returns whether this prefix-namespaceURI mapping is registered as a
	 * system mapping.
	 * 
	 * @return <code>true</code> if this mapping was registered by the
	 *         system; <code>false</code> otherwise (by the user).
	 */
	public abstract boolean isSystemMapped();

	/**
	 * Returns whether or not the argument is identical (via its == operator)
	 * to whoever registered this prefix-namespaceURI mapping. The argument
	 * is, in turn, identical to whoever queries the parser context for a
	 * mapping. The identity does not have to implement <code>equals</code>
	 * as it is the mapping's identity that is being compared against.
	 * 
	 * @param identity
	 *            the object identity to be compared against the receiver.
	 * @return <code>true</code> if the argument is the identity that
	 *         registered the mapping in the parser context; <code>false</code>
	 *         otherwise.
	 */
	public abstract boolean isIdentity(Object identity);

}
