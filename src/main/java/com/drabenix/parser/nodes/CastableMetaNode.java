package com.drabenix.parser.nodes;

import com.drabenix.error.TLException;
import com.drabenix.parser.common.UniqueId;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.SchemaType;
import com.drabenix.util.xml.SchemaTypeFactory;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

/**
 * An abstract node class that allows for an underlying
 * type to be assigned to the character arrays.
 *
 */
public abstract class CastableMetaNode extends BaseMetaNode implements CharacterBasedMetaNode {

	/**
	 * Default ctor.
	 */
	public CastableMetaNode() {	
		super();
	}
	
	/**
	 * Main ctor.
	 * @param a_depth
	 * @param a_uniqueId
	 */
	public CastableMetaNode(int a_depth, UniqueId a_uniqueId) {
		super(a_depth, a_uniqueId);
	}

	/**
	 * Perform a cast from the current type of this node to a new type
	 * defined by the schema type.
	 * @param argToCastToSchemaType The cast target type.
	 * @throws TLException Thrown when the cast could not be performed.
	 */
	public void cast(SchemaType argToCastToSchemaType) throws TLException {
		// Same type: no coercion, and the annotation is left untouched.
		if (isSameType(argToCastToSchemaType)) {
			return;
		}
		
		// The source uses the current basic type and the destination uses the requested type's id.
		TypedValue sourceTypedValue = TypedValueFactory.typedValueFor(getSchemaBasicType());
		TypedValue destinationTypedValue = TypedValueFactory.typedValueFor(argToCastToSchemaType.getIntValue());
		
		// force a cast and set the new type.
		sourceTypedValue.attach(getValue());
		destinationTypedValue.coerceFrom(sourceTypedValue);
		// Reached only if coerceFrom returns. If it throws, the node keeps its old type.
		setType(destinationTypedValue);
		setBasicType(NO_TYPE);
	}

	/**
	 * @return The numeric id representing the (basic) lexical type of this node. 
	 */
	public int getSchemaBasicType() {
		// A basic type set with setBasicType overrides the annotation. With NO_TYPE, a null
		// annotation throws NullPointerException.
		if (m_basicTypeI == NO_TYPE)
			return getTypeAnnotation().getBasicType();
		else
			return m_basicTypeI;
	}

	/**
	 * @return The lexical schema type for this node.
	 */
	public SchemaType getSchemaType() {
		// Same rule as getSchemaBasicType: the explicit basic type wins, otherwise the
		// annotation's.
		if (m_basicTypeI == NO_TYPE)
			return SchemaTypeFactory.getInstance().getSchemaType(getTypeAnnotation().getBasicType());
		else
			return SchemaTypeFactory.getInstance().getSchemaType(m_basicTypeI);
	}

	/**
	 * @return The character stream value of this node.
	 */
	public abstract CharArrayReference getValue();

	/**
	 * @param argToTestSchemaType schema type to be compared to that of this node
	 * @return true if the types are the same.
	 */
	public boolean isSameType(SchemaType argToTestSchemaType) {
		return getSchemaType().equals(argToTestSchemaType);
	}

	/**
	 * Sets the basic type id for this node.
	 */
	public void setBasicType(int argBasicTypeI) {
		// Passing -1 (NO_TYPE) makes the node read its type from the annotation again.
		m_basicTypeI = argBasicTypeI;
	}

	/**
	 * Sets the type annotation from the specified typed value.
	 * @param argNewType The new type for this node.
	 */
	public void setType(TypedValue argNewType) {
		TypeAnnotation currentType = getTypeAnnotation();
		if (currentType==null) {
			currentType = new TypeAnnotation();
			currentType.setSchemaType(BasicTypes.getInstance().getBasicType(argNewType.getTypeId()));
			currentType.setTypedValue(argNewType);
			setTypeAnnotation(currentType);
		}else {
			currentType.setSchemaType(BasicTypes.getInstance().getBasicType(argNewType.getTypeId()));
			currentType.setTypedValue(argNewType);
		}
	}
	
	/**
	 * NO_TYPE is a static constant, so this initializer sees -1 even though NO_TYPE is declared
	 * below it.
	 */
	private int m_basicTypeI = NO_TYPE;
	private static final int NO_TYPE = -1;
}
