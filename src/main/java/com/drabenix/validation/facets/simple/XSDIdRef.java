package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * XSDIdRef type: an NCName that is registered as a reference in the ID group, which
 * reports it at the end if no ID matches it,
 * when ID validation is enabled.
 */
public final class XSDIdRef extends XSDNCName {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 31;

	//
	// Public constructors
	//

	/**
	 * Constructs a <tt>XSDIdRef</tt>.
	 */
	public XSDIdRef(SchemaComponent schemaType) {
		super(schemaType);
	}

	/**
	 * Constructs a new <tt>XSDIdRef</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDIdRef</tt> to clone.
	 */
	protected XSDIdRef(SchemaComponent schemaType, XSDIdRef facet) {
		super(schemaType, facet);
	}

	protected boolean validateType(ValidationContext ctx, CharArrayReference value, TypeAnnotation targetType, 
		boolean returnXSValues) throws ValidationException {

        assert(value != null) : "XSDIdRef::validate(): value is null.";

		// The NCName check runs first. Only a lexically valid name is registered, and only when
		// the annotation carries its typed value.
		if (super.validateType(ctx, value, targetType, returnXSValues)) {
			if (ctx.isIDValidationEnabled() && targetType != null && targetType.getTypedValue() != null) {
				// The ID group keeps one entry per distinct value, and verifies references at the end.
				ctx.getIDGroup().addReference(null, ctx, targetType.getTypedValue());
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
		return new XSDIdRef(schemaType, this);
	}

	public int getDataType() {
		return 30;
	}

}
