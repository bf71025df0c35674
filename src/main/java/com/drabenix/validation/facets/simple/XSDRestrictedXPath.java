package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * XSDXPath variant with its own class id and datatype code 57. Validation is inherited from
 * XSDXPath.
 */
public final class XSDRestrictedXPath extends XSDXPath {

    /**
     * <p>
     * The integer returned by <code>ValidationFacet.getClassId()</code> for an instance of
     * <code>XSDRestrictedXPath</code>.
     * </p>
     */
    public static final int CLASS = 0x02be;

    public XSDRestrictedXPath(SchemaComponent schemaComponent) {

        super(schemaComponent);

    } // XSDRestrictedXPath()

    protected XSDRestrictedXPath(SchemaComponent schemaComponent, XSDRestrictedXPath other) { super(schemaComponent, other); }

    /**
     * <p>
     * Returns the constant <code>XSDRestrictedXPath.CLASS</code>.
     * </p>
     *
     * @see ValidationFacet#getClassId()
     */
    public final int getClassId() {

        return XSDRestrictedXPath.CLASS;

    } // getClassId()


    /**
     * Goes through the copy constructor, so the superclass state is carried over along with the
     * new component.
     */
    public ValidationFacet copy(SchemaComponent schemaComponent) { return new XSDRestrictedXPath(schemaComponent, this); }

    public int getDataType() { return 57; }

} // XSDRestrictedXPath
