package com.drabenix.util.xml;

/**
 * A basic (built-in) schema data type, identified by its id in
 * {@link DataTypes#NAMES}.  Instances come from {@link SchemaTypeFactory}.
 */
public interface SchemaType
{
	/**
	 * @return the basic type id
	 */
	int getIntValue();
}
