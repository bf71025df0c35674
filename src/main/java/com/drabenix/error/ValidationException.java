package com.drabenix.error;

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
}
