package com.drabenix.xml.types;

import com.drabenix.error.TLException;

/**
 * Checks an already typed value against the constraints of a type.
 */
public interface Validator
{
	/**
	 * Validates a typed value.
	 *
	 * @param value the value to check
	 * @throws TLException if the value does not satisfy the constraints
	 */
	void validate( TypedValue value ) throws TLException;
}
