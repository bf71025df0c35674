/*
 * Mutable implementation of SchemaType; its setters let one instance be refilled.
 */
package com.drabenix.xml.parser;

import com.drabenix.validation.SchemaComponent;

/**
 * A data record for a component type and its base schema component.
 */
public class XMLSchemaType implements SchemaType
{
	private int m_componentType;
	private SchemaComponent m_baseComponent;

	public XMLSchemaType()
	{
		// Starts with component type -1 and no base component until the setters fill them in.
		this(-1, null);
	}

	public XMLSchemaType(int componentType, SchemaComponent base)
	{
		m_componentType = componentType;
		m_baseComponent = base;
	}

	public int getComponentType()
	{
		return (m_componentType);
	}

	public SchemaComponent getComponentBase()
	{
		return (m_baseComponent);
	}

	public void setComponentType(int componentType)
	{
		m_componentType = componentType;
	}

	public void setComponentBase(SchemaComponent base)
	{
		m_baseComponent = base;
	}
}
