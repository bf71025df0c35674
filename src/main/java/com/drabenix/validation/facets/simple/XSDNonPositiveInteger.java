package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.MaxInclusive;

/**
 * Class XSDNonPositiveInteger is used to validate the nonPositiveInteger type.
 * 
 */
public class XSDNonPositiveInteger extends XSDInteger {

    /**
     * This value is used to indicate the class type of the current object.
     */
    public static final int CLASS = 43;

    /**
     * Constructor XSDNonPositiveInteger creates an instance of
     * XSDNonPositiveInteger.
     * 
     * @param parent the parent schema component.
     */
    public XSDNonPositiveInteger(SchemaComponent parent) {
        super(parent);
    }

    /**
     * Constructor XSDNonPositiveInteger creates an instance of
     * XSDNonPositiveInteger which is a copy of an existing
     * XSDNonPositiveInteger object.
     * 
     * @param parent the parent schema component.
     * @param xsdNonPositiveInteger an XSDNonPositiveInteger object.
     */
    protected XSDNonPositiveInteger(SchemaComponent parent, XSDNonPositiveInteger xsdNonPositiveInteger) {
        super(parent, xsdNonPositiveInteger);
    }

    /**
     * Class XSDNonPositiveInteger overwrites this method to return the value
     * XSDNonPositiveInteger.CLASS.
     * 
     * @return an integer representing XSDNonPositiveInteger.CLASS.
     */
    public int getClassId() {
        return XSDNonPositiveInteger.CLASS;
    }

    /**
     * Class XSDNonPositiveInteger overwrites this method to return a new
     * XSDNonPositiveInteger object.
     * 
     * @param parent the parent schema component.
     * @return a copy of the current object.
     */
    public ValidationFacet copy(SchemaComponent parent) {
        return  new XSDNonPositiveInteger(parent, this);
    }

    /**
     * Class XSDNonPositiveInteger overwrites this method to return the value
     * representing the nonPositiveInteger type.
     * 
     * @return the value representing the nonPositiveInteger type.
     */
    public int getDataType() {
        // Data type code 42, which is CLASS minus one.
        return 42;
    }
    
    /**
     * Method XSDNonPositiveInteger::setLimits().
     * 
     * Sets up the constraints needed by this facet.
     * For a non positive integer, the constraint is: 
     *  
     *  <xsd:maxInclusive value="0" fixed="true"/>
     * 
     * @param context the current validation context.
     * @exception ValidationException if we cannot pass validation.
     */
    protected void setLimits(ValidationContext context)
        throws ValidationException {
            // This calls XSDInteger.setLimits first for the integer limits, then merges
            // maxInclusive 0. XSDNegativeInteger in turn replaces this method.
            super.setLimits(context);
            SchemaComponent root = getSchemaComponent();
                    
            // non positive integer limit
            MaxInclusive maxInclusive = new MaxInclusive(
                    context, 
                    root, 
                    new CharString("0"),
                    null, // no annotation by default 
                    42);
            // The upper bound is 0 inclusive, so zero is accepted. The trailing 42 passed to
            // MaxInclusive is the getDataType code.
            merge(context, maxInclusive, false);  
    }   	
}
