/*
 * Exception raised when two values, such as a date and a duration, cannot be ordered; it always
 * uses code "000".
 */
package com.drabenix.validation.exception;

import com.drabenix.util.exception.ChainableException;

public class UndeterminantComparisonException extends ChainableException
{

	public UndeterminantComparisonException( Object date, Object duration )
	{
		super( "000", "Unable to compare the date objects as the result is undeterminant", new Object[] { date, duration } );
	}

}
