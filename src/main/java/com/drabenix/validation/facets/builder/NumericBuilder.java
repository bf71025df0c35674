/*
 * Numeric ExclusiveInclusiveFacetBuilder implementation whose build method returns null for every
 * input.
 */
package com.drabenix.validation.facets.builder;

import com.drabenix.util.CharArrayReference;

/**
 * Numeric builder.
 */
public class NumericBuilder
    implements ExclusiveInclusiveFacetBuilder {

    /**
     * Drops the interface's throws clause, which Java permits for an implementing method.
     */
    public Comparable build(CharArrayReference value, 
                            CharArrayReference fixed)
    {

        return null;
    } /* build(CharArrayReference, CharArrayReference) */

} /* class NumericBuilder() */
