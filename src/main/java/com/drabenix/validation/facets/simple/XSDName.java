package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * Class XSDName is used to validate the Name type.
 * 
 */
public class XSDName extends XSDToken {

    /**
     * This value is used to indicate the class type of the current object.
     */
    public static final int CLASS = 37;

    /**
     * Constructor XSDName creates an instance of XSDName.
     * 
     * @param parent the parent schema component.
     */
    public XSDName(SchemaComponent parent) {
        super(parent);
    }

    /**
     * Constructor XSDName creates an instance of XSDName which is a copy of an
     * existing XSDName object.
     * 
     * @param parent the parent schema component.
     * @param xsdName an XSDName object.
     */
    public XSDName(SchemaComponent parent, XSDName xsdName) {
        super(parent, xsdName);
    }

    /**
     * Class XSDName overwrites this method to return the value XSDName.CLASS.
     * 
     * @return an integer representing XSDName.CLASS.
     */
    public int getClassId() {
        return XSDName.CLASS;
    }

    /**
     * Class XSDName overwrites this method to return a new XSDName object.
     * 
     * @param parent the parent schema component.
     * @return a copy of the current object.
     */
    public ValidationFacet copy(SchemaComponent parent) {
        return new XSDName(parent, this);
    }

    /**
     * Class XSDName overwrites this method to return the value
     * representing the Name type.
     * 
     * @return the value representing the Name type.
     */
    public int getDataType() {
        // Data type code 36, which is CLASS minus one.
        return 36;
    }

    /**
     * Class XSDName overwrites this method to perform a more restrictive test than
     * its base class.
     * 
     * @param charSequence the char sequence to be validated.
     * @param actualType the actual TS that is annotating this facet.
     * @param context the current validation context.
     * @param issueExceptions if we issue any exceptions.
     * @return true iff charSequence is a valid XSDName value.
     */
    protected boolean validateType(
            ValidationContext context, 
            CharArrayReference charSequence, 
            TypeAnnotation actualType, 
            boolean issueExceptions)
            throws ValidationException {
        // This replaces the base check and does not call super. Every failure raises the same
        // simpleTypeValidation error, but only when issueExceptions is set.
        int len = charSequence.length();
        // An empty value fails here before charAt(0) is read. Unlike NCName, ':' is allowed
        // wherever isLegalNameStart and isNameCharacter accept it.
        if (len == 0 || !CharacterClasses.isLegalNameStart(charSequence.charAt(0))) {
            if (issueExceptions)
                context.error(ValidationConstraint.simpleTypeValidation(
                        getSchemaComponent().toString(), 
                        charSequence.toString(),
                        this.getDataTypeName()));
            return false;
        }
        // Starts at 1 because the first character was already held to the stricter name-start
        // rule.
        for (int i = 1; i < len; i++) {
            if (!CharacterClasses.isNameCharacter(charSequence.charAt(i))) {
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
}
