/*
 * Schema error whose stored message is a MessageFormat pattern, filled in with the constructor
 * arguments each time getMessage is called.
 */
package com.drabenix.validation.exception;

import com.drabenix.util.exception.ChainableException;

import java.text.MessageFormat;

public class SchemaException extends ChainableException
{

	public SchemaException( String code, String message, Object[] args )
	{
		super( code, message, args );
	}


	public String getMessage()
	{
		MessageFormat	formatter = new MessageFormat( super.getMessage());
		StringBuffer	result = new StringBuffer();

		// A pattern such as "{0} is invalid" gets its first argument in place of {0}.
		formatter.format( getArgs(), result, null );
		return result.toString();
	}

}
