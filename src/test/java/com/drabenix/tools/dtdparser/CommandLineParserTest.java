package com.drabenix.tools.dtdparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.drabenix.tools.ProgramRun;

/**
 * Runs the DTD parser program on a good DTD, which reads an external parameter entity relative to
 * its own file, and on a bad one.
 */
public class CommandLineParserTest
{
	private static File file(File directory, String name, String text) throws Exception
	{
		return ProgramRun.write(new File(directory, name), text);
	}

	private static String run(String path) throws Exception
	{
		return ProgramRun.errorOutput(CommandLineParser::main, path);
	}

	@Test
	public void printsNothingForAGoodDTDAndThePositionOfAnError() throws Exception
	{
		File directory = Files.createTempDirectory("dtdparser").toFile();
		directory.deleteOnExit();
		file(directory, "part.ent", "<!ELEMENT b (#PCDATA)>");
		File good = file(directory, "good.dtd", "<!ENTITY % part SYSTEM 'part.ent'>\n%part;\n<!ELEMENT a (b+)>\n");
		File bad = file(directory, "bad.dtd", "<!ELEMENT a EMPTY>\n<!ELEMENT a (b, c | d)>\n");

		assertEquals("", run(good.getPath()));
		String message = run(bad.getPath()).trim();
		assertTrue(message, message.matches("The element \"a\" is already declared at line 2, column \\d+\\."));
	}
}
