package com.drabenix.xml.types;

import com.drabenix.error.TLException;

import java.util.Arrays;

/**
 * Base of the binary typed values (base64Binary, hexBinary): the value is a
 * sequence of octets.
 */
public abstract class XSBinary extends TypedValue
{
	/** The decoded octets, null when the lexical form is not valid. */
	protected byte[]	m_octets;

	/**
	 * Creates an empty value.
	 *
	 * @param typeId the basic type id
	 */
	protected XSBinary( int typeId )
	{
		super( typeId );
	}

	/**
	 * Equal octet sequences compare as 0; others are ordered octet by octet
	 * (binary types have no order of their own, the order only makes the
	 * comparison consistent).
	 */
	protected int compareValue( TypedValue other ) throws TLException
	{
		if ( other == null || other.getClass() != getClass())
			throw incomparable( other );

		int result = Arrays.compareUnsigned( m_octets, ((XSBinary)other).m_octets );
		return Integer.signum( result );
	}

	protected int valueHashCode()
	{
		return Arrays.hashCode( m_octets );
	}
}
