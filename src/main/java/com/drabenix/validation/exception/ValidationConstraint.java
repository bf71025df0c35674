package com.drabenix.validation.exception;

import com.drabenix.error.ValidationException;

/**
 * Factory of the exceptions for instance validity violations: values that do not
 * match their simple type or its facets, content that breaks a content model, and
 * identity-constraint (key, keyref, unique) violations.
 * Every factory returns a new exception of this class (a
 * {@link ValidationException}) whose message is a
 * {@link java.text.MessageFormat} pattern filled from its arguments.
 */
public final class ValidationConstraint extends ValidationException
{

	/**
	 * Creates the exception.
	 *
	 * @param code the constraint code
	 * @param pattern the MessageFormat pattern
	 * @param args the pattern arguments
	 */
	private ValidationConstraint( String code, String pattern, Object[] args )
	{
		super( code, pattern, args );
	}

	/**
	 * A value has more fraction digits than the fractionDigits facet allows (cvc-fractionDigits-valid).
	 *
	 * @param component the component
	 * @param value the value
	 * @param fractionDigits the fraction digits
	 * @return the exception to report
	 */
	public static ValidationConstraint fractionDigitsExceeded( String component, String value, int fractionDigits )
	{
		return create( "cvc-fractionDigits-valid", "The value {1} of type {0} has more than {2,number,#} fraction digits",
			new Object[] { component, value, Integer.valueOf( fractionDigits ) } );
	}

	/**
	 * An element is not allowed by the content model (cvc-complex-type.2.4).
	 *
	 * @param component the component
	 * @param element the element
	 * @return the exception to report
	 */
	public static ValidationConstraint illegalContentModel( String component, String element )
	{
		return create( "cvc-complex-type.2.4", "The element {1} is not allowed here in the content of {0}",
			new Object[] { component, element } );
	}

	/**
	 * The content model is not complete at the end of the content (cvc-complex-type.2.4).
	 *
	 * @param component the component
	 * @return the exception to report
	 */
	public static ValidationConstraint incompleteContentModel( String component )
	{
		return create( "cvc-complex-type.2.4", "The content of {0} is incomplete",
			new Object[] { component } );
	}

	/**
	 * A value is not in the enumeration (cvc-enumeration-valid).
	 *
	 * @param value the value
	 * @param enumeration the enumeration
	 * @return the exception to report
	 */
	public static ValidationConstraint invalidEnumeration( String value, String enumeration )
	{
		return create( "cvc-enumeration-valid", "The value {0} is not one of the enumerated values {1}",
			new Object[] { value, enumeration } );
	}

	/**
	 * A value differs from the fixed value (cvc-elt.5.2.2.2).
	 *
	 * @param component the component
	 * @param value the value
	 * @param fixedValue the fixed value
	 * @return the exception to report
	 */
	public static ValidationConstraint invalidFixedValue( String component, String value, String fixedValue )
	{
		return create( "cvc-elt.5.2.2.2", "The value {1} of {0} does not match its fixed value {2}",
			new Object[] { component, value, fixedValue } );
	}

	/**
	 * The prefix of a QName is undeclared (cvc-datatype-valid.1.2.1).
	 *
	 * @param prefix the prefix
	 * @param value the value
	 * @return the exception to report
	 */
	public static ValidationConstraint invalidQnamePrefix( String prefix, String value )
	{
		return create( "cvc-datatype-valid.1.2.1", "The prefix {0} of the QName {1} is not bound to a namespace",
			new Object[] { prefix, value } );
	}

	/**
	 * A key value is duplicated (cvc-identity-constraint.4.2.2).
	 *
	 * @param constraint the constraint
	 * @param value the value
	 * @return the exception to report
	 */
	public static ValidationConstraint keyConstraintViolated( String constraint, String value )
	{
		return create( "cvc-identity-constraint.4.2.2", "The key {0} has the duplicate value {1}",
			new Object[] { constraint, value } );
	}

	/**
	 * A key field evaluates to more than one value (cvc-identity-constraint.3).
	 *
	 * @param constraint the constraint
	 * @param field the field
	 * @param firstValue the first value
	 * @param secondValue the second value
	 * @return the exception to report
	 */
	public static ValidationConstraint keyFieldNotSingular( String constraint, String field, String firstValue, String secondValue )
	{
		return create( "cvc-identity-constraint.3", "The field {1} of the identity constraint {0} selects more than one value: {2} and {3}",
			new Object[] { constraint, field, firstValue, secondValue } );
	}

	/**
	 * A keyref value has no matching key (cvc-identity-constraint.4.3).
	 *
	 * @param constraint the constraint
	 * @param value the value
	 * @return the exception to report
	 */
	public static ValidationConstraint keyrefConstraintViolated( String constraint, String value )
	{
		return create( "cvc-identity-constraint.4.3", "The keyref {0} refers to the value {1}, which matches no key",
			new Object[] { constraint, value } );
	}

	/**
	 * A keyref and its key differ in their number of fields (c-props-correct.2).
	 *
	 * @param constraint the constraint
	 * @return the exception to report
	 */
	public static ValidationConstraint keyrefKeyMismatch( String constraint )
	{
		return create( "c-props-correct.2", "The keyref {0} does not have as many fields as the key it refers to",
			new Object[] { constraint } );
	}

	/**
	 * A keyref refers to no key (c-props-correct.1).
	 *
	 * @param constraint the constraint
	 * @return the exception to report
	 */
	public static ValidationConstraint keyrefWithoutKey( String constraint )
	{
		return create( "c-props-correct.1", "The keyref {0} refers to no key or unique constraint",
			new Object[] { constraint } );
	}

	/**
	 * A value has another length than the length facet (cvc-length-valid).
	 *
	 * @param component the component
	 * @param value the value
	 * @param actualLength the actual length
	 * @param length the length
	 * @return the exception to report
	 */
	public static ValidationConstraint lengthInvalid( String component, String value, int actualLength, int length )
	{
		return create( "cvc-length-valid", "The value {1} of type {0} has the length {2,number,#}, not the length {3,number,#} required",
			new Object[] { component, value, Integer.valueOf( actualLength ), Integer.valueOf( length ) } );
	}

	/**
	 * A list has another number of items than the length facet (cvc-length-valid).
	 *
	 * @param component the component
	 * @param value the value
	 * @param actualLength the actual length
	 * @param length the length
	 * @return the exception to report
	 */
	public static ValidationConstraint listLengthInvalid( String component, String value, int actualLength, int length )
	{
		return create( "cvc-length-valid", "The list {1} of type {0} has {2,number,#} items, not the {3,number,#} items required",
			new Object[] { component, value, Integer.valueOf( actualLength ), Integer.valueOf( length ) } );
	}

	/**
	 * A value is not below maxExclusive (cvc-maxExclusive-valid).
	 *
	 * @param component the component
	 * @param value the value
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static ValidationConstraint maxExclusiveValid( String component, String value, String bound )
	{
		return create( "cvc-maxExclusive-valid", "The value {1} of type {0} is not less than {2}",
			new Object[] { component, value, bound } );
	}

	/**
	 * A value is above maxInclusive (cvc-maxInclusive-valid).
	 *
	 * @param component the component
	 * @param value the value
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static ValidationConstraint maxInclusiveValid( String component, String value, String bound )
	{
		return create( "cvc-maxInclusive-valid", "The value {1} of type {0} is greater than {2}",
			new Object[] { component, value, bound } );
	}

	/**
	 * A value is longer than maxLength (cvc-maxLength-valid).
	 *
	 * @param component the component
	 * @param value the value
	 * @param actualLength the actual length
	 * @param maxLength the max length
	 * @return the exception to report
	 */
	public static ValidationConstraint maxLengthInvalid( String component, String value, int actualLength, int maxLength )
	{
		return create( "cvc-maxLength-valid", "The value {1} of type {0} has the length {2,number,#}, more than the maximum length {3,number,#}",
			new Object[] { component, value, Integer.valueOf( actualLength ), Integer.valueOf( maxLength ) } );
	}

	/**
	 * A value is not above minExclusive (cvc-minExclusive-valid).
	 *
	 * @param component the component
	 * @param value the value
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static ValidationConstraint minExclusiveValid( String component, String value, String bound )
	{
		return create( "cvc-minExclusive-valid", "The value {1} of type {0} is not greater than {2}",
			new Object[] { component, value, bound } );
	}

	/**
	 * A value is below minInclusive (cvc-minInclusive-valid).
	 *
	 * @param component the component
	 * @param value the value
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static ValidationConstraint minInclusiveValid( String component, String value, String bound )
	{
		return create( "cvc-minInclusive-valid", "The value {1} of type {0} is less than {2}",
			new Object[] { component, value, bound } );
	}

	/**
	 * A value is shorter than minLength (cvc-minLength-valid).
	 *
	 * @param component the component
	 * @param value the value
	 * @param actualLength the actual length
	 * @param minLength the min length
	 * @return the exception to report
	 */
	public static ValidationConstraint minLengthInvalid( String component, String value, int actualLength, int minLength )
	{
		return create( "cvc-minLength-valid", "The value {1} of type {0} has the length {2,number,#}, less than the minimum length {3,number,#}",
			new Object[] { component, value, Integer.valueOf( actualLength ), Integer.valueOf( minLength ) } );
	}

	/**
	 * A key field is absent (cvc-identity-constraint.4.2.1).
	 *
	 * @param constraint the constraint
	 * @param field the field
	 * @return the exception to report
	 */
	public static ValidationConstraint missingKeyConstraint( String constraint, String field )
	{
		return create( "cvc-identity-constraint.4.2.1", "The field {1} of the key {0} has no value",
			new Object[] { constraint, field } );
	}

	/**
	 * A value does not match a pattern (cvc-pattern-valid).
	 *
	 * @param value the value
	 * @param pattern the pattern
	 * @return the exception to report
	 */
	public static ValidationConstraint patternInvalid( String value, String pattern )
	{
		return create( "cvc-pattern-valid", "The value {0} does not match the pattern {1}",
			new Object[] { value, pattern } );
	}

	/**
	 * A lexical value is not valid for its simple type (cvc-datatype-valid.1.2.1).
	 *
	 * @param component the component
	 * @param value the value
	 * @param dataType the data type
	 * @return the exception to report
	 */
	public static ValidationConstraint simpleTypeValidation( String component, String value, String dataType )
	{
		return create( "cvc-datatype-valid.1.2.1", "The value {1} is not a valid {2} (type {0})",
			new Object[] { component, value, dataType } );
	}

	/**
	 * A value has more digits than the totalDigits facet allows (cvc-totalDigits-valid).
	 *
	 * @param component the component
	 * @param value the value
	 * @param totalDigits the total digits
	 * @return the exception to report
	 */
	public static ValidationConstraint totalDigitsExceeded( String component, String value, int totalDigits )
	{
		return create( "cvc-totalDigits-valid", "The value {1} of type {0} has more than {2,number,#} digits",
			new Object[] { component, value, Integer.valueOf( totalDigits ) } );
	}

	/**
	 * A unique value is duplicated (cvc-identity-constraint.4.1).
	 *
	 * @param constraint the constraint
	 * @param value the value
	 * @return the exception to report
	 */
	public static ValidationConstraint uniqueKeyConstraint( String constraint, String value )
	{
		return create( "cvc-identity-constraint.4.1", "The unique constraint {0} has the duplicate value {1}",
			new Object[] { constraint, value } );
	}

	/**
	 * A referenced component cannot be resolved (src-resolve).
	 *
	 * @param component the component
	 * @return the exception to report
	 */
	public static ValidationConstraint unresolvedComponent( String component )
	{
		return create( "src-resolve", "The component {0} cannot be resolved",
			new Object[] { component } );
	}

	/**
	 * Builds the exception.
	 *
	 * @param code the constraint code
	 * @param pattern the MessageFormat pattern
	 * @param args the pattern arguments
	 * @return the exception
	 */
	private static ValidationConstraint create( String code, String pattern, Object[] args )
	{
		return new ValidationConstraint( code, pattern, args );
	}
}
