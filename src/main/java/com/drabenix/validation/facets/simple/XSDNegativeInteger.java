package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MaxExclusive;

/**
 * Class XSDNegativeInteger is used to validate the negativeInteger type.
 * 
 */
public class XSDNegativeInteger extends XSDNonPositiveInteger {

    /**
     * This value is used to indicate the class type of the current object.
     */
    public static final int CLASS = 39;

    /**
     * Constructor XSDNegativeInteger creates an instance of XSDNegativeInteger.
     * 
     * @param parent the parent schema component.
     */
    public XSDNegativeInteger(SchemaComponent parent) {
        super(parent);
    }

    /**
     * Constructor XSDNegativeInteger creates an instance of XSDNegativeInteger
     * which is a copy of an existing XSDNegativeInteger object.
     * 
     * @param parent the parent schema component.
     * @param xsdNegativeInteger an XSDNegativeInteger object.
     */
    protected XSDNegativeInteger(SchemaComponent parent, XSDNegativeInteger xsdNegativeInteger) {
        super(parent, xsdNegativeInteger);
    }

    /**
     * Class XSDNegativeInteger overwrites this method to return the value
     * XSDNegativeInteger.CLASS.
     * 
     * @return an integer representing XSDNegativeInteger.CLASS.
     */
    public int getClassId() {
        return XSDNegativeInteger.CLASS;
    }

    /**
     * Class XSDNegativeInteger overwrites this method to return a new XSDNegativeInteger object.
     * 
     * @param parent the parent schema component.
     * @return a copy of the current object.
     */
    public ValidationFacet copy(SchemaComponent parent) {
        return  new XSDNegativeInteger(parent, this);
    }
     
    /**
     * Method XSDNegativeInteger::setLimits().
     *
     * Sets up the constraints needed by this facet.
     * For an XSD negative integer, the constraints are: 
     *
     *  <xsd:fractionDigits value="0" fixed="true"/>
     *  <xsd:maxExclusive value="0" fixed="true"/>
     * 
     * @param context the current validation context.
     * @exception ValidationException if we cannot pass validation.
     */
    protected void setLimits(ValidationContext context)
        throws ValidationException {
            // fractionDigits 0 and maxExclusive 0 are merged here. This override does not call
            // XSDNonPositiveInteger.setLimits, so that class's maxInclusive 0 is not merged by
            // this method. Excluding 0 alone keeps out zero and all positives.
            merge(context, new FractionDigits(getSchemaComponent(), 0), false);
            MaxExclusive maxExclusive = new MaxExclusive(
                    context, 
                    getSchemaComponent(), 
                    new CharString("0"),
                    null, // no annotation by default 
                    38);
            // The trailing 38 passed to MaxExclusive is this facet's getDataType code.
            merge(context, maxExclusive, false);  
    }   

    /**
     * Class XSDNegativeInteger overwrites this method to return the value representing
     * the negativeInteger type.
     * 
     * @return the value representing the negativeInteger type. 
     */
    public int getDataType() {
        // Data type code 38, which is CLASS minus one.
        return 38;
    }
}
