package com.drabenix.validation.exception;

import com.drabenix.error.ValidationException;

/**
 * Factory of the exceptions for errors in the XML representation of a schema
 * document (src-* constraints): conflicting or missing attributes and invalid
 * facet values.
 * Every factory returns a new exception of this class (a
 * {@link ValidationException}) whose message is a
 * {@link java.text.MessageFormat} pattern filled from its arguments.
 */
public final class SchemaRepresentationConstraint extends ValidationException
{

	/**
	 * Creates the exception.
	 *
	 * @param code the constraint code
	 * @param pattern the MessageFormat pattern
	 * @param args the pattern arguments
	 */
	private SchemaRepresentationConstraint( String code, String pattern, Object[] args )
	{
		super( code, pattern, args );
	}

	/**
	 * An attribute declaration has both default and fixed (src-attribute.1).
	 *
	 * @param attribute the attribute
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint attributeDefaultAndFixed( String attribute )
	{
		return create( "src-attribute.1", "The attribute declaration {0} has both default and fixed",
			new Object[] { attribute } );
	}

	/**
	 * An attribute declaration has a default with a use other than optional (src-attribute.2).
	 *
	 * @param attribute the attribute
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint attributeDefaultAndUse( String attribute )
	{
		return create( "src-attribute.2", "The attribute declaration {0} has a default but its use is not optional",
			new Object[] { attribute } );
	}

	/**
	 * A complex type has an invalid name (src-ct).
	 *
	 * @param name the name
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint complexTypeNameInvalid( String name )
	{
		return create( "src-ct", "The name {0} of the complex type is not a valid NCName",
			new Object[] { name } );
	}

	/**
	 * An element declaration has both default and fixed (src-element.1).
	 *
	 * @param element the element
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint elementDefaultAndFixed( String element )
	{
		return create( "src-element.1", "The element declaration {0} has both default and fixed",
			new Object[] { element } );
	}

	/**
	 * The fixed attribute of a facet has an invalid value (src-facet-fixed).
	 *
	 * @param component the component
	 * @param facet the facet
	 * @param fixed the fixed
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint fixedValueInvalid( String component, String facet, String fixed )
	{
		return create( "src-facet-fixed", "The fixed attribute {2} of the facet {1} in {0} is not a boolean",
			new Object[] { component, facet, fixed } );
	}

	/**
	 * A fractionDigits facet has an invalid value (src-fractionDigits).
	 *
	 * @param component the component
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint fractionDigitsInvalidValue( String component, String value )
	{
		return create( "src-fractionDigits", "The fractionDigits value {1} of {0} is not a non-negative integer",
			new Object[] { component, value } );
	}

	/**
	 * A fractionDigits facet has no value (src-fractionDigits).
	 *
	 * @param component the component
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint fractionDigitsMissingValue( String component )
	{
		return create( "src-fractionDigits", "The fractionDigits facet of {0} has no value",
			new Object[] { component } );
	}

	/**
	 * An imported schema cannot be read (src-import).
	 *
	 * @param reason the reason
	 * @param location the location
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint importSchemaError( String reason, String location )
	{
		return create( "src-import", "The schema at {1} cannot be read: {0}",
			new Object[] { reason, location } );
	}

	/**
	 * An attribute declaration has an invalid name (src-attribute).
	 *
	 * @param name the name
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint invalidAttributeName( String name )
	{
		return create( "src-attribute", "The name {0} of the attribute is not a valid NCName",
			new Object[] { name } );
	}

	/**
	 * A pattern facet is not a valid regular expression (src-pattern).
	 *
	 * @param cause the underlying exception
	 * @param component the component
	 * @param pattern the pattern
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint invalidPattern( Exception cause, String component, String pattern )
	{
		SchemaRepresentationConstraint exception = create( "src-pattern", "The pattern of {1} is not a valid regular expression: {2} ({0})",
			new Object[] { describe( cause ), component, pattern } );
		if ( cause != null )
		{
			exception.initCause( cause );
		}
		return exception;
	}

	/**
	 * A length facet has an invalid value (src-length).
	 *
	 * @param component the component
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint lengthInvalidValue( String component, String value )
	{
		return create( "src-length", "The length value {1} of {0} is not a non-negative integer",
			new Object[] { component, value } );
	}

	/**
	 * A maxLength facet has an invalid value (src-maxLength).
	 *
	 * @param component the component
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint maxLengthInvalidValue( String component, String value )
	{
		return create( "src-maxLength", "The maxLength value {1} of {0} is not a non-negative integer",
			new Object[] { component, value } );
	}

	/**
	 * A maxLength facet has no value (src-maxLength).
	 *
	 * @param component the component
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint maxLengthMissingValue( String component )
	{
		return create( "src-maxLength", "The maxLength facet of {0} has no value",
			new Object[] { component } );
	}

	/**
	 * A minLength facet has an invalid value (src-minLength).
	 *
	 * @param component the component
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint minLengthInvalidValue( String component, String value )
	{
		return create( "src-minLength", "The minLength value {1} of {0} is not a non-negative integer",
			new Object[] { component, value } );
	}

	/**
	 * A minLength facet has no value (src-minLength).
	 *
	 * @param component the component
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint minLengthMissingValue( String component )
	{
		return create( "src-minLength", "The minLength facet of {0} has no value",
			new Object[] { component } );
	}

	/**
	 * A redefined component does not derive from the definition it redefines (src-redefine).
	 *
	 * @param component the component
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint redefineTypeError( String component )
	{
		return create( "src-redefine", "The redefinition of {0} is not derived from its own earlier definition",
			new Object[] { component } );
	}

	/**
	 * A simple content extension has an invalid base (src-ct.2).
	 *
	 * @param component the component
	 * @param base the base
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint simpleContentExtensionInvalid( String component, String base )
	{
		return create( "src-ct.2", "The complex type {0} with simple content cannot extend {1}",
			new Object[] { component, base } );
	}

	/**
	 * An attribute group refers to itself (src-attribute_group.3).
	 *
	 * @param attributeGroup the attribute group
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint srcAttributeGroup( String attributeGroup )
	{
		return create( "src-attribute_group.3", "The attribute group {0} refers to itself",
			new Object[] { attributeGroup } );
	}

	/**
	 * A complex content derivation has a simple type base (src-ct.1).
	 *
	 * @param component the component
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint srcCt1( String component )
	{
		return create( "src-ct.1", "The complex type {0} with complex content has a simple type as its base",
			new Object[] { component } );
	}

	/**
	 * A totalDigits facet has an invalid value (src-totalDigits).
	 *
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint totalDigitsInvalidValue( String value )
	{
		return create( "src-totalDigits", "The totalDigits value {0} is not a positive integer",
			new Object[] { value } );
	}

	/**
	 * A totalDigits facet has no value (src-totalDigits).
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint totalDigitsMissingValue()
	{
		return create( "src-totalDigits", "The totalDigits facet has no value",
			null );
	}

	/**
	 * A whiteSpace facet has an invalid value (src-whiteSpace).
	 *
	 * @param component the component
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaRepresentationConstraint whitespaceInvalid( String component, String value )
	{
		return create( "src-whiteSpace", "The whiteSpace value {1} of {0} is not preserve, replace or collapse",
			new Object[] { component, value } );
	}

	/**
	 * Builds the exception.
	 *
	 * @param code the constraint code
	 * @param pattern the MessageFormat pattern
	 * @param args the pattern arguments
	 * @return the exception
	 */
	private static SchemaRepresentationConstraint create( String code, String pattern, Object[] args )
	{
		return new SchemaRepresentationConstraint( code, pattern, args );
	}
}
