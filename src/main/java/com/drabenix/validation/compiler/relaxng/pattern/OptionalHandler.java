package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.model.particle.SequenceParticle;

/**
 * Collects the patterns of an optional pattern in a sequence that may be absent; attributes in it are optional.
 */
public class OptionalHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		SequenceParticle particle = new SequenceParticle();
		particle.setMinimum(0);

		return PatternGroup.newGroup(component, particle, true);
	}

	public void end(ParserContext context, RelaxNGState state, ValidationContext vc,
		Object parent, Object child)
		throws TLException
	{
		((PatternGroup) child).end(vc, parent);
	}


	/* factory */
	public static final OptionalHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the optional handler
	private static final OptionalHandler INSTANCE = new OptionalHandler();
}
