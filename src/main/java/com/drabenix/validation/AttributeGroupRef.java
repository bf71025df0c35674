/*
 * Stands for an attribute group by name until resolve looks it up in the owning validation
 * document.
 */
package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.exception.ValidationRule;

public class AttributeGroupRef extends SchemaComponentRef {
	// Constructors
	public AttributeGroupRef(ValidationDocument validationDocument, QName name) {
		super(validationDocument, name);
	}

	public final int getClassId() {
		return CLASS;
	}

	/**
	 * Returns the document's group of this name when it exists. Otherwise it reports
	 * attributeGroupAbsent, only when a name is set, and returns a new empty AttributeGroup.
	 * Callers such as AttributeGroup.Iterator and getWildcardModel therefore receive a non-null
	 * group with no members.
	 */
	public final SchemaComponent resolve(ValidationContext context)
		throws ValidationException {
		QName name = getName();
		SchemaComponent component =
			name != null ? m_validationDocument.getAttributeGroup(getName()) : null;
		if (component != null) {
			return component;

		}
		if (name != null) {
			context.error(
				ValidationRule.attributeGroupAbsent(name.toString()));
		}
		return new AttributeGroup();
	}

	public final CharArrayReference defaultValue(ValidationContext context)
		throws TLException {
		throw new java.lang.UnsupportedOperationException(
			"AttributeGroupRef::defaultValue");
	}

	// Constants
	public static final int CLASS = 6;

} // attributeGroupRef
