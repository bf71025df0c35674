package com.drabenix.tools.xmlparser;

import com.drabenix.parser.WellFormedException;
import com.drabenix.tools.CommandLineParserContext;
import com.drabenix.util.exception.ChainableException;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.OutputSequenceSerializer;
import com.drabenix.xml.parser.XMLParser;
import com.drabenix.xml.parser.semtex.NullOutputSequence;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

/**
 * Command-line parser which performs two parsing passes over the
 * document with the same {@link XMLParser}. The time taken by the
 * second pass is reported.
 * <p>
 * If the first parse fails, the second parse is not performed.
 *
 * @see XMLParser
 */
public final class CommandLineParser
{
	private CommandLineParser() {} // Cannot instantiate this class...

	/**
	 * Parse command line and parse the document twice.
	 *
	 * @param args
	 * <ol>
	 * <li>[0]: path to the data document
	 * <li>[1]: optional "-verbose" to print the first pass output
	 * </ol>
	 */
	public static void main(String[] args)
	{
		if (args.length != 1 && args.length != 2) {
			System.err.println("usage: xmlparser <input-file-name> [-verbose]");
		}
		else {
			InputStream is = null;

			OutputSequence os1 = null;
			// The second, timed pass always writes to the null sequence, so its output is
			// discarded.
			OutputSequence os2 = NullOutputSequence.getInstance();

			// Only with "-verbose" does the first pass serialize to standard output as UTF-8; if
			// that encoding is rejected, os1 stays null.
			if (args.length > 1 && args[1].equals("-verbose")) {
				try {
					os1 = new OutputSequenceSerializer(System.out, "UTF-8");
				}
				catch (UnsupportedEncodingException e) {
				}
			}
			else {
				// Without "-verbose" both passes discard their output.
				os1 = os2;
			}

			try {
				is = new FileInputStream(args[0]);
				// First pass.
				XMLParser p = new XMLParser(os1, is, new CommandLineParserContext());
				p.parse();

				// The first stream is closed and cleared before reopening, so the finally block
				// only ever closes the stream currently open.
				is.close();
				is = null;

				// Parse again, timing the second pass.
				is = new BufferedInputStream(new FileInputStream(args[0]));
				// The same parser is reused; stream and output sequence must both be replaced
				// before the second parse.
				p.setStream(is);
				p.setOutputSequence(os2);
				// Only the second pass is timed.
				long t0 = System.currentTimeMillis();
				p.parse();
				long t1 = System.currentTimeMillis();
				System.err.println("Time to parse: " + (t1 - t0) + " ms.");
			}
			catch (IOException ioe) {
				System.err.println("Failed to open file: " + args[0]);
			}
			catch (WellFormedException e) {
				// Already reported by the parser context before it was thrown.
			}
			catch (ChainableException e) {
				System.err.println("[ERROR]: " + MessageFormat.format(e.getMessage(), e.getArgs()));
			}
			catch (Throwable t) {
				System.err.println("[FATAL]: " + t);
			}
			finally {
				if (is != null) {
					try {
						is.close();
					}
					catch (IOException ioe) {
						// Ignore errors on close...
					}
				}
			}
		}
	}
}
