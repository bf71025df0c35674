/*
 * Passes the incoming component through, so the pattern inside start attaches to whatever encloses
 * it; inside a grammar that is the symbol table GrammarHandler returns.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;

public class StartHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc, 
		Attributes attributes, Object component)
		throws TLException
	{
		// Returning null instead would drop the start pattern's content.
		return component;
	}

	/* factory */
	public static final StartHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the start handler
	private static final StartHandler INSTANCE = new StartHandler();
}
