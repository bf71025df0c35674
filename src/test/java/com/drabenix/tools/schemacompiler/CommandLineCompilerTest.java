/*
 * Writes each schema text to a temporary .xsd file, runs the command-line compiler's main on its
 * path and compares what went to the error output. A valid schema must print nothing, while a
 * schema whose element names the undefined type 'nothing' must print one filled-in error line.
 */
package com.drabenix.tools.schemacompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.drabenix.tools.ProgramRun;

/**
 * Runs the schemacompiler program on a good and on a bad schema file.
 */
public class CommandLineCompilerTest
{
	/**
	 * Returns everything main printed to the error stream while compiling the given schema text.
	 */
	private static String run(String schema) throws Exception
	{
		File file = ProgramRun.write(File.createTempFile("schema", ".xsd"), schema);
		return ProgramRun.errorOutput(CommandLineCompiler::main, file.getPath());
	}

	@Test
	public void goodSchemaPrintsNothingAndBadSchemaPrintsItsError() throws Exception
	{
		String xs = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>";
		assertEquals("", run(xs + "<xs:element name='root'><xs:complexType><xs:sequence>"
			+ "<xs:element name='a' type='xs:int' maxOccurs='unbounded'/></xs:sequence></xs:complexType></xs:element></xs:schema>"));

		// 'nothing' is not a defined type, so compiling this schema must fail.
		String printed = run(xs + "<xs:element name='root' type='nothing'/></xs:schema>");
		// The message placeholder must be filled in: the type name appears and the raw {0} does
		// not.
		assertTrue(printed, printed.startsWith("[ERROR]: ") && printed.contains("nothing") && !printed.contains("{0}"));
		// Exactly one line remains after trimming, so the error is reported once.
		assertEquals(printed, 1, printed.trim().split("\n").length);
	}
}
