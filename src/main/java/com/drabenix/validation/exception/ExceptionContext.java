/*
 * Receives schema problems one at a time; add may throw the given exception.
 */
package com.drabenix.validation.exception;

public interface ExceptionContext
{
	void add( SchemaException schemaException ) throws SchemaException;
}
