/*
 * Runs the DTD validator program, which takes a document path and a DTD path, on temporary files
 * and compares what it prints on standard error. A valid document must print nothing, and each
 * invalid one must print the expected errors in order.
 */
package com.drabenix.tools.dtdvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.drabenix.tools.ProgramRun;

/**
 * Runs the DTD validator program on a valid and on an invalid document.
 */
public class CommandLineValidatorTest
{
	/**
	 * One DTD covers a fixed attribute, an enumerated default, ID and IDREF, an unparsed ENTITY,
	 * NOTATION choices, mixed and ANY content, and an internal entity that expands to markup.
	 */
	private static final String DTD = "<!ELEMENT doc (head, item*, note?)>"
		+ "<!ELEMENT head (#PCDATA)><!ELEMENT item (#PCDATA | b)*><!ELEMENT b EMPTY><!ELEMENT note ANY>"
		+ "<!ATTLIST doc version CDATA #FIXED '1.0'>"
		+ "<!ATTLIST item id ID #REQUIRED ref IDREF #IMPLIED kind (red|green) 'red' pic ENTITY #IMPLIED fmt NOTATION (gif|png) #IMPLIED>"
		+ "<!NOTATION gif SYSTEM 'image/gif'><!NOTATION png SYSTEM 'image/png'>"
		+ "<!ENTITY logo SYSTEM 'logo.gif' NDATA gif><!ENTITY who 'world'><!ENTITY bold '<b/>'>";

	private static File file(String suffix, String text) throws Exception
	{
		// write marks the temporary file for deletion when the test run ends.
		return ProgramRun.write(File.createTempFile("dtdvalidator", suffix), text);
	}

	private static String run(File document, File dtd) throws Exception
	{
		return ProgramRun.errorOutput(CommandLineValidator::main, document.getPath(), dtd.getPath());
	}

	@Test
	public void printsNothingForAValidDocumentAndEachValidityError() throws Exception
	{
		File dtd = file(".dtd", DTD);

		// &bold; expands to <b/>, which item's mixed content allows, so this document is expected
		// to print nothing.
		assertEquals("", run(file(".xml", "<doc version='1.0'><head>t &who;</head><item id='a' kind='green'>x&bold;y</item>"
			+ "<item id='b' ref='a' pic='logo' fmt='png'/><note><b/>z<head/></note></doc>"), dtd));

		String[] lines = run(file(".xml", "<doc version='2'><head/><item id='a' kind='blue'>x<b>t</b></item>"
			+ "<item id='a' ref='c' pic='none' fmt='jpg'/><note><zz/></note></doc>"), dtd).trim().split("\r?\n");
		// Each fragment belongs to one error line and must appear in this order; the unresolved
		// IDREF error ("value c") is expected last.
		String[] expected = { "version", "blue", "b cannot contain", "duplicate value a", "none", "jpg", "zz", "value c" };
		assertEquals(expected.length, lines.length);
		// Every line must start with the "[error]: " tag and contain its fragment.
		for (int i = 0; i < lines.length; i++)
			assertTrue(lines[i], lines[i].startsWith("[error]: ") && lines[i].contains(expected[i]));
	}

	@Test
	public void prefixedNamesAsDeclaredAndUndeclaredElementsInInvalidContent() throws Exception
	{
		File dtd = file(".dtd", "<!ELEMENT r (a)><!ELEMENT a EMPTY><!ATTLIST a xml:lang CDATA #IMPLIED>");
		assertEquals("", run(file(".xml", "<r><a xml:lang='en'/></r>"), dtd));

		// Two lines are expected, and the second must name the undeclared element zz.
		String[] lines = run(file(".xml", "<r><a/><a/><zz/></r>"), dtd).trim().split("\r?\n");
		assertEquals(2, lines.length);
		assertTrue(lines[1], lines[1].contains("declaration of the element zz"));
	}
}
