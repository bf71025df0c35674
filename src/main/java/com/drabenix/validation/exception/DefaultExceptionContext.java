/*
 * Shared singleton ExceptionContext that throws each schema problem as soon as it is added, so the
 * first problem stops processing.
 */
package com.drabenix.validation.exception;

public class DefaultExceptionContext implements ExceptionContext
{
	public static final ExceptionContext getInstance()
	{
		return INSTANCE;
	}

	private static final DefaultExceptionContext	INSTANCE = new DefaultExceptionContext();

	private DefaultExceptionContext()
	{}

	public final void add( SchemaException schemaException ) throws SchemaException
	{
		throw schemaException;
	}

}
