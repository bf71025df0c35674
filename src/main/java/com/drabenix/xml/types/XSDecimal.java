package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharacterClasses;

import java.math.BigDecimal;

/**
 * Typed value of decimal and of every integer type derived from it.
 */
public class XSDecimal extends XSNumeric
{
	private BigDecimal	m_value;

	/**
	 * Creates an empty value.
	 *
	 * @param typeId the basic type id (decimal or one of the integer types)
	 */
	public XSDecimal( int typeId )
	{
		super( typeId );
	}

	/**
	 * Parses the decimal lexical form <code>[+-]?(d+(.d*)?|.d+)</code>.
	 */
	protected boolean parse( String lexical )
	{
		String value = trim( lexical );

		m_value = null;
		if ( decimalEnd( value ) != value.length())
			return false;

		m_value = new BigDecimal( value.charAt( 0 ) == '+' ? value.substring( 1 ) : value );
		return true;
	}

	protected int compareValue( TypedValue other ) throws TLException
	{
		if ( !( other instanceof XSDecimal ))
			throw incomparable( other );
		return m_value.compareTo( ((XSDecimal)other).m_value );
	}

	protected int valueHashCode()
	{
		return m_value.signum() == 0 ? 0 : m_value.stripTrailingZeros().hashCode();
	}

	protected BigDecimal decimalValue()
	{
		return isValidValue() ? m_value : null;
	}

	/**
	 * Reads the decimal number <code>[+-]?(d+(.d*)?|.d+)</code> at the start
	 * of a trimmed lexical form (the mantissa of a double).
	 *
	 * @param value a trimmed lexical form
	 * @return the index after the number, or -1 if it has no digit
	 */
	static int decimalEnd( String value )
	{
		int length = value.length();
		int i = 0;
		int digits = 0;

		if ( i < length && ( value.charAt( i ) == '+' || value.charAt( i ) == '-' ))
			i++;
		for ( ; i < length && CharacterClasses.isDecimalDigit( value.charAt( i )); i++ )
			digits++;
		if ( i < length && value.charAt( i ) == '.' )
		{
			for ( i++; i < length && CharacterClasses.isDecimalDigit( value.charAt( i )); i++ )
				digits++;
		}
		return digits == 0 ? -1 : i;
	}
}
