package com.drabenix.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.text.MessageFormat;

import org.junit.Test;

/**
 * A WellFormedException raised by the DTD tool's character stream, printed
 * the way the command-line programs print a caught exception: its message
 * pattern filled with its arguments.
 */
public class WellFormedExceptionTest
{
	@Test
	public void undeclaredEntityIsReportedWithItsNameLineAndColumn() throws Exception
	{
		XMLStream stream = new XMLStream( new StringReader( "<!-- a -->\nx &nope; y" ) );
		try
		{
			while ( stream.getNextChar() != '\uffff' )
			{
			}
			fail( "the undeclared entity was not reported" );
		}
		catch ( WellFormedException e )
		{
			StringBuffer printed = new MessageFormat( e.getMessage() ).format( e.getArgs(), new StringBuffer(), null );
			assertEquals( "The entity \"nope\" does not exist at line 2, column 8.", printed.toString() );
		}
	}
}
