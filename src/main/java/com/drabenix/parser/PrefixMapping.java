package com.drabenix.parser;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Stack;
import com.drabenix.util.xml.NamespaceResolver;
import com.drabenix.util.xml.ReverseNamespaceResolver;

import java.util.Iterator;

/**
 * Stack of prefix-namespaceURI mappings.
 *
 */
public class PrefixMapping implements NamespaceResolver, ReverseNamespaceResolver
{
	//
	// Constants
	//

	/**
	 * Special level for global (document-scoped) entries in the stack.
	 */
	public static final int GLOBAL = -1;

	/**
	 * XML 1.0 predefined namespace prefix
	 */
	public static final CharString XML_PREFIX
		= new CharString("xml");

	/**
	 * XML 1.0 predefined namespace prefix URI
	 */
	public static final CharString XML_URI
		= new CharString("http://www.w3.org/XML/1998/namespace");

	/**
	 * Namespace declaration prefix
	 */
	public static final CharString XMLNS
		= new CharString("xmlns");

	//
	// Members
	//

	private Stack m_stack;

	//
	// Constants
	//

	/** Default initial size. */
	private static final int DEFAULT_INITIAL_SIZE = 16;

	//
	// Constructors
	//

	/**
	 * Constructs a prefix mapping and maps the "xml" prefix to
	 * XML_URI.
	 */
	public PrefixMapping()
	{

		// "xml" is mapped before anything else, so a new mapping is never empty.
		m_stack = new Stack(DEFAULT_INITIAL_SIZE);

		// The XML namespace mapping *must* always exist.
		addDefaultNamespaces();
	}

	//
	// NamespaceResolver methods
	//

	/**
	 * Resolves the specified prefix and returns the associated namespace URI.
	 *
	 * @param prefix namespace prefix (including "xml" and the empty prefix)
	 * @return associated namespace or <code>null</code> if prefix is not
	 * mapped
	 */
	public final CharArrayReference resolve(CharArrayReference prefix)
	{
		// Integer.MAX_VALUE admits entries of every depth, and the null origin admits every
		// origin.
		return get(null, prefix, Integer.MAX_VALUE);
	}

	// TODO: Implement constant for Integer.MAX_VALUE
	public CharArrayReference resolveReverse(CharArrayReference namespaceURI, boolean asAttribute)
	{
		return getReverse(null, namespaceURI, asAttribute, Integer.MAX_VALUE);
	}

	//
	// Public methods
	//

	/**
	 * Returns a prefix mapping that contains the same system and global
	 * prefix-namespaceURI mappings as this prefix mapping.
	 *
	 * @return new prefix mapping
	 */
	public final PrefixMapping copy()
	{
		// Create new object...
		PrefixMapping mapping = new PrefixMapping();

		// Copy mappings...
		int size = m_stack.getSize();
		// Walks from the last index down to 0, so the entry that lookups reach first is pushed
		// last.
		for (int i = size - 1; i >= 0; --i)
		{
			Entry entry = (Entry)m_stack.peek(i);

			// Exclude XML namespace.
			if (XML_PREFIX.equals(entry.getPrefix()))
			{
				// The new mapping already holds "xml" from its constructor, so copying it would
				// add a duplicate.
				continue;
			}
			else if (entry.isSystemMapped())
			{
				// System entries are re-added as system entries with no origin, which is how they
				// were stored.
				mapping.addSystemMapping(entry.getPrefix(),
					entry.getNamespaceURI());
			}
			else if (entry.isGlobal())
			{
				// Global user entries keep their origin. Entries at any other depth are not
				// copied.
				mapping.put(entry.m_origin,
					entry.getPrefix(),
					entry.getNamespaceURI(),
					GLOBAL);
			}
		}

		return mapping;
	}

	/**
	 * Returns the namespace mapped to the prefix if the specified
	 * prefix mapping exists. Searches through all entries in the stack.
	 * The "xml" prefix is always mapped to XML_URI.
	 *
	 * @param prefix prefix to map
	 * @return associated namespace or null
	 */
	public final CharArrayReference get(CharArrayReference prefix)
	{
		return get(null, prefix, Integer.MAX_VALUE);
	}

	/**
	 * Returns the mapping the prefix. Searches through all entries in the
	 * stack.
	 *
	 * @param prefix prefix to map
	 * @return associated mapping
	 */
	public final MappedNamespace getMapping(CharArrayReference prefix)
	{
		return getMapping(null, prefix, Integer.MAX_VALUE);
	}

	/**
	 * Returns the namespace mapped to the prefix if the specified
	 * prefix mapping exists. Only searches through those entries in
	 * the stack at or below the specified depth.
	 *
	 * @param prefix prefix to map
	 * @param depth the depth to check for prefix mappings
	 * @return associated namespace or null
	 */
	public final CharArrayReference get(CharArrayReference prefix, int depth)
	{
		return get(null, prefix, depth);
	}

	/**
	 * Returns the mapping of the prefix. Only searches through those entries
	 * in the stack at or below the specified depth.
	 *
	 * @param prefix prefix to map
	 * @param depth the depth to check for prefix mappings
	 * @return associated mapping
	 */
	public final MappedNamespace getMapping(CharArrayReference prefix, int depth)
	{
		return getMapping(null, prefix, depth);
	}

	/**
	 * Returns the namespace mapped to the prefix if the specified prefix
	 * mapping exists. Only searches through those entries in the stack at
	 * or below the specified depth that have no origin or the specified
	 * origin.
	 *
	 * @param origin identity of mapping origin.
	 * @param prefix prefix to map
	 * @param depth the depth to check for prefix mappings
	 * @return associated namespace or null
	 */
	public CharArrayReference get(Object origin,
		CharArrayReference prefix,
		int depth)
	{
		MappedNamespace mapping = getMapping(origin, prefix, depth);
		return mapping != null ? mapping.getNamespaceURI() : null;
	}

	/**
	 * Returns the mapping of the prefix. Only searches through those entries
	 * in the stack at or below the specified depth that have no origin or
	 * the specified origin.
	 *
	 * @param origin identity of mapping origin.
	 * @param prefix prefix to map
	 * @param depth the depth to check for prefix mappings
	 * @return associated mapping
	 */
	public MappedNamespace getMapping(Object origin,
		CharArrayReference prefix,
		int depth)
	{
		Entry entry;

		// The first match in scan order wins, so an entry met earlier hides any later one for the
		// same prefix.
		for (int i = 0, size = m_stack.getSize(); i < size; ++i)
		{
			entry = (Entry)m_stack.peek(i);

			// GLOBAL is -1, so global entries pass this test for any depth of -1 or more.
			if (entry.m_depth <= depth)
			{
				// A null origin argument matches every entry, and an entry with a null origin
				// matches every origin.
				if (origin == null
					|| entry.m_origin == null
					|| origin == entry.m_origin)
				{
					// A null prefix stands for the default namespace. It matches only entries
					// whose prefix is also null.
					if (prefix == null)
					{
						if (entry.m_prefix == null)
						{
							return entry;
						}
					}
					else
					{
						if (entry.m_prefix != null
							&& prefix.equals(entry.m_prefix))
						{
							return entry;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the prefix mapped to the specified namespace URI.
	 * Only searches through those entries in the stack at or below the
	 * specified depth.
	 *
	 * @param origin identity of mapping origin.
	 * @param namespaceURI namespace URI for which to obtain mapping
	 * @param asAttribute namespace is to be used for an attribute
	 * @param depth the depth to check for prefix mappings
	 * @return associated prefix (or <code>null</code> if the URI was not
	 * identified)
	 */
	// TODO: Speed up.  Slow method.
	public CharArrayReference getReverse(Object origin,
		CharArrayReference namespaceURI,
		boolean asAttribute,
		int depth)
	{
		for (int i = 0, size = m_stack.getSize(); i < size; ++i)
		{
			Entry entry = (Entry)m_stack.peek(i);

			if (entry.m_depth <= depth)
			{
				// An entry with a null namespace URI matches a requested URI that is null or
				// empty.
				if (entry.m_namespaceURI == null)
				{
					if (namespaceURI == null || namespaceURI.length() == 0)
					{
						// For attributes, entries with a null prefix are skipped, since the
						// default namespace does not apply to attributes. A prefixed entry for the
						// same URI further on can still match.
						if (!asAttribute || entry.m_prefix != null)
						{
							// NULL_REFERENCE marks a match on the default namespace, keeping it
							// apart from the plain null returned when nothing matches.
							return (entry.m_prefix != null)
								? entry.m_prefix
								: CharArrayReference.NULL_REFERENCE;
						}
					}
				}
				else
				{
					if (namespaceURI != null && entry.m_namespaceURI.equals(namespaceURI))
					{
						if (!asAttribute || entry.m_prefix != null)
						{
							return (entry.m_prefix != null)
								? entry.m_prefix
								: CharArrayReference.NULL_REFERENCE;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Indicates whether or not the specified prefix is mapped to some
	 * namespace. Only searches through those entries in the stack at or
	 * below the specified depth.
	 *
	 * @param origin identity of mapping origin.
	 * @param prefix prefix to map
	 * @param depth the depth to check for prefix mappings
	 * @return <code>true</code> indicates that the value is indeed mapped;
	 * <code>false</code> otherwise
	 */
	public boolean contains(Object origin,
		CharArrayReference prefix,
		int depth)
	{
		Entry entry;

		// Only depth and prefix are tested, so entries of every origin count.
		for (int i = 0, size = m_stack.getSize(); i < size; ++i)
		{
			entry = (Entry)m_stack.peek(i);

			if (entry.m_depth <= depth)
			{
				if (prefix == null)
				{
					if (entry.m_prefix == null)
					{
						return true;
					}
				}
				else
				{
					if (entry.m_prefix != null
						&& prefix.equals(entry.m_prefix))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Adds a system mapping. A system mapping is a global namespace-prefix
	 * mapping that differs from a user-defined mapping in that it has a
	 * <code>null</code> origin and is flagged as system mapped.
	 *
	 * @param prefix mapped prefix
	 * @param namespaceURI namespace associate with prefix
	 */
	public final void addSystemMapping(CharArrayReference prefix,
		CharArrayReference namespaceURI)
	{
		// System entries have no origin and GLOBAL depth, so they match every origin and every
		// depth in lookups.
		m_stack.push(new Entry(null, prefix, namespaceURI, GLOBAL, true));
	}

	/**
	 * Adds a global mapping. This method is identical to
	 * <code>put(null, prefix, namespaceURI, GLOBAL)</code>.
	 *
	 * @param prefix mapped prefix
	 * @param namespaceURI namespace associate with prefix
	 */
	public final void addGlobalMapping(CharArrayReference prefix,
		CharArrayReference namespaceURI)
	{
		put(null, prefix, namespaceURI, GLOBAL);
	}

	/**
	 * Generates a namespace prefix that is not yet mapped, maps it to the
	 * specified namespace URI, adds the mapping to this prefix mapping and
	 * returns the newly created prefix.
	 * <br>
	 * <br>
	 * <em>Implementor's Note:</em> Generated prefixes are "ns" followed by
	 * a number.
	 *
	 * @param origin identity of mapping origin.
	 * @param namespaceURI namespace URI for which to create a mapping
	 * @param depth the depth to check for prefix mappings
	 * @return prefix for the specified namespace URI
	 */
	public final CharArrayReference addGenerated(Object origin,
		CharArrayReference namespaceURI,
		int depth)
	{
		// Example: with "ns0" and "ns1" already resolvable here, this maps and returns "ns2". A
		// prefix mapped only deeper than depth, or only by another origin, counts as free and may
		// be handed out again.
		CharArrayReference prefix = new CharString("ns0");
		int generatedCount = 0;

		// Find the first unused prefix...
		boolean prefixInUse = get(origin, prefix, depth) != null;
		while (prefixInUse)
		{
			prefix = new CharString("ns" + Integer.toString(++generatedCount));
			prefixInUse = get(origin, prefix, depth) != null;
		}

		// Map it...
		put(origin, prefix, namespaceURI, depth);

		return prefix;
	}

	/**
	 * Adds a prefix-namespace mapping maintaining no identity as to the
	 * object that registered the mapping.
	 *
	 * @param prefix namespace prefix
	 * @param namespaceURI namespace URI
	 * @param depth depth
	 * @see #put(Object,CharArrayReference,CharArrayReference,int)
	 */
	public final void put(CharArrayReference prefix,
		CharArrayReference namespaceURI,
		int depth)
	{
		put(null, prefix, namespaceURI, depth);
	}

	/**
	 * Adds a prefix-namespace mapping maintaining an identity as to the
	 * object that registered the mapping.
	 *
	 * @param origin origin of mapping
	 * @param prefix namespace prefix
	 * @param namespaceURI namespace URI
	 * @param depth depth
	 */
	public void put(Object origin,
		CharArrayReference prefix,
		CharArrayReference namespaceURI,
		int depth)
	{
		// Duplicates are not checked, so an earlier entry for the same prefix is kept.
		m_stack.push(new Entry(origin, prefix, namespaceURI, depth, false));
	}

	/**
	 * Removes mappings for the specified origin from the stack. If the
	 * the origin is <code>null</code> all mappings will be cleared.
	 */
	public void clear(Object origin)
	{
		// clear(null) removes every entry, the "xml" mapping included, so afterwards "xml" no
		// longer resolves.
		for (int i = 0, size = m_stack.getSize(); i < size; ++i)
		{
			Entry e = (Entry) m_stack.peek(i);

			if (origin == null || e.m_origin == origin)
			{
				// After a delete, the index steps back and the size shrinks, so the entry now at i
				// is examined rather than skipped.
				m_stack.delete(i);
				--i;
				--size;
			}
		}
	}

	/**
	 * Removes the mappings of the specified origin at or above the
	 * specified depth, stopping at the first one below it.
	 *
	 * @param origin identity of mapping origin.
	 * @param depth depth
	 */
	public final void unwind(Object origin,
		int depth)
	{
		// Entries of other origins are stepped over. For this origin, entries at depth or deeper
		// are removed, and the walk stops at the first shallower one. This relies on each origin's
		// entries being met in non-increasing depth order.
		for (int i = 0, size = m_stack.getSize(); i < size; ++i)
		{
			Entry e = (Entry) m_stack.peek(i);

			// Matching uses ==, so unwind(null, ...) acts on entries with no origin, system and
			// global ones among them.
			if (e != null && e.m_origin == origin)
			{
				if (e.m_depth >= depth)
				{
					m_stack.delete(i);
					--i;
					--size;

					continue;
				}

				break;
			}
		}
	}

	public final Iterator iterator()
	{
		return m_stack.iterator();
	}

	//
	// Private methods
	//

	/*
	 * Map namespace prefixes that MUST always exist.
	 * The "xml" prefix "is by definition bound to the namespace name
	 * http://www.w3.org/XML/1998/namespace.
	 * It MAY, but need not, be declared, and MUST NOT be bound to
	 * any other namespace name. Other prefixes MUST NOT be bound to
	 * this namespace name, and it MUST NOT be declared as the default
	 * namespace."
         */
	private void addDefaultNamespaces()
	{
		// The mapping is global with no origin, so every lookup sees it; only clear(null) removes
		// it.
		addGlobalMapping(XML_PREFIX, XML_URI);
	}


	//
	// Classes
	//

	/**
	 * Prefix mapping entry.
	 */
	public static final class Entry implements MappedNamespace {

		//
		// Members
		//

		/** Origin. */
		private Object m_origin;

		/** Prefix. */
		private CharArrayReference m_prefix;

		/** Namespace URI. */
		private CharArrayReference m_namespaceURI;

		/** Depth. */
		private int m_depth;

		/** System mapping indicator. */
		private boolean m_isSystemMapped;

		/**
		 * Consturct a prefix mapping entry.
		 *
		 * @param origin identity of mapping origin.
		 * @param prefix prefix
		 * @param namespaceURI assocated namespace URI
		 * @param depth depth
		 * @param isSystemMapped system mapping indicator
		 */
		public Entry(Object origin, 
			CharArrayReference prefix,
			CharArrayReference namespaceURI,
			int depth,
			boolean isSystemMapped)
		{
			m_origin = origin;
			m_prefix = prefix;
			m_namespaceURI = namespaceURI;
			m_depth = depth;
			m_isSystemMapped = isSystemMapped;
		}

		/* (non-Javadoc)
		 * @see com.drabenix.parser.MappedNamespace#getPrefix()
		 */
		public final CharArrayReference getPrefix() {
			return m_prefix;
		}

		/* (non-Javadoc)
		 * @see com.drabenix.parser.MappedNamespace#getNamespaceURI()
		 */
		public final CharArrayReference getNamespaceURI() {
			return m_namespaceURI;
		}

		/* (non-Javadoc)
		 * @see com.drabenix.parser.MappedNamespace#isGlobal()
		 */
		public final boolean isGlobal() {
			// GLOBAL is the only depth that marks an entry global.
			return m_depth == GLOBAL;
		}

		/* (non-Javadoc)
		 * @see com.drabenix.parser.MappedNamespace#isSystemMapped()
		 */
		public final boolean isSystemMapped() {
			return m_isSystemMapped;
		}

		/* (non-Javadoc)
		 * @see com.drabenix.parser.MappedNamespace#isIdentity(java.lang.Object)
		 */
		public final boolean isIdentity(Object identity) {
			// mapping is not owned by anything or the user has access
			return m_origin == identity || m_origin == null;
		}

		/**
		 * Returns the name string for this namespace.
		 * 
		 * @return the string
		 */
		public String toString() {
			// A null prefix, the default namespace, prints as "null".
			return m_prefix + " = " + m_namespaceURI +
				(m_isSystemMapped ? "[system]" : "");
		}

	} // class Entry
	
	/**
	 * Determines whether the specified prefix exists somewhere in the stack.
	 * If it does not, it may be used as a namespace prefix.
	 * @param prefix	The prefix being searched for
	 * @return true if the prefix is found
	 */
	public final boolean containsMatchingPrefix( CharArrayReference prefix ) {
		boolean toReturn = false;
		
		for ( int i = 0, size = m_stack.getSize(); i < size; ++i ) {
		    // Depth and origin are ignored, so an entry anywhere in the stack counts.
		    Entry entry = ( Entry ) m_stack.peek( i ) ;
		    // entries for the default namespace have a null prefix
		    if ( entry.getPrefix() != null ? entry.getPrefix().equals( prefix ) : prefix == null ) {
		        toReturn = true;
		        break;
			}
		}
		
		return toReturn;
	}

} // class PrefixMapping
