/*
 * Represents a built-in simple type whose unique id is fixed to its basic-type code. Resolving
 * needs no lookup and returns the instance itself. copy makes another built-in type under a new
 * name, with the same code, base and facet.
 */
package com.drabenix.validation;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.facets.ValidationFacet;

class BasicSimpleType extends SimpleType
{
  private int m_basicType;

  protected BasicSimpleType
  (
    QName           name, 
    int             basicType, 
    SchemaComponent base 
  )
  {
    super(name);
    m_basicType = basicType;
    m_base = base;
  }

  protected BasicSimpleType
  (
    QName           name, 
    int             basicType, 
    SchemaComponent base, 
    ValidationFacet facet 
  )
  {
    super(name);
    m_basicType = basicType;
    m_base = base;
    // The facet is copied with this type as the argument, so each instance gets its own facet
    // rather than the caller's object.
    m_facet = (facet != null) ? facet.copy(this) : null;
  }

  /**
   * Always false, which marks every instance as built-in.
   */
  public boolean isUserDefined()
  {
    return false;
  }

  public final int getUniqueId()
  {
    return m_basicType;
  }
  
  /**
   * The id cannot be changed: with assertions enabled this fails, and otherwise it does nothing,
   * so getUniqueId keeps returning m_basicType.
   */
  public final void setUniqueId(int uniqueId)
  {
    assert false : "BasicSimpleType::setInstanceNumber(): unique id of built-in types cannot be overridden.";
  }
  
  public final int getBasicType()
  {
    return m_basicType;
  }

  public final SchemaComponent resolve(ValidationContext context)
  {
    return this;
  }
  
  /**
   * Goes through the four-argument constructor, so m_facet is copied again for the new instance.
   */
  public BasicSimpleType copy(QName name)
  {
    return new BasicSimpleType(name, m_basicType, m_base, m_facet);
  }

}
