package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;

/**
 * Marks the enclosing Element instead of creating a component.
 */
public class TextHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc, 
		Attributes attributes, Object component)
		throws TLException
	{
		// flag the parent element for text content; an attribute or list holds text anyway
		SchemaComponent target = PatternGroup.getComponent(component);
		if (target instanceof Element) {
			target.addOption(SchemaComponent.ALLOWS_TEXT);
		}
		
		// Nothing new is produced for nested content.
		return null;
	}

	/* factory */
	public static final TextHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the text handler
	private static final TextHandler INSTANCE = new TextHandler();
}
