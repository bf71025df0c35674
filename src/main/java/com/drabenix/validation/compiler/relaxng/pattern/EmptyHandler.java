package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.model.EmptyContentModel;
import com.drabenix.validation.model.particle.ChoiceParticle;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;

/**
 * Gives the enclosing component the shared empty content model; component must be a
 * SchemaComponent, a PatternGroup or null, or the cast throws.
 */
public class EmptyHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc, 
		Attributes attributes, Object component)
		throws TLException
	{
		// As an alternative of a choice, empty makes the choice optional.
		if (component instanceof PatternGroup) {
			if (((PatternGroup) component).getParticle() instanceof ChoiceParticle) {
				((PatternGroup) component).getParticle().setMinimum(0);
			}
		} else if (component != null) {
			((SchemaComponent) component).setContentModel(EmptyContentModel.getInstance());
		}

		// Nothing new is produced for nested content.
		return null;
	}

	/* factory */
	public static final EmptyHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the empty handler
	private static final EmptyHandler INSTANCE = new EmptyHandler();
}
