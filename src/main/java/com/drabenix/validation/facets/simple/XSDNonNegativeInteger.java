package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MinInclusive;

/**
 * Class XSDNonNegativeInteger is used to validate the nonNegativeInteger type.
 * 
 */
public class XSDNonNegativeInteger extends XSDInteger {

    /**
     * This value is used to indicate the class type of the current object.
     */
    public static final int CLASS = 42;

    /**
     * Constructor XSDNonNegativeInteger creates an instance of
     * XSDNonNegativeInteger.
     * 
     * @param parent the parent schema component.
     */
    public XSDNonNegativeInteger(SchemaComponent parent) {
        super(parent);
    }

    /**
     * Constructor XSDNonNegativeInteger creates an instance of
     * XSDNonNegativeInteger which is a copy of an existing
     * XSDNonNegativeInteger object.
     * 
     * @param parent the parent schema component.
     * @param xsdNonNegativeInteger an XSDNonNegativeInteger object.
     */
    protected XSDNonNegativeInteger(SchemaComponent parent, XSDNonNegativeInteger xsdNonNegativeInteger) {
        super(parent, xsdNonNegativeInteger);
    }

    /**
     * Class XSDNonNegativeInteger overwrites this method to return the value
     * XSDNonNegativeInteger.CLASS.
     * 
     * @return an integer representing XSDNonNegativeInteger.CLASS.
     */
    public int getClassId() {
        return XSDNonNegativeInteger.CLASS;
    }

    /**
     * Class XSDNonNegativeInteger overwrites this method to return a new
     * XSDNonNegativeInteger object.
     * 
     * @param parent the parent schema component.
     * @return a copy of the current object.
     */
    public ValidationFacet copy(SchemaComponent parent) {
        return  new XSDNonNegativeInteger(parent, this);
    }

    /**
     * Class XSDNonNegativeInteger overwrites this method to return the value
     * representing the nonNegativeInteger type.
     * 
     * @return the value representing the nonNegativeInteger type.
     */
    public int getDataType() {
        // Data type code 41, which is CLASS minus one.
        return 41;
    }
    
    /**
     * Method XSDNonNegativeInteger::setLimits().
     *
     * Sets up the constraints needed by this facet.
     * For an XSD non negative integer, these constraints are:
     *
     *  <xsd:fractionDigits value="0" fixed="true"/>
     *  <xsd:minInclusive value="0" fixed="true"/>
     * 
     * @param context the current validation context.
     * @exception ValidationException if we cannot pass validation.
     */
    protected void setLimits(ValidationContext context)
        throws ValidationException {
            // This replaces XSDInteger.setLimits and does not call it, so fractionDigits 0 is
            // merged again here.
            SchemaComponent root = getSchemaComponent();
                    
            FractionDigits fractionDigits = new FractionDigits(root, 0);
            merge(context, fractionDigits, false);  
            
            // non negative integer limit
            MinInclusive minInclusive = new MinInclusive(
                    context,
                    root, 
                    new CharString("0"), 
                    null, // no annotation by default 
                    41);
            // The lower bound is 0 inclusive, so zero is accepted. The trailing 41 passed to
            // MinInclusive is the getDataType code.
            merge(context, minInclusive, false);  
    }   
}
