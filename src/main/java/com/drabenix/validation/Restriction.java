/*
 * Represents a restriction step over the type it restricts. resolve takes that type from a base
 * already set, or else looks it up by name in the ValidationDocument, resolves it and checks that
 * it may be restricted. It returns the base type itself rather than this object. Facets merged
 * into it gather in the ConstrainingFacet inherited from SchemaComponentRef.
 */
package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.ValidationRule;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.validation.facets.constraining.RestrictionFacet;

public class Restriction extends SchemaComponentRef
{
  public static final int CLASS = 10;
  
  /**
   * No document is kept, so resolve can only find its type through a base given with setBase.
   */
  public Restriction(boolean isSimple)
  {
    super(null, null);
    m_isSimple = isSimple;
  }
  
  public Restriction(ValidationDocument document, QName name, boolean isSimple)
  {
    super(document, name);
    m_isSimple = isSimple;
  }
  
  public String toString()
  {
    return "restriction of " + getName();
  }

  public void merge(ValidationContext context, ValidationFacet facet, boolean flag) throws ValidationException
  {
    assert facet != null : "Restriction::merge(): facet is null.";
    assert facet instanceof RestrictionFacet : "Restriction::merge(): facet is not a restriction.";

    // The flag argument is not passed on; the constraining facet always receives false.
    m_constrainingFacet.merge(context, facet, false);
  }

  public int getBasicType()
  {
    SchemaComponent base = getBase();
    // With no base the result is 2, whereas SchemaComponent answers 1 for a component without a
    // base.
    return base == null ? 2 : base.getBasicType();
  }

  public final int getClassId()
  {
    return CLASS;
  }

  public SchemaComponent resolve(ValidationContext context) throws ValidationException
  {
    SchemaComponent type;
      
    if (getBase() != null)
      type = getBase();
    else
      type = m_validationDocument.getType(getName());
      
    if (type != null)
    {
      type.resolve(context);
      int classId = type.getClassId();

      // class 3 is a complex type, class 4 a simple type
      if (classId == ComplexType.CLASS)
      {
        if (!((ComplexType)type).isRestrictable())
          context.error(SchemaComponentConstraint.complexTypeRestriction(type.toString(), toString()));
      }
      else if (classId == SimpleType.CLASS)
      {
        if (!((SimpleType)type).isRestrictable())
          context.error(SchemaComponentConstraint.simpleTypeDerivation(toString(), type.toString()));
      }
      else throw new RuntimeException("Unknown type in Restriction.resolve().");
    }
    else context.error(ValidationRule.typeAbsent(getName().toString()));
    
    // Returns the restricted type, or null after reporting typeAbsent, so a caller replaces its
    // reference with that type rather than with this Restriction. A class other than complex or
    // simple aborts with a RuntimeException instead of a reported error.
    return type;
  }

  public final CharArrayReference defaultValue(ValidationContext context) throws TLException
  {
    return null;
  }
  
  public final boolean isBasedOnAnynonymous()
  {
    // True when the restriction carries no name, as after the one-argument constructor.
    return getName() == null;
  }
  
  public final ConstrainingFacet getConstraints()
  {
    return m_constrainingFacet;
  }
  
  public final boolean isSimple()
  {
    return m_isSimple;
  }
  
  private final boolean m_isSimple;
}
