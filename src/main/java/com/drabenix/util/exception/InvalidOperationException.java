package com.drabenix.util.exception;

/**
 * Unchecked exception for an operation that failed in a method that cannot
 * declare a checked exception; it carries the original failure as its cause.
 */
public class InvalidOperationException extends RuntimeException
{
	/**
	 * @param message the message
	 * @param cause the original failure
	 */
	public InvalidOperationException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
