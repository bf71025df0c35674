/*
 * Command-line tool that compiles a schema file into a ValidationDocument and then parses a data
 * document against it with a ValidatingXMLParser. One CommandLineParserContext is shared by the
 * compile and parse steps. Compile and parse times are printed in milliseconds on standard error,
 * ChainableException messages are formatted with their arguments, and both streams are closed in
 * the finally block.
 */
package com.drabenix.tools.validator;

import com.drabenix.tools.CommandLineOutputSequence;
import com.drabenix.tools.CommandLineParserContext;
import com.drabenix.util.exception.ChainableException;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.schema.SchemaCompiler;
import com.drabenix.xml.parser.validation.ValidatingXMLParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * Command-line application to validate a document against a schema.
 */
public final class CommandLineValidator
{
	private CommandLineValidator() {}

	/**
	 * Parse command line and invoke the validation parser.
	 *
	 * @param args command line arguments, [0] is path to the data document, [1] is path to the schema.
	 */
	public static void main(String[] args)
	{
		if (args.length != 2) {
			System.err.println("usage: validator <input-file-name> <schema-file-name>");
		}
		else {
			FileInputStream fis = null;
			FileInputStream schemaFis = null;
			// The variable current tracks which path is being opened or read, so an IOException
			// message names the right file. It switches to the schema path before the schema is
			// opened, and back to the data path once the schema is compiled.
			String current = args[0];
			try {
				fis = new FileInputStream(args[0]);
				current = args[1];
				schemaFis = new FileInputStream(args[1]);
				CommandLineParserContext ctx = new CommandLineParserContext();
				SchemaCompiler c = new SchemaCompiler(schemaFis, ctx);
				// Only compile() is timed here, not the opening of the streams.
				long ct1 = System.currentTimeMillis();
				ValidationDocument doc = c.compile();
				long ct2 = System.currentTimeMillis();
				current = args[0];

				// The data stream was opened before the schema was compiled and is read only from
				// this point on.
				ValidatingXMLParser p =
					new ValidatingXMLParser(new CommandLineOutputSequence(), doc, fis, ctx);
				long pt1 = System.currentTimeMillis();
				p.parse();
				long pt2 = System.currentTimeMillis();

				System.err.println("Time to compile: " + (ct2 - ct1) + "ms.");
				System.err.println("Time to parse:   " + (pt2 - pt1) + "ms.");
			}
			catch (IOException ioe) {
				System.err.println("Failed to open file: " + current);
			}
			catch (ChainableException e) {
				// The exception message is used as a pattern whose placeholders are filled from
				// getArgs before it is printed with the stack trace.
				MessageFormat mf = new MessageFormat(e.getMessage());
				StringBuffer sb = mf.format(e.getArgs(), new StringBuffer(), null);
				System.err.println(sb.toString());
				e.printStackTrace();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
			finally {
				if (schemaFis != null) {
					try {
						schemaFis.close();
					}
					catch (IOException ioe) {
						// Ignore errors on close...
					}
				}
				if (fis != null) {
					try {
						fis.close();
					}
					catch (IOException ioe) {
						// Ignore errors on close...
					}
				}
			}
		}
	}
}
