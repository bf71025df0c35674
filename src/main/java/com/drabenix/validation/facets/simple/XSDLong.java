package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.TotalDigits;

/**
 * Class XSDLong is used to validate the long type.
 * 
 */
public class XSDLong extends XSDInteger {

    /**
     * This value is used to indicate the class type of the current object.
     */
    public static final int CLASS = 36;

    /**
     * Constructor XSDLong creates an instance of XSDLong.
     * 
     * @param parent the parent schema component.
     */
    public XSDLong(SchemaComponent parent) {
        super(parent);
    }

    /**
     * Constructor XSDLong creates an instance of XSDLong which is a copy of an
     * existing XSDLong object.
     * 
     * @param parent the parent schema component.
     * @param xsdLong an XSDLong object.
     */
    protected XSDLong(SchemaComponent parent, XSDLong xsdLong) {
        super(parent, xsdLong);
    }

    /**
     * Class XSDLong overwrites this method to return the value XSDLong.CLASS.
     * 
     * @return an integer representing XSDLong.CLASS.
     */
    public int getClassId() {
        return XSDLong.CLASS;
    }

    /**
     * Class XSDLong overwrites this method to return a new XSDLong object.
     * 
     * @param parent the parent schema component.
     * @return a copy of the current object.
     */
    public ValidationFacet copy(SchemaComponent parent) {
        return new XSDLong(parent, this);
    }

    /**
     * Class XSDLong overwrites this method to return the value
     * representing the long type.
     * 
     * @return the value representing the long type.
     */
    public int getDataType() {
        // Data type code 35, which is CLASS minus one.
        return 35;
    }

    /**
     * Method XSDLong::setLimits().
     *
     * Sets up the constraints needed by this facet.
     * For an XSD long, these constraints are:
     * 
     *  <xsd:fractionDigits value="0" fixed="true"/>
     *  <xsd:totalDigits value="20" fixed="true"/>
     *  <xsd:maxInclusive value="9223372036854775807" fixed="true"/>
     *  <xsd:minInclusive value="-9223372036854775808" fixed="true"/>
     * 
     * @param context the current validation context.
     * @exception ValidationException if we cannot pass validation.
     */
    protected void setLimits(ValidationContext context)
        throws ValidationException {
            // This replaces XSDInteger.setLimits and does not call it, so fractionDigits 0 is
            // merged again here. XSDInt in turn replaces this method.
            SchemaComponent root = getSchemaComponent();
                    
            FractionDigits fractionDigits = new FractionDigits(root, 0);
            merge(context, fractionDigits, false);  
                            
            TotalDigits totalDigits = new TotalDigits(root, 20);
            // Allows at most 20 digits in total. The exact range is set by the inclusive bounds
            // that follow.
            merge(context, totalDigits, false);            
            
            // long limits
            MaxInclusive maxInclusive = new MaxInclusive(
                    context, 
                    root, 
                    new CharString("9223372036854775807"),
                    null, // no annotation by default 
                    35);
            // The upper bound is Long.MAX_VALUE as text. The trailing 35 passed to MaxInclusive is
            // the getDataType code.
            merge(context, maxInclusive, false);  
            
            // The lower bound is Long.MIN_VALUE as text, with the same type code 35.
            MinInclusive minInclusive = new MinInclusive(
                    context,
                    root, 
                    new CharString("-9223372036854775808"), 
                    null, // no annotation by default 
                    35);
            merge(context, minInclusive, false);  
    }       

    /**
     * Class XSDLong overrides this method so that a leading plus sign
     * is allowed.
     *
     * @return true.
     */
    protected boolean allowsLeadingPlusSign() {
        // XSDInt does not override this, so a leading '+' is accepted for int values as well.
        return true;
    }
}
