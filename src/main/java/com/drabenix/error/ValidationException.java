package com.drabenix.error;

import java.text.MessageFormat;

/**
 * A TLException raised for a validity violation.
 */
public class ValidationException extends TLException
{
	/**
	 * Creates a validation exception with a coded message pattern and its
	 * arguments.
	 *
	 * @param code the message code
	 * @param message a MessageFormat pattern
	 * @param args the pattern arguments (may be null)
	 */
	public ValidationException( String code, String message, Object[] args )
	{
		super( code, message, args );
	}

	/**
	 * Renders the text of an underlying exception for use as a message
	 * argument; a coded exception has its pattern filled from its arguments.
	 *
	 * @param cause the exception, may be null
	 * @return its text, or an empty string
	 */
	protected static String describe( Exception cause )
	{
		if ( cause == null )
		{
			return "";
		}
		if ( cause instanceof ValidationException )
		{
			ValidationException exception = (ValidationException) cause;
			return MessageFormat.format( exception.getMessage(), exception.getArgs() );
		}
		return String.valueOf( cause.getMessage() );
	}
}
