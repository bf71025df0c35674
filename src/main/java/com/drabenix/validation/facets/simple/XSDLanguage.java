package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;

import java.util.regex.Pattern;

/**
 * Class XSDLanguage is used to validate the language type.
 */
public final class XSDLanguage extends XSDToken {

    /**
     * This value is used to indicate the class type of the current object.
     */
    public static final int CLASS = 35;

    /**
     * The lexical form of a language tag: a primary tag of 1 to 8 letters, then subtags of 1 to 8
     * letters or digits, each after a hyphen.
     */
    private static final Pattern LANGUAGE = Pattern.compile("[a-zA-Z]{1,8}(-[a-zA-Z0-9]{1,8})*");

    /**
     * Constructor XSDLanguage () creates an instance of XSDLanguage.
     * 
     * @param parent the parent schema component.
     */
    public XSDLanguage(SchemaComponent parent) {
        super(parent);
    }

    /**
     * Protected Constructor XSDLanguage() creates an instance of XSDLanguage a copy
     * of an existing XSDLanguage object.
     * 
     * @param parent the parent schema component.
     * @param xsdLanguage an XSDLanguage object.
     */
    protected XSDLanguage(SchemaComponent parent, XSDLanguage xsdLanguage) {
        super(parent, xsdLanguage);
    }

    /**
     * Class XSDLanguage overwrites this method to reject a value that is not a language tag,
     * before the token checks of XSDToken.
     */
    protected boolean validateType(ValidationContext context, CharArrayReference value,
            TypeAnnotation typeAnnotation, boolean issueExceptions) throws ValidationException {
        if (!LANGUAGE.matcher(value).matches()) {
            if (issueExceptions)
                context.error(ValidationConstraint.simpleTypeValidation(
                        getSchemaComponent().toString(),
                        value.toString(),
                        this.getDataTypeName()));
            return false;
        }
        return super.validateType(context, value, typeAnnotation, issueExceptions);
    }

    /**
     * Class XSDLanguage overwrites this method to return the value
     * XSDLanguage.CLASS.
     * 
     * @return an integer representing XSDLanguage.CLASS.
     */
    final public int getClassId() {
        return XSDLanguage.CLASS;
    }

    /**
     * Class XSDLanguage overwrites this method to return a new XSDLanguage object.
     * 
     * @param parent the parent schema component.
     * @return a copy of the current object.
     */
    public ValidationFacet copy(SchemaComponent parent) {
        return new XSDLanguage(parent, this);
    }

    /**
     * Class XSDLanguage overwrites this method to return the value
     * representing the language type.
     * 
     * @return the value representing the language type.
     */
    public int getDataType() {
        // Data type code 34, which is CLASS minus one.
        return 34;
    }

}
