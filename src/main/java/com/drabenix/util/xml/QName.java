package com.drabenix.util.xml;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * A qualified name: a namespace URI (null when the name has no namespace)
 * and a local name.  Equality is by content; the unique id is assigned by the
 * {@link QNameTable} that interned the name.
 */
public class QName
{
	/** The wildcard part that matches any namespace or local name. */
	private static final CharArrayReference	WILDCARD = new CharString( "*" );

	/** The wildcard name: matches every name. */
	public static final QName	ANY = new QName( WILDCARD, WILDCARD );

	/** The namespace URI, or null. */
	private final CharArrayReference	m_namespaceURI;

	/** The local name. */
	private final CharArrayReference	m_localName;

	/** The id given by the name table, -1 until set. */
	private int	m_uniqueId = -1;

	/**
	 * Creates a name over the given references (they are not copied).
	 *
	 * @param namespaceURI the namespace URI, may be null
	 * @param localName the local name
	 */
	public QName( CharArrayReference namespaceURI, CharArrayReference localName )
	{
		m_namespaceURI = namespaceURI;
		m_localName = localName;
	}

	/**
	 * Creates a name from strings.
	 *
	 * @param namespaceURI the namespace URI, may be null
	 * @param localName the local name, may be null
	 */
	public QName( String namespaceURI, String localName )
	{
		this( namespaceURI == null ? null : new CharString( namespaceURI ),
			localName == null ? null : new CharString( localName ) );
	}

	/**
	 * @return the namespace URI, or null when the name has no namespace
	 */
	public CharArrayReference getNamespaceURI()
	{
		return m_namespaceURI;
	}

	/**
	 * @return the local name
	 */
	public CharArrayReference getLocalName()
	{
		return m_localName;
	}

	/**
	 * @return the id assigned by the name table
	 */
	public int getUniqueId()
	{
		return m_uniqueId;
	}

	/**
	 * @param id the id of this name
	 */
	public void setUniqueId( int id )
	{
		m_uniqueId = id;
	}

	/**
	 * Wildcard-aware match: a "*" part on either side matches anything,
	 * other parts must be equal.
	 *
	 * @param other the name to match
	 * @return true if the names match
	 */
	public boolean matches( QName other )
	{
		return partMatches( m_namespaceURI, other.m_namespaceURI )
			&& partMatches( m_localName, other.m_localName );
	}

	private static boolean partMatches( CharArrayReference a, CharArrayReference b )
	{
		return WILDCARD.equals( a ) || WILDCARD.equals( b ) || same( a, b );
	}

	private static boolean same( CharArrayReference a, CharArrayReference b )
	{
		return (a == null) ? b == null : a.equals( b );
	}

	/**
	 * Content equality of namespace URI and local name.
	 */
	public boolean equals( Object o )
	{
		if (this == o)
			return true;
		if (!(o instanceof QName))
			return false;
		QName other = (QName) o;
		return same( m_localName, other.m_localName )
			&& same( m_namespaceURI, other.m_namespaceURI );
	}

	public int hashCode()
	{
		int hash = (m_localName == null) ? 0 : m_localName.hashCode();
		if (m_namespaceURI != null)
			hash = hash * 31 + m_namespaceURI.hashCode();
		return hash;
	}

	/**
	 * @return "{namespace}local", "local" without a namespace, or "" when
	 * both parts are null
	 */
	public String toString()
	{
		String local = (m_localName == null) ? "" : m_localName.toString();
		if (m_namespaceURI == null)
			return local;
		return "{" + m_namespaceURI + "}" + local;
	}
}
