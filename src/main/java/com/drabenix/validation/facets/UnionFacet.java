package com.drabenix.validation.facets;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MaxLength;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.MinLength;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;

/**
 * Facet for union types.
 */
public class UnionFacet extends AbstractAtomicFacet {
    
    //==========================================================================
    // Constants

    public static final int CLASS = 11;
    
    /** The number of entries by which to grow array. */
    private static final int SIZE_INCREMENT = 10;

    //==========================================================================
    // Variables

    private ValidationFacet[] m_facets;
    /**
     * Number of member facets in use; slots from m_count up to m_facets.length are unused.
     */
    private int               m_count;
    
    /** Computed name. */
    private CharArrayReference m_name;

    //==========================================================================
    // Constructors

    public UnionFacet(SchemaComponent component) {
        super(component);

        // Starts with room for SIZE_INCREMENT members; add grows the array when it fills.
        m_facets = new ValidationFacet[SIZE_INCREMENT];
        m_count  = 0;
        m_name   = null;

    } /* <init>(SchemaComponent)  */

    public UnionFacet(SchemaComponent component, UnionFacet unionFacet) {
        super(component, unionFacet);

        // The copy gets the same capacity as the source. The members are shared, not copied against
        // the new component: they stay owned by their member types, whose basic types their
        // min/max boundaries are built for.
        m_facets = new ValidationFacet[unionFacet.m_facets.length];
        m_count  = unionFacet.m_count;
        // The cached name is reused until add clears it.
        m_name   = unionFacet.m_name;

        for (int i = 0; i < m_count; i++) {
            m_facets[i] = unionFacet.m_facets[i];
        }

    } /* <init>(SchemaComponent, UnionFacet) */

    //==========================================================================
    //  ValidationFacet

    /** Retrieves the data type id. */
    protected int getDataType() {
        return -2;
    }
    
    /** Returns the class. */
    public int getClassId() {
        return CLASS;
    }

    /** Validates the value. */
    public void validate(ValidationContext context, CharArrayReference value, TypeAnnotation typeAnnotation)
        throws ValidationException 
    {
        validateType(context, value, typeAnnotation, true);
        
    } /* validate(ValidationContext, CharArrayReference, TypeAnnotation) */

    /**
     * Validates the value against each member type in turn; the first
     * member that accepts it makes the value valid.
     */
    protected boolean validateType(ValidationContext context, 
                                   CharArrayReference value, 
                                   TypeAnnotation annotation,
                                   boolean shouldThrow)
        throws ValidationException 
    {
        ValidationException exception = null;
        ValidationException lastException = null;
        
        // construct chain of exceptions, so that internal errors are available
        boolean flag = context.forceExceptions(true);
        // Members are tried in the order they were added; the first that accepts the value ends
        // the search, and the remaining members are not run.
        for (int i = 0; i < m_count; i++) {
            try {
                m_facets[i].validate(context, value, annotation);
                context.forceExceptions(flag);
                return true;
            }
            catch (ValidationException ex) {
                // first time through...
                if (exception == null) {
                    exception = ex;
                    lastException = ex;
                }
                // otherwise, append to tail...
                else {
                    // Each later failure becomes the cause of the previous one: if members A, B
                    // and C all fail, A's exception is reported with cause B, whose cause is C.
                    // A member's exception may already carry a cause chain, so the new one is
                    // appended at the end of that chain.
                    Throwable tail = lastException;
                    while (tail.getCause() != null) {
                        tail = tail.getCause();
                    }
                    tail.initCause(ex);
                    lastException = ex;
                }
            }            
        }
        
        // if we get here, the type isn't valid, so report the exception...
        context.forceExceptions(flag);
        // With no members the loop never runs, and exception is still null here.
        context.error(exception);
        
        return false;

    } /* validateType(ValidationContext, CharArrayReference, TypeAnnotation, boolean) */        

    /**
     * Merges restrictions.
     * 
     * @param restriction the facet is being merged in as a restriction.
     * @see ValidationFacet#merge
     */
    public boolean merge(ValidationContext context, ValidationFacet facet,
                         boolean restriction) throws ValidationException
    {
        // Created on the first merge, whatever the facet's class id, using this union's schema
        // component.
        if (m_restrictions == null) {
            m_restrictions = new ConstrainingFacet(getSchemaComponent());
        }

        // Ids 61 and 70 are merged by the superclass. The listed ids are rejected with a union
        // restriction error. Any other facet becomes a new member, whatever the restriction flag.
        switch (facet.getClassId()) {
            case Enumeration.CLASS:
            case PatternFacet.CLASS:
            {
                return super.merge(context, facet, restriction);
            }

            // non-merge operations
            case LengthFacet.CLASS:
            case MaxExclusive.CLASS:
            case MaxInclusive.CLASS:
            case MaxLength.CLASS:
            case MinExclusive.CLASS:
            case MinInclusive.CLASS:
            case MinLength.CLASS:
            case WhiteSpaceFacet.CLASS:
            {
                context.error(SchemaComponentConstraint.unionFacetRestriction(
                    getSchemaComponent().toString(), facet.getName().toString()));
                return false;
            }

            default: {
                add(facet);
                return true;
            }

        }

    } /* merge(ValidationContext, ValidationFacet, boolean) */

    /** Copies the facet. */
    public ValidationFacet copy(SchemaComponent component) {
        return new UnionFacet(component, this);
    }

    /** Get facet name, built from the member names on first use. */
    public final CharArrayReference getName() {
        // Built lazily and cached until add clears it; members named a and b give "(a|b)", and an
        // empty union gives "()".
        if (m_name == null) {
            UnsyncStringBuffer buffer = new UnsyncStringBuffer();
            buffer.append('(');
            for (int i = 0; i < m_count; i++) {
                if (i != 0) {
                    buffer.append('|');
                }
                buffer.append(m_facets[i].getName());
            }
            buffer.append(')');
            m_name = buffer;
        }
        return m_name;
    }

    /**
     * Adds a facet to this union.
     */
    public void add(ValidationFacet facet) {
        if (m_count == m_facets.length) {
            resize();
        }
        m_facets[m_count++] = facet;
        // Drops the cached name so that getName includes the new member.
        m_name = null;
    }

    /** Resizes the array of facet. */
    private void resize() {
        // Grows by SIZE_INCREMENT, so capacity goes 10, 20, 30 as members are added.
        ValidationFacet array[] = new ValidationFacet[m_facets.length + 
            SIZE_INCREMENT];
        System.arraycopy(m_facets, 0, array, 0, m_facets.length);
        m_facets = array;

    } /* resize() */
    
} /* class UnionFacet() */
