package com.drabenix.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.drabenix.util.exception.ChainableException;
import com.drabenix.validation.exception.SchemaException;

import java.io.IOException;
import java.text.MessageFormat;

import org.junit.Test;

/**
 * Messages of the coded exceptions, printed the way the command-line tools
 * print a caught ChainableException.
 */
public class TLExceptionTest
{
	/** Formats as tools/dtdparser/CommandLineParser does. */
	private static String print( ChainableException e )
	{
		StringBuffer buffer = new StringBuffer();
		new MessageFormat( e.getMessage() ).format( e.getArgs(), buffer, null );
		return buffer.toString();
	}

	@Test
	public void messagesFormatAsTheToolsPrintThem()
	{
		try
		{
			throw new ValidationException( "cvc-x", "Value ''{0}'' is not a {1}.", new Object[] { "abc", "integer" } );
		}
		catch (ChainableException e)
		{
			assertEquals( "Value 'abc' is not a integer.", print( e ) );
			// the cause is left unset, so callers can still chain one
			IllegalStateException cause = new IllegalStateException();
			e.initCause( cause );
			assertSame( cause, e.getCause() );
		}

		IOException io = new IOException( "disk {full}" );
		TLException wrapped = new TLException( io );
		assertSame( io, wrapped.getCause() );
		assertEquals( io.toString(), print( wrapped ) );

		// the in-tree SchemaException formats its own message from the same pattern and arguments
		assertEquals( "bad x", new SchemaException( "s", "bad {0}", new Object[] { "x" } ).getMessage() );
	}
}
