/*
 * Checks that a prefix bound at a deeper depth hides the binding at a shallower one, that the null
 * prefix is scoped the same way, and that unwinding depth 2 and then depth 1 brings back and then
 * drops the outer bindings, while the xml prefix stays bound.
 */
package com.drabenix.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drabenix.util.CharString;

import org.junit.Test;

/**
 * Scoping of PrefixMapping: inner declarations hide outer ones and unwinding
 * a depth brings the outer ones back.
 */
public class PrefixMappingTest
{
	private static final CharString P = new CharString( "p" );
	private static final CharString OUTER = new CharString( "urn:outer" );
	private static final CharString INNER = new CharString( "urn:inner" );

	@Test
	public void innerDepthsHideOuterOnesUntilUnwound()
	{
		PrefixMapping mapping = new PrefixMapping();
		mapping.put( P, OUTER, 1 );
		mapping.put( null, OUTER, 1 );
		mapping.put( P, INNER, 2 );

		// A fresh CharString with the same text still finds the binding, so the lookup goes by
		// content, not by identity.
		assertEquals( INNER, mapping.resolve( new CharString( "p" ) ) );
		assertEquals( OUTER, mapping.get( P, 1 ) );
		assertEquals( OUTER, mapping.resolve( null ) );
		// The reverse lookup from the inner namespace gives back the prefix bound at depth 2.
		assertEquals( P, mapping.resolveReverse( INNER, true ) );

		mapping.unwind( null, 2 );
		assertEquals( OUTER, mapping.resolve( P ) );
		assertNull( mapping.resolveReverse( INNER, false ) );

		// Unwinding depth 1 drops the depth-1 bindings of both p and the null prefix.
		mapping.unwind( null, 1 );
		assertNull( mapping.resolve( P ) );
		assertNull( mapping.resolve( null ) );
		assertEquals( PrefixMapping.XML_URI, mapping.resolve( PrefixMapping.XML_PREFIX ) );
	}
}
