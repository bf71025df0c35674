package com.drabenix.util.log;

/**
 * The priorities of reported errors.
 */
public class ErrorPriority extends Priority
{
	/** Priority of an error (code 2). */
	public static final ErrorPriority	ERROR = new ErrorPriority( 2, "error" );

	/**
	 * @param level the severity code
	 * @param name the severity name
	 */
	protected ErrorPriority( int level, String name )
	{
		super( level, name );
	}
}
