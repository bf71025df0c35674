package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * Implements the maxInclusive facet: an upper bound only, with the bound value itself allowed.
 */
public class MaxInclusive extends MinMaxFacet
{
	/*==========================  static form of the object's class id  ==========================*/
	public final static int CLASS = 65;

	/*===========================================  constructor  ===========================================*/
	public MaxInclusive(ValidationContext context, SchemaComponent schemaComponent, CharArrayReference max, CharArrayReference fixed) 
	throws ValidationException
	{
		// The lower side is null. The flag after the bound is true here and false in MaxExclusive,
		// which is the only difference between the two.
		super(schemaComponent, null, false, false, max, true, false);
		parseUpperFixed(context, fixed);
	}

	/**
	 * Same as the comparable 4-parameter constructor, however, also performs the lexical validation of the input
	 * string based on the datatype of the restriction, and provides a correctly typed value.
	 * @param context			is the validation context where error conditions are reported
	 * @param schemaComponent	is the schema component containing this facet
	 * @param max				is the string in lexical form.
	 * @param fixed				is the string in lexical form.
	 * 
	 * @throws ValidationException
	 */
	public MaxInclusive(ValidationContext context, SchemaComponent schemaComponent, 
			CharArrayReference max, CharArrayReference fixed, int dataTypeID)
	throws ValidationException
	{
		this (context, schemaComponent, max, fixed);
		// Runs after the 4-argument constructor, so the fixed flag is already parsed when the
		// bound is handled by dataTypeID.
		setUpperBoundary(dataTypeID, max);
	}

	/**
	 * @param	schemaComponent		is the facet's hosting schema component
	 * @param   facet				is the actual MaxInclusive to copy
	 */
	protected MaxInclusive(SchemaComponent schemaComponent, MaxInclusive facet)
	{
		super(schemaComponent, facet);
	}

	/*===========================================  RestrictionFacet  ===========================================*/
	public ValidationFacet copy(SchemaComponent schemaComponent) 
	{
		// The copy keeps the bound and flags but reports against the new schema component.
		return new MaxInclusive(schemaComponent, this);
	}

	/**
	 * Get the classId for this object.
	 * @return The classId of the implementing class.
	 */
	public int getClassId()
	{
		return CLASS;
	}
	
	public final CharArrayReference getName()
	{
		return MAX_INCLUSIVE;
	}

}
