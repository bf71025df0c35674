package com.drabenix.xml.types;

import com.drabenix.error.TLException;

/**
 * Typed value of the string-like types (string and its derivations, the name
 * and token types, NOTATION, the list types, untypedAtomic...): the value is
 * the character sequence itself.
 */
public class XSString extends TypedValue
{
	private String	m_value;

	/**
	 * Creates an empty value.
	 *
	 * @param typeId the basic type id
	 */
	public XSString( int typeId )
	{
		super( typeId );
	}

	protected boolean parse( String lexical )
	{
		m_value = lexical;
		return true;
	}

	protected int compareValue( TypedValue other ) throws TLException
	{
		if ( !( other instanceof XSString ))
			throw incomparable( other );

		int result = m_value.compareTo( ((XSString)other).m_value );
		return Integer.signum( result );
	}

	protected int valueHashCode()
	{
		return m_value.hashCode();
	}
}
