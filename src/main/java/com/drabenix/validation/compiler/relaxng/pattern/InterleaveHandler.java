package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.validation.model.particle.AllParticle;
import com.drabenix.validation.model.particle.ContainerParticle;

/**
 * Collects the patterns of an interleave pattern in an all group, which accepts its elements in any order.
 */
public class InterleaveHandler
	extends CompositorHandler
{
	/* implementation */
	protected ContainerParticle newParticle()
	{
		return new AllParticle();
	}

	/* factory */
	public static final InterleaveHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the interleave handler
	private static final InterleaveHandler INSTANCE = new InterleaveHandler();
}
