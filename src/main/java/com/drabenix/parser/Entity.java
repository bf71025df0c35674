package com.drabenix.parser;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

/**
 * An entity.
 */
public interface Entity
{
	/**
	 * Returns whether the Entity is a general entity.
	 *
	 * @return true if the Entity is a general entity, false
	 * if it is a parameter entity.
	 */
	boolean isGeneral();

	/**
	 * Returns whether the Entity is a parameter entity.
	 *
	 * @return true if the Entity is a parameter entity, false if it is a
	 * general entity.
	 */
	boolean isParameter();

	/**
	 * Returns whether the Entity is an external entity.
	 *
	 * @return true if the Entity is an external entity, false if it is an
	 * internal entity.
	 */
	boolean isExternal();

	/**
	 * Returns whether the Entity is final.
	 *
	 * @return true if the Entity is "final" (that is, its entity value
	 * may not be changed later), false if it is "non-final".
	 */
	boolean isFinal();

	/**
	 * Returns whether the Entity is a parsed entity.
	 *
	 * @return true if the Entity is a parsed entity, false if it is an
	 * unparsed entity.
	 */
	boolean isParsed();

	/**
	 * Returns the name of the Entity.
	 *
	 * @return the name of the Entity.
	 */
	CharArrayReference getName();

	/**
	 * Returns the value of the Entity.
	 *
	 * @param errorListener	error handler (used for warning in the case that
	 * the entity fails to resolve).
	 * @param context	parser context (used for accessing an EntityResolver
	 * in the case that the entity is external).
	 * @param depth		recursion depth (used to detect invalid entity 
	 * recursions).
	 * @return the value of the Entity
	 *
	 * @throws TLException	if a resolution error occurs.
	 */
	CharArrayReference getValue(
		ErrorListener errorListener
		, ParserContext context
		, int depth
		, int lineNumber
		, boolean inAttribute) throws TLException;

	/**
	 * Is the Entity a builtin Entity?
	 */
	boolean isBuiltIn();

	/**
	 * Has this Entity been resolved?
	 */
	boolean isResolved();

	/**
	 * Should this Entity (if it is external) be fully parsed as markup
	 * or should it be considered as read but not parsed as markup.
	 */
	boolean isIncludedAsMarkup();

	
}
