package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.compiler.relaxng.Relaxed;
import com.drabenix.validation.model.particle.ChoiceParticle;

import java.util.List;

/**
 * A choice is a name class in the name position of an element or attribute; inside an attribute
 * or list it is a choice of values, collected by the enclosing pattern; elsewhere its patterns are
 * alternatives collected in a choice particle.
 */
public class ChoiceHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		SchemaComponent target = PatternGroup.getComponent(component);

		// The name class comes first, while the element or attribute is still unnamed.
		if (PatternGroup.isNameClass(component) || (target != null && target.getName() == null
			&& (target instanceof Attribute || (target == component
				&& ((Element) target).getParticleModel() == null)))) {
			return PatternGroup.newNameClass(component);
		}

		if (target != null && !(target instanceof Element)) {
			return component;
		}

		return PatternGroup.newGroup(component, new ChoiceParticle(), true);
	}

	public void end(ParserContext context, RelaxNGState state, ValidationContext vc,
		Object parent, Object child)
		throws TLException
	{
		if (child == parent) {
			return;
		}

		PatternGroup group = (PatternGroup) child;

		if (!PatternGroup.isNameClass(group)) {
			group.end(vc, parent);
		} else if (PatternGroup.isNameClass(parent)) {
			List names = group.getNames();

			for (int i = 0; i < names.size(); ++i) {
				((Relaxed) parent).name((QName) names.get(i));
			}
		} else if (!group.getNames().isEmpty()) {
			// The first name names the element or attribute, the others are its alternatives.
			List names = group.getNames();

			((Relaxed) parent).name((QName) names.get(0));
			if (names.size() > 1) {
				state.getSymbolTable().addAlternatives(PatternGroup.getComponent(parent),
					names.subList(1, names.size()));
			}
		}
	}

	/* factory */
	public static final ChoiceHandler getInstance()
	{
		return INSTANCE;
	}

	// the singleton instance of the choice handler
	private static final ChoiceHandler INSTANCE = new ChoiceHandler();
}
