package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharString;

/**
 * Typed value of boolean ("true", "false", "1", "0").
 */
public class XSBoolean extends TypedValue
{
	/** The value true, with the lexical form "true". */
	public static final XSBoolean	TRUE = new XSBoolean( "true" );

	private boolean	m_value;

	/**
	 * Creates an empty value.
	 */
	public XSBoolean()
	{
		super( 12 );
	}

	private XSBoolean( String lexical )
	{
		this();
		attach( new CharString( lexical ));
	}

	protected boolean parse( String lexical )
	{
		String value = trim( lexical );

		if ( value.equals( "true" ) || value.equals( "1" ))
			m_value = true;
		else if ( value.equals( "false" ) || value.equals( "0" ))
			m_value = false;
		else
			return false;
		return true;
	}

	/**
	 * false is less than true.
	 */
	protected int compareValue( TypedValue other ) throws TLException
	{
		if ( !( other instanceof XSBoolean ))
			throw incomparable( other );
		return Boolean.compare( m_value, ((XSBoolean)other).m_value );
	}

	protected int valueHashCode()
	{
		return Boolean.hashCode( m_value );
	}
}
