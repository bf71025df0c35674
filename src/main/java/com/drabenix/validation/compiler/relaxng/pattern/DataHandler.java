package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.relaxng.PatternGroup;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.exception.ValidationRule;

/**
 * Types the enclosing element, attribute or list with the built-in XML Schema type named by the
 * type attribute (the datatypeLibrary attribute is not kept, so the XML Schema library is assumed).
 */
public class DataHandler
	extends AbstractPatternHandler
{
	/* implementation */
	public Object start(ParserContext context, RelaxNGState state, ValidationContext vc,
		Attributes attributes, Object component)
		throws TLException
	{
		SchemaComponent type = getType(context, vc, attributes, null);
		SchemaComponent target = PatternGroup.getComponent(component);

		if (type != null && target != null) {
			target.setBase(type);
		}

		// Nested param and except patterns are not kept.
		return null;
	}

	/**
	 * Returns the built-in type named by the type attribute, or defaultType when there is none;
	 * an unknown name is reported.
	 */
	static SchemaComponent getType(ParserContext context, ValidationContext vc, Attributes attributes,
		QName defaultType)
		throws TLException
	{
		CharArrayReference u = attributes.getValue(context.getNameTable().get(null, TYPE_ATTRIBUTE));
		QName name = (u != null) ? new QName(ValidationDocument.XS_URI, u) : defaultType;
		SchemaComponent type = (name != null) ? BasicTypes.getInstance().getBasicType(name) : null;

		if (type == null && name != null) {
			vc.error(ValidationRule.typeAbsent(name.toString()));
		}

		return type;
	}

	/* factory */
	public static final DataHandler getInstance()
	{
		return INSTANCE;
	}

	private static final String TYPE_ATTRIBUTE = "type";

	// the singleton instance of the data handler
	private static final DataHandler INSTANCE = new DataHandler();
}
