package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;

/**
 * A parentRef refers to a definition of the enclosing grammar. All grammars of a schema share one
 * symbol table here, so it is handled as a ref.
 */
public class ParentRefHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		return RefHandler.getInstance().start(context, state, vc, attributes, component);
	}

	/* factory */
	public static final ParentRefHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the parent ref handler
	private static final ParentRefHandler INSTANCE = new ParentRefHandler();
}
