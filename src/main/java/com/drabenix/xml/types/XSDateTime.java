package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharacterClasses;

import java.math.BigDecimal;

/**
 * Typed value of the date and time types: dateTime, date, time, gYearMonth,
 * gYear, gMonthDay, gMonth and gDay (told apart by the type id).
 * <p>
 * The missing fields of a partial value take fixed fill values (year 1972,
 * month 12, day 31 or 1), so that values of one type are compared as points in
 * time. A value with a time zone and one without are ordered only when the
 * order is the same for every zone from -14:00 to +14:00; otherwise
 * {@link #compare(TypedValue)} throws.
 */
public class XSDateTime extends TypedValue
{
	private static final int		DATE = 14;
	private static final int		DATE_TIME = 15;
	private static final int		G_DAY = 23;
	private static final int		G_MONTH = 24;
	private static final int		G_MONTH_DAY = 25;
	private static final int		G_YEAR = 26;
	private static final int		G_YEAR_MONTH = 27;
	private static final int		TIME = 49;

	private static final int		SECONDS_PER_DAY = 86400;
	private static final BigDecimal	FOURTEEN_HOURS = BigDecimal.valueOf( 14 * 3600 );

	/** Year as written (no year 0; -1 is the year before 1). */
	private long		m_year;
	private int			m_month;
	private int			m_day;
	private int			m_hour;
	private int			m_minute;
	private BigDecimal	m_second;
	private boolean		m_hasTimezone;
	/** Time zone offset in minutes. */
	private int			m_timezone;

	/** Parse state. */
	private String		m_text;
	private int			m_position;

	/**
	 * Creates an empty value.
	 *
	 * @param typeId the basic type id (one of the date and time types)
	 */
	public XSDateTime( int typeId )
	{
		super( typeId );
	}

	/**
	 * Tells whether a lexical form is valid for a date or time type.
	 *
	 * @param typeId the basic type id
	 * @param lexical the lexical form
	 * @return true if it is valid
	 */
	public static boolean validate( int typeId, CharSequence lexical )
	{
		return lexical != null && new XSDateTime( typeId ).parse( lexical.toString());
	}

	protected boolean parse( String lexical )
	{
		m_text = trim( lexical );
		m_position = 0;
		m_year = 1972;
		m_month = 12;
		m_day = 31;
		m_hour = 0;
		m_minute = 0;
		m_second = BigDecimal.ZERO;
		m_hasTimezone = false;
		m_timezone = 0;

		boolean valid;
		switch ( getTypeId())
		{
			case DATE:
				valid = parseYear() && expect( '-' ) && parseMonth() && expect( '-' ) && parseDay();
				break;
			case DATE_TIME:
				valid = parseYear() && expect( '-' ) && parseMonth() && expect( '-' ) && parseDay()
					&& expect( 'T' ) && parseTime();
				break;
			case TIME:
				valid = parseTime();
				break;
			case G_YEAR_MONTH:
				m_day = 1;
				valid = parseYear() && expect( '-' ) && parseMonth();
				break;
			case G_YEAR:
				m_month = 1;
				m_day = 1;
				valid = parseYear();
				break;
			case G_MONTH_DAY:
				valid = expect( '-' ) && expect( '-' ) && parseMonth() && expect( '-' ) && parseDay();
				break;
			case G_MONTH:
				m_day = 1;
				valid = expect( '-' ) && expect( '-' ) && parseMonth();
				// the older form --MM-- is accepted too
				if ( valid && m_text.startsWith( "--", m_position ))
					m_position += 2;
				break;
			case G_DAY:
				valid = expect( '-' ) && expect( '-' ) && expect( '-' ) && parseDay();
				break;
			default:
				valid = false;
		}
		valid = valid && parseTimezone() && m_position == m_text.length();
		m_text = null;
		return valid;
	}

	protected int compareValue( TypedValue other ) throws TLException
	{
		if ( !( other instanceof XSDateTime ) || other.getTypeId() != getTypeId())
			throw incomparable( other );

		XSDateTime value = (XSDateTime)other;

		if ( m_hasTimezone == value.m_hasTimezone )
			return instant().compareTo( value.instant());

		// one value has no time zone: it lies anywhere from -14:00 to +14:00
		BigDecimal left = instant();
		BigDecimal right = value.instant();
		int earliest;
		int latest;

		if ( m_hasTimezone )
		{
			earliest = left.compareTo( right.subtract( FOURTEEN_HOURS ));
			latest = left.compareTo( right.add( FOURTEEN_HOURS ));
		}
		else
		{
			earliest = left.subtract( FOURTEEN_HOURS ).compareTo( right );
			latest = left.add( FOURTEEN_HOURS ).compareTo( right );
		}
		if ( earliest != latest )
			throw incomparable( other );
		return earliest;
	}

	protected int valueHashCode()
	{
		BigDecimal instant = instant();
		return instant.signum() == 0 ? 0 : instant.stripTrailingZeros().hashCode();
	}

	/**
	 * @return the seconds from 1970-01-01T00:00:00 to the value, in UTC when
	 *         the value has a time zone
	 */
	private BigDecimal instant()
	{
		long seconds = days( m_year, m_month, m_day ) * SECONDS_PER_DAY + m_hour * 3600L + m_minute * 60L
			- m_timezone * 60L;
		return BigDecimal.valueOf( seconds ).add( m_second );
	}

	/**
	 * Counts the days from 1970-01-01 to a date of the proleptic Gregorian
	 * calendar.
	 *
	 * @param year the year as written (no year 0)
	 * @param month the month, 1 to 12
	 * @param day the day of the month
	 * @return the number of days
	 */
	static long days( long year, int month, int day )
	{
		long y = ( year > 0 ? year : year + 1 ) - ( month <= 2 ? 1 : 0 );
		long era = Math.floorDiv( y, 400 );
		long yearOfEra = y - era * 400;
		long dayOfYear = ( 153 * ( month + ( month > 2 ? -3 : 9 )) + 2 ) / 5 + day - 1;
		long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;

		return era * 146097 + dayOfEra - 719468;
	}

	/**
	 * @param year the year as written (no year 0)
	 * @param month the month, 1 to 12
	 * @return the number of days in that month
	 */
	static int daysInMonth( long year, int month )
	{
		switch ( month )
		{
			case 2:
				long y = year > 0 ? year : year + 1;
				return ( y % 4 == 0 && ( y % 100 != 0 || y % 400 == 0 )) ? 29 : 28;
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			default:
				return 31;
		}
	}

	//
	// Lexical parsing
	//

	private boolean expect( char c )
	{
		if ( m_position < m_text.length() && m_text.charAt( m_position ) == c )
		{
			m_position++;
			return true;
		}
		return false;
	}

	/**
	 * Reads exactly two digits.
	 *
	 * @return their value, or -1
	 */
	private int twoDigits()
	{
		if ( m_position + 2 > m_text.length() || !CharacterClasses.isDecimalDigit( m_text.charAt( m_position ))
			|| !CharacterClasses.isDecimalDigit( m_text.charAt( m_position + 1 )))
			return -1;

		int value = ( m_text.charAt( m_position ) - '0' ) * 10 + m_text.charAt( m_position + 1 ) - '0';
		m_position += 2;
		return value;
	}

	/**
	 * '-'? yyyy+: at least four digits, no leading zero beyond four, not 0000
	 * (years of more than nine digits are not supported).
	 */
	private boolean parseYear()
	{
		boolean negative = expect( '-' );
		int start = m_position;

		while ( m_position < m_text.length() && CharacterClasses.isDecimalDigit( m_text.charAt( m_position )))
			m_position++;

		int count = m_position - start;
		if ( count < 4 || count > 9 || ( count > 4 && m_text.charAt( start ) == '0' ))
			return false;

		long year = Long.parseLong( m_text.substring( start, m_position ));
		if ( year == 0 )
			return false;
		m_year = negative ? -year : year;
		return true;
	}

	private boolean parseMonth()
	{
		m_month = twoDigits();
		return m_month >= 1 && m_month <= 12;
	}

	private boolean parseDay()
	{
		m_day = twoDigits();
		return m_day >= 1 && m_day <= daysInMonth( m_year, m_month );
	}

	/**
	 * hh:mm:ss('.' s+)?, with 24:00:00 as the end of the day.
	 */
	private boolean parseTime()
	{
		m_hour = twoDigits();
		if ( m_hour < 0 || !expect( ':' ))
			return false;
		m_minute = twoDigits();
		if ( m_minute < 0 || !expect( ':' ))
			return false;

		int start = m_position;
		if ( twoDigits() < 0 )
			return false;
		if ( expect( '.' ))
		{
			int digits = m_position;
			while ( m_position < m_text.length() && CharacterClasses.isDecimalDigit( m_text.charAt( m_position )))
				m_position++;
			if ( m_position == digits )
				return false;
		}
		m_second = new BigDecimal( m_text.substring( start, m_position ));

		if ( m_hour == 24 )
			return m_minute == 0 && m_second.signum() == 0;
		return m_hour <= 23 && m_minute <= 59 && m_second.compareTo( BigDecimal.valueOf( 60 )) < 0;
	}

	/**
	 * ('Z' | ('+' | '-') hh:mm)?, from -14:00 to +14:00.
	 */
	private boolean parseTimezone()
	{
		if ( expect( 'Z' ))
		{
			m_hasTimezone = true;
			return true;
		}
		if ( m_position >= m_text.length())
			return true;

		char sign = m_text.charAt( m_position );
		if ( sign != '+' && sign != '-' )
			return false;
		m_position++;

		int hours = twoDigits();
		if ( hours < 0 || !expect( ':' ))
			return false;

		int minutes = twoDigits();
		if ( minutes < 0 || minutes > 59 || hours > 14 || ( hours == 14 && minutes != 0 ))
			return false;
		m_hasTimezone = true;
		m_timezone = ( sign == '-' ? -1 : 1 ) * ( hours * 60 + minutes );
		return true;
	}
}
