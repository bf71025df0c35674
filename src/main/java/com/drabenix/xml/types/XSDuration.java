package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharacterClasses;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Typed value of duration, dayTimeDuration and yearMonthDuration: a number of
 * months and a number of seconds.
 * <p>
 * Durations are only partly ordered: two durations with different months are
 * compared by adding both to the four reference dates 1696-09-01,
 * 1697-02-01, 1903-03-01 and 1903-07-01; when the results disagree (P1M and
 * P30D, for instance) {@link #compare(TypedValue)} throws.
 */
public class XSDuration extends TypedValue
{
	private static final int		DAY_TIME_DURATION = 16;
	private static final int		YEAR_MONTH_DURATION = 55;

	/** Reference dates, as year and month (all on day 1). */
	private static final int[][]	REFERENCE_DATES = { { 1696, 9 }, { 1697, 2 }, { 1903, 3 }, { 1903, 7 } };

	private BigInteger	m_months;
	private BigDecimal	m_seconds;

	/**
	 * Creates an empty value.
	 *
	 * @param typeId the basic type id (one of the duration types)
	 */
	public XSDuration( int typeId )
	{
		super( typeId );
	}

	/**
	 * Parses '-'? 'P' (nY)? (nM)? (nD)? ('T' (nH)? (nM)? (n('.'n)?S)?)?, with
	 * at least one part, and at least one after 'T'. dayTimeDuration has no
	 * year and month parts, yearMonthDuration only those.
	 */
	protected boolean parse( String lexical )
	{
		String value = trim( lexical );
		int length = value.length();
		int i = 0;
		boolean negative = false;

		m_months = null;
		m_seconds = null;
		if ( i < length && value.charAt( i ) == '-' )
		{
			negative = true;
			i++;
		}
		if ( i >= length || value.charAt( i ) != 'P' )
			return false;
		i++;

		String designators = "YMDHMS";
		BigInteger months = BigInteger.ZERO;
		BigDecimal seconds = BigDecimal.ZERO;
		int next = 0;
		int parts = 0;
		boolean time = false;
		boolean timeParts = false;

		while ( i < length )
		{
			if ( value.charAt( i ) == 'T' )
			{
				if ( time )
					return false;
				time = true;
				next = Math.max( next, 3 );
				i++;
				continue;
			}

			int start = i;
			while ( i < length && CharacterClasses.isDecimalDigit( value.charAt( i )))
				i++;
			if ( i == start )
				return false;

			int fraction = i;
			if ( i < length && value.charAt( i ) == '.' )
			{
				i++;
				while ( i < length && CharacterClasses.isDecimalDigit( value.charAt( i )))
					i++;
				if ( i == fraction + 1 )
					return false;
			}
			if ( i >= length )
				return false;

			char designator = value.charAt( i++ );
			int index = designators.indexOf( designator, time ? 3 : 0 );
			if ( index < next || ( !time && index >= 3 ) || ( fraction != i - 1 && index != 5 ))
				return false;
			next = index + 1;
			parts++;
			if ( time )
				timeParts = true;

			BigDecimal number = new BigDecimal( value.substring( start, i - 1 ));
			switch ( index )
			{
				case 0:
					months = months.add( number.toBigInteger().multiply( BigInteger.valueOf( 12 )));
					break;
				case 1:
					months = months.add( number.toBigInteger());
					break;
				case 2:
					seconds = seconds.add( number.multiply( BigDecimal.valueOf( 86400 )));
					break;
				case 3:
					seconds = seconds.add( number.multiply( BigDecimal.valueOf( 3600 )));
					break;
				case 4:
					seconds = seconds.add( number.multiply( BigDecimal.valueOf( 60 )));
					break;
				default:
					seconds = seconds.add( number );
			}
			if ( getTypeId() == DAY_TIME_DURATION && index < 2 )
				return false;
			if ( getTypeId() == YEAR_MONTH_DURATION && index >= 2 )
				return false;
		}
		if ( parts == 0 || ( time && !timeParts ))
			return false;

		m_months = negative ? months.negate() : months;
		m_seconds = negative ? seconds.negate() : seconds;
		return true;
	}

	protected int compareValue( TypedValue other ) throws TLException
	{
		if ( !( other instanceof XSDuration ))
			throw incomparable( other );

		XSDuration duration = (XSDuration)other;
		if ( m_months.equals( duration.m_months ))
			return m_seconds.compareTo( duration.m_seconds );

		int result = 0;
		try
		{
			long months = m_months.longValueExact();
			long otherMonths = duration.m_months.longValueExact();

			for ( int i = 0; i < REFERENCE_DATES.length; i++ )
			{
				int year = REFERENCE_DATES[i][0];
				int month = REFERENCE_DATES[i][1];
				int compare = end( year, month, months, m_seconds ).compareTo(
					end( year, month, otherMonths, duration.m_seconds ));

				if ( i > 0 && compare != result )
					throw incomparable( other );
				result = compare;
			}
		}
		catch ( ArithmeticException e )
		{
			// months beyond any date: they decide alone
			result = m_months.compareTo( duration.m_months );
		}
		if ( result == 0 )
			throw incomparable( other );
		return result;
	}

	/**
	 * Adds a duration to the first day of a month.
	 *
	 * @return the seconds from 1970-01-01 to the end of the duration
	 */
	private static BigDecimal end( int year, int month, long months, BigDecimal seconds )
	{
		long total = ( month - 1 ) + months;
		long endYear = year + Math.floorDiv( total, 12 );
		int endMonth = (int)Math.floorMod( total, 12 ) + 1;

		if ( endYear <= 0 )
			endYear--;
		return BigDecimal.valueOf( XSDateTime.days( endYear, endMonth, 1 )).multiply( BigDecimal.valueOf( 86400 ))
			.add( seconds );
	}

	protected int valueHashCode()
	{
		return 31 * m_months.hashCode() + ( m_seconds.signum() == 0 ? 0 : m_seconds.stripTrailingZeros().hashCode());
	}
}
