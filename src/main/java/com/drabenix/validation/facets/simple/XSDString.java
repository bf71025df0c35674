/*
 * Validates values of the XML Schema string datatype. validateType scans the value one character
 * at a time and fails on the first one that CharacterClasses.isSimpleStringCharacter rejects; the
 * error is reported through the ValidationContext only when issueExceptions is set. merge passes
 * six constraining facet kinds to the superclass and refuses all others. Whitespace handling is
 * always PRESERVE.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxLength;
import com.drabenix.validation.facets.constraining.MinLength;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;

/**
 * <p>
 * <code>com.drabenix.validation.facets.simple.XSDString</code> validates values of the XML Schema <code>string</code>
 * datatype.
 * </p>
 */
public class XSDString extends XSDAnySimpleType {

    /**
     * <p>
     * The integer returned by <code>ValidationFacet.getClassId()</code> for an instance of
     * <code>XSDString</code>.
     * </p>
     */
    public static final int CLASS = 0x0031;

    /**
     * <p>
     * Constructs an XSDString object.
     * </p>
     */
    public XSDString(SchemaComponent schemaComponent) {

        super(schemaComponent);

    } // XSDString(SchemaComponent)


    protected XSDString(SchemaComponent schemaComponent, XSDString temp) { super(schemaComponent, temp); }


    protected boolean validateType(ValidationContext validationContext, CharArrayReference value, TypeAnnotation typeAnnotation, boolean issueExceptions)
            throws ValidationException {

        assert value != null : "XSDString::validate(): value is null.";

        // If assertions are disabled and value is null, length becomes 0, the loop is skipped and
        // the method returns true.
        int length = value != null ? value.length() : 0;

        // An empty value runs the loop zero times and so is valid.
        for (int i = 0; i < length; i++) {
            if (!CharacterClasses.isSimpleStringCharacter(value.charAt(i))) {
                if (issueExceptions) {
                    validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
                }
                // Returns on the first rejected character, so at most one error is reported per
                // value. For "ab" followed by two bad characters, the scan stops at index 2.
                return false;
            }
        }

        return true;

    } // validateType


    /**
     * <p>
     * Returns the integer that is return by <code>ValidationFacet.getClassId()</code>.
     * </p>
     */
    public int getClassId() {

        return XSDString.CLASS;

    } // getClassId()


    /**
     * <p>
     * Returns <code>true</code> if the specified <code>ValidationFacet</code> object's class has undergone
     * merger.
     * </p>
     */
    public boolean merge(ValidationContext validationContext,
                         ValidationFacet facet,
                         boolean isRestriction) throws ValidationException {

        // Facets are told apart by their class id, and only the listed ids reach super.merge.
        switch (facet.getClassId()) {

            case Enumeration.CLASS:
            case LengthFacet.CLASS:
            case MaxLength.CLASS:
            case MinLength.CLASS:
            case PatternFacet.CLASS:
            case WhiteSpaceFacet.CLASS:

                return super.merge(validationContext,
                                   facet,
                                   isRestriction);

            // Any other facet kind gives false and is not passed to the superclass.
            default:

                return false;

        } // switch

    } // merge(ValidationContext, ValidationFacet, boolean)


    /**
     * The new instance gets the given schema component and is built through the copy constructor
     * from this object.
     */
    public ValidationFacet copy(SchemaComponent schemaComponent) { return new XSDString(schemaComponent, this); }


    public int getDataType() { return 48; }

    /**
     * The result ignores isDTDBased, so DTD-based and schema-based validation both keep whitespace
     * as it stands.
     */
    protected int getWhiteSpace(boolean isDTDBased) { return WhiteSpaceFacet.PRESERVE; }

} // XSDString
