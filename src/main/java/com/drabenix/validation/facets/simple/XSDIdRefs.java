package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.facets.ListFacet;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * Class XSDIdRefs is used to validate the IDREFS type.
 * 
 */
public final class XSDIdRefs extends ListFacet {

    /**
     * This value is used to indicate the class type of the current object.
     */
    public static final int CLASS = 32;

    /**
     * Constructor XSDIdRefs creates an instance of XSDIdRefs.
     * 
     * @param parent the parent schema component.
     */
    public XSDIdRefs(SchemaComponent parent) {
        // Each instance built here uses an XSDIdRef as its list item facet. A ValidationException
        // from setting it is caught and dropped, so this constructor never throws it.
        super(parent);
        try {
            setValidationFacet(null, new XSDIdRef(parent));
        } catch (ValidationException e) {
        }
    }

    /**
     * Constructor XSDIdRefs creates an instance of XSDIdRefs which is a copy of an
     * existing XSDIdRefs object.
     * 
     * @param parent the parent schema component.
     * @param xsdIdRefs an XSDIdRefs object.
     */
    public XSDIdRefs(SchemaComponent parent, XSDIdRefs xsdIdRefs) {
        // The copy constructor does not call setValidationFacet. The item facet is left to
        // ListFacet's copy.
        super(parent, xsdIdRefs);
    }

    /**
     * Class XSDIdRefs overwrites this method to return the value XSDIdRefs.CLASS.
     * 
     * @return an integer representing XSDIdRefs.CLASS.
     */
    final public int getClassId() {
        return XSDIdRefs.CLASS;
    }

    /**
     * Class XSDIdRefs overwrites this method to return a new XSDIdRefs object.
     * 
     * @param parent the parent schema component.
     * @return a copy of the current object.
     */
    public ValidationFacet copy(SchemaComponent parent) {
        return new XSDIdRefs(parent, this);
    }

    /**
     * Class XSDIdRefs overwrites this method to return the value
     * representing the IDREFS type.
     * 
     * @return the value representing the IDREFS type.
     */
    public int getDataType() {
        // Data type code 31. As in the sibling facets, it is CLASS minus one.
        return 31;
    }

    /**
     * Method XSDIdRefs::validateType().
     * 
     * Validate the char sequence charSequence using the list facet.
     * 
     * If ID validation is enabled, the typed value is registered as a
     * reference in the ID group of the context. If we are in standalone
     * mode and the actual type has normalized the value within a DTD
     * external subset, an error is reported.
     * 
     * @param context the current validation context.
     * @param charSequence the char sequence to be validated against this facet.
     * @param actualType the actual TS that is annotating this facet.
     * @param issueExceptions indicate whether to issue any exceptions.
     * @return true if the charSequence was correctly validated.
     */
    protected boolean validateType(ValidationContext context, CharArrayReference charSequence, 
            TypeAnnotation actualType, boolean issueExceptions) 
            throws ValidationException {
        // A value that fails the ListFacet check is not registered, and false is returned.
        if (super.validateType(context, charSequence, actualType, issueExceptions)) {
            if (context.isIDValidationEnabled() && actualType != null) {
                KeyGroup idGroup = context.getIDGroup();
                // The whole typed value is added as a reference, with a null first argument. This
                // happens only when ID validation is enabled; otherwise the ID group is not
                // touched.
                idGroup.addReference(null, context, actualType.getTypedValue());
            }

            // A null actualType only skips the standalone check below.
            SchemaComponent simpleType = (actualType != null) ? actualType.getSchemaType() : null;
            
            //if in standalone mode and the current actual 
            //schema component has normalized the value in an external
            //DTD subset, then report it.
            if (simpleType != null && simpleType.getClassId() == Attribute.CLASS 
                    && context.isStandalone() && simpleType.isExternalSubset() 
                    && actualType.isWhiteSpaceNormalized()) {
                // This report does not change the result. Once context.error returns, the value is
                // still accepted and true is returned.
                context.error(
                        DTDConstraint.attributeNormalizedExternalSubset(
                                simpleType.getName().toString(),
                                simpleType.getBase().toString(),
                                charSequence.toString()));
            }
            return true;
        }
        return false;
    }
}
