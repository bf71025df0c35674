package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;

/**
 * Class XSDInt is used to validate the int type.
 * 
 */
public class XSDInt extends XSDLong {

    /**
     * This value is used to indicate the class type of the current object.
     */
    public static final int CLASS = 33;

    /**
     * Constructor XSDInt creates an instance of XSDInt.
     * 
     * @param parent the parent schema component.
     */
    public XSDInt(SchemaComponent parent) {
        super(parent);
    }

    /**
     * Constructor XSDInt creates an instance of XSDInt which is a copy of an
     * existing XSDInt object.
     * 
     * @param parent the parent schema component.
     * @param xsdInt an XSDInt object.
     */
    protected XSDInt(SchemaComponent parent, XSDInt xsdInt) {
        super(parent, xsdInt);
    }

    /**
     * Class XSDInt overwrites this method to return the value XSDInt.CLASS.
     * 
     * @return an integer representing XSDInt.CLASS.
     */
    public int getClassId() {
        return XSDInt.CLASS;
    }

    /**
     * Class XSDInt overwrites this method to return a new XSDInt object.
     * 
     * @param parent the parent schema component.
     * @return a copy of the current object.
     */
    public ValidationFacet copy(SchemaComponent parent) {
        return new XSDInt(parent, this);
    }

    /**
     * Class XSDInt overwrites this method to return the value
     * representing the int type.
     * 
     * @return the value representing the int type.
     */
    public int getDataType() {
        // Data type code 32, which is CLASS minus one.
        return 32;
    }

    /**
     * Method XSDInt::setLimits().
     *
     * Sets up the constraints needed by this facet.
     * For an XSD int, these constraints are:
     *
     *  <xsd:fractionDigits value="0" fixed="true"/>
     *  <xsd:maxInclusive value="2147483647" fixed="true"/>
     *  <xsd:minInclusive value="-2147483648" fixed="true"/>
     * 
     * @param context the current validation context.
     * @exception ValidationException if we cannot pass validation.
     */
    protected void setLimits(ValidationContext context)
        throws ValidationException {
            // This override replaces XSDLong.setLimits and does not call it. Only fractionDigits
            // and the two bounds are merged here; the totalDigits 20 set by XSDLong is not.
            SchemaComponent root = getSchemaComponent();
                    
            // fractionDigits 0 is merged again because the inherited setLimits is not called.
            FractionDigits fractionDigits = new FractionDigits(root, 0);
            merge(context, fractionDigits, false);  
            
            // int limits
            MaxInclusive maxInclusive = new MaxInclusive(
                    context, 
                    root, 
                    new CharString("2147483647"),
                    null, // no annotation by default 
                    32);
            // The upper bound is Integer.MAX_VALUE written as text. The trailing 32 passed to
            // MaxInclusive is this facet's getDataType code.
            merge(context, maxInclusive, false);  
            
            // The lower bound is Integer.MIN_VALUE as text, with the same type code 32.
            MinInclusive minInclusive = new MinInclusive(
                    context,
                    root, 
                    new CharString("-2147483648"), 
                    null, // no annotation by default 
                    32);
            merge(context, minInclusive, false);  
    }   
    
    /**
     * Method parseInt ().
     *
     * This method returns the integer corresponding to the 
     * char sequence representing a numeric entry.
     *
     * @param charSequence
     *          the char sequence representing a numeric entry.
     * @return an integer corresponding to the charSequence.
     */
    public static final int parseInt(CharSequence charSequence) {
        // Parses the whole sequence. An empty sequence throws NumberFormatException.
        return parseInt(charSequence, 0, charSequence.length());
    }
    
    /**
     * parseInt - method to return the integer value of a numeric content
     * in a char sequence.
     *
     * <b>PRE:</b>
     * <pre>
     *  content != null
     *  offset + length &lt;= content.length()
     *  offset &gt;= 0
     * </pre>
     *
     * @param content
     *              a char sequence containing numeric value
     * @param offset
     *              the start offset of the char sequence (inclusive)
     * @param length
     *              number of characters (must be greater than zero)
     * @return              the integer value
     */
    public static final int parseInt(
            CharSequence content, 
            int offset, 
            int length) {
                // This runs only when assertions are enabled.
                assert(content != null) : 
                    "XSDInt::parseInt(): charSequence is null.";
                long value = 0;
                // Empty input is rejected, and the whole content becomes the exception message.
                if (length == 0)
                    throw new NumberFormatException(content.toString());

                // Only '-' is taken as a sign. A leading '+' falls into the digit loop and is
                // rejected as a non-digit.
                boolean isNegative = (content.charAt(offset) == '-');
                int startPos = (isNegative) ? offset + 1 : offset;
                if (startPos == offset + length)
                    throw new NumberFormatException(content.toString());
                long mul = 1;
                // Digits are read right to left, each weighted by the next power of ten. Example:
                // "-42" gives 2*1 + 4*10 = 42, which is then returned as -42.
                for (int i = (offset + length) - 1; i >= startPos; i--) {
                    char ch = content.charAt(i);
                    if (!CharacterClasses.isDigit(ch))
                        throw new NumberFormatException(String.valueOf(ch));
                    // ch - 48 gives the digit's value, since '0' is 48.
                    value += (ch - 48) * mul;
                    if (mul <= Integer.MAX_VALUE)
                        mul *= 10;
                    // A running sum above Integer.MAX_VALUE is taken as overflow, and the result
                    // saturates by sign. Example: "-2147483648" builds 2147483648, which exceeds
                    // it, so Integer.MIN_VALUE is returned.
                    if (value > Integer.MAX_VALUE)
                        return (isNegative) ? Integer.MIN_VALUE : Integer.MAX_VALUE; 
                }   
                return (int) ((isNegative) ? -value : value);
    }
}
