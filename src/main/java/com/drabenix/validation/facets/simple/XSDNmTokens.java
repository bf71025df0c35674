package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ListFacet;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * Class XSDNmTokens is used to validate the NMTOKENS type.
 * 
 */
public final class XSDNmTokens extends ListFacet {

    /**
     * This value is used to indicate the class type of the current object.
     */
    public static final int CLASS = 41;

    /**
     * Constructor XSDNmTokens creates an instance of XSDNmTokens.
     * 
     * @param parent the parent schema component.
     */
    public XSDNmTokens(SchemaComponent parent) {
        // Every instance built here uses an XSDNmToken as its list item facet, so each item also
        // gets that class's standalone report.
        super(parent);
        try {
            // A ValidationException from setting the item facet is caught and dropped, so this
            // constructor never throws it.
            setValidationFacet(null, new XSDNmToken(parent));
        } catch (ValidationException e) {
        }
    }

    /**
     * Constructor XSDNmTokens creates an instance of XSDNmTokens which is a copy
     * of an existing XSDNmTokens object.
     * 
     * @param parent the parent schema component.
     * @param xsdNmTokens an XSDNmTokens object.
     */
    protected XSDNmTokens(SchemaComponent parent, XSDNmTokens xsdNmTokens) {
        // The copy constructor does not call setValidationFacet. The item facet is left to
        // ListFacet's copy.
        super(parent, xsdNmTokens);
    }

    /**
     * Class XSDNmTokens overwrites this method to return the value
     * XSDNmTokens.CLASS.
     * 
     * @return an integer representing XSDNmTokens.CLASS.
     */
    public int getClassId() {
        return XSDNmTokens.CLASS;
    }

    /**
     * Class XSDNmTokens overwrites this method to return a new XSDNmTokens object.
     * 
     * @param parent the parent schema component.
     * @return a copy of the current object.
     */
    public ValidationFacet copy(SchemaComponent parent) {
        return new XSDNmTokens(parent, this);
    }

    /**
     * Class XSDNmTokens overwrites this method to return the value
     * representing the NMTOKENS type.
     * 
     * @return the value representing the NMTOKENS type.
     */
    public int getDataType() {
        // Data type code 40, which is CLASS minus one.
        return 40;
    }
}
