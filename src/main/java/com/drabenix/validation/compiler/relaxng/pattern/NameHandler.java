/*
 * Names the enclosing component, which must be Relaxed or the cast throws, from the text of a name
 * pattern, resolving any prefix through state.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.compiler.relaxng.Relaxed;
import com.drabenix.parser.ParserContext;

public class NameHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public void text(ParserContext context, RelaxNGState state, ValidationContext vc, 
		Object parent, Object child, CharArrayReference text, boolean isComplete)
		throws TLException
	{
		assert isComplete : "NameHandler::text(): text is not complete.";
	
		((Relaxed) parent).name(state.resolve(vc, text));
	}
	
	/**
	 * Requiring complete text makes the whole name reach text in one call, which the assertion
	 * checks, so a name is never resolved from a partial piece.
	 */
	public final boolean isCompleteTextRequired()
	{
		return true;
	}

	/* factory */
	public static final NameHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the name handler
	private static final NameHandler INSTANCE = new NameHandler();
}
