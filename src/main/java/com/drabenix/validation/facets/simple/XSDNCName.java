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
 * Class XSDNCName is used to validate the NCName type.
 * 
 */
public class XSDNCName extends XSDName {

    /**
     * This value is used to indicate the class type of the current object.
     */
    public static final int CLASS = 38;

    /**
     * Constructor XSDNCName creates an instance of XSDNCName.
     * 
     * @param parent the parent schema component.
     */
    public XSDNCName(SchemaComponent parent) {
        super(parent);
    }

    /**
     * Constructor XSDNCName creates an instance of XSDNCName which is a copy of an
     * existing XSDNCName object.
     * 
     * @param parent the parent schema component.
     * @param xsdNCName an XSDNCName object.
     */
    public XSDNCName(SchemaComponent parent, XSDNCName xsdNCName) {
        super(parent, xsdNCName);
    }

    /**
     * Class XSDNCName overwrites this method to return the value
     * XSDNCName.CLASS.
     * 
     * @return an integer representing XSDNCName.CLASS.
     */
    public int getClassId() {
        return XSDNCName.CLASS;
    }

    /**
     * Class XSDNCName overwrites this method to return a new XSDNCName object.
     * 
     * @param parent the parent schema component.
     * @return a copy of the current object.
     */
    public ValidationFacet copy(SchemaComponent parent) {
        return new XSDNCName(parent, this);
    }

    /**
     * Class XSDNCName overwrites this method to return the value
     * representing the NCName type.
     * 
     * @return the value representing the NCName type.
     */
    public int getDataType() {
        // Data type code 37, which is CLASS minus one.
        return 37;
    }

    /**
     * Checks whether charSequence is a valid NCName.
     * 
     * @param charSequence the char sequence to test.
     * @return true if charSequence is a valid XSDNCName value.
     */
    static public boolean validate(CharSequence charSequence) {
        // This runs only when assertions are enabled.
        assert (charSequence != null) : "XSDNCName::validate(): charSequence is null.";
        int size = charSequence.length();
        // An empty sequence is never an NCName.
        if (size > 0) {
            char ch = charSequence.charAt(0);
            // ':' is refused as the first character even if isLegalNameStart accepts it, because
            // an NCName holds no colon.
            if (CharacterClasses.isLegalNameStart(ch) && ch != ':') {
                for (int i = 1; i < size; i++) {
                    ch = charSequence.charAt(i);
                    // Every later character must be a name character other than ':'.
                    if (ch == ':' || !CharacterClasses.isNameCharacter(charSequence.charAt(i)))
                        return false;
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Class XSDNCName overwrites this method to perform a more restrictive test
     * than its base class.
     * 
     * @param charSequence the char sequence to be validated.
     * @param actualType the actual TS that is annotating this facet.
     * @param context the current validation context.
     * @param issueExceptions indicates whether we issue any exceptions.
     * @return true if charSequence is a valid XSDNCName value.
     */
    protected boolean validateType(ValidationContext context, CharArrayReference charSequence, 
            TypeAnnotation actualType, boolean issueExceptions)
            throws ValidationException {
        // This check replaces XSDName.validateType and does not call it. Unlike the static
        // validate, the first character must be '_' or a letter here.
        int size = charSequence.length();
        if (size == 0) {
            // The error is raised only when issueExceptions is set, but false is returned either
            // way.
            if (issueExceptions)
                context.error(ValidationConstraint.simpleTypeValidation(
                        getSchemaComponent().toString(), 
                        charSequence.toString(),
                        this.getDataTypeName()));
            return false;
        }
        char ch = charSequence.charAt(0);
        if (ch == '_' || CharacterClasses.isLetter(ch)) {        
            for (int i = 1; i < size; i++) {
                ch = charSequence.charAt(i);
                if (ch == ':' || !CharacterClasses.isNameCharacter(charSequence.charAt(i))) {
                    if (issueExceptions)
                        context.error(ValidationConstraint.simpleTypeValidation(
                                getSchemaComponent().toString(), 
                                charSequence.toString(),
                                this.getDataTypeName()));
                    return false;
                }
            }
            // A one-character value passes once its first character is accepted, because the loop
            // never runs.
            return true;
        }
        if (issueExceptions)
            context.error(ValidationConstraint.simpleTypeValidation(
                    getSchemaComponent().toString(), 
                    charSequence.toString(),
                    this.getDataTypeName()));
        return false;
    }
}
