package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * XSDId type: an NCName that is registered as a key of the ID group, so that a
 * duplicate ID is reported,
 * when ID validation is enabled.
 */
public final class XSDId extends XSDNCName {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 30;

	//
	// Public constructors
	//

	/**
	 * Constructs a <tt>XSDId</tt>.
	 */
	public XSDId(SchemaComponent schemaType) {
		super(schemaType);
	}

	/**
	 * Constructs a new <tt>XSDId</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDId</tt> to clone.
	 */
	protected XSDId(SchemaComponent schemaType, XSDId facet) {
		super(schemaType, facet);
	}

	protected boolean validateType(ValidationContext ctx, CharArrayReference value, TypeAnnotation targetType, 
		boolean returnXSValues) throws ValidationException {

        assert(value != null) : "XSDId::validate(): value is null.";

		// The NCName check runs first. Only a lexically valid name is registered, and only when
		// the annotation carries its typed value.
		if (super.validateType(ctx, value, targetType, returnXSValues)) {
			if (ctx.isIDValidationEnabled() && targetType != null && targetType.getTypedValue() != null) {
				// A duplicate is reported by the ID group.
				ctx.getIDGroup().addKey(true, ctx, targetType.getTypedValue());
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
		return new XSDId(schemaType, this);
	}

	public int getDataType() {
		return 29;
	}

}
