package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;

/**
 * Builds an Attribute per attribute pattern and adds it to the attribute model of the enclosing
 * element (or to the enclosing definition); it is optional inside optional, zeroOrMore and choice
 * patterns, required otherwise.
 */
public class AttributeHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		CharArrayReference u = attributes.getValue(state.getAttribute(RelaxNGState.ATTRIBUTE_NAME));
		QName name = null;

		// An unprefixed attribute name has no namespace.
		if (u != null) {
			name = (u.indexOf(':') > 0) ? state.resolve(vc, u) : context.getNameTable().get(null, u);
		}

		// Nested name classes name it, nested data and value patterns type it.
		return PatternGroup.newValue(component, new Attribute(name));
	}

	public void end(ParserContext context, RelaxNGState state, ValidationContext vc,
		Object parent, Object child)
		throws TLException
	{
		state.getSymbolTable().addAttribute(PatternGroup.getOwner(parent),
			(Attribute) PatternGroup.getComponent(child), PatternGroup.isOptional(parent));
	}

	/* factory */
	public static final AttributeHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the attribute handler
	private static final AttributeHandler INSTANCE = new AttributeHandler();
}
