package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharacterClasses;

import java.math.BigDecimal;

/**
 * Typed value of double (IEEE double precision, with INF, -INF and NaN).
 */
public class XSDouble extends XSNumeric
{
	private double		m_value;

	private BigDecimal	m_decimal;

	/**
	 * Creates an empty value.
	 */
	public XSDouble()
	{
		super( 18 );
	}

	/**
	 * Creates an empty value of another type with the same value space.
	 *
	 * @param typeId the basic type id
	 */
	protected XSDouble( int typeId )
	{
		super( typeId );
	}

	/**
	 * @return true if the attached lexical form is a valid value of the type
	 */
	public boolean validate()
	{
		return isValidValue();
	}

	protected boolean parse( String lexical )
	{
		String value = trim( lexical );

		m_decimal = null;
		if ( value.equals( "INF" ))
			m_value = Double.POSITIVE_INFINITY;
		else if ( value.equals( "-INF" ))
			m_value = Double.NEGATIVE_INFINITY;
		else if ( value.equals( "NaN" ))
			m_value = Double.NaN;
		else if ( isFloatingPointLiteral( value ))
		{
			m_value = round( value );
			try
			{
				m_decimal = new BigDecimal( value.charAt( 0 ) == '+' ? value.substring( 1 ) : value );
			}
			catch ( NumberFormatException e )
			{
				// the exponent does not fit an int: the value has no decimal form
			}
			if ( Double.isInfinite( m_value ))
				m_decimal = null;
		}
		else
			return false;
		return true;
	}

	/**
	 * Rounds a valid literal to the precision of the type.
	 *
	 * @param literal the literal
	 * @return its value
	 */
	protected double round( String literal )
	{
		return Double.parseDouble( literal );
	}

	/**
	 * Equal NaNs compare as equal (so that enumerations and fixed values can
	 * name NaN); NaN is not ordered with the other values.
	 */
	protected int compareValue( TypedValue other ) throws TLException
	{
		if ( other == null || other.getClass() != getClass())
			throw incomparable( other );

		double value = ((XSDouble)other).m_value;

		if ( Double.isNaN( m_value ) || Double.isNaN( value ))
		{
			if ( Double.isNaN( m_value ) && Double.isNaN( value ))
				return 0;
			throw incomparable( other );
		}
		return m_value < value ? -1 : ( m_value > value ? 1 : 0 );
	}

	protected int valueHashCode()
	{
		// 0 and -0 are equal
		return m_value == 0 ? 0 : Double.hashCode( m_value );
	}

	protected BigDecimal decimalValue()
	{
		return isValidValue() ? m_decimal : null;
	}

	/**
	 * Checks <code>[+-]?(d+(.d*)?|.d+)([eE][+-]?d+)?</code>.
	 *
	 * @param value a trimmed lexical form
	 * @return true if it matches
	 */
	static boolean isFloatingPointLiteral( String value )
	{
		int length = value.length();
		int i = XSDecimal.decimalEnd( value );

		if ( i < 0 )
			return false;
		if ( i < length && ( value.charAt( i ) == 'e' || value.charAt( i ) == 'E' ))
		{
			i++;
			if ( i < length && ( value.charAt( i ) == '+' || value.charAt( i ) == '-' ))
				i++;

			int exponentDigits = 0;
			for ( ; i < length && CharacterClasses.isDecimalDigit( value.charAt( i )); i++ )
				exponentDigits++;
			if ( exponentDigits == 0 )
				return false;
		}
		return i == length;
	}
}
