package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.validation.model.particle.ContainerParticle;
import com.drabenix.validation.model.particle.SequenceParticle;

/**
 * Collects the patterns of a zeroOrMore pattern in a sequence that may be absent or repeat without bound.
 */
public class ZeroOrMoreHandler
	extends CompositorHandler
{
	/* implementation */
	protected ContainerParticle newParticle()
	{
		SequenceParticle particle = new SequenceParticle();
		particle.setMinimum(0);
		particle.setMaximum(Integer.MAX_VALUE);

		return particle;
	}

	/* factory */
	public static final ZeroOrMoreHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the zeroOrMore handler
	private static final ZeroOrMoreHandler INSTANCE = new ZeroOrMoreHandler();
}
