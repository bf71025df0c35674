package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;

/**
 * Class XSDNmToken is used to validate the NMTOKEN type.
 * 
 */
public final class XSDNmToken extends XSDToken {

    /**
     * This value is used to indicate the class type of the current object.
     */
    public static final int CLASS = 40;

    /**
     * Constructor XSDNmToken creates an instance of XSDNmToken.
     * 
     * @param parent the parent schema component.
     */
    public XSDNmToken(SchemaComponent parent) {
        super(parent);
    }

    /**
     * Constructor XSDNmToken creates an instance of XSDNmToken which is a copy of
     * an existing XSDNmToken object.
     * 
     * @param parent the parent schema component.
     * @param xsdNmToken an XSDNmToken object.
     */
    public XSDNmToken(SchemaComponent parent, XSDNmToken xsdNmToken) {
        super(parent, xsdNmToken);
    }

    /**
     * Class XSDNmToken overwrites this method to return the value XSDNmToken.CLASS.
     * 
     * @return an integer representing XSDNmToken.CLASS.
     */
    public int getClassId() {
        return XSDNmToken.CLASS;
    }

    /**
     * Class XSDNmToken overwrites this method to return a new XSDNmToken object.
     * 
     * @param parent the parent schema component.
     * @return a copy of the current object.
     */
    public ValidationFacet copy(SchemaComponent parent) {
        return new XSDNmToken(parent, this);
    }

    /**
     * Class XSDNmToken overwrites this method to return the value
     * representing the NMTOKEN type.
     * 
     * @return the value representing the NMTOKEN type.
     */
    public int getDataType() {
        // Data type code 39, which is CLASS minus one.
        return 39;
    }

    /**
     * Class XSDNmToken overwrites this method to perform a more restrictive test
     * than its base class.
     * 
     * @param charSequence the char sequence to test.
     * @param actualType the actual TS that is annotating this facet.
     * @param context the current validation context.
     * @param issueExceptions indicates if we issue any exceptions.
     * @return true if charSequence is a valid XSDNmToken.
     */
    protected boolean validateType(ValidationContext context, CharArrayReference charSequence,
            TypeAnnotation actualType, boolean issueExceptions) throws ValidationException {
        // An empty value is rejected. The error is raised only when issueExceptions is set.
        int size = charSequence.length();
        if (size == 0) {
            if (issueExceptions)
                context.error(ValidationConstraint.simpleTypeValidation(
                        getSchemaComponent().toString(), 
                        charSequence.toString(),
                        this.getDataTypeName()));
            return false;
        }
        // Unlike XSDName, the first character is held only to the name-character rule, the same as
        // the rest.
        for (int i = 0; i < size; i++) {
            if (!CharacterClasses.isNameCharacter(charSequence.charAt(i))) {
                if (issueExceptions)
                    context.error(ValidationConstraint.simpleTypeValidation(
                            getSchemaComponent().toString(), 
                            charSequence.toString(),
                            this.getDataTypeName()));
                return false;
            }
        }
        
        //if in standalone mode and the current actual 
        //schema component has normalized the value in an external
        //DTD subset, then report it.
        SchemaComponent simpleType = (actualType != null) ? actualType.getSchemaType() : null;
        // This runs only after the value has passed. It reports but never turns the result to
        // false.
        if (simpleType != null && simpleType.getClassId() == Attribute.CLASS 
                && context.isStandalone() && simpleType.isExternalSubset() 
                && actualType.isWhiteSpaceNormalized())
            context.error(
                    DTDConstraint.attributeNormalizedExternalSubset(
                            simpleType.getName().toString(),
                            simpleType.getBase().toString(),
                            charSequence.toString()));
        return true;
    }
    
    /**
     * Class XSDNmToken overwrites this method to return the white space
     * handling mode, which depends on whether parsing is DTD based.
     * 
     * @param isDTDBased indicates whether whitespace
     * 	is from DTD based parsing
     * @return 1 for DTD based parsing, 0 otherwise.
     */
    protected int getWhiteSpace(boolean isDTDBased) {
    	// The mode depends on isDTDBased: 1 for DTD-based parsing, 0 otherwise.
    	return (isDTDBased)
	    		? WhiteSpaceFacet.COLLAPSE
	    		: WhiteSpaceFacet.PRESERVE;
    }
}
