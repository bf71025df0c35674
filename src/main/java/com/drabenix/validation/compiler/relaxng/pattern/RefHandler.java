/*
 * Turns a ref pattern into a DefinitionComponent bound to the shared symbol table. It attaches
 * that component to the enclosing component already at start, then returns it as the component of
 * nested patterns; parentRef patterns take the same path.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.DefinitionComponent;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.compiler.relaxng.Relaxed;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;

public class RefHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		SchemaComponent rte;
		CharArrayReference u = attributes.getValue(state.getAttribute(RelaxNGState.ATTRIBUTE_NAME));
		
		if (u != null) {
			// The name is looked up with no namespace, not resolved through state as element names
			// are.
			rte = new DefinitionComponent(state.getSymbolTable(), context.getNameTable().get(null, u));
		} else {
			// Without a name attribute the component is built unnamed.
			rte = new DefinitionComponent(state.getSymbolTable());
		}
		
		((Relaxed) component).associate(vc, rte);
	
		return rte;
	}

	/* factory */
	public static final RefHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the ref handler
	private static final RefHandler INSTANCE = new RefHandler();
}
