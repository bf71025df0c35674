/*
 * Total-digits facet built on DigitsFacet, which holds the value and the fixed flag; this class
 * only chooses how those are set and supplies its own class id, name and copy.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;

public class TotalDigits extends DigitsFacet {
    // constants
    static public final int CLASS = 0x47;

    public TotalDigits(SchemaComponent schemaComponent, int value) {
        // Passes Integer.MAX_VALUE and two false flags to DigitsFacet alongside the given value.
        super(schemaComponent, value, Integer.MAX_VALUE, false, false);
    }

    public TotalDigits(ValidationContext validationContext, SchemaComponent schemaComponent, CharArrayReference value, CharArrayReference fixed) throws ValidationException {
        super(schemaComponent);
        // The value is parsed before the fixed attribute, and problems in either are reported
        // through the context.
        parseTotalDigitsValue(validationContext, value);
        parseTotalDigitsFixed(validationContext, fixed);
    }

    protected TotalDigits(SchemaComponent schemaComponent, TotalDigits original) {
        super(schemaComponent, original);
    }
    
    public ValidationFacet copy(SchemaComponent schemaComponent) {
        // Keeps the digit settings of this facet but binds them to the given schema component.
        return new TotalDigits(schemaComponent, this);
    }
    
    public int getClassId() {
        // Merge code compares this id to recognise another facet of the same kind.
        return CLASS;
    }
    
    public final CharArrayReference getName() {
        return TOTAL_DIGITS;
    }

}
