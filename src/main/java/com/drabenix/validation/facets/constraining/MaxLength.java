/*
 * Implements the maxLength facet as a LengthFacet whose lower limit is switched off. It parses the
 * limit and the fixed flag from their lexical forms and reports non-list values over the limit
 * with a maxLength-specific error. Validation and merging come from LengthFacet.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;

public class MaxLength extends LengthFacet
{
	/*==========================  static form of the object's class id  ==========================*/
	public final static int CLASS = 66;

	/*===========================================  constructor  ===========================================*/
	public MaxLength(ValidationContext context, SchemaComponent schemaComponent, 
			CharArrayReference value, CharArrayReference fixed)
	throws ValidationException
	{
		// NEG_INFINITY and INFINITY turn off both checks in LengthFacet.validate, and the parse
		// below sets only the upper limit. If value is null or not a positive integer, the error
		// goes to context and m_maxLength stays INFINITY.
		super(schemaComponent, NEG_INFINITY, INFINITY, false, false);
		parseMaxLengthValue(context, value);
		// m_isMinFixed stays false, so in mergeLength only the max-side fixed flag can block a
		// later restriction.
		parseMaxLengthFixed(context, fixed);
	}

	/**
	 * @param	schemaComponent		is the facet's hosting schema component
	 * @param   facet				is the actual MaxLength to copy
	 */
	public MaxLength(SchemaComponent schemaComponent, MaxLength facet)
	{
		super(schemaComponent, facet);
	}

	/*===========================================  RestrictionFacet  ===========================================*/
	/**
	 * @see com.drabenix.validation.facets.constraining.LengthFacet#copy(SchemaComponent)
	 */
	public ValidationFacet copy(SchemaComponent schemaComponent) 
	{
		return new MaxLength(schemaComponent, this);
	}

	/**
	 * @see com.drabenix.validation.facets.constraining.LengthFacet#getClassId()
	 */
	public int getClassId() 
	{
		// Returning 66 lets LengthFacet.merge accept this facet, and it makes mergeLength and
		// parseMaxLengthValue treat it as maxLength rather than length.
		return CLASS;
	}

	public CharArrayReference getName()
	{
		return MAX_LENGTH_NAME;
	}

	/**
	 * @see com.drabenix.validation.facets.constraining.LengthFacet#maxLengthInvalid(ValidationContext, CharArrayReference, int)
	 */
	protected void maxLengthInvalid(ValidationContext context, CharArrayReference value, int actualLength)
	throws ValidationException
	{
		// Reached only for non-list values, for example maxLength 3 and "abcd" give 4 against 3.
		// List counts over the limit still go through listMaxLengthInvalid.
		ValidationException exception = ValidationConstraint.
										maxLengthInvalid(getSchemaComponent().toString(),
												         value!=null?value.toString():"{empty}",
												         actualLength, m_maxLength);
		context.error(exception);
	}
}
