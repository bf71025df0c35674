package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * Implements the fractionDigits facet on top of DigitsFacet. It limits only the number of digits
 * after the decimal point.
 */
public class FractionDigits extends DigitsFacet {

	/**
	 * The object's class id.
	 */
	public static final int CLASS = 62;
	            
	////////////////// constructor //////////////////
	/**
	 * Constructor for a facet with the given fractionDigits value and no limit on the total digits.
	 */
	public FractionDigits(SchemaComponent schemaComponent, int fractionDigits)
	{
		// Integer.MAX_VALUE is passed as the total-digit limit, so that limit never rejects a
		// value and only the fraction count applies.
		super(schemaComponent, Integer.MAX_VALUE, fractionDigits, false, false);
	}
	
	/**
	 * @param				context
	 * @param				schemaComponent
	 * @param				digits
	 * @param				fixed
	 * @throws ValidationException
	 */
	public FractionDigits(ValidationContext context, SchemaComponent schemaComponent, 
						  CharArrayReference digits, CharArrayReference fixed) 
	throws ValidationException
	{
		super(schemaComponent);
		// The value is parsed before the fixed flag; both go to the context for error reporting.
		parseFractionDigitsValue(context, digits);
		parseFractionDigitsFixed(context, fixed);
	}

	/**
	 * Constructor supporting the copy operation.
	 * @param				schemaComponent is the schema component that contains this validation facet
	 * @param				facet is the FractionDigits object that is to be copied
	 */
	protected FractionDigits(SchemaComponent schemaComponent, FractionDigits facet)
	{
		super(schemaComponent, facet);
	}
	
	///////////////// ValidationFacet /////////////////
	/**
	 * Creates a copy of this facet attached to the given schema component.
	 *
	 * @param				schemaComponent is the Schema Component that this facet applies for.
	 * @return				the new copy of the current facet.
	 */
	public ValidationFacet copy(SchemaComponent schemaComponent)
	{
		// The copy keeps this facet's limits but reports its errors against the new schema
		// component.
		return new FractionDigits(schemaComponent, this);
	}
	
	/**
	 * Returns the object's class id.
	 * @return integer that represents the facet's class ID.
	 */
	public int getClassId() 
	{
		return CLASS;
	}

	public final CharArrayReference getName()
	{
		return FRACTION_DIGITS;
	}
}
