package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.model.EmptyContentModel;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;

/**
 * Gives the enclosing component the shared empty content model; component must be a
 * SchemaComponent or the cast throws.
 */
public class EmptyHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, ValidationContext vc, 
		Attributes attributes, Object component)
		throws TLException
	{
		((SchemaComponent) component).setContentModel(EmptyContentModel.getInstance());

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
