/*
 * Base for schema type components. Each one stores a name, a base that forms a derivation chain, a
 * validation facet, an annotation and an int of option bits. Subclasses supply the class id and
 * the content and attribute models. resolve, compile and getBasicType recurse along the base
 * chain, and the isDerivedFrom and find methods walk it to answer derivation questions.
 */
package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.xml.types.Type;
import com.drabenix.xml.types.Validator;

public abstract class SchemaComponent implements Type
{
  public final static int NO_FLAGS = 0x00000000;

  /**
   * Public flags use bits 0 to 10 and the protected ones bits 11 to 19, so no two flags share a
   * bit.
   */
  public final static int FINAL_EXTENSION = 1 << 0;
  public final static int FINAL_RESTRICTION = 1 << 1;
  public final static int FINAL_UNION = 1 << 2;
  public final static int FINAL_LIST = 1 << 3;
  public final static int BLOCK_EXTENSION = 1 << 4;
  public final static int BLOCK_RESTRICTION = 1 << 5;
  public final static int BLOCK_SUBSTITUTION = 1 << 6;
  public final static int ABSTRACT = 1 << 8;
  public final static int ALLOWS_TEXT = 1 << 9;
  public final static int ALLOWS_ELEMENTS = 1 << 10;
  /**
   * Two bits. isMixed() and testOption(MIXED) need both.
   */
  public final static int MIXED = ALLOWS_TEXT|ALLOWS_ELEMENTS;

  protected final static int ANONYMOUS = 1 << 12;
  protected final static int RESOLVED = 1 << 11;
  protected final static int RESERVED = 1 << 13;
  protected final static int DERIVED_BY_EXTENSION = 1 << 14;
  protected final static int DERIVED_BY_RESTRICTION = 1 << 15;
  protected final static int COMPLEX_CONTENT = 1 << 16;
  protected final static int SIMPLE_CONTENT = 1 << 17;
  protected final static int EXTERNAL_SUBSET = 1 << 18;
  protected final static int UNION_TYPE = 1 << 19;

  /**
   * The value -1 means no id has been assigned yet; setUniqueId asserts this before it stores a
   * value.
   */
  private int m_uniqueId;

  protected QName m_name;
  protected int m_options;
  protected ValidationFacet m_facet;
  protected SchemaComponent m_base;
  private Object m_annotation;

  public SchemaComponent()
  {
    this(null, NO_FLAGS);
  }

  public SchemaComponent(QName name)
  {
    this(name, NO_FLAGS);
  }

  public SchemaComponent(QName name, int options)
  {
    this(name, options, null, null);
  }

  public SchemaComponent(QName name, int options, ValidationFacet facet, SchemaComponent base)
  {
    m_name = name;
    m_options = options;
    m_facet = facet;
    m_base = base;
    m_uniqueId = -1;
  }
  
  /**
   * Shallow copy: the new component shares the same base, facet, name and annotation objects and
   * keeps the unique id. If the source already had an id, setUniqueId on the copy fails its
   * assertion.
   */
  protected SchemaComponent(SchemaComponent component)
  {
    m_annotation = component.m_annotation;
    m_base = component.m_base;
    m_facet = component.m_facet;
    m_name = component.m_name;
    m_options = component.m_options;
    m_uniqueId = component.m_uniqueId;
  }

  /**
   * The abstract setters run inside this constructor, before the subclass's own field initializers
   * have executed.
   */
  public SchemaComponent(QName name, int options, ContentModel model, ValidationFacet facet, SchemaComponent base, AttributeModel table)
  {
    this(name, options, facet, base);
    setContentModel(model);
    setAttributeModel(table);
  }
  
  public boolean isUserDefined()
  {
    return true;
  }

  /**
   * Goes through the overridable getter, so for subclasses of SchemaComponentRef, whose
   * getValidationFacet is fixed to null, the validator is always null.
   */
  public final Validator getValidator()
  {
    return getValidationFacet();
  }
  
  public boolean hasSimpleContent()
  {
    return false;
  }
  
  public boolean isEmptiable()
  {
    return false;
  }
  
  public void checkRedefinition(ValidationContext context) throws ValidationException
  {
  }
  
  public boolean isExtensionBlocked()
  {
    return false;
  }
  
  public boolean isRestrictionBlocked()
  {
    return false;
  }
  
  public boolean isSubstitutionBlocked()
  {
    return false;
  }

  public int getUniqueId()
  {
    return m_uniqueId;
  }

  public void setUniqueId(int uniqueId)
  {
    assert m_uniqueId == -1 : "SchemaComponent::setInstanceNumber(): once set the unique identifier cannot be reset.";
    m_uniqueId = uniqueId;
  }

  public final QName getName()
  {
    return m_name;
  }
  
  public SchemaComponent resolve(ValidationContext context) throws ValidationException
  { 
    if (!isResolved())
    {
      // Set before the base is resolved, so if the base chain leads back to this component, the
      // recursive call sees it as resolved and stops instead of looping.
      setIsResolved(true);
      
      if (m_base != null)
        m_base = m_base.resolve(context);
    }
    
    return this;
  }

  public final SchemaComponent getBase()
  {
    return m_base;
  }

  public abstract int getClassId();

  public abstract ContentModel getContentModel();

  public abstract AttributeModel getAttributeModel();

  public abstract void setContentModel(ContentModel model);
  
  public abstract void setAttributeModel(AttributeModel table);

  public int getBasicType()
  {
    SchemaComponent base = getBase();
    // Walks the base chain to its end; a component without a base answers 1 unless a subclass
    // overrides this, as Restriction does.
    return base == null ? 1 : base.getBasicType();
  }

  public void compile(ValidationContext context, ValidationDocument document, QNameTable table) throws ValidationException
  {
    // Only an anonymous base is compiled from this method; a named base is not compiled through
    // this path.
    if (m_base != null && m_base.isAnonymous())
      m_base.compile(context, document, table);
  }
  
  public QName getContextName()
  {
    return m_name;
  }

  public ValidationFacet getValidationFacet()
  {
    return m_facet;
  }

  public void merge(ValidationContext context, ValidationFacet facet, boolean restrict) throws ValidationException
  {
    // The first facet is adopted as it is, and later ones are merged into it with the restrict
    // flag. Where setValidationFacet does nothing, as in SchemaComponentRef, a first call leaves
    // m_facet null.
    if (m_facet == null)
      setValidationFacet(facet);
    else m_facet.merge(context, facet, restrict);
  }

  public void validateSemantics(ValidationContext context, CharArrayReference value, TypeAnnotation annotation) throws ValidationException
  {
    if (m_facet != null)
      m_facet.validate(context, value, annotation);
  }

  public final void setBase(SchemaComponent base)
  {
    m_base = base;
  }

  public final boolean equals(int classId, QName name)
  {
    // Compares names by unique id, so two different QName objects with the same id count as equal;
    // m_name must be non-null.
    return classId == getClassId() && name.getUniqueId() == m_name.getUniqueId();
  }

  public boolean isDerivedFrom(int classId, QName name)
  {
    boolean derived;
    
    // A null name never matches. Otherwise the chain is walked until a component with this class
    // id and an equal name turns up: for C derived from B derived from A, asking C with A's id and
    // name checks C, then B, then A, and returns true.
    if (getClassId() == classId && name != null && name.equals(m_name))
      derived = true;
    else if (m_base != null)
      derived = m_base.isDerivedFrom(classId, name);
    else derived = false;
    
    return derived;
  }

  public boolean isDerivedFrom(SchemaComponent component)
  {
    // A component flagged UNION_TYPE is checked through SimpleType.isBaseOf rather than by class
    // id and name; the cast requires such a component to be a SimpleType.
    if (component.isUnionType())
      return ((SimpleType)component).isBaseOf(this);
    
    return isDerivedFrom(component.getClassId(), component.getName());
  }

  public boolean isDerivedFrom(SchemaComponent[] components)
  {
    boolean derived = false;

    // Stops at the first match; an empty array gives false.
    for (int i = 0; !derived && i < components.length; ++i)
      derived = isDerivedFrom(components[i]);

    return derived;
  }

  public SchemaComponent find(int classId, QName name)
  {
    SchemaComponent component = this;
    
    // Names are compared by reference, so only the identical QName object matches. The walk
    // returns this component when it matches itself, and null when the chain ends without a match.
    while (component != null && (component.getClassId() != classId || component.getName() != name))
      component = component.getBase();
    
    return component;
  }

  public final boolean isAbstract()
  {
    return (m_options & ABSTRACT) != 0;
  }

  public final void setIsAbstract(boolean isAbstract)
  {
    if (isAbstract)
      m_options |= ABSTRACT;
    else m_options &= ~ABSTRACT;
  }

  public final boolean isMixed()
  {
    // Both bits must be set. With only ALLOWS_TEXT (0x200) set, 0x200 & 0x600 is 0x200, not 0x600,
    // so the result is false.
    return (m_options & MIXED) == MIXED;
  }

  public final void setIsMixed(boolean isMixed)
  {
    if (isMixed)
      m_options |= MIXED;
    else
      m_options &= ~(MIXED);
  }
  
  public final boolean isDerivedByExtension()
  {
    return testOption(SchemaComponent.DERIVED_BY_EXTENSION);
  }
  
  public final boolean isDerivedByRestriction()
  {
    return testOption(SchemaComponent.DERIVED_BY_RESTRICTION);
  }

  public final int getOptions()
  {
    return m_options;
  }

  public final void setOptions(int options)
  {
    // Replaces every bit, including protected ones such as RESOLVED and ANONYMOUS.
    m_options = options;
  }

  public final void addOption(int option)
  {
    m_options |= option;
  }

  public final void removeOption(int option)
  {
    m_options &= ~option;
  }

  public final boolean testOption(int option)
  {
    // True only when every bit of option is set, so NO_FLAGS always yields true.
    return (m_options & option) == option;
  }

  public final boolean equals(SchemaComponent component)
  {
    // Names and bases are compared by reference here, unlike equals(int, QName), which uses unique
    // ids.
    return getClassId() == component.getClassId() && m_name == component.m_name && m_base == component.m_base;
  }

  public void setValidationFacet(ValidationFacet facet)
  {
    m_facet = facet;
  }

  public final boolean isAnonymous()
  {
    return (m_options & ANONYMOUS) != 0;
  }

  public final void setIsAnonymous(boolean isAnonymous)
  {
    if (isAnonymous)
      addOption(ANONYMOUS);
    else removeOption(ANONYMOUS);
  }

  public final boolean isReserved()
  {
    return (m_options & RESERVED) != 0;
  }

  public final void setIsReserved(boolean isReserved)
  {
    if (isReserved)
      addOption(RESERVED);
    else removeOption(RESERVED);
  }
  
  public abstract CharArrayReference defaultValue(ValidationContext context) throws TLException;

  public final void markTextOnly()
  {
    addOption(ALLOWS_TEXT);
    removeOption(ALLOWS_ELEMENTS);
  }
  
  public final void markElementOnly()
  {
    removeOption(ALLOWS_TEXT);
    addOption(ALLOWS_ELEMENTS);
  }
  
  public final void markMixed()
  {
    // Sets both bits without clearing anything, unlike markTextOnly and markElementOnly, which
    // each set one bit and clear the other.
    addOption(MIXED);
  }
  
  public final boolean isResolved()
  {
    return (m_options & RESOLVED) != 0;
  }
  
  public final Object getAnnotation()
  {
    return m_annotation;
  }
  
  public final void setAnnotation(Object annotation)
  {
    m_annotation = annotation;
  }
  
  public final boolean isExternalSubset()
  {
    return testOption(EXTERNAL_SUBSET);
  }

  public final void markAsExternalSubset()
  {
    addOption(EXTERNAL_SUBSET);
  }
  
  public final boolean isUnionType()
  {
    return testOption(UNION_TYPE);
  }
  
  public String toString()
  {
    // Produces for example "B derived from A", recursing into the base's own text and falling back
    // to Object's form when a name is missing.
    return m_base != null ? (m_name != null ? m_name.toString() : super.toString()) + " derived from " + m_base.toString() : (m_name != null ? m_name.toString() : super.toString());
  }
  
  public final void setName(QName name)
  {
    assert name != null : "SchemaComponent::setName(): name is null.";
    m_name = name;
  }
  
  protected final void setIsResolved(boolean isResolved)
  {
    if (isResolved)
      addOption(RESOLVED);
    else removeOption(RESOLVED);
  }
}
