/*
 * Mutable implementation of SchemaType: both values can be set at construction or changed later
 * through the setters, and the getters return whatever was last stored.
 */
package com.drabenix.parser;

import com.drabenix.validation.SchemaComponent;

public class XMLSchemaType implements SchemaType
{
	private int m_componentType = -1;
	private SchemaComponent m_baseComponent;


	/**
	 * Delegates with -1 and null, the same values the field defaults give.
	 */
	public XMLSchemaType()
	{
		this( -1, null );
	}


	public XMLSchemaType( int type, SchemaComponent base )
	{
		m_componentType = type;
		m_baseComponent = base;
	}


	public int getComponentType()
	{
		return m_componentType;
	}


	public SchemaComponent getComponentBase()
	{
		return m_baseComponent;
	}


	public void setComponentType( int type )
	{
		m_componentType = type;
	}


	public void setComponentBase( SchemaComponent component )
	{
		m_baseComponent = component;
	}
}
