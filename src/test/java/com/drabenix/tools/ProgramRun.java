package com.drabenix.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Runs a command-line program in a test: writes its input files and captures what it prints on
 * standard error.
 */
public final class ProgramRun
{
	/**
	 * The main method of a program.
	 */
	public interface Main
	{
		void main(String[] args) throws Exception;
	}

	private ProgramRun()
	{
	}

	/**
	 * Writes text in UTF-8 to file, which is deleted when the test run ends.
	 *
	 * @return file.
	 */
	public static File write(File file, String text) throws Exception
	{
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/**
	 * Runs the program with the given arguments.
	 *
	 * @return what it printed on standard error.
	 */
	public static String errorOutput(Main main, String... args) throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true, "UTF-8"));
		try
		{
			main.main(args);
		}
		finally
		{
			System.setErr(err);
		}
		return captured.toString("UTF-8");
	}
}
