package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;

/**
 * The compiler reads the referenced schema right after this start; its pattern then ends inside
 * this one, so the incoming component is kept for it.
 */
public class ExternalRefHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		return component;
	}

	/* factory */
	public static final ExternalRefHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the external ref handler
	private static final ExternalRefHandler INSTANCE = new ExternalRefHandler();
}
