package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.DataTypes;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ListFacet;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * XSDEntities type.
 * 
 */
public final class XSDEntities extends ListFacet {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 21;

	//
	// Public constructors
	//

	/**
	 * Constructs a <tt>XSDEntities</tt>.
	 */
	public XSDEntities(SchemaComponent schemaType) {
		super(schemaType);
		// The item facet is set with a null context. A ValidationException here is swallowed, so
		// construction never fails because of it.
		try {
			this.setValidationFacet(null, new XSDEntity(schemaType));
		} catch (ValidationException ex) {
		}
	}

	/**
	 * Constructs a new <tt>XSDEntities</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDEntities</tt> to clone.
	 */
	protected XSDEntities(SchemaComponent schemaType, XSDEntities facet) {
		super(schemaType, facet);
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
		return new XSDEntities(schemaType, this);
	}

	public int getDataType() {
		return 20;
	}

	public final CharArrayReference getName() {
		// The name is looked up by data type index, so getDataType must stay a valid index into
		// DataTypes.NAMES.
		return DataTypes.NAMES[getDataType()];
	}

}
