/*
 * Makes the shared symbol table the component of everything nested in a grammar, so its start and
 * define patterns attach there instead of to the incoming component.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;

public class GrammarHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc, 
		Attributes attributes, Object component)
		throws TLException
	{
		// The incoming component is dropped.
		return state.getSymbolTable();
	}

	/* factory */
	public static final GrammarHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the grammar handler
	private static final GrammarHandler INSTANCE = new GrammarHandler();
}
