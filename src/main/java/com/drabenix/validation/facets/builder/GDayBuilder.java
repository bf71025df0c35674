/*
 * Provides the ExclusiveInclusiveFacetBuilder implementation for gDay values, whose build method
 * never reads its arguments.
 */
package com.drabenix.validation.facets.builder;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;

/**
 * GDay builder.
 */
public class GDayBuilder
    implements ExclusiveInclusiveFacetBuilder {

    public Comparable build(CharArrayReference value, 
                            CharArrayReference fixed)
        throws ValidationException 
    {

        // The result is null for every value and fixed pair, including null arguments.
        return null;
    } /* build(CharArrayReference, CharArrayReference) */

} /* class GDayBuilder() */
