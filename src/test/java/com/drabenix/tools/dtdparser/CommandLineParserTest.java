package com.drabenix.tools.dtdparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Runs the DTD parser program on a good DTD, which reads an external parameter entity relative to
 * its own file, and on a bad one.
 */
public class CommandLineParserTest
{
	private static File file(File directory, String name, String text) throws Exception
	{
		File file = new File(directory, name);
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	private static String run(String path) throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true, "UTF-8"));
		try
		{
			CommandLineParser.main(new String[] { path });
		}
		finally
		{
			System.setErr(err);
		}
		return captured.toString("UTF-8");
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
