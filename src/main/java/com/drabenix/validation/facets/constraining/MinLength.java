/*
 * Implements the minLength facet as a LengthFacet with no upper limit. It parses the minimum and
 * the fixed flag from their lexical forms and reports non-list values under the limit with a
 * minLength-specific error. Validation and merging come from LengthFacet.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;

public class MinLength extends LengthFacet
{
	/*==========================  static form of the object's class id  ==========================*/
	public final static int CLASS = 69;

	/*===========================================  constructor  ===========================================*/
	public MinLength(ValidationContext context, SchemaComponent schemaComponent, 
			CharArrayReference value, CharArrayReference fixed)
	throws ValidationException
	{
		// The lower limit starts at 0 rather than NEG_INFINITY, so a failed or missing parse
		// leaves a minimum that no length can fall below. INFINITY turns off the upper check.
		super(schemaComponent, 0, INFINITY,  false, false);
		parseMinLengthValue(context, value);
		// m_isMaxFixed stays false, so only this facet's own fixed flag can make mergeLength
		// refuse a later minLength.
		parseMinLengthFixed(context, fixed);
	}
	
	/**
	 * @param	schemaComponent		is the facet's hosting schema component
	 * @param   facet				is the actual MinLength to copy
	 */
	protected MinLength(SchemaComponent schemaComponent, MinLength facet)
	{
		super(schemaComponent, facet);
	}

	/*===========================================  RestrictionFacet  ===========================================*/
	/**
	 * @see com.drabenix.validation.facets.constraining.LengthFacet#copy(SchemaComponent)
	 */
	public ValidationFacet copy(SchemaComponent schemaComponent) 
	{
		return new MinLength(schemaComponent, this);
	}
	
	/**
	 * @see com.drabenix.validation.facets.constraining.LengthFacet#getClassId()
	 */
	public int getClassId()
	{
		// Returning 69 lets LengthFacet.merge accept this facet, and it makes mergeLength and
		// parseMinLengthValue treat it as minLength rather than length.
		return CLASS;
	}
	
	public CharArrayReference getName()
	{
		return MIN_LENGTH_NAME;
	}

	/**
	 * @see com.drabenix.validation.facets.constraining.LengthFacet#minLengthInvalid(ValidationContext, CharArrayReference, int)
	 */
	protected void minLengthInvalid(ValidationContext context, CharArrayReference value, int actualLength)
	throws ValidationException
	{
		// Reached only for non-list values, for example minLength 3 and "ab" give 2 against 3.
		// List counts still use listMinLengthInvalid.
		ValidationException exception = ValidationConstraint.
										minLengthInvalid(getSchemaComponent().toString(),
												         value!=null?value.toString():"{empty}",
												         actualLength, m_minLength);
		context.error(exception);
	}
}
