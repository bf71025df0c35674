package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * Class XSDLanguage is used to validate the language type.
 */
public final class XSDLanguage extends XSDToken {

    /**
     * This value is used to indicate the class type of the current object.
     */
    public static final int CLASS = 35;

    /**
     * Constructor XSDLanguage () creates an instance of XSDLanguage.
     * 
     * @param parent the parent schema component.
     */
    public XSDLanguage(SchemaComponent parent) {
        // Adds no check of its own. Validation and limits are inherited from XSDToken; only the
        // class id and data type code differ.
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
