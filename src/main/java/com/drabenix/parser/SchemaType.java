/*
 * Read-only access to a component type number and base component.
 */
package com.drabenix.parser;

import com.drabenix.validation.SchemaComponent;

public interface SchemaType
{
	public int getComponentType();


	public SchemaComponent getComponentBase();
}
