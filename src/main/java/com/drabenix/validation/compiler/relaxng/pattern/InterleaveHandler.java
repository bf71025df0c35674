package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.model.particle.AllParticle;

/**
 * Collects the patterns of an interleave pattern in an all group, which accepts its elements in any order.
 */
public class InterleaveHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		AllParticle particle = new AllParticle();

		return PatternGroup.newGroup(component, particle, false);
	}

	public void end(ParserContext context, RelaxNGState state, ValidationContext vc,
		Object parent, Object child)
		throws TLException
	{
		((PatternGroup) child).end(vc, parent);
	}


	/* factory */
	public static final InterleaveHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the interleave handler
	private static final InterleaveHandler INSTANCE = new InterleaveHandler();
}
