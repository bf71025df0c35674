/*
 * Brackets a define pattern: start opens a definition in the shared symbol table and end closes
 * it. The patterns inside are built against the same component the define received.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;

public class DefineHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc, 
		Attributes attributes, Object component)
		throws TLException
	{
		// Either value is null when its attribute is absent; the symbol table gets both as given.
		state.getSymbolTable().enterDefinition(attributes.getValue(state.getAttribute(RelaxNGState.ATTRIBUTE_NAME)),
			attributes.getValue(context.getNameTable().get(null, COMBINE_ATTRIBUTE)));

		return component;
	}

	public void end(ParserContext context, RelaxNGState state, ValidationContext vc, 
		Object parent, Object component)
		throws TLException
	{
		// Pairs with the enterDefinition call made in start.
		state.getSymbolTable().exitDefinition(vc);
	}
	
	/* factory */
	public static final DefineHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the define handler
	private static final DefineHandler INSTANCE = new DefineHandler();

	// the combine attribute of a define
	private static final String COMBINE_ATTRIBUTE = "combine";
}
