package com.drabenix.validation.facets.builder;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;

/**
 * Interface for building inclusive and exclusive constraining facets.
 */
public interface ExclusiveInclusiveFacetBuilder {

    /**
     * Builds the facet value.
     */
    public Comparable build(CharArrayReference value, CharArrayReference fixed)
        throws ValidationException;

} /* interface ExclusiveInclusiveFacetBuilder() */
