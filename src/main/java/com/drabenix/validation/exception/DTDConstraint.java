package com.drabenix.validation.exception;

import com.drabenix.error.ValidationException;

/**
 * Factory of the exceptions for DTD validity constraints.
 * Every factory returns a new exception of this class (a
 * {@link ValidationException}) whose message is a
 * {@link java.text.MessageFormat} pattern filled from its arguments.
 */
public final class DTDConstraint extends ValidationException
{

	/**
	 * Creates the exception.
	 *
	 * @param code the constraint code
	 * @param pattern the MessageFormat pattern
	 * @param args the pattern arguments
	 */
	private DTDConstraint( String code, String pattern, Object[] args )
	{
		super( code, pattern, args );
	}

	/**
	 * A standalone document depends on attribute-value normalization from the external subset (vc-standalone-4).
	 *
	 * @param type the type
	 * @param base the base
	 * @param value the value
	 * @return the exception to report
	 */
	public static DTDConstraint attributeNormalizedExternalSubset( String type, String base, String value )
	{
		return create( "vc-standalone-4", "The value {2} of type {0} (base {1}) changes under normalization by a declaration in the external subset of a standalone document",
			new Object[] { type, base, value } );
	}

	/**
	 * A parameter entity replacement text is not properly nested (vc-PE-nesting).
	 *
	 * @param value the value
	 * @param entity the entity
	 * @return the exception to report
	 */
	public static DTDConstraint invalidParameterEntityNesting( String value, String entity )
	{
		return create( "vc-PE-nesting", "The replacement text {0} of the parameter entity {1} is not properly nested",
			new Object[] { value, entity } );
	}

	/**
	 * Builds the exception.
	 *
	 * @param code the constraint code
	 * @param pattern the MessageFormat pattern
	 * @param args the pattern arguments
	 * @return the exception
	 */
	private static DTDConstraint create( String code, String pattern, Object[] args )
	{
		return new DTDConstraint( code, pattern, args );
	}
}
