package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * Class XSDNormalizedString is used to validate the normalized String type.
 * 
 */
public final class XSDNormalizedString extends XSDString {

    /**
     * This value is used to indicate the class type of the current object.
     */
    public static final int CLASS = 44;

    /**
     * Constructor XSDNormalizedString creates an instance of XSDNormalizedString.
     * 
     * @param parent the parent schema component.
     */
    public XSDNormalizedString(SchemaComponent parent) {
        super(parent);
    }

    /**
     * Class XSDNormalizedString overwrites this method to reject any string
     * containing a line feed, carriage return or tab character.
     * 
     * @param charSequence the char sequence to test.
     * @param context the current validation context.
     * @param issueExceptions indicate whether to issue any exceptions.
     * @return true if charSequence contains none of these characters.
     */
    protected boolean validateType(ValidationContext context, CharArrayReference charSequence,
            TypeAnnotation actualType, boolean issueExceptions) throws ValidationException {
        // An empty value passes, because the loop never runs.
        int size = charSequence.length();
        for (int i = 0; i < size; i++) {
            char ch = charSequence.charAt(i);
            // Only LF, CR and tab are rejected; spaces and all other characters pass. The first
            // one found ends the scan.
            if ((ch == '\n') || (ch == '\r') || (ch == '\t')) {
                if (issueExceptions)
                    context.error(ValidationConstraint.simpleTypeValidation(
                            getSchemaComponent().toString(), 
                            charSequence.toString(),
                            this.getDataTypeName()));
                return false;
            }
        }
        return true;
    }

    /**
     * Class XSDNormalizedString overwrites this method to return the value
     * XSDNormalizedString.CLASS.
     * 
     * @return an integer representing XSDNormalizedString.CLASS.
     */
    public int getClassId() {
        return XSDNormalizedString.CLASS;
    }

    /**
     * Class XSDNormalizedString overwrites this method to return a new XSDNormalizedString
     * object.
     * 
     * @param parent the parent schema component.
     * @return a copy of the current object.
     */
    public ValidationFacet copy(SchemaComponent parent) {
        // Unlike the sibling facets, the copy is built with the plain constructor, so it takes
        // nothing from this object.
        return new XSDNormalizedString(parent);
    }

    /**
     * Class XSDNormalizedString overwrites this method to return the value
     * representing the normalized string type.
     * 
     * @return the value representing the normalized string type.
     */
    public int getDataType() {
        // Data type code 43, which is CLASS minus one.
        return 43;
    }
}
