package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.compiler.relaxng.Relaxed;

/**
 * Handles the anyName and nsName name classes: a wildcard (less the namespace of its except) is
 * recorded for the enclosing element or attribute, which is named by a name with the local part
 * "*".
 */
public class NameClassHandler
	extends AbstractPatternHandler
{
	private final boolean m_isAnyName;

	private NameClassHandler(boolean isAnyName)
	{
		m_isAnyName = isAnyName;
	}

	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		// Collects the names of a nested except.
		return PatternGroup.newNameClass(component);
	}

	public void end(ParserContext context, RelaxNGState state, ValidationContext vc,
		Object parent, Object child)
		throws TLException
	{
		// The namespace in effect here includes this pattern's ns attribute.
		((Relaxed) parent).name(state.getSymbolTable().addWildcard(vc,
			PatternGroup.getComponent(parent), m_isAnyName, state.getNamespace(),
			((PatternGroup) child).getExcepted()));
	}

	/* factory */
	public static final NameClassHandler getInstance(boolean isAnyName)
	{
		return isAnyName ? ANY_NAME : NS_NAME;
	}

	// the singleton instances of the anyName and nsName handlers
	private static final NameClassHandler ANY_NAME = new NameClassHandler(true);

	private static final NameClassHandler NS_NAME = new NameClassHandler(false);
}
