/*
 * Provides the ExclusiveInclusiveFacetBuilder implementation for gYearMonth values, whose build
 * method ignores both of its arguments.
 */
package com.drabenix.validation.facets.builder;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;

/**
 * GYearMonth builder.
 */
public class GYearMonthBuilder
    implements ExclusiveInclusiveFacetBuilder {

    public Comparable build(CharArrayReference value, 
                            CharArrayReference fixed)
        throws ValidationException 
    {

        // Null is returned for every input, so no comparison bound comes out.
        return null;
    } /* build(CharArrayReference, CharArrayReference) */

} /* class GYearMonthBuilder() */
