package com.drabenix.xml.types;

import java.math.BigDecimal;

/**
 * Base of the numeric typed values; gives the number of significant integer
 * and fraction digits that totalDigits and fractionDigits check.
 */
public abstract class XSNumeric extends TypedValue
{
	/**
	 * Creates an empty value.
	 *
	 * @param typeId the basic type id
	 */
	protected XSNumeric( int typeId )
	{
		super( typeId );
	}

	/**
	 * @return the value as a decimal, or null when it has none (empty,
	 *         invalid, infinite or NaN)
	 */
	protected abstract BigDecimal decimalValue();

	/**
	 * @return the number of significant digits before the decimal point (at
	 *         least 1 for a whole number, so 0 counts one digit)
	 */
	public int getIntegerLength()
	{
		BigDecimal value = decimalValue();

		if ( value == null )
			return 0;
		if ( value.signum() == 0 )
			return 1;

		BigDecimal stripped = value.stripTrailingZeros();
		return Math.max( 0, stripped.precision() - stripped.scale());
	}

	/**
	 * @return the number of significant digits after the decimal point
	 *         (trailing zeros do not count)
	 */
	public int getFractionalLength()
	{
		BigDecimal value = decimalValue();

		if ( value == null || value.signum() == 0 )
			return 0;
		return Math.max( 0, value.stripTrailingZeros().scale());
	}
}
