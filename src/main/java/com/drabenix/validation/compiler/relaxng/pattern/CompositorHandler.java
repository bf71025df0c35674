package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.model.particle.ContainerParticle;

/**
 * Base of the handlers of the oneOrMore, optional, zeroOrMore, interleave and mixed patterns:
 * start collects the nested patterns in the particle newParticle makes (attributes in it are
 * optional when it may be absent), and end hands that particle to the enclosing pattern.
 */
abstract class CompositorHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		ContainerParticle particle = newParticle();

		return PatternGroup.newGroup(component, particle, particle.getMinimum() == 0);
	}

	public void end(ParserContext context, RelaxNGState state, ValidationContext vc,
		Object parent, Object child)
		throws TLException
	{
		((PatternGroup) child).end(vc, parent);
	}

	/**
	 * Returns a new particle, with the occurrences of this pattern, to collect its nested patterns.
	 */
	protected abstract ContainerParticle newParticle();
}
