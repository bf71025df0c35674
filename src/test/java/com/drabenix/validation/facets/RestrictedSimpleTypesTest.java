/*
 * Builds the facet of a type derived from a built-in type, merges constraining facets into it and
 * checks which lexical values it accepts. base copies the built-in facet for a new derived
 * SimpleType and resets m_restriction, the owner passed to facets built afterwards, so each test
 * calls base before building that facet's constraints. merges instead builds and resolves its own
 * decimal type and reports a refused bound as false.
 */
package com.drabenix.validation.facets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drabenix.error.ValidationException;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.util.CharString;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.Restriction;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SimpleType;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.PatternFacet;

import org.junit.Test;

/**
 * Built-in types restricted by minInclusive/maxExclusive, length, pattern and
 * enumeration facets.
 */
public class RestrictedSimpleTypesTest
{
	private final ValidationContext	m_context = new ValidationContext( new DefaultParserContext());

	private static CharString chars( String s )
	{
		return new CharString( s );
	}

	/** The restriction that owns the facets being merged. */
	private Restriction	m_restriction;

	/**
	 * The facet of a type derived from a built-in type: a copy of the built-in
	 * facet owned by the new type, as a simple type adopts it.
	 */
	private ValidationFacet base( int dataType )
	{
		// The derived type has no name; copy gives it its own facet rather than reusing the
		// built-in type's.
		SimpleType derived = new SimpleType( null );

		derived.setBase( type( dataType ));
		// Replaced on each call, so facets built later belong to the most recent base.
		m_restriction = new Restriction( true );
		m_restriction.setBase( type( dataType ));
		return SimpleTypes.getSimpleType( dataType, type( dataType )).copy( derived );
	}

	private static SchemaComponent type( int dataType )
	{
		return BasicTypes.getInstance().getBasicType( dataType );
	}

	/** A facet restricted to [min, max). */
	private ValidationFacet range( int dataType, String min, String max )
	{
		ValidationFacet facet = base( dataType );

		// Minimum first, then maximum; both use the same data type code as the base.
		facet.merge( m_context, new MinInclusive( m_context, m_restriction, chars( min ), null, dataType ), true );
		facet.merge( m_context, new MaxExclusive( m_context, m_restriction, chars( max ), null, dataType ), true );
		return facet;
	}

	/**
	 * Checks every value: "+v" must be accepted, "-v" rejected.
	 */
	private void check( ValidationFacet facet, String... cases )
	{
		for ( String c : cases )
		{
			boolean accepted = true;
			try
			{
				facet.validate( m_context, chars( c.substring( 1 )), new TypeAnnotation());
			}
			catch ( ValidationException e )
			{
				accepted = false;
			}
			assertEquals( c.substring( 1 ), c.charAt( 0 ) == '+', accepted );
		}
	}

	@Test
	public void minInclusiveMaxExclusive()
	{
		// Range [10, 20): 0019 is the number 19 and is accepted, 20 is excluded.
		check( range( 32, "10", "20" ), "+10", "+19", "+0019", "-9", "-20", "-2147483648" );
		// Values compare as numbers, so -1.50 equals the inclusive minimum -1.5, while 2.25 equals
		// the exclusive maximum and is refused.
		check( range( 17, "-1.5", "2.25" ), "+-1.50", "+2.2499", "--1.51", "-2.25" );
		// a date without time zone cannot be ordered against 2000-01-01Z: it is rejected
		check( range( 14, "2000-01-01Z", "2001-01-01Z" ), "+2000-06-15Z", "+2000-12-31", "+2000-01-01-05:00",
			"-1999-12-31Z", "-2001-01-01Z", "-2000-01-01", "-2000-01-01+01:00" );
		// 17:29:59.999 lies just below the exclusive maximum 17:30:00.
		check( range( 49, "08:00:00", "17:30:00" ), "+08:00:00", "+17:29:59.999", "-17:30:00", "-07:59:59" );
		// PT24H equals P1D and meets the minimum; P27D is shorter than any month, while P30D
		// cannot be ordered against P1M, since months vary in length, and is refused.
		check( range( 19, "P1D", "P1M" ), "+PT24H", "+P27D", "-PT23H", "-P30D", "-P1M" );
	}

	/**
	 * Merges bounds, "[" minInclusive, "(" minExclusive or ")" maxExclusive, all declared on one
	 * resolved decimal type, into its facet; false if one is refused.
	 */
	private boolean merges( String... bounds )
	{
		// Unlike the types from base, this type is resolved before any bound is merged.
		SimpleType decimal = new SimpleType( null );
		decimal.setBase( type( 17 ));
		ValidationFacet facet = SimpleTypes.getSimpleType( 17, type( 17 )).copy( decimal );
		try
		{
			decimal.resolve( m_context );
			for ( String bound : bounds )
			{
				// The first character picked the facet kind; the rest is the bound's value.
				CharString value = chars( bound.substring( 1 ));
				facet.merge( m_context, bound.charAt( 0 ) == '[' ? new MinInclusive( m_context, decimal, value, null, 17 )
					: bound.charAt( 0 ) == '(' ? new MinExclusive( m_context, decimal, value, null, 17 )
					: new MaxExclusive( m_context, decimal, value, null, 17 ), true );
			}
			return true;
		}
		catch ( ValidationException e )
		{
			return false;
		}
	}

	@Test
	public void boundsAgainstTheBoundsAlreadySet()
	{
		// A minimum of 5 below an exclusive maximum of 10 leaves values, so both merge.
		assertTrue( merges( ")10", "[5" ));
		// An inclusive minimum of 10 with an exclusive maximum of 10 leaves no value, so the
		// second merge is refused.
		assertFalse( merges( ")10", "[10" ));
		// Restating exclusive minimum 5 merges; a later minimum of 4 would widen the range and is
		// refused.
		assertTrue( merges( "(5", "(5" ));
		assertFalse( merges( "(5", "(4" ));
	}

	@Test
	public void lengthAndPattern()
	{
		ValidationFacet string = base( 48 );
		// Here the length counts characters: abc has three.
		string.merge( m_context, new LengthFacet( m_context, m_restriction, chars( "3" ), null ), true );
		check( string, "+abc", "-ab", "-abcd" );

		ValidationFacet hex = base( 28 );
		// For this type length counts octets, two hex digits each: 0A1B is two, 0A one, 0A1B2C
		// three.
		hex.merge( m_context, new LengthFacet( m_context, m_restriction, chars( "2" ), null ), true );
		check( hex, "+0A1B", "-0A", "-0A1B2C" );

		ValidationFacet code = base( 48 );
		// The pattern must match the whole value: AB12 has an extra digit, and lower-case letters
		// fall outside [A-Z].
		code.merge( m_context, new PatternFacet( m_context, m_restriction, chars( "[A-Z]{2}\\d" )), true );
		check( code, "+AB1", "-ab1", "-AB12" );
	}

	@Test
	public void fixedFacetMayBeRestated()
	{
		ValidationFacet decimal = base( 17 );
		// The first facet is fixed at 2; restating the same value with fixed false merges without
		// error, and two fraction digits still apply.
		decimal.merge( m_context, new FractionDigits( m_context, m_restriction, chars( "2" ), chars( "true" )), true );
		decimal.merge( m_context, new FractionDigits( m_context, m_restriction, chars( "2" ), chars( "false" )), true );
		check( decimal, "+1.25", "-1.255" );
	}

	@Test
	public void unionOfUnionRejectsWhatNoMemberTakes()
	{
		// The inner union becomes a member of the outer one; 7 and true are each accepted by some
		// member, x by none.
		UnionFacet inner = new UnionFacet( type( 32 ));
		inner.merge( m_context, base( 32 ), false );
		inner.merge( m_context, base( 14 ), false );
		UnionFacet outer = new UnionFacet( type( 12 ));
		outer.merge( m_context, inner, false );
		outer.merge( m_context, base( 12 ), false );
		check( outer, "+7", "+true", "-x" );
	}

	@Test
	public void enumerationComparesValues()
	{
		ValidationFacet decimal = base( 17 );
		// Enumeration values are split on the comma and compared as values: 1 equals 1.0 and 2.50
		// equals 2.5.
		decimal.merge( m_context, new Enumeration( m_restriction, chars( "1.0,2.5" ), ',' ), true );
		check( decimal, "+1", "+2.50", "-3" );

		ValidationFacet date = base( 14 );
		// 2000-01-01+00:00 equals 2000-01-01Z, but 2000-01-01 without a time zone matches neither
		// enumerated date.
		date.merge( m_context, new Enumeration( m_restriction, chars( "2000-01-01Z,2000-02-29" ), ',' ), true );
		check( date, "+2000-01-01+00:00", "+2000-02-29", "-2000-01-01", "-2000-02-28" );
	}
}
