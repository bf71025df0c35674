/*
 * Each test feeds a DTD to DTDCompiler and compares the code of the ChainableException it throws.
 * code returns null when compilation succeeds, so a null expectation asserts that the DTD is
 * accepted. The two tests with timeouts fail instead of hanging if compiling their inputs does not
 * finish.
 */
package com.drabenix.validation.compiler.dtd;

import static org.junit.Assert.assertEquals;

import com.drabenix.util.exception.ChainableException;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Compiles DTDs that break one rule each and checks the code of the error thrown.
 */
public class DTDErrorsTest
{
	/** The code of the error compiling the DTD throws, or null if it compiles. */
	private static String code(String dtd) throws Exception
	{
		try
		{
			// The DTD text is passed as UTF-8 bytes, and any ChainableException is reduced to its
			// code.
			new DTDCompiler(new ByteArrayInputStream(dtd.getBytes("UTF-8"))).compile();
			return null;
		}
		catch (ChainableException e)
		{
			return e.getCode();
		}
	}

	@Test
	public void duplicateElementDeclaration() throws Exception
	{
		// Element a is declared twice.
		assertEquals("WF08", code("<!ELEMENT a EMPTY><!ELEMENT a ANY>"));
	}

	@Test
	public void duplicateNotationDeclaration() throws Exception
	{
		// Notation n is declared twice.
		assertEquals("WF09", code("<!NOTATION n SYSTEM 'x'><!NOTATION n SYSTEM 'y'>"));
	}

	@Test
	public void choiceAndSequenceMixedInOneGroup() throws Exception
	{
		// One group mixes ',' and '|' at the same level.
		assertEquals("WF10", code("<!ELEMENT a (b, c | d)>"));
	}

	@Test
	public void unknownAttributeType() throws Exception
	{
		// STRING is not an attribute type.
		assertEquals("WF11", code("<!ELEMENT a EMPTY><!ATTLIST a x STRING #IMPLIED>"));
	}

	@Test
	public void undeclaredNotationOfAnUnparsedEntity() throws Exception
	{
		// The NDATA notation gif is never declared.
		assertEquals("WF07", code("<!ENTITY e SYSTEM 'e.gif' NDATA gif>"));
	}

	@Test
	public void idAttributeWithAFixedValue() throws Exception
	{
		// An ID attribute may not carry a #FIXED value.
		assertEquals("a-props-correct.3", code("<!ELEMENT a EMPTY><!ATTLIST a x ID #FIXED 'v'>"));
	}

	@Test
	public void defaultValueNotOfTheAttributeType() throws Exception
	{
		// 'r' is not one of the enumerated values p and q.
		assertEquals("a-props-correct.2", code("<!ELEMENT a EMPTY><!ATTLIST a x (p|q) 'r'>"));
	}

	@Test
	public void ambiguousContentModel() throws Exception
	{
		// After b the content model cannot tell which branch to follow without looking ahead.
		assertEquals("cos-nonambig", code("<!ELEMENT a ((b, c) | (b, d))><!ELEMENT b EMPTY><!ELEMENT c EMPTY><!ELEMENT d EMPTY>"));
	}

	@Test
	public void characterReferenceBeyondUnicode() throws Exception
	{
		// 0x110041 lies above 0x10FFFF, the highest Unicode code point.
		assertEquals("WF05", code("<!ENTITY e '&#x110041;'>"));
	}

	@Test(timeout = 10000)
	public void endOfInputInsideADeclaration() throws Exception
	{
		// Each input ends before its construct closes: a comment, a processing instruction, an
		// attribute default, a system literal and, last, a version literal whose quote never
		// closes.
		assertEquals("WF01", code("<!ELEMENT a EMPTY><!-- open"));
		assertEquals("WF01", code("<!ELEMENT a EMPTY><?pi data"));
		assertEquals("WF01", code("<!ELEMENT a EMPTY><!ATTLIST a x CDATA 'open"));
		assertEquals("WF01", code("<!ENTITY e SYSTEM 'open"));
		assertEquals("WF01", code("<?xml version='1.0 ?><!ELEMENT a EMPTY>"));
	}

	@Test(timeout = 10000)
	public void parameterEntityReferringToItself() throws Exception
	{
		// &#37; is '%', so expanding %a; yields a reference to a inside itself.
		assertEquals("WF17", code("<!ENTITY % a ' &#37;a;'>%a;"));
		// Nesting without a cycle compiles: %a; expands to two element declarations, each using
		// %n;.
		assertEquals(null, code("<!ENTITY % n 'EMPTY'><!ENTITY % a '<!ELEMENT a &#37;n;><!ELEMENT b &#37;n;>'>%a;"));
	}

	@Test
	public void laterDeclarationOfAnAttributeIsIgnored() throws Exception
	{
		// 'two words' is not a valid NMTOKEN, yet compilation succeeds because the second
		// declaration of x is ignored.
		assertEquals(null, code("<!ELEMENT a EMPTY><!ATTLIST a x CDATA 'one'><!ATTLIST a x NMTOKEN 'two words'>"));
	}
}
