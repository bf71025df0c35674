package com.drabenix.xml.parser;

import com.drabenix.validation.SchemaComponent;

/**
 * Holds the schema type information of a component: its component type and
 * the schema component it is based on.
 */
public interface SchemaType
{
	int getComponentType();
	/**
	 * May be null when no base component is set.
	 */
	SchemaComponent getComponentBase();
}
