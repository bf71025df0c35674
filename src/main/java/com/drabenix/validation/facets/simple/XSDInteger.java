package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;

/**
 * Class XSDInteger is used to validate the integer type.
 * 
 */
public class XSDInteger extends XSDDecimal {

    /**
     * This value is used to indicate the class type of
     * the current object.
     */
    public static final int CLASS = 34;

    /**
     * Constructor XSDInteger () <p>
     * 
     * Creates an instance of XSDInteger.
     * 
     * @param parent         The parent schema component.
     */
    public XSDInteger(SchemaComponent parent) {
        super(parent);
    }

    /**
     * Constructor XSDInteger() <p>
     * 
     * Creates an instance of XSDInteger a
     * copy of an existing XSDInteger object.
     * 
     * @param parent         The parent schema component.
     * @param xsdInteger     an XSDInteger object.
     */
    protected XSDInteger(SchemaComponent parent, XSDInteger xsdInteger) {
        super(parent, xsdInteger);
    }

    /**
     * Class XSDInteger overwrites this method to return the
     * value XSDInteger.CLASS.
     * 
     * @return a value representing XSDInteger.CLASS.
     */
    public int getClassId() {
        return XSDInteger.CLASS;
    }

    /**
     * Class XSDInteger overwrites this method to return a new
     * XSDInteger object.
     * 
     * @param parent      The parent SchemaComponent 
     *                        of the new ValidationFacet
     * @return a copy of the current object.
     */
    public ValidationFacet copy(SchemaComponent parent) {
        return new XSDInteger(parent, this);
    }

    /**
     * Class XSDInteger overwrites this method to return the
     * value representing the integer type.
     * 
     * @return the value representing the integer type.
     */
    public int getDataType() {
        // Data type code 33, which is CLASS minus one.
        return 33;
    }

    /**
     * Method XSDInteger::setLimits <p>
     *
     * Sets up the constraints needed by this facet.
     * For an XSD integer, these are:
     *
     *  <xsd:fractionDigits value="0" fixed="true"/>
     * 
     * @param context 
     *           the current validation context
     * @exception ValidationException 
     *           if we cannot successfully finish the task
     */
    protected void setLimits(ValidationContext context)
        throws ValidationException {

            // Only fractionDigits 0 is merged here. XSDLong, XSDInt and XSDNonNegativeInteger
            // override setLimits without calling this one, and merge fractionDigits 0 themselves.
            FractionDigits fractionDigits = 
                new FractionDigits(getSchemaComponent(), 0);
            merge(context, fractionDigits, false);  
    }
}
