package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;

/**
 * The except of an anyName or nsName collects the excluded names for it; the except of a data
 * pattern is not kept.
 */
public class ExceptHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		return PatternGroup.isNameClass(component) ? PatternGroup.newNameClass(component) : null;
	}

	public void end(ParserContext context, RelaxNGState state, ValidationContext vc,
		Object parent, Object child)
		throws TLException
	{
		if (child != null) {
			((PatternGroup) parent).setExcepted(((PatternGroup) child).getNames());
		}
	}

	/* factory */
	public static final ExceptHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the except handler
	private static final ExceptHandler INSTANCE = new ExceptHandler();
}
