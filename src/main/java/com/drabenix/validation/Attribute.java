/*
 * Models an attribute declaration: a name, a base simple type, an optional default value, an
 * optional fixed value held as a FixedValueFacet, a cardinality code, and whether the type derives
 * from ID. The resolve method runs once per instance: it resolves the base type, checks that it is
 * a simple type, and validates the fixed and default values against it. The validateSemantics
 * method then checks instance values against the base type and the fixed value. The copy method
 * builds variants that override the fixed value, default, cardinality or annotation. An attribute
 * has no content model or attribute model.
 */
package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.facets.FixedValueFacet;

//============================================================================
// CLASS Attribute
//============================================================================
/**
 * Class Attribute represents the semantics of an attribute declaration.
 */
public class Attribute extends SchemaComponent
{
	// CONSTANTS
  public static final Attribute ANY = new Attribute(QName.ANY, BasicTypes.XS_ANY_SIMPLE_TYPE);

	/**
	 * These cardinality codes are stored in m_cardinality and tested by isRequired, isOptional and
	 * isProhibited; constructors that take a name but no cardinality set OPTIONAL.
	 */
	public static final int OPTIONAL = 1;
	public static final int PROHIBITED = 2;
	public static final int REQUIRED = 3;

	public static final int CLASS = 2;

	// MEMBERS
	private CharArrayReference m_defaultValue;
	/**
	 * The fixed value is wrapped as a facet so that it can validate instance values, and its raw
	 * text comes back through getFixedValue.
	 */
	private FixedValueFacet m_fixedValue;
	private int m_cardinality;
	/**
	 * This flag is set from the base type at construction or during resolve; resolve reports an
	 * error when a fixed value is combined with an ID-derived type.
	 */
	private boolean m_isDerivedFromID;

	// CONSTRUCTORS

	public Attribute()
	{
		super();
		m_isDerivedFromID = false;
	}

	public Attribute(QName name)
	{
		super(name);
		m_defaultValue = null;
		m_fixedValue = null;
		m_cardinality = OPTIONAL;
		m_isDerivedFromID = false;
	}

	public Attribute(QName name, int final_)
	{
		super(name, final_);
		m_defaultValue = null;
		m_fixedValue = null;
		m_cardinality = OPTIONAL;
		m_isDerivedFromID = false;
	}

	public Attribute(
		QName name,
		int final_,
		CharArrayReference defaultValue,
		CharArrayReference fixedValue,
		int cardinality)
	{
		super(name, final_);
		m_defaultValue = (defaultValue != null ? defaultValue.copy(true) : null);
		m_fixedValue = (fixedValue != null ? new FixedValueFacet(this, fixedValue) : null);
		m_cardinality = cardinality;
		m_isDerivedFromID = false;
	}
	
	/**
	 * Used by the ANY constant, which gets its base type and ID flag straight from the given type.
	 */
	private Attribute(QName aName, SchemaComponent base)
	{
		super(aName, 0);
		assert base != null : "Attribute(): type is null.";
		this.setBase(base);
		m_isDerivedFromID = base.isDerivedFrom(BasicTypes.XS_ID);
	}

	public String toString()
	{
		return new StringBuffer("attribute ").append(getName()).toString();
	}

	public boolean hasSimpleContent() { return true; }

	public final int getClassId() { return CLASS; }

	public final ContentModel getContentModel() { return null; }

	public final AttributeModel getAttributeModel() { return null; }

	/**
	 * An attribute carries no content model, so setting one is ignored, while setting an attribute
	 * model is rejected.
	 */
	public final void setContentModel(ContentModel aContentModel)
	{
		// No action required.
	}

	public final void setAttributeModel(AttributeModel anAttributeModel)
	{
		throw new UnsupportedOperationException("setAttributeModel");
	}

	/**
	 * Validates a value against the attribute's type and, if set,
	 * its fixed value.
	 *
	 * @throws ValidationException if validation fails.
	 */
	public void validateSemantics(
		ValidationContext vctx,
		CharArrayReference value,
		TypeAnnotation an)
		throws ValidationException
	{
		if (getBase() != null) {
			getBase().validateSemantics(vctx, value, an);
		}
		else {
			// Falls back to the superclass check when no base type has been set.
			super.validateSemantics(vctx, value, an);
		}

		if (m_fixedValue != null) {
			m_fixedValue.validate(vctx, value, an);
		}
	}

	public SchemaComponent resolve(ValidationContext vctx)
		throws ValidationException
	{
		// Resolve only once.
		if (!this.isResolved()) {
			// The resolved flag is set before any other work, so a re-entrant call on this
			// attribute returns it without resolving again.
			super.setIsResolved(true);

			super.resolve(vctx);
			final SchemaComponent base = getBase();

			// The attribute type must be a simple type.
			if (base != null) {
				// The base is replaced by its resolved form, which the later checks in this method
				// use.
				m_base = base.resolve(vctx);
				final int baseClassId = (m_base != null ? m_base.getClassId() : -1);

				if (baseClassId != SimpleType.CLASS
					&& baseClassId != SimpleType.CLASS)
				{
					vctx.error(
						SchemaComponentConstraint.illegalAttributeType(this.toString(), base.toString()));
				}

				m_isDerivedFromID = m_base.isDerivedFrom(SimpleType.CLASS, KeywordTable.ID);

				if (m_fixedValue != null) {
					if (m_isDerivedFromID) {
						vctx.error(SchemaComponentConstraint.attributeFixedWithID(this.toString()));
					}

					TypeAnnotation an = new TypeAnnotation();
					boolean reset = false;
					CharArrayReference value = m_fixedValue.getValue();

					try {
						// forceExceptions(true) makes validation failures throw, so the catch can
						// report them as an attribute-properties error; the previous setting that
						// it returns is restored in the finally block.
						reset = vctx.forceExceptions(true);
						m_base.validateSemantics(vctx, value, an);
					}
					catch (TLException e) {
						vctx.error(
							SchemaComponentConstraint.attributeProperties(value.toString(), this.toString()));
					}
					finally {
						an.reset();
						vctx.forceExceptions(reset);
					}
				}

				// The default value gets the same check against the resolved base type as the
				// fixed value.
				if (m_defaultValue != null) {
					TypeAnnotation an = new TypeAnnotation();
					boolean reset = false;
					try {
						reset = vctx.forceExceptions(true);
						m_base.validateSemantics(vctx, m_defaultValue, an);
					}
					catch (TLException e) {
						vctx.error(
							SchemaComponentConstraint.attributeProperties(
								m_defaultValue.toString(),
								this.toString()));
					}
					finally {
						an.reset();
						vctx.forceExceptions(reset);
					}
				}
			}
			else {
				// With no declared type, the base becomes xs:anySimpleType.
				this.setBase(BasicTypes.XS_ANY_SIMPLE_TYPE);
			}
		}

		return this;
	}

	public final CharArrayReference defaultValue(ValidationContext vctx)
		throws TLException
	{
		if (m_base != null) {
			m_base.defaultValue(vctx);
		}
		// Returns only this attribute's own default, never the fixed value, unlike
		// getDefaultValue.
		return m_defaultValue;
	}

	public final boolean matches(QName aName, SchemaComponent aType)
	{
		assert this.getBase() != null : "Attribute::matches(): element has no type.";
		// A null name or null type acts as a wildcard, so matches(null, null) is true for any
		// attribute that has a base.
		return
			(aName == null || aName.matches(getName()))
				&& (aType == null || getBase().isDerivedFrom(aType));
	}

	public final boolean isDerivedFromID() { return m_isDerivedFromID; }

	/**
	 * Builds a new attribute from this one: a null fixed value, default or annotation, or a
	 * constraint of 0 or less, keeps this attribute's value; the copy has final 0 and the same base.
	 */
	Attribute copy(
		ValidationContext vctx,
		CharArrayReference fixedVal,
		CharArrayReference defaultVal,
		int constraint,
		Object ann)
		throws ValidationException
	{
		// The new fixed value is checked against the existing one only when both are present; a
		// mismatch is reported through vctx.error rather than thrown.
		if (fixedVal != null && m_fixedValue != null) {
			TypeAnnotation an = new TypeAnnotation();
			final CharArrayReference value =
				(fixedVal != null ? fixedVal : CharArrayReference.NULL_REFERENCE);
			an.setSchemaType(this.getBase());
			boolean reset = false;

			try {
				reset = vctx.forceExceptions(true);
				m_fixedValue.validate(vctx, value, an);
			}
			catch (ValidationException e) {
				vctx.error(
					SchemaComponentConstraint.attributeFixedValue(
							this.toString(),
							value.toString(),
							m_fixedValue.toString()));
			}
			finally {
				vctx.forceExceptions(reset);
			}
		}

		// Revisit: cardinality and fixedVal...is it an error to construct an Attribute(REQUIRED)
		// with a fixed value?
		Attribute copy = new Attribute(
			this.getName(),
			0,
			(defaultVal != null ? defaultVal : m_defaultValue),
			(fixedVal != null ? fixedVal : getFixedValue()),
			(constraint > 0 ? constraint : m_cardinality));
		// For example, copy(vctx, null, null, 0, null) yields an attribute with the same default,
		// fixed value, cardinality, annotation and base, but with final 0.
		copy.setAnnotation(ann != null ? ann : this.getAnnotation());
		copy.setBase(this.getBase());
		return copy;
	}

	public final CharArrayReference getDefaultValue()
	{
		// Falls back to the fixed value when no default is set; for example, an attribute with
		// fixed value "a" and no default returns "a".
		return m_defaultValue != null
			?	m_defaultValue
			: m_fixedValue != null
				?	m_fixedValue.getValue()
				: null;
	}
	public final void setDefaultValue(CharArrayReference cma)
	{
		m_defaultValue = cma;
	}

	public final int getCardinality() { return m_cardinality; }
	public final void setCardinality(int arg) { m_cardinality = arg; }

	/**
	 * Each test compares against a single code, so all three are false if the cardinality was set
	 * to any other number.
	 */
	public final boolean isRequired() { return m_cardinality == REQUIRED; }
	public final boolean isOptional() { return m_cardinality == OPTIONAL; }
	public final boolean isProhibited() { return m_cardinality == PROHIBITED; }

	public final CharArrayReference getFixedValue()
	{
		return m_fixedValue != null
			?	m_fixedValue.getValue()
			: null;
	}
}
