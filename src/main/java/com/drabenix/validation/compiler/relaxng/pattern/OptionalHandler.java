package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.validation.model.particle.ContainerParticle;
import com.drabenix.validation.model.particle.SequenceParticle;

/**
 * Collects the patterns of an optional pattern in a sequence that may be absent; attributes in it are optional.
 */
public class OptionalHandler
	extends CompositorHandler
{
	/* implementation */
	protected ContainerParticle newParticle()
	{
		SequenceParticle particle = new SequenceParticle();
		particle.setMinimum(0);

		return particle;
	}

	/* factory */
	public static final OptionalHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the optional handler
	private static final OptionalHandler INSTANCE = new OptionalHandler();
}
