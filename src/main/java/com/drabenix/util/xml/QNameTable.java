package com.drabenix.util.xml;

import com.drabenix.util.CharArrayReference;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interning table of {@link QName}s.  Each distinct (namespace, local name)
 * pair gets one QName instance, holding copies of the chars, and a dense
 * unique id starting at 1 (id 0 is reserved).
 */
public class QNameTable
{
	/** Interned names by content. */
	private final HashMap<QName, QName>	m_names = new HashMap<QName, QName>();

	/** Interned names by unique id; slot 0 is reserved. */
	private final ArrayList<QName>	m_byId = new ArrayList<QName>();

	/**
	 * Creates an empty table.
	 */
	public QNameTable()
	{
		m_byId.add( null );
	}

	/**
	 * Returns the table's QName for the pair, creating it if needed.  The
	 * arguments are copied on insertion, so the caller may reuse them.
	 *
	 * @param namespaceURI the namespace URI, may be null
	 * @param localName the local name
	 * @return the interned name
	 */
	public QName get( CharArrayReference namespaceURI, CharArrayReference localName )
	{
		QName name = m_names.get( new QName( namespaceURI, localName ) );
		if (name == null)
		{
			name = new QName(
				namespaceURI == null ? null : namespaceURI.copy( true ),
				localName == null ? null : localName.copy( true ) );
			name.setUniqueId( m_byId.size() );
			m_byId.add( name );
			m_names.put( name, name );
		}
		return name;
	}

	/**
	 * String form of {@link #get(CharArrayReference, CharArrayReference)}.
	 *
	 * @param namespaceURI the namespace URI, may be null
	 * @param localName the local name
	 * @return the interned name
	 */
	public QName get( String namespaceURI, String localName )
	{
		return add( new QName( namespaceURI, localName ) );
	}

	/**
	 * Reverse lookup by unique id.
	 *
	 * @param uniqueId the id
	 * @return the name with that id, or null if there is none
	 */
	public QName get( int uniqueId )
	{
		if (uniqueId < 0 || uniqueId >= m_byId.size())
			return null;
		return m_byId.get( uniqueId );
	}

	/**
	 * Interns a name from another table (or a free-standing one).
	 *
	 * @param name the name
	 * @return this table's instance
	 */
	public QName add( QName name )
	{
		return get( name.getNamespaceURI(), name.getLocalName() );
	}

	/**
	 * @return the number of slots, including the reserved slot 0
	 */
	public int size()
	{
		return m_byId.size();
	}
}
