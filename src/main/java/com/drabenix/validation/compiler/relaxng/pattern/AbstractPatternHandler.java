/*
 * Gives each PatternHandler callback a do-nothing default, so a handler overrides only the
 * callbacks its pattern uses.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternHandler;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.parser.common.Attributes;

public class AbstractPatternHandler
	implements PatternHandler
{
	public AbstractPatternHandler()
	{
	}

	/**
	 * Returns no object, so patterns nested inside get null as their component; whatever start
	 * returns is what text and end later receive as this pattern's object.
	 */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		return null;
	}

	public void text(ParserContext context, RelaxNGState state, ValidationContext vc,
		Object parent, Object component, CharArrayReference text, boolean isComplete)
		throws TLException
	{
	}

	public void end(ParserContext context, RelaxNGState state, ValidationContext vc, 
		Object parent, Object component)
		throws TLException
	{
	}

	/**
	 * False lets text arrive in pieces.
	 */
	public boolean isCompleteTextRequired()
	{
		return false;
	}
}
