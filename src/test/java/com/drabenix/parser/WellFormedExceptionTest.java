package com.drabenix.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.drabenix.tools.CommandLineParserContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Test;

/**
 * A WellFormedException raised by the DTD tool's character stream, printed
 * the way the command-line programs print a reported message.
 */
public class WellFormedExceptionTest
{
	@Test
	public void undeclaredEntityIsPrintedWithItsNameLineAndColumn() throws Exception
	{
		XMLStream stream = new XMLStream( new StringReader( "<!-- a -->\nx &nope; y" ) );
		WellFormedException error = null;
		try
		{
			while ( stream.getNextChar() != '\uffff' )
			{
			}
			fail( "the undeclared entity was not reported" );
		}
		catch ( WellFormedException e )
		{
			error = e;
		}

		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream standardError = System.err;
		System.setErr( new PrintStream( printed, true, "UTF-8" ) );
		try
		{
			new CommandLineParserContext().addMessage( 2, error );
		}
		finally
		{
			System.setErr( standardError );
		}
		assertEquals( "[error]: The entity \"nope\" does not exist at line 2, column 8." + System.lineSeparator(),
			printed.toString( "UTF-8" ) );
	}

	@Test
	public void lineEndsSplitByABufferRefillStayOneLineBreak() throws Exception
	{
		// The 2048-character buffer ends with the CR; the LF, or the next line, comes with the refill.
		String line = new String( new char[2047] ).replace( '\0', 'x' );
		for ( String end : new String[] { "\r\n", "\r" } )
		{
			XMLStream stream = new XMLStream( new StringReader( line + end + "y" + end ) );
			StringBuilder text = new StringBuilder();
			for ( char c = stream.getNextChar(); c != '\uffff'; c = stream.getNextChar() )
				text.append( c );
			assertEquals( line + "\ny\n", text.toString() );
			assertEquals( 3, stream.getLineNumber() );
		}
	}
}
