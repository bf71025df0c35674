package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

/**
 * Typed value of QName (and NOTATION): a namespace name and a local name.
 * The namespace is set after the prefix of the lexical form is resolved;
 * until then the prefix stands for it.
 */
public class XSQName extends TypedValue
{
	private String	m_prefix;

	private String	m_localName;

	private String	m_namespaceURI;

	/**
	 * Creates an empty value.
	 *
	 * @param typeId the basic type id (QName or NOTATION)
	 */
	public XSQName( int typeId )
	{
		super( typeId );
	}

	/**
	 * Sets the namespace that the prefix of the value is bound to.
	 *
	 * @param uri the namespace name, or null for no namespace
	 */
	public void setNamespaceURI( CharArrayReference uri )
	{
		m_namespaceURI = ( uri == null || uri.length() == 0 ) ? "" : uri.toString();
	}

	/**
	 * The copy keeps the resolved namespace.
	 */
	public TypedValue copyValue( boolean permanent )
	{
		XSQName copy = (XSQName)super.copyValue( permanent );

		copy.m_namespaceURI = m_namespaceURI;
		return copy;
	}

	protected boolean parse( String lexical )
	{
		String value = trim( lexical );
		int colon = value.indexOf( ':' );

		m_namespaceURI = null;
		m_prefix = colon < 0 ? "" : value.substring( 0, colon );
		m_localName = value.substring( colon + 1 );
		return m_localName.length() > 0 && m_localName.indexOf( ':' ) < 0 && ( colon != 0 );
	}

	/**
	 * Names are equal when their namespaces (or, unresolved, their prefixes)
	 * and local names are equal; other names are ordered by namespace, then
	 * local name.
	 */
	protected int compareValue( TypedValue other ) throws TLException
	{
		if ( !( other instanceof XSQName ))
			throw incomparable( other );

		XSQName name = (XSQName)other;
		int result = qualifier().compareTo( name.qualifier());

		if ( result == 0 )
			result = m_localName.compareTo( name.m_localName );
		return Integer.signum( result );
	}

	protected int valueHashCode()
	{
		return 31 * qualifier().hashCode() + m_localName.hashCode();
	}

	private String qualifier()
	{
		return m_namespaceURI != null ? "{" + m_namespaceURI + "}" : m_prefix + ":";
	}
}
