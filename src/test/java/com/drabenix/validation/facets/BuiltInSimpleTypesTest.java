/*
 * Validates lexical strings against the facet that SimpleTypes returns for a data type code and
 * its BasicTypes type. In each case string, check reads the first character as the expected
 * outcome and the rest as the value, and accepts counts a ValidationException as a rejection.
 */
package com.drabenix.validation.facets;

import static org.junit.Assert.assertEquals;

import com.drabenix.error.ValidationException;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.util.CharString;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;

import org.junit.Test;

/**
 * Built-in types from SimpleTypes accepting and rejecting lexical values.
 */
public class BuiltInSimpleTypesTest
{
	/**
	 * Validates a lexical value against the built-in type of a data type code;
	 * the default parser context turns every error into an exception.
	 */
	private static boolean accepts( int dataType, String lexical )
	{
		// A fresh context for each value keeps state from carrying over between cases.
		ValidationContext context = new ValidationContext( new DefaultParserContext());
		ValidationFacet facet = SimpleTypes.getSimpleType( dataType, BasicTypes.getInstance().getBasicType( dataType ));

		try
		{
			facet.validate( context, new CharString( lexical ), new TypeAnnotation());
			return true;
		}
		catch ( ValidationException e )
		{
			return false;
		}
	}

	/**
	 * Checks every value of a type: "+v" must be accepted, "-v" rejected.
	 */
	private static void check( int dataType, String... cases )
	{
		// The value's own sign follows the marker: "+-128" expects -128 to be accepted, and
		// "--129" expects -129 to be rejected.
		for ( String c : cases )
			assertEquals( c.substring( 1 ), c.charAt( 0 ) == '+', accepts( dataType, c.substring( 1 )));
	}

	@Test
	public void integerTypesKeepTheirRanges()
	{
		check( 13, "+127", "+-128", "-128", "--129" );							// byte
		check( 32, "+2147483647", "-2147483648", "+-2147483648", "++5" );		// int
		check( 51, "+255", "-256", "--1" );										// unsignedByte
		check( 45, "+1", "-0" );												// positiveInteger
		check( 33, "+123456789012345678901234567890", "-1.0", "-1.5", "-1e3" );	// integer
	}

	@Test
	public void decimal()
	{
		// "+ 7 " expects the surrounding whitespace to be collapsed before parsing; "-1e3" expects
		// exponent notation to be refused.
		check( 17, "++1.50", "+-.5", "+1.", "+ 7 ", "-1.2.3", "-", "-.", "-1e3" );
	}

	@Test
	public void dateAndDateTime()
	{
		// Covers a leap day, a negative year, the refused year 0000, years of more than four
		// digits (allowed only without a leading zero) and time-zone offsets up to 14:00.
		check( 14, "+2004-02-29", "-2003-02-29", "-2004-13-01", "+-0044-03-15", "-0000-01-01",
			"-04-01-01", "+12004-01-01", "-02004-01-01", "+2004-01-01+14:00", "-2004-01-01+14:30",
			"+2004-01-01Z", "-2004-01-01T00:00:00" );
		// 24:00:00 passes only when minutes and seconds are zero.
		check( 15, "+2004-04-12T13:20:00.5Z", "+2004-04-12T24:00:00", "-2004-04-12T24:00:01",
			"-2004-04-12 13:20:00", "-2004-04-12T13:20", "-2004-04-12T13:60:00", "-2004-04-31T00:00:00" );
		check( 25, "+--02-29", "---02-30" );										// gMonthDay
		check( 27, "+2004-12", "-2004-13" );										// gYearMonth
		check( 24, "+--12", "+--12-14:00", "---13", "---01+15:00" );			// gMonth
		check( 23, "+---31+14:00", "----31+14:30" );								// gDay
		check( 49, "+13:20:00-14:00", "-13:20:00+15:00" );						// time
	}

	@Test
	public void duration()
	{
		// Every designator needs a number, M after D without T is refused, and so is a T with
		// nothing after it.
		check( 19, "+P1Y2M3DT10H30M", "+-P3DT0.5S", "+PT1M", "-P", "-PT", "-P1DT", "-P1S", "-P1H", "-P1D1M", "--" );
	}

	@Test
	public void language()
	{
		check( 34, "+en-GB", "+x-klingon", "-english_uk", "-not a language", "-en--GB", "-abcdefghi" );
	}

	@Test
	public void booleanHexBinaryAndQName()
	{
		check( 12, "+true", "+0", "-TRUE", "-yes" );
		check( 28, "+0FB7", "+0fb7", "-0FB", "-0G" );
		// A prefix must be declared in the context; xml is accepted without a declaration.
		check( 46, "+local", "+xml:lang", "-undeclared:x", "-a:b:c", "-1abc" );
	}
}
