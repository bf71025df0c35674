package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.KeywordTable;
import com.drabenix.validation.List;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SimpleType;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;

/**
 * Types the enclosing element or attribute as a whitespace-separated list; nested data and value
 * patterns type the items, which are tokens by default.
 */
public class ListHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		SchemaComponent target = PatternGroup.getComponent(component);
		List list = new List();
		SimpleType type = new SimpleType(null);

		list.setBase(BasicTypes.getInstance().getBasicType(KeywordTable.TOKEN));
		type.setBase(list);
		type.setIsAnonymous(true);

		if (target != null) {
			target.setBase(type);
		}

		return PatternGroup.newValue(component, list);
	}

	/* factory */
	public static final ListHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the list handler
	private static final ListHandler INSTANCE = new ListHandler();
}
