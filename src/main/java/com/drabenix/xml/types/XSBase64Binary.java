package com.drabenix.xml.types;

import com.drabenix.util.CharacterClasses;

import java.util.Base64;

/**
 * Typed value of base64Binary.
 */
public class XSBase64Binary extends XSBinary
{
	/** Number of octets computed from the lexical form. */
	private int	m_computedLength;

	/**
	 * Creates an empty value.
	 */
	public XSBase64Binary()
	{
		super( 11 );
	}

	/**
	 * @return the number of octets the value encodes (for a lexical form that
	 *         is not valid, the count its characters would encode)
	 */
	public int getComputedLength()
	{
		return m_computedLength;
	}

	/**
	 * Decodes the base64 characters, ignoring whitespace; their number must be
	 * a multiple of 4, with '=' padding only at the end.
	 */
	protected boolean parse( String lexical )
	{
		StringBuilder encoded = new StringBuilder( lexical.length());

		for ( int i = 0; i < lexical.length(); i++ )
		{
			char c = lexical.charAt( i );
			if ( !CharacterClasses.isWhitespace( c ))
				encoded.append( c );
		}

		int length = encoded.length();
		int padding = 0;

		while ( padding < 2 && padding < length && encoded.charAt( length - 1 - padding ) == '=' )
			padding++;
		m_computedLength = ( length * 3 ) / 4 - padding;
		m_octets = null;
		if ( length % 4 != 0 )
			return false;
		try
		{
			m_octets = Base64.getDecoder().decode( encoded.toString());
			m_computedLength = m_octets.length;
			return true;
		}
		catch ( IllegalArgumentException e )
		{
			return false;
		}
	}
}
