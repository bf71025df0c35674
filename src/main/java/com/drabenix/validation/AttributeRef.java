/*
 * Holds a reference to a global attribute declaration by qualified name. Resolving it looks the
 * name up in the owning validation document and returns a copy of that declaration, built with
 * this reference's fixed value, default value, cardinality and annotation. If no declaration
 * exists, it reports an absent-attribute rule through the context and returns null. The
 * two-argument constructor leaves both values null and the cardinality at 1.
 */
package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.exception.ValidationRule;

public class AttributeRef extends SchemaComponentRef
{
  public static final int CLASS = 5;
  
  /**
   * Null unless supplied to the five-argument constructor; it is passed unchanged into the
   * resolved copy.
   */
  private CharArrayReference m_defaultValue;
  private CharArrayReference m_fixedValue;
  private int m_cardinality;
  
  public AttributeRef
  (
    ValidationDocument doc,
    QName qname
  )
  {
    super(doc, qname);
    m_fixedValue = null;
    m_cardinality = 1;
  }
  
  public AttributeRef
  (
    ValidationDocument    doc,
    QName                 qname,
    CharArrayReference    defaultValue,
    CharArrayReference    fixedValue,
    int                   cardinality
  )
  {
    super(doc, qname);
    m_defaultValue = (defaultValue != null) ? defaultValue.copy(true) : null;
    m_fixedValue = (fixedValue != null) ? fixedValue.copy(true) : null;
    m_cardinality = cardinality;
  }
  
  public final int getClassId()
  {
    return CLASS;
  }
  
  public final CharArrayReference defaultValue
  (
    ValidationContext context
  )
  throws TLException
  {
    throw new UnsupportedOperationException("AttributeRef::defaultValue");
  }

  public final SchemaComponent resolve(ValidationContext context) throws ValidationException
  {
    // The second argument is null here, so the lookup uses only the name.
    Attribute atb = m_validationDocument.getAttribute(getName(), null);
    if (atb != null)
    {
      // The per-reference settings go into the copy, so the shared declaration object is not what
      // callers get back.
      return
      atb.copy
      (
        context,
        m_fixedValue,
        m_defaultValue,
        m_cardinality,
        getAnnotation()
      );
    }
    // If context.error returns rather than throws, the caller receives null and must handle the
    // missing attribute itself.
    context.error(ValidationRule.attributeAbsent(getName().toString()));
    return null;
  }

  public String toString()
  {
    return new StringBuffer("attribute ").append(this.getName()).toString();
  }
}
