package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/**
 * Typed value of anyURI: a URI reference, compared by its characters.
 */
public class XSAnyURI extends TypedValue
{
	private static final char[]	HEX = "0123456789ABCDEF".toCharArray();

	private String	m_value;

	/**
	 * Creates an empty value.
	 */
	public XSAnyURI()
	{
		super( 10 );
	}

	/**
	 * Tells whether a lexical form is a URI reference once the characters
	 * that a URI cannot hold (spaces, non-ASCII characters, ...) are escaped
	 * as UTF-8 octets, as the anyURI lexical space allows.
	 *
	 * @param lexical the lexical form
	 * @return true if it is a valid anyURI
	 */
	public static boolean validate( CharArrayReference lexical )
	{
		return lexical != null && isURIReference( lexical.toString());
	}

	private static boolean isURIReference( String value )
	{
		StringBuilder escaped = new StringBuilder( value.length());

		for ( int i = 0; i < value.length(); i++ )
		{
			char c = value.charAt( i );

			if ( c > 0x20 && c < 0x7F && c != '"' && c != '<' && c != '>' && c != '\\' && c != '^'
				&& c != '`' && c != '{' && c != '|' && c != '}' )
				escaped.append( c );
			else
			{
				int end = i + 1;
				if ( Character.isHighSurrogate( c ) && end < value.length())
					end++;
				for ( byte b : value.substring( i, end ).getBytes( StandardCharsets.UTF_8 ))
					escaped.append( '%' ).append( HEX[( b >> 4 ) & 0xF] ).append( HEX[b & 0xF] );
				i = end - 1;
			}
		}
		try
		{
			new URI( escaped.toString());
			return true;
		}
		catch ( URISyntaxException e )
		{
			return false;
		}
	}

	protected boolean parse( String lexical )
	{
		m_value = trim( lexical );
		return isURIReference( m_value );
	}

	protected int compareValue( TypedValue other ) throws TLException
	{
		if ( !( other instanceof XSAnyURI ))
			throw incomparable( other );

		int result = m_value.compareTo( ((XSAnyURI)other).m_value );
		return Integer.signum( result );
	}

	protected int valueHashCode()
	{
		return m_value.hashCode();
	}
}
