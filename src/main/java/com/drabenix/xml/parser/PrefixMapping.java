/*
 * Keeps a scoped table of XML namespace prefix bindings as a stack of entries, each tagged with an
 * origin object, a nesting depth and a system flag. Lookups scan from index 0 upward and return
 * the first entry whose depth is at most the requested depth and whose origin fits, so scan order
 * decides which binding shadows another. Callers add scoped bindings with put or addGenerated and
 * remove them with unwind or clear. The constructor binds the xml prefix.
 */
package com.drabenix.xml.parser;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Stack;
import com.drabenix.util.xml.NamespaceResolver;
import com.drabenix.util.xml.ReverseNamespaceResolver;

import java.util.Iterator;

public class PrefixMapping implements NamespaceResolver, ReverseNamespaceResolver
{
	private static final int DEFAULT_INITIAL_SIZE = 16;

	/**
	 * Depth for bindings that outlive every element scope; at -1 it passes any depth filter, and
	 * unwind with a depth of 0 or more stops at it instead of deleting it.
	 */
	public static final int GLOBAL = -1;

	public static final CharString XML_PREFIX = new CharString("xml");
	public static final CharString XML_URI = new CharString("http://www.w3.org/XML/1998/namespace");
    public static final CharString XMLNS = new CharString("xmlns");

	private Stack m_stack;

	public PrefixMapping()
	{
		m_stack = new Stack(DEFAULT_INITIAL_SIZE);
		addDefaultNamespaces();
	}

	/**
	 * Integer.MAX_VALUE admits entries at every depth and the null origin admits every origin, so
	 * this searches the whole table.
	 */
	public final CharArrayReference resolve(CharArrayReference prefix)
	{
		return get(null, prefix, Integer.MAX_VALUE);
	}

	public CharArrayReference resolveReverse(CharArrayReference namespaceURI, boolean forAttribute)
	{
		return getReverse(null, namespaceURI, forAttribute, Integer.MAX_VALUE);
	}

	/**
	 * Keeps only system and global bindings and drops every entry bound at an element depth. The
	 * xml entry is skipped because the new instance's constructor has already bound it. Indices
	 * run from last to 0, the reverse of the lookup scan.
	 */
	public final PrefixMapping copy()
	{
		PrefixMapping mapping = new PrefixMapping();
		int	count = m_stack.getSize();

		for (int i = count - 1; i >= 0; --i)
		{
			Entry entry = (Entry)m_stack.peek(i);

			if (!XML_PREFIX.equals(entry.getPrefix()))
			{
				if (entry.isSystemMapped())
					mapping.addSystemMapping(entry.getPrefix(), entry.getNamespaceURI());
				else if (entry.isGlobal())
					mapping.put(entry.m_origin, entry.getPrefix(), entry.getNamespaceURI(), GLOBAL);
			}
		}

		return (mapping);
	}

	public final CharArrayReference get(CharArrayReference prefix)
	{
		return get(null, prefix, Integer.MAX_VALUE);
	}

	public final MappedNamespace getMapping(CharArrayReference prefix)
	{
		return getMapping(null, prefix, Integer.MAX_VALUE);
	}

	public final CharArrayReference get(CharArrayReference prefix, int depth)
	{
		return get(null, prefix, depth);
	}

	public final MappedNamespace getMapping(CharArrayReference prefix, int depth)
	{
		return getMapping(null, prefix, depth);
	}

	public CharArrayReference get(Object origin, CharArrayReference prefix, int depth)
	{
		MappedNamespace handler = getMapping(origin, prefix, depth);

		return (handler != null) ? handler.getNamespaceURI() : null;
	}

	/**
	 * A null origin on either side matches anything; otherwise the origins must be the same
	 * object. A null prefix asks for the default-namespace entry. Example: with p bound at depth
	 * 3, a query at depth 2 skips that entry and can reach a global p further on.
	 */
	public MappedNamespace getMapping(Object origin, CharArrayReference prefix, int depth)
	{
		int	count = m_stack.getSize();

		for (int i = 0; i < count; ++i)
		{
			Entry entry = (Entry)m_stack.peek(i);

			if (entry.m_depth <= depth)
			{
				if (origin == null || entry.m_origin == null || (origin == entry.m_origin))
				{
					if (prefix == null)
					{
						if (entry.m_prefix == null)
							return (entry);
					}
					else if (entry.m_prefix != null && prefix.equals(entry.m_prefix))
						return (entry);
				}
			}
		}

		return (null);
	}

	/**
	 * An entry with a null URI answers a null or empty query. With forAttribute set, entries with
	 * a null prefix are passed over, because unprefixed attributes take no default namespace. A
	 * default-namespace match returns NULL_REFERENCE, and an unbound URI returns null.
	 */
	public CharArrayReference getReverse(Object origin, CharArrayReference namespaceURI, boolean forAttribute, int depth)
	{
		int	count = m_stack.getSize();

		for (int i = 0; i < count; ++i)
		{
			Entry entry = (Entry)m_stack.peek(i);

			if (entry.m_depth <= depth)
			{
				if (entry.m_namespaceURI == null)
				{
					if ((namespaceURI == null || namespaceURI.length() == 0) &&
						(!forAttribute || entry.m_prefix != null))
					{
						return (entry.m_prefix != null) ? entry.m_prefix : CharArrayReference.NULL_REFERENCE;
					}
				}
				else if (entry.m_namespaceURI.equals(namespaceURI) && (!forAttribute || entry.m_prefix != null))
					return (entry.m_prefix != null) ? entry.m_prefix : CharArrayReference.NULL_REFERENCE;
			}
		}

		return (null);
	}

	public boolean contains(Object origin, CharArrayReference prefix, int depth)
	{
		int	count = m_stack.getSize();

		for (int i = 0; i < count; ++i)
		{
			Entry entry = (Entry)m_stack.peek(i);

			if (entry.m_depth <= depth)
			{
				if (prefix == null)
				{
					if (entry.m_prefix == null)
						return (true);
				}
				else if (entry.m_prefix != null && prefix.equals(entry.m_prefix))
					return (true);
			}
		}

		return (false);
	}

	public final void addSystemMapping(CharArrayReference prefix, CharArrayReference namespaceURI)
	{
		m_stack.push(new Entry(null, prefix, namespaceURI, GLOBAL, true));
	}

	public final void addGlobalMapping(CharArrayReference prefix, CharArrayReference namespaceURI)
	{
		put(null, prefix, namespaceURI, GLOBAL);
	}

	/**
	 * Binds the first free name in the series ns0, ns1, ns2, where a name is taken if get finds it
	 * for this origin and depth. Example: with ns0 and ns1 bound, the loop tests ns1 at i = 0,
	 * then ns2 at i = 1, and binds ns2.
	 */
	public final CharArrayReference addGenerated(Object origin, CharArrayReference namespaceURI, int depth)
	{
		CharArrayReference prefix = new CharString("ns" + 0);
		boolean found = (get(origin, prefix, depth) != null);

		for (int i = 0; found; ++i)
		{
			prefix = new CharString("ns" + Integer.toString(i + 1));
			found = (get(origin, prefix, depth) != null);
		}

		put(origin, prefix, namespaceURI, depth);

		return (prefix);
	}

	public final void put(CharArrayReference prefix, CharArrayReference namespaceURI, int depth)
	{
		put(null, prefix, namespaceURI, depth);
	}

	public void put(Object origin, CharArrayReference prefix, CharArrayReference namespaceURI, int depth)
	{
		m_stack.push(new Entry(origin, prefix, namespaceURI, depth, false));
	}

	/**
	 * A null origin deletes every entry, including the constructor's xml binding.
	 */
	public void clear(Object origin)
	{
		int	count = m_stack.getSize();

		for (int i = 0; i < count; ++i)
		{
			Entry entry = (Entry)m_stack.peek(i);

			if (origin == null || (entry.m_origin == origin))
			{
				m_stack.delete(i);
				// Stepping i and count back keeps the scan on this index after the deletion and
				// keeps the bound at the new size.
				--i;
				--count;
			}
		}
	}

	/**
	 * Starting at index 0, this deletes entries whose origin is this exact object and whose depth
	 * is at least the given depth, and steps over other origins. It stops at the first entry of
	 * this origin that is shallower. Example: unwind(o, 2) removes o's depth-3 and depth-2
	 * bindings and stops at o's depth-1 or global one.
	 */
	public final void unwind(Object origin, int depth)
	{
		int	count = m_stack.getSize();

		for (int i = 0; i < count; ++i)
		{
			Entry entry = (Entry)m_stack.peek(i);

			if (entry != null && entry.m_origin == origin)
			{
				if (entry.m_depth < depth)
					break;

				m_stack.delete(i);
				--i;
				--count;
			}
		}
	}

	public final Iterator iterator()
	{
		return (m_stack.iterator());
	}

	private void addDefaultNamespaces()
	{
		addGlobalMapping(XML_PREFIX, XML_URI);
	}

	/**
	 * isIdentity follows the same origin rule as getMapping, where a null origin matches any
	 * identity.
	 */
	private final static class Entry implements MappedNamespace
	{
		private Object m_origin;
		private CharArrayReference m_prefix;
		private CharArrayReference m_namespaceURI;
		private int m_depth;
		private boolean m_isSystemMapped;

		public Entry(Object origin, CharArrayReference prefix, CharArrayReference namespaceURI, int depth, boolean isSystemMapped)
		{
			m_origin = origin;
			m_prefix = prefix;
			m_namespaceURI = namespaceURI;
			m_depth = depth;
			m_isSystemMapped = isSystemMapped;
		}

		public final CharArrayReference getPrefix()
		{
			return (m_prefix);
		}

		public final CharArrayReference getNamespaceURI()
		{
			return (m_namespaceURI);
		}

		public final boolean isGlobal()
		{
			return (m_depth == GLOBAL);
		}

		public final boolean isSystemMapped()
		{
			return (m_isSystemMapped);
		}

		public final boolean isIdentity(Object identity)
		{
			return ((m_origin == identity) || (m_origin == null));
		}

		public String toString()
		{
			return (m_prefix + " = " + m_namespaceURI + (m_isSystemMapped ? "[system]" : ""));
		}
	}
}
