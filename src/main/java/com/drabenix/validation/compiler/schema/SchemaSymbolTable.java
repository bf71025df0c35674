package com.drabenix.validation.compiler.schema;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.AttributeGroup;
import com.drabenix.validation.ComplexType;
import com.drabenix.validation.Element;
import com.drabenix.validation.Notation;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SimpleType;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.SymbolTable;
import com.drabenix.validation.TypeReference;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.facets.simple.XSDNCName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A symbol table holding schema information.
 * 
 */
public class SchemaSymbolTable extends SymbolTable {
	/**
	 * The context holding this symbol table
	 */
	protected SchemaContext m_schemaContext;
	/**
	 * This table stores all named notations in the schema. We're not sure if this is totally needed
	 * because we never use the notations. But we store them just in case a user wants this
	 * information.
	 */
	private Map m_notations;
	/**
	 * The list of redefinitions contained in this compilation unit.
	 */
	private List m_redefinitions;
	/**
	 * The global substitution table for this schema.
	 */
	private final SubstitutionGroup m_substitutionGroup;

	/**
	 * Constructor. Uses the specified QNameTable. Does not reference count.
	 */
	public SchemaSymbolTable(final QNameTable nameTable, final SchemaContext schemaContext) {
		// Save the schema context
		super(nameTable);
		m_schemaContext = schemaContext;
		// The substitution table is created once per symbol table. Replacing the schema context
		// later does not replace it.
		m_substitutionGroup = new SubstitutionGroup(this);
	}

	/**
	 * Returns a notation by QName, else null if no such notation exists in the symbol table.
	 * 
	 * @param name
	 *            Must be non-null.
	 * @return The named notation, else null if no such end notation exists within the symbol table.
	 */
	public final Notation getNotation(final QName name) {
		assert name != null : "ValidationContext::getNotation(): name is null.";
		// A null map means no notation has been added yet, so every lookup returns null.
		return (null != m_notations) ? (Notation) m_notations.get(name) : null;
	}

	/**
	 * Compiles all components in a symbol table. Should not be called directly.
	 */
	public void compile(final ValidationContext context) throws ValidationException {
		// Resolve and add all redefinitions
		if (null != m_redefinitions) {
			final Iterator i = m_redefinitions.iterator();
			while (i.hasNext()) {
				final SchemaComponent component = (SchemaComponent) i.next();
				// Redefinitions are resolved and checked against what they replace before being
				// added, and all of this runs before super.compile. The replacement components are
				// therefore in the table when the rest of the schema is compiled.
				component.resolve(context);
				component.checkRedefinition(context);
				add(component, null);
			}
		}
		// Directly call the superclass compile method
		super.compile(context);
	}

	/**
	 * Returns the substitution group mapped to QName.
	 * 
	 * @param head
	 *            The head component of the substitution group.
	 * @return An iterator to the substitution group, could be empty if there are no substitutions in
	 * 	the substitution group.
	 * @see com.drabenix.validation.SubstitutionGroup
	 */
	public final Iterator getSubstitutions(final QName head) {
		// This may return an empty iterator when the head has no substitutions.
		return m_substitutionGroup.getMappings(head);
	}

	/**
	 * Returns the substitution group table. This method can be used for the building of a mapping
	 * with an unknown head construction.
	 */
	public final SubstitutionGroup getSubstitutionGroup() {
		return m_substitutionGroup;
	}

	/**
	 * Redefine a schema component in the symbol table. The component will be added after
	 * redefinition resolution.
	 * 
	 * @param prototype
	 *            The prototype of the new component. This must have the same name as the
	 * 	redefined component.
	 * @return The component that will replace the redefined component.
	 */
	public final SchemaComponent redefine(final SchemaComponent prototype) {
		// Save the redefinition prototype in the table.
		assert prototype != null : "SchemaSymbolTable::redefine(): schemaComponent is null.";
		if (null == m_redefinitions) {
			// The list is created on the first redefinition. While it is null, compile() skips the
			// redefinition pass.
			m_redefinitions = new ArrayList();
		}
		m_redefinitions.add(prototype);
		// The prototype itself is returned but is not yet in the table. It only becomes visible to
		// lookups once compile() adds it.
		return prototype;
	}

	/**
	 * Creates a global element construction form contained in an element state.
	 */
	public Element addGlobalElement(final ValidationContext context,
			final CharArrayReference abstractAttribute, final CharArrayReference block,
			final CharArrayReference defaultAttribute, final CharArrayReference final_,
			final CharArrayReference fixed, final CharArrayReference name,
			final CharArrayReference nillableAttribute, final QName typeQName)
			throws ValidationException {
		// Create the new name.
		final QName elementName = m_qNameTable.get(m_schemaContext.getTargetNamespace(), name);

		// 'default' and 'fixed' are mutually exclusive. Having both is reported as an error.
		if ((null != defaultAttribute) && (null != fixed)) {
			context.error(SchemaRepresentationConstraint
					.elementDefaultAndFixed(elementName.toString()));
		}

		// If parsing fails, the error is reported and the set stays 0.
		int blockSet = 0;
		try {
			// Elements pass true and complex types pass false at 517. The quoted rules differ only
			// in allowing 'substitution' for elements.
			blockSet = m_schemaContext.blockSpec(block, true);
		} catch (final ParseException e) {
			// "The value of 'block', if specified, must be one of:
			// '#all', any combination of 'substitution', 'restriction',
			// and 'extension' separated by spaces."
			context.error(SchemaComponentConstraint.elementBlockValue(elementName.toString(), block
					.toString()));
		}

		// If 'final' cannot be parsed, the error is reported and the element keeps an empty final
		// set.
		int finalSet = 0;
		try {
			finalSet = m_schemaContext.finalSpec(final_);
		} catch (final ParseException e) {
			// "The value of 'final', if specified, must be one of:
			// '#all', any combination of 'restriction' and 'extension'
			// separated by spaces."
			context.error(SchemaComponentConstraint.elementFinalValue(elementName.toString(), final_
					.toString()));
		}

		boolean abstractFlag = false;
		try {
			abstractFlag = SchemaContext.parseBoolean(abstractAttribute, false);
		} catch (final ParseException e) {
			context.error(SchemaComponentConstraint.invalidElementAbstract(elementName.toString(),
					abstractAttribute.toString()));
		}

		boolean nillableFlag = false;
		try {
			nillableFlag = SchemaContext.parseBoolean(nillableAttribute, false);
		} catch (final ParseException e) {
			context.error(SchemaComponentConstraint.invalidElementNillable(
					elementName.toString(), nillableAttribute.toString()));
		}

		// Check for dupes. Exclude redefinitions for now.
		final Element element = new Element(elementName, abstractFlag, finalSet, blockSet,
				defaultAttribute, fixed, nillableFlag, (typeQName != null ? new TypeReference(this,
						typeQName) : null));
		// The element is built first so that the duplicate message can use its toString(). The
		// lookup only covers global scope, because null is passed as the component.
		if (null != getElement(elementName, null)) {
			context.error(SchemaComponentConstraint.duplicateComponent(element.toString()));
		}

		// Add the new element.
		add(element, null);

		// Return the new element
		return element;
	}

	/**
	 * Creates a local element construction form contained in an element state.
	 */
	public Element addLocalElement(final ValidationContext context,
			final SchemaComponent component, final CharArrayReference block,
			final CharArrayReference defaultAttribute, final CharArrayReference fixed,
			final CharArrayReference form, final CharArrayReference name,
			final CharArrayReference nillableAttribute, final QName typeQName)
			throws ValidationException {
		// Ensure XML NCName. Note, avoid error report, lazy init array must be checked.
		if ((null != name) && !XSDNCName.validate(name)) {
			// A null name skips the NCName check here and goes straight to the QName lookup below.
			context.error(SchemaComponentConstraint.elementNameInvalid(name.toString()));
		}

		// Create the new name. If the form is qualified,
		// merge the target namespace and the name to generate a qualified name.
		final boolean qualify = m_schemaContext.elementForm(context, form);
		final QName elementName;
		if (qualify) {
			elementName = m_qNameTable.get(m_schemaContext.getTargetNamespace(), name);
		} else {
			// Unqualified local elements take no namespace, whatever the schema's target namespace
			// is.
			elementName = m_qNameTable.get(null, name);
		}

		if ((null != defaultAttribute) && (null != fixed)) {
			context.error(SchemaRepresentationConstraint
					.elementDefaultAndFixed(elementName.toString()));
		}

		int blockSet = 0;
		try {
			blockSet = m_schemaContext.blockSpec(block, true);
		} catch (final ParseException e) {
			// "The value of 'block', if specified, must be one of:
			// '#all', any combination of 'substitution', 'restriction',
			// and extension' separated by spaces."
			context.error(SchemaComponentConstraint.elementBlockValue(elementName.toString(), block
					.toString()));
		}

		boolean nillableFlag = false;
		try {
			nillableFlag = SchemaContext.parseBoolean(nillableAttribute, false);
		} catch (final ParseException e) {
			context.error(SchemaComponentConstraint.invalidElementNillable(
					elementName.toString(), nillableAttribute.toString()));
		}

		// Local elements are never abstract and always have an empty final set. There is no
		// duplicate check, and the element is added under the enclosing component rather than
		// globally.
		final Element element = new Element(elementName, false, 0, blockSet, defaultAttribute,
				fixed, nillableFlag, (typeQName != null ? new TypeReference(this, typeQName) : null));
		// Add the new element
		add(element, component);
		// Return the new element
		return element;
	}

	/**
	 * Creates a global attribute construction form contained in an element state.
	 */
	public Attribute addGlobalAttribute(final ValidationContext context,
			final CharArrayReference defaultAttribute, final CharArrayReference fixed,
			final CharArrayReference name, final QName typeQName) throws ValidationException {
		// Get the new name
		final QName attributeName = m_qNameTable.get(m_schemaContext.getTargetNamespace(), name);

		if ((null != defaultAttribute) && (null != fixed)) {
			context.error(SchemaRepresentationConstraint.attributeDefaultAndFixed(attributeName
					.toString()));
		}
		if (ValidationDocument.XMLNS_NAME.equals(name)) {
			context.error(SchemaComponentConstraint.xmlnsNotAllowed());
		}
		// Global attributes cannot be declared when the schema's target namespace is the XSI
		// namespace.
		if (ValidationDocument.XSI_URI.equals(m_schemaContext.getTargetNamespace())) {
			context.error(SchemaComponentConstraint.xsiNotAllowed(name.toString()));
		}

		// Create a new attribute (use code 1)
		final Attribute attribute = new Attribute(attributeName, 0, defaultAttribute, fixed, 1);
		if (typeQName != null) {
			attribute.setBase(new TypeReference(this, typeQName));
		}

		// Check for duplicates.
		if (null != getAttribute(attributeName, null)) {
			context.error(SchemaComponentConstraint.duplicateComponent(attribute.toString()));
		}
		// Add the new attribute
		add(attribute, null);
		// Return the new attribute
		return attribute;
	}

	/**
	 * Creates a local attribute construction form contained in an element state.
	 */
	public Attribute addLocalAttribute(final ValidationContext context,
			final SchemaComponent component, final CharArrayReference defaultAttribute,
			final CharArrayReference fixed, final CharArrayReference form,
			final CharArrayReference name, final QName typeQName, final CharArrayReference use)
			throws ValidationException {
		// Must determine if the attribute is considered qualified or not.
		final boolean qualify = m_schemaContext.attributeForm(context, form);
		// Create the new name
		final QName attributeName;
		if (qualify) {
			// This check runs only for qualified names. Unqualified names get no namespace, so the
			// target namespace does not apply to them.
			if (ValidationDocument.XSI_URI.equals(m_schemaContext.getTargetNamespace())) {
				context.error(SchemaRepresentationConstraint.invalidAttributeName(name.toString()));
			}
			attributeName = m_qNameTable.get(m_schemaContext.getTargetNamespace(), name);
		} else {
			// Can't have a colon in the name if it's local.
			if (name.indexOf(':') >= 0) {
				context.error(SchemaRepresentationConstraint.invalidAttributeName(name.toString()));
			}
			attributeName = m_qNameTable.get(null, name);
		}
		// Ever-present problem. Defaulted attributes will return the default
		// value
		final int usage = m_schemaContext.interpretUse(context, use);

		if (null != defaultAttribute) {
			if (null != fixed) {
				context.error(SchemaRepresentationConstraint
						.attributeDefaultAndFixed(attributeName.toString()));
			}
			// A default value is only allowed with use code 1
			if ((null != use) && (usage != 1)) {
				context.error(SchemaRepresentationConstraint
						.attributeDefaultAndUse(attributeName.toString()));
			}
		}
		if (ValidationDocument.XMLNS_NAME.equals(name)) {
			context.error(SchemaComponentConstraint.xmlnsNotAllowed());
		}
		// This tests the resolved namespace rather than the target namespace. An unqualified local
		// attribute has a null namespace and is not caught here.
		if (ValidationDocument.XSI_URI.equals(attributeName.getNamespaceURI())) {
			context.error(SchemaComponentConstraint.xsiNotAllowed(attributeName.toString()));
		}

		// Create a new attribute
		final Attribute attribute = new Attribute(attributeName, 0, defaultAttribute, fixed, usage);
		if (typeQName != null) {
			attribute.setBase(new TypeReference(this, typeQName));
		}
		// Add it to the schema symbol table.
		add(attribute, component);
		return attribute;
	}

	/**
	 * Creates a global simple type construction form contained in an element state.
	 */
	public SimpleType addGlobalSimpleType(final ValidationContext context,
			final CharArrayReference name, final CharArrayReference final_)
			throws ValidationException {
		// Create a new simple type
		final SimpleType simpleType = createSimpleType(context, name, final_);
		// Check for duplicates.
		if (null != getType(simpleType.getName())) {
			// getType() is also used for complex types at 394, so simple and complex types share
			// one name space. A simple type named like an existing complex type is reported as a
			// duplicate.
			context.error(SchemaComponentConstraint.duplicateComponent(simpleType.toString()));
		}
		// Add the new simple type
		add(simpleType, null);
		// Return the new simple type
		return simpleType;
	}

	/**
	 * Creates a redefined simple type construction form contained in an element state.
	 */
	public SimpleType addRedefinedSimpleType(final ValidationContext context,
			final CharArrayReference name, final CharArrayReference final_)
			throws ValidationException {
		// Create a new simple type
		final SimpleType simpleType = createSimpleType(context, name, final_);
		// Add the new simple type
		return (SimpleType) redefine(simpleType);
	}

	/**
	 * Creates a global complex type construction form contained in an element state.
	 */
	public ComplexType addGlobalComplexType(final ValidationContext context,
			final CharArrayReference abstractAttribute, final CharArrayReference block,
			final CharArrayReference final_, final CharArrayReference mixed,
			final CharArrayReference name) throws ValidationException {
		// Create a new complex type
		final ComplexType complexType = createComplexType(context, abstractAttribute, block, final_,
				mixed, name);
		// Check for duplicates
		if (null != getType(complexType.getName())) {
			context.error(SchemaComponentConstraint.duplicateComponent(complexType.toString()));
		}
		// Add the new complex type
		add(complexType, null);
		// Return the new complex type
		return complexType;
	}

	/**
	 * Creates a redefined complex type construction form contained in an element state.
	 */
	public ComplexType addRedefinedComplexType(final ValidationContext context,
			final CharArrayReference abstractAttribute, final CharArrayReference block,
			final CharArrayReference final_, final CharArrayReference mixed,
			final CharArrayReference name) throws ValidationException {
		// Create a new complex type
		final ComplexType complexType = createComplexType(context, abstractAttribute, block, final_,
				mixed, name);
		// Add the new complex type
		return (ComplexType) redefine(complexType);
	}

	/**
	 * Sets the schema context.
	 */
	public final void setSchemaContext(final SchemaContext context) {
		// Names are computed when components are created. Components added before this call keep
		// the target namespace of the previous context.
		m_schemaContext = context;
	}

	/**
	 * Adds an attribute group to an schema symbol table.
	 */
	public final AttributeGroup addAttributeGroup(final ValidationContext context, final QName name)
			throws ValidationException {
		// Look up the attribute group (component kind 7); if already added, error out
		AttributeGroup group = (AttributeGroup) getComponent(name, 7, null);
		// On a duplicate, the attribute group already in the table is returned, not a new one.
		// Callers then fill the existing group.
		if (null != group) {
			context.error(SchemaComponentConstraint.duplicateComponent(group.toString()));
		} else {
			// Type has not been added, add it
			group = new AttributeGroup(name);
			// The new group is added only when no group with this name exists.
			add(group, null);
		}
		return group;
	}

	/**
	 * Adds a redefined attribute group to the symbol table.
	 */
	public final AttributeGroup addRedefinedAttributeGroup(final ValidationContext context,
			final QName name) {
		return (AttributeGroup) redefine(new AttributeGroup(name));
	}

	/**
	 * Adds a notation to the symbol table.
	 * 
	 * @param notation
	 *            The notation to add, must be non-null.
	 */
	public final void addNotation(final Notation notation) {
		assert notation != null : "ValidationContext::addNotation(): notation is null.";
		if (null == m_notations) {
			m_notations = new HashMap();
		}
		// A notation with a name already in the table replaces the earlier one without any error.
		m_notations.put(notation.getName(), notation);
	}

	/**
	 * Contains the standard validation code to create a simple type.
	 * 
	 * @param context
	 *            The context to report errors to.
	 * @param name
	 *            The name of the new type. If it is null, an error is reported.
	 * @param final_
	 *            The final specification text for the new type.
	 * @return The newly created simple type.
	 */
	public SimpleType createSimpleType(final ValidationContext context,
			final CharArrayReference name, final CharArrayReference final_) throws ValidationException {
		// Verify that the name is valid
		if (null == name) {
			// A missing name is reported, but a QName is still built below so that later error
			// messages can name the type.
			context.error(SchemaComponentConstraint.nameInGlobalSimpleType());
		} else if (!XSDNCName.validate(name)) {
			context.error(SchemaComponentConstraint.simpleTypeNameInvalid(name.toString()));
		}
		// Compute the name from the name portion and the target namespace
		final QName typeName = m_qNameTable.get(m_schemaContext.getTargetNamespace(), name);
		int finalSet = 0;
		try {
			finalSet = m_schemaContext.finalSpec(final_);
		} catch (final ParseException e) {
			// "The value of 'final', if specified, must be '#all',
			// or a subset separated by whitespace of
			// {restriction, extension, list, union}. The empty string
			// follows the same rules."
			context.error(SchemaComponentConstraint.simpleTypeFinalValue(typeName.toString(),
					final_.toString()));
		}
		// Return the newly created simple type
		return new SimpleType(typeName, finalSet);
	}

	/**
	 * Contains standard validation code to create a new complex type.
	 */
	public ComplexType createComplexType(final ValidationContext context,
			final CharArrayReference abstractAttribute, final CharArrayReference block,
			final CharArrayReference final_, final CharArrayReference mixed,
			final CharArrayReference name) throws ValidationException {
		// A null name gets a different error from an invalid one. The NCName check only runs on a
		// non-null name.
		if (null == name) {
			context.error(SchemaComponentConstraint.nameInGlobalComplexType());
		}
		// Ensure XML NCName. Note, avoid error report, lazy init array must be checked.
		else if (!XSDNCName.validate(name)) {
			context.error(SchemaRepresentationConstraint.complexTypeNameInvalid(name.toString()));
		}
		// The type name is built before the attribute parsing, so that every error message below
		// can include it.
		final QName typeName = m_qNameTable.get(m_schemaContext.getTargetNamespace(), name);

		int blockSet = 0;
		try {
			blockSet = m_schemaContext.blockSpec(block, false);
		} catch (final ParseException e) {
			// "The value of 'block', if specified, must be '#all', or
			// a subset separated by whitespace of {extension, restriction}.
			// The empty string follows the same rules."
			context.error(SchemaComponentConstraint.complexTypeBlockValue(typeName.toString(), block
					.toString()));
		}

		int finalSet = 0;
		try {
			finalSet = m_schemaContext.finalSpec(final_);
		} catch (final ParseException e) {
			// "The value of 'final', if specified, must be '#all', or
			// a subset separated by whitespace of {extension, restriction}.
			// The empty string follows the same rules."
			context.error(SchemaComponentConstraint.complexTypeFinalValue(typeName.toString(), final_
					.toString()));
		}

		boolean abstractFlag = false;
		try {
			abstractFlag = SchemaContext.parseBoolean(abstractAttribute, false);
		} catch (final ParseException e) {
			context.error(SchemaComponentConstraint.invalidComplexTypeAbstract(typeName.toString(),
					abstractAttribute.toString()));
		}

		// If 'mixed' is absent, the type is not mixed. An unparsable value is reported and also
		// leaves the flag false.
		boolean mixedFlag = false;
		try {
			mixedFlag = SchemaContext.parseBoolean(mixed, false);
		} catch (final ParseException e) {
			context.error(SchemaComponentConstraint.invalidComplexTypeMixed(typeName.toString(),
					mixed.toString()));
		}

		final ComplexType complexType = new ComplexType(typeName, abstractFlag, mixedFlag, finalSet,
				blockSet);

		return complexType;
	}
}
