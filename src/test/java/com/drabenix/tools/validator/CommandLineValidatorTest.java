/*
 * Writes a schema and documents to temporary files, runs the validator's main on both paths and
 * splits its error output into lines. A valid document yields only the compile and parse timing
 * lines. An invalid one yields an [error] line per validity error before the timings. A schema
 * path that cannot be opened yields a single message naming that path.
 */
package com.drabenix.tools.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.drabenix.tools.ProgramRun;

/**
 * Runs the validator program on a valid and on an invalid document.
 */
public class CommandLineValidatorTest
{
	private static File file(String suffix, String text) throws Exception
	{
		return ProgramRun.write(File.createTempFile("validator", suffix), text);
	}

	private static String run(File document, File schema) throws Exception
	{
		return ProgramRun.errorOutput(CommandLineValidator::main, document.getPath(), schema.getPath());
	}

	@Test
	public void printsTheTimesAndEachValidityError() throws Exception
	{
		// r holds one or more int elements named n and nothing else.
		File schema = file(".xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='r'><xs:complexType>"
			+ "<xs:sequence><xs:element name='n' type='xs:int' maxOccurs='unbounded'/></xs:sequence></xs:complexType></xs:element></xs:schema>");

		// Splitting on \r?\n keeps the line checks the same for either line ending.
		String[] lines = run(file(".xml", "<r><n>1</n><n>2</n></r>"), schema).trim().split("\r?\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].matches("Time to compile: \\d+ms\\."));
		// The parse line may pad with spaces after the colon, hence ' +'.
		assertTrue(lines[1], lines[1].matches("Time to parse: +\\d+ms\\."));

		// 'x' is not an int and m is not declared, so two error lines come before the two timing
		// lines, four in all.
		lines = run(file(".xml", "<r><n>x</n><n>2</n><m/></r>"), schema).trim().split("\r?\n");
		assertEquals(4, lines.length);
		assertTrue(lines[0], lines[0].startsWith("[error]: "));
		assertTrue(lines[1], lines[1].startsWith("[error]: "));
		assertTrue(lines[3], lines[3].startsWith("Time to parse:"));

		// The message names the file that cannot be opened.
		File missing = new File(schema.getPath() + ".none");
		// Appending .none gives a schema path that does not exist.
		assertEquals("Failed to open file: " + missing.getPath(), run(file(".xml", "<r/>"), missing).trim());
	}
}
