package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.validation.model.particle.ContainerParticle;
import com.drabenix.validation.model.particle.SequenceParticle;

/**
 * Collects the patterns of a oneOrMore pattern in a sequence that repeats without bound.
 */
public class OneOrMoreHandler
	extends CompositorHandler
{
	/* implementation */
	protected ContainerParticle newParticle()
	{
		SequenceParticle particle = new SequenceParticle();
		particle.setMaximum(Integer.MAX_VALUE);

		return particle;
	}

	/* factory */
	public static final OneOrMoreHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the oneOrMore handler
	private static final OneOrMoreHandler INSTANCE = new OneOrMoreHandler();
}
