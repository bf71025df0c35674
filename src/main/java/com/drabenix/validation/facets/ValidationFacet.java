package com.drabenix.validation.facets;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.xml.types.Validator;

/**
 * The base validation facet.
 */
public interface ValidationFacet 
    extends Validator
{

    //==========================================================================
    // Constants
    
    /** Empty name. */
    public static final String EMPTY = "{empty}";

    /**
     * Validates the value. Invalid content is reported as a
     * <code>ValidationException</code>.
     * 
     * @see ValidationContext#error
     * @see java.lang.Throwable#initCause
     */
    public void validate(ValidationContext context, CharArrayReference value, 
                         TypeAnnotation annotation) throws ValidationException;

    /**
     * Returns the class identifier in order to make cheap comparisons.
     */
    public int getClassId();

    /**
     * Merges this facet with another facet.
     * 
     * @param restriction the facet is being merged in as a restriction.
     * @return whether the facet was merged.
     */
    public boolean merge(ValidationContext context, ValidationFacet facet, 
                         boolean restriction) throws ValidationException;
    
    /**
     * Copies the facet.
     */
    public ValidationFacet copy(SchemaComponent component);
    
    /**
     * Resolves the facets that are dependent on other facets.
     */
    public ValidationFacet resolve(ValidationContext context, 
                                   ValidationDocument document)
        throws ValidationException;

    /** Returns the facet name. */
    public CharArrayReference getName();

    /** Returns the underlying base constraining facet. */
    public ConstrainingFacet getConstraining();
    
} /* interface ValidationFacet  */
