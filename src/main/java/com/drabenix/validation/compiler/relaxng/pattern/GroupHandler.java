package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.model.particle.SequenceParticle;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;

public class GroupHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc, 
		Attributes attributes, Object component)
		throws TLException
	{

		// Each group becomes a fresh SequenceParticle.
		return PatternGroup.newGroup(component, new SequenceParticle(), false);
	}

	/**
	 * Attaches the finished sequence at end; parent must be Relaxed and child the PatternGroup
	 * from start, or the casts throw.
	 */
	public void end(ParserContext context, RelaxNGState state, ValidationContext vc, 
		Object parent, Object child)
		throws TLException
	{
		((PatternGroup) child).end(vc, parent);
	}

	/* factory */
	public static final GroupHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the group handler
	private static final GroupHandler INSTANCE = new GroupHandler();
}
