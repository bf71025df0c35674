package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.model.particle.ContainerParticle;
import com.drabenix.validation.model.particle.SequenceParticle;

/**
 * A mixed pattern interleaves text with its patterns: the enclosing element is marked mixed and
 * the patterns are collected in a sequence.
 */
public class MixedHandler
	extends CompositorHandler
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

		return super.start(context, state, vc, attributes, component);
	}

	protected ContainerParticle newParticle()
	{
		return new SequenceParticle();
	}

	/* factory */
	public static final MixedHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the mixed handler
	private static final MixedHandler INSTANCE = new MixedHandler();
}
