/*
 * Validates an entity name by first applying the superclass NCName checks, then requiring that the
 * context knows an entity by that name and that it is not parsed. When the value belongs to an
 * attribute declared in the external subset of a standalone document and was
 * whitespace-normalized, a DTD constraint error is reported, yet the value still counts as valid.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.parser.Entity;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;

/**
 * XSDEntity type.
 * 
 */
public final class XSDEntity extends XSDNCName {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 22;

	//
	// Public constructors
	//

	/**
	 * Constructs a <tt>XSDEntity</tt>.
	 */
	public XSDEntity(SchemaComponent schemaType) {
		// Passes the schema component to the superclass; no fields are added here.
		super(schemaType);
	}

	/**
	 * Constructs a new <tt>XSDEntity</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDEntity</tt> to clone.
	 */
	protected XSDEntity(SchemaComponent schemaType, XSDEntity facet) {
		super(schemaType, facet);
	}

	protected boolean validateType(ValidationContext ctx, CharArrayReference value, TypeAnnotation targetType, 
		boolean returnXSValues) throws ValidationException {

        assert(value != null) : "XSDAnySimpleType::validate(): value is null.";

		// NCName syntax is checked first, so the entity lookup runs only for well-formed names.
		if (super.validateType(ctx, value, targetType, returnXSValues)) {
			Entity tmpE = ctx.getEntity(value);
			// A missing entity and a parsed one fail alike; only an unparsed entity passes.
			if (tmpE == null || tmpE.isParsed()) {
                if (returnXSValues) { 
                	ctx.error(ValidationConstraint.simpleTypeValidation(
                	    getSchemaComponent().toString(), value.toString(), getDataTypeName()));
                }
				return false;
			}

			// targetType may be null here; attrCT is then null and the standalone check is
			// skipped.
			SchemaComponent attrCT = targetType != null ? targetType.getSchemaType() : null;
			// Attribute list declarations have class id 2
			if ((attrCT != null) && 
				(attrCT.getClassId() == Attribute.CLASS) &&
			    ctx.isStandalone() && attrCT.isExternalSubset() && targetType.isWhiteSpaceNormalized()) {

				// Reported regardless of returnXSValues and without failing validation; the method
				// still returns true below.
				ctx.error(DTDConstraint.attributeNormalizedExternalSubset(
				    attrCT.getName().toString(), attrCT.getBase().toString(), value.toString()));

			}

			return true;
		}

		return false;
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#getClassId()
	 */
	public int getClassId() {
		return CLASS;
	}

	//
	// ValidationFacet methods
	//

	public ValidationFacet copy(SchemaComponent schemaType) {
		return new XSDEntity(schemaType, this);
	}

	public int getDataType() {
		return 21;
	}

	/**
	 * Whitespace collapses under DTD-based validation and is preserved otherwise.
	 */
	protected int getWhiteSpace(boolean isDTDBased) {
		return isDTDBased ? WhiteSpaceFacet.COLLAPSE : WhiteSpaceFacet.PRESERVE;
	}

}
