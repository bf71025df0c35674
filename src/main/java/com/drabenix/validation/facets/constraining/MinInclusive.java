package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;

//////////////////// classes and interfaces ////////////////////
public class MinInclusive extends MinMaxFacet
{
    /**
     * The object's class id.
     */
    public final static int CLASS = 68;

	/////////////////////// constructor ///////////////////
    /**
     * Constructor for the minInclusive facet.
     * @param context				is the validation error context used to store the errors
     * @param schemaComponent
     * @param min					is the lexical representation of the value being compared against, it
     *	  							must follow the rules of the datatype restriction.
     * @param fixed					is whether the facet is a fixed member of the restriction or not.
     * @throws ValidationException
     */
    public MinInclusive(ValidationContext context, SchemaComponent schemaComponent, 
            			CharArrayReference min, CharArrayReference fixed) 
    throws ValidationException
    {
        // The upper side is null. The true flag after the bound is the only difference from
        // MinExclusive. The fixed flag is parsed separately for the lower side.
        super(schemaComponent, min, true, false, null, false, false);
        parseLowerFixed(context, fixed);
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
    public MinInclusive(ValidationContext context, SchemaComponent schemaComponent, 
						CharArrayReference max, CharArrayReference fixed, int dataTypeID)
    throws ValidationException
    {
        this (context, schemaComponent, max, fixed);
        // Runs after the 4-argument constructor, so the fixed flag is already parsed when the
        // bound is handled by dataTypeID. The bound is taken from the parameter named max.
        setLowerBoundary(dataTypeID, max);
    }

    /**
     * @param	schemaComponent		is the facet's hosting schema component
     * @param   facet				is the actual MinInclusive to copy
     */
    private MinInclusive(SchemaComponent schemaComponent, MinInclusive facet)
    {
        // This constructor is private, so copies can only be made through copy().
        super(schemaComponent, facet);
    }

    ////////////////////////// ValidationFacet ////////////////////
    /**
     * Creates a copy of this facet attached to the given schema component.
     *
     * @param				schemaComponent is the Schema Component that this facet applies for.
     * @return				the new copy of the current facet.
     */
     public ValidationFacet copy(SchemaComponent schemaComponent) {
         // The copy keeps the bound and flags but reports against the new schema component.
         return new MinInclusive(schemaComponent, this);
     }

    /**
     * @return Returns the classId.
     */
    public int getClassId()
    {
        return CLASS;
    }

    public final CharArrayReference getName()
    {
        return MIN_INCLUSIVE;
    }
}
