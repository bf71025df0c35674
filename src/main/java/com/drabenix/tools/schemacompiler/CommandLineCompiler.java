/*
 * Command-line entry point that opens the one schema file named in its argument, hands the stream
 * to a SchemaCompiler and runs compile. Any error is reported on standard error, and the stream is
 * closed in the finally block whenever it was opened.
 */
package com.drabenix.tools.schemacompiler;

import com.drabenix.error.TLException;
import com.drabenix.validation.compiler.schema.SchemaCompiler;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;

public final class CommandLineCompiler
{
	private CommandLineCompiler() {}

	public static void main(String[] args)
	{
		// Compile a schema file and report any errors on standard error.
		if (args.length != 1) {
			System.err.println("usage: schemacompiler <input-file-name>");
		}
		else {
			FileInputStream schemaIs = null;
			try {
				schemaIs = new FileInputStream(args[0]);
				SchemaCompiler c = new SchemaCompiler(schemaIs);
				c.compile();
			}
			catch (IOException ioe) {
				System.err.println("Failed to open file: " + args[0]);
				ioe.printStackTrace();
			}
			catch (TLException e) {
				System.err.print("[ERROR]: ");
				// The exception message is a MessageFormat pattern, and its placeholders are
				// filled from getArgs.
				System.err.println(MessageFormat.format(e.getMessage(), e.getArgs()));
			}
			catch (Throwable t) {
				System.err.println("[FATAL]: ");
				t.printStackTrace();
			}
			finally {
				if (schemaIs != null) {
					try {
						schemaIs.close();
					}
					catch (IOException ioe) {
						// Ignore errors on close...
					}
				}
			}
		}
	}
}
