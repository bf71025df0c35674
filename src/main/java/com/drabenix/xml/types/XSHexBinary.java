package com.drabenix.xml.types;

/**
 * Typed value of hexBinary: two hexadecimal digits per octet.
 */
public class XSHexBinary extends XSBinary
{
	/**
	 * Creates an empty value.
	 */
	public XSHexBinary()
	{
		super( 28 );
	}

	protected boolean parse( String lexical )
	{
		String value = trim( lexical );
		int length = value.length();

		m_octets = null;
		if ( length % 2 != 0 )
			return false;

		byte[] octets = new byte[length / 2];
		for ( int i = 0; i < length; i += 2 )
		{
			int high = Character.digit( value.charAt( i ), 16 );
			int low = Character.digit( value.charAt( i + 1 ), 16 );

			if ( high < 0 || low < 0 || value.charAt( i ) > 'f' || value.charAt( i + 1 ) > 'f' )
				return false;
			octets[i / 2] = (byte)(( high << 4 ) | low );
		}
		m_octets = octets;
		return true;
	}
}
