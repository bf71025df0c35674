package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.validation.model.EmptyContentModel;

/**
 * A simple type definition (class id 4). Until it is resolved, its base is
 * the derivation: a Restriction, a List or a Union. Resolution replaces a
 * restriction by the restricted type, builds the validation facet from the
 * base facet and the restriction's constraining facets, and takes over the
 * facet of a list or union.
 *
 * @see BasicSimpleType
 */
public class SimpleType extends SchemaComponent
{
  public static final int CLASS = 4;

  /** Attribute model, set when a complex type extends this type. */
  private AttributeModel m_attributeModel;

  public SimpleType(QName name)
  {
    super(name);
  }

  /**
   * @param name     The type name.
   * @param finalSet The final flags.
   */
  public SimpleType(QName name, int finalSet)
  {
    super(name, finalSet);
  }

  public int getClassId()
  {
    return CLASS;
  }

  public boolean hasSimpleContent()
  {
    return true;
  }

  /**
   * A simple type allows no child element.
   */
  public ContentModel getContentModel()
  {
    return EmptyContentModel.getInstance();
  }

  /**
   * Ignored: a simple type has no element content.
   */
  public void setContentModel(ContentModel model)
  {
  }

  public AttributeModel getAttributeModel()
  {
    return m_attributeModel;
  }

  public void setAttributeModel(AttributeModel table)
  {
    m_attributeModel = table;
  }

  public CharArrayReference defaultValue(ValidationContext context)
  {
    return null;
  }

  /**
   * True unless the type is final for restriction.
   */
  public final boolean isRestrictable()
  {
    return !testOption(FINAL_RESTRICTION);
  }

  /**
   * True if a list takes part in the derivation of this type.
   */
  public final boolean isDerivedFromList()
  {
    for (SchemaComponent base = this; base != null; base = base.getBase())
    {
      int classId = base.getClassId();
      if (classId == List.CLASS)
        return true;
      // Built-in list types: ENTITIES, IDREFS and NMTOKENS.
      if (!base.isUserDefined() && (base.getBasicType() == 20 || base.getBasicType() == 31 || base.getBasicType() == 40))
        return true;
      if (base.getBase() == base)
        break;
    }
    return false;
  }

  /**
   * For a union type: true if the component derives from one of the members.
   * Otherwise true if the component derives from this type.
   */
  public boolean isBaseOf(SchemaComponent component)
  {
    SchemaComponent base = getBase();

    if (base != null && base.getClassId() == Union.CLASS)
      return ((Union)base).isBaseOf(component);
    if (base != null && base.isUnionType() && base.getClassId() == CLASS)
      return ((SimpleType)base).isBaseOf(component);

    return component.isDerivedFrom(getClassId(), getName());
  }

  /**
   * Resolves the derivation once, replacing it by the base type for a
   * restriction, and builds the validation facet.
   */
  public SchemaComponent resolve(ValidationContext context) throws ValidationException
  {
    if (!isResolved())
    {
      setIsResolved(true);

      SchemaComponent derivation = getBase();

      if (derivation == null)
      {
        setBase(BasicTypes.XS_ANY_SIMPLE_TYPE);
        adoptFacet(BasicTypes.XS_ANY_SIMPLE_TYPE);
      }
      else if (derivation.getClassId() == Restriction.CLASS)
      {
        Restriction restriction = (Restriction)derivation;
        SchemaComponent base = restriction.resolve(context);

        if (base == null)
          base = BasicTypes.XS_ANY_SIMPLE_TYPE;
        base = base.resolve(context);
        setBase(base);

        if (base.isUnionType())
          addOption(UNION_TYPE);

        adoptFacet(base);
        mergeConstraints(context, restriction.getConstraints());
      }
      else
      {
        // A list or a union builds its own facet while resolving.
        SchemaComponent base = derivation.resolve(context);
        if (base != null)
          setBase(base);

        if (derivation.getClassId() == Union.CLASS)
          addOption(UNION_TYPE);

        adoptFacet(getBase());
      }
    }

    return this;
  }

  public String toString()
  {
    return "simpleType " + (getName() != null ? getName().toString() : "anonymous");
  }

  /**
   * Takes a copy of the base's facet, owned by this type, if this type has none.
   */
  private void adoptFacet(SchemaComponent base)
  {
    if (m_facet == null && base != null)
    {
      ValidationFacet facet = base.getValidationFacet();
      if (facet != null)
        setValidationFacet(facet.copy(this));
    }
  }

  /**
   * Merges the facets of a restriction into this type's facet.
   */
  private void mergeConstraints(ValidationContext context, ConstrainingFacet constraints) throws ValidationException
  {
    if (constraints == null || m_facet == null)
      return;

    if (constraints.getPatternFacet() != null)
      restrict(context, constraints.getPatternFacet());
    if (constraints.getEnumeration() != null)
      restrict(context, constraints.getEnumeration());
    if (constraints.getMinMaxFacet() != null)
      restrict(context, constraints.getMinMaxFacet());
    if (constraints.getLengthFacet() != null)
      restrict(context, constraints.getLengthFacet());
    if (constraints.getDigitsFacet() != null)
      restrict(context, constraints.getDigitsFacet());
  }

  /**
   * Merges one facet of a restriction into this type's facet. A facet that an atomic type's facet
   * refuses does not apply to that type; list and union facets report what they refuse themselves.
   */
  private void restrict(ValidationContext context, ValidationFacet facet) throws ValidationException
  {
    if (!m_facet.merge(context, facet, true) && !isUnionType() && !isDerivedFromList())
      context.error(SchemaComponentConstraint.applicableFacets(m_facet.getName().toString(), facet.getName().toString()));
  }
}
