/*
 * Decodes a hexBinary lexical form into octets stored in the inherited m_octets field; parse
 * clears that field first, so a failed parse leaves no octets behind.
 */
package com.drabenix.xml.types;

import com.drabenix.util.CharacterClasses;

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
		// Each octet takes two digits, so an odd length such as "ABC" is rejected before decoding.
		if ( length % 2 != 0 )
			return false;

		byte[] octets = new byte[length / 2];
		for ( int i = 0; i < length; i += 2 )
		{
			char high = value.charAt( i );
			char low = value.charAt( i + 1 );

			if ( !CharacterClasses.isHexidecimalCharacter( high ) || !CharacterClasses.isHexidecimalCharacter( low ))
				return false;
			// The first digit fills the upper four bits, so "4F" gives (4 << 4) | 15 = 79.
			octets[i / 2] = (byte)(( Character.digit( high, 16 ) << 4 ) | Character.digit( low, 16 ));
		}
		m_octets = octets;
		return true;
	}
}
