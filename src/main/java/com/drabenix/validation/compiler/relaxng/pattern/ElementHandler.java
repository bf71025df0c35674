/*
 * Builds one Element per element pattern. Start creates it and hands it to nested patterns as
 * their component; end registers it in the symbol table and attaches it, or a particle standing
 * for it, to the enclosing component.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.Element;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.compiler.relaxng.Relaxed;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;

public class ElementHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc, 
		Attributes attributes, Object component)
		throws TLException
	{
		Object rte;
		// The name may carry a prefix, so it is resolved through state rather than looked up with
		// no namespace.
		CharArrayReference u = attributes.getValue(state.getAttribute(RelaxNGState.ATTRIBUTE_NAME));
		
		if (u != null) {
			rte = new Element(state.resolve(vc, u));
		} else {
			// Without a name attribute the element stays unnamed until a nested name or name class
			// names it.
			rte = new Element();		
		}

		return rte;
	}

	public void end(ParserContext context, RelaxNGState state, ValidationContext vc, 
		Object parent, Object child)
		throws TLException
	{
		assert parent instanceof Relaxed : "ElementHandler::start(): parent is not relaxed.";
	
		state.getSymbolTable().register((Element) child);
		// An element named by a name class other than a single name stands as a particle.
		Particle particle = state.getSymbolTable().toParticle(vc, (Element) child);
		// Null means the element attaches as itself.
		if (particle != null) {
			((Relaxed) parent).associate(vc, particle);
		} else {
			((Relaxed) parent).associate(vc, (Element) child);
		}
	}

	/* factory */
	public static final ElementHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the element handler
	private static final ElementHandler INSTANCE = new ElementHandler();
}
