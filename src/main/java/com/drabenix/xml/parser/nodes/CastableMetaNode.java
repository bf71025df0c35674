/*
 * Adds type casting to meta nodes whose content is a character value. The schema type comes from a
 * basic type override when one is set, and from the node's type annotation otherwise. cast
 * converts the value through TypedValue coercion and writes the result into the annotation, which
 * also drops the override.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.SchemaType;
import com.drabenix.util.xml.SchemaTypeFactory;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.UniqueId;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

public abstract class CastableMetaNode
	extends BaseMetaNode
	implements CharacterBasedMetaNode {

	private static final int NO_TYPE = -1;
	/**
	 * Set by setBasicType; NO_TYPE makes getSchemaBasicType and getSchemaType read the type
	 * annotation, which then has to exist.
	 */
	private int m_basicTypeI = NO_TYPE;

	public CastableMetaNode() {
	}

	public CastableMetaNode(int a_depth, UniqueId a_uniqueId) {
		super(a_depth, a_uniqueId);
	}

	public void cast(SchemaType argToCastToSchemaType) throws TLException {

		// Casting to the current type does nothing and creates no TypedValue objects.
		if (!isSameType(argToCastToSchemaType)) {

			TypedValue sourceTypedValue =
				TypedValueFactory.typedValueFor(getSchemaBasicType());
			TypedValue destinationTypedValue =
				TypedValueFactory.typedValueFor(argToCastToSchemaType.getIntValue());

			// The source reads getValue() as the current basic type, and coerceFrom converts it
			// into the target type.
			sourceTypedValue.attach(getValue());
			destinationTypedValue.coerceFrom(sourceTypedValue);

			setType(destinationTypedValue);
		}
	}

	public int getSchemaBasicType() {

		int toReturn;

		if (m_basicTypeI == NO_TYPE) {
			toReturn = getTypeAnnotation().getBasicType();
		}
		else {
			toReturn = m_basicTypeI;
		}

		return toReturn;
	}

	public SchemaType getSchemaType() {

		SchemaType toReturn;

		if (m_basicTypeI == NO_TYPE) {
			toReturn = SchemaTypeFactory.getInstance().getSchemaType(getTypeAnnotation().getBasicType());
			} else {
				toReturn = SchemaTypeFactory.getInstance().getSchemaType(m_basicTypeI);
				}

		return toReturn;
	}

	public abstract CharArrayReference getValue();

	public boolean isSameType(SchemaType argToTestSchemaType) {

		boolean isSame;

		SchemaType schemaType = getSchemaType();

		if (schemaType.equals(argToTestSchemaType)) {
			isSame = true;
		}
		else {
			isSame = false;
		}

		return isSame;
	}

	public void setBasicType(int argBasicTypeI) {
		m_basicTypeI = argBasicTypeI;
	}

	public void setType(TypedValue argNewType) {

		TypeAnnotation currentType = getTypeAnnotation();

		// Clearing the override makes later type lookups use the annotation updated below.
		m_basicTypeI = NO_TYPE;

		// Both a new annotation and an existing one receive the schema type and the typed value.
		if (currentType == null) {
			TypeAnnotation newType = new TypeAnnotation();
			newType.setSchemaType(BasicTypes.getInstance().getBasicType(argNewType.getTypeId()));
			newType.setTypedValue(argNewType);
			setTypeAnnotation(newType);
		}
		else {
			currentType.setSchemaType(BasicTypes.getInstance().getBasicType(argNewType.getTypeId()));
			currentType.setTypedValue(argNewType);
		}

	}


}
