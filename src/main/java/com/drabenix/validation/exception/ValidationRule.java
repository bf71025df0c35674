package com.drabenix.validation.exception;

import com.drabenix.error.ValidationException;

/**
 * Factory of the exceptions for references to schema components that do not
 * exist (src-resolve).
 * Every factory returns a new exception of this class (a
 * {@link ValidationException}) whose message is a
 * {@link java.text.MessageFormat} pattern filled from its arguments.
 */
public final class ValidationRule extends ValidationException
{

	/**
	 * Creates the exception.
	 *
	 * @param code the constraint code
	 * @param pattern the MessageFormat pattern
	 * @param args the pattern arguments
	 */
	private ValidationRule( String code, String pattern, Object[] args )
	{
		super( code, pattern, args );
	}

	/**
	 * A referenced attribute declaration is absent (src-resolve).
	 *
	 * @param name the name
	 * @return the exception to report
	 */
	public static ValidationRule attributeAbsent( String name )
	{
		return create( "src-resolve", "The attribute {0} is not declared",
			new Object[] { name } );
	}

	/**
	 * A referenced attribute group is absent (src-resolve).
	 *
	 * @param name the name
	 * @return the exception to report
	 */
	public static ValidationRule attributeGroupAbsent( String name )
	{
		return create( "src-resolve", "The attribute group {0} is not defined",
			new Object[] { name } );
	}

	/**
	 * A referenced element declaration is absent (src-resolve).
	 *
	 * @param name the name
	 * @return the exception to report
	 */
	public static ValidationRule elementAbsent( String name )
	{
		return create( "src-resolve", "The element {0} is not declared",
			new Object[] { name } );
	}

	/**
	 * A referenced type definition is absent (src-resolve).
	 *
	 * @param name the name
	 * @return the exception to report
	 */
	public static ValidationRule typeAbsent( String name )
	{
		return create( "src-resolve", "The type {0} is not defined",
			new Object[] { name } );
	}

	/**
	 * Builds the exception.
	 *
	 * @param code the constraint code
	 * @param pattern the MessageFormat pattern
	 * @param args the pattern arguments
	 * @return the exception
	 */
	private static ValidationRule create( String code, String pattern, Object[] args )
	{
		return new ValidationRule( code, pattern, args );
	}
}
