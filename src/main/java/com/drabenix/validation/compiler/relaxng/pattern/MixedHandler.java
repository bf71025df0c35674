package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.model.particle.SequenceParticle;

/**
 * A mixed pattern interleaves text with its patterns: the enclosing element is marked mixed and
 * the patterns are collected in a sequence.
 */
public class MixedHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		SchemaComponent target = PatternGroup.getComponent(component);

		if (target instanceof Element) {
			target.markMixed();
		}

		return PatternGroup.newGroup(component, new SequenceParticle(), false);
	}

	public void end(ParserContext context, RelaxNGState state, ValidationContext vc,
		Object parent, Object child)
		throws TLException
	{
		((PatternGroup) child).end(vc, parent);
	}

	/* factory */
	public static final MixedHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the mixed handler
	private static final MixedHandler INSTANCE = new MixedHandler();
}
