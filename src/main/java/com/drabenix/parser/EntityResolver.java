package com.drabenix.parser;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

/**
 * An object used to resolve external entities.
 */
public interface EntityResolver
{
	/**
	 * Resolve the content of an entity.
	 *
	 * @param entity	an entity to be resolved.
	 * @param baseURI	the base URI from which to resolve.
	 * @throws TLException	on error.
	 */
	public void resolve(ExternalEntity entity, CharArrayReference baseURI) throws TLException;
}
