package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.validation.Element;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.model.particle.ChoiceParticle;

/**
 * A notAllowed pattern matches nothing: as an alternative of a choice, or at grammar level, it
 * adds nothing; within an element it makes the element abstract, so no instance of it is valid.
 */
public class NotAllowedHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		Element owner = PatternGroup.getOwner(component);

		if (owner != null && !(component instanceof PatternGroup
			&& ((PatternGroup) component).getParticle() instanceof ChoiceParticle)) {
			owner.setIsAbstract(true);
		}

		return null;
	}

	/* factory */
	public static final NotAllowedHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the not allowed handler
	private static final NotAllowedHandler INSTANCE = new NotAllowedHandler();
}
