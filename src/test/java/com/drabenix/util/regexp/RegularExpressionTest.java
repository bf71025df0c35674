/*
 * Compiles XML Schema patterns with RegularExpression and checks whole-value matching, the \i and
 * \c name escapes, character-class subtraction, block escapes and the '.' rule. It also checks
 * that constructs outside the schema dialect throw CompileException.
 */
package com.drabenix.util.regexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drabenix.util.CharString;
import com.drabenix.util.regexp.compile.CompileException;

import org.junit.Test;

/**
 * XML Schema pattern dialect on top of java.util.regex.
 */
public class RegularExpressionTest
{
	/**
	 * Compiles the pattern and matches the value, so a bad pattern surfaces as CompileException
	 * here.
	 */
	private static boolean matches( String pattern, String value ) throws CompileException
	{
		RegularExpression re = new RegularExpression( new CharString( pattern ) );
		re.compile();
		return re.match( new CharString( value ) );
	}

	@Test
	public void schemaDialect() throws CompileException
	{
		assertTrue( matches( "[a-z]{2,3}", "abc" ) );
		assertFalse( "implicitly anchored", matches( "[a-z]{2,3}", "abcd" ) );
		assertTrue( "^ and $ are ordinary chars", matches( "^a$", "^a$" ) );
		// \i takes the first name character and \c* the rest, so "xs:el-1" matches and "1x" does
		// not.
		assertTrue( matches( "\\i\\c*", "xs:el-1" ) );
		assertFalse( matches( "\\i\\c*", "1x" ) );
		// [a-z-[aeiou]] means lower-case letters minus the vowels.
		assertTrue( matches( "[a-z-[aeiou]]+", "xyz" ) );
		assertFalse( "subtraction", matches( "[a-z-[aeiou]]+", "xaz" ) );
		assertFalse( "'.' excludes newline", matches( "a.b", "a\nb" ) );
		// Parentheses and '|' in the value are plain Basic Latin characters.
		assertTrue( matches( "\\p{IsBasicLatin}+", "(a|bc)" ) );
	}

	@Test
	public void rejectsWhatSchemaRegexesLack()
	{
		// Inline flags, lazy quantifiers, back-references and an unbalanced ] or ) must each fail
		// to compile.
		String[] bad = { "(?i)a", "a*?", "\\1", "a]", "ab)" };
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				matches( bad[i], "a" );
				// Reached only if compilation accepted the pattern.
				fail( bad[i] );
			}
			catch (CompileException e)
			{
				// For the stray ')', the annotated form puts --> just before the failing
				// character.
				if (bad[i].equals( "ab)" ))
					assertEquals( "ab-->)", e.getAnnotatedForm() );
			}
		}
	}
}
