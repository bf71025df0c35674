package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.KeywordTable;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;

/**
 * Adds its text as an allowed value of the enclosing element, attribute or list; the values of
 * one component form an enumeration of the type attribute's type (token by default).
 */
public class ValueHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		// The type is handed to text as the object of this pattern.
		return DataHandler.getType(context, vc, attributes, KeywordTable.TOKEN);
	}

	public void text(ParserContext context, RelaxNGState state, ValidationContext vc,
		Object parent, Object type, CharArrayReference text, boolean isComplete)
		throws TLException
	{
		SchemaComponent target = PatternGroup.getComponent(parent);

		if (target != null && type != null) {
			state.getSymbolTable().addValue(vc, target, (SchemaComponent) type, text);
		}
	}

	public final boolean isCompleteTextRequired()
	{
		return true;
	}

	/* factory */
	public static final ValueHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the value handler
	private static final ValueHandler INSTANCE = new ValueHandler();
}
