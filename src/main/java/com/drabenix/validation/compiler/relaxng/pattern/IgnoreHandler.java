/*
 * Passes the incoming component through unchanged, so nested patterns attach to the enclosing
 * component as if this pattern were absent; text and end keep the inherited no-ops.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;

public class IgnoreHandler
    extends AbstractPatternHandler
{
    /* implementation */
    public Object start(ParserContext context, RelaxNGState state, ValidationContext vc, 
		Attributes attributes, Object component)
        throws TLException
    {
        // Returning component, not null, keeps the nested patterns.
        return component;
    }

	/* factory */
	public static final IgnoreHandler getInstance()
	{
		return INSTANCE;
	}
	
	// the singleton instance of the ignore handler
	private static final IgnoreHandler INSTANCE = new IgnoreHandler();
}
