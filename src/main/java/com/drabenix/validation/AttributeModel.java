package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.exception.SchemaComponentConstraint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attribute uses of a complex type (or an element): the declared
 * attributes, attribute references and attribute groups, plus an attribute
 * wildcard. compile() flattens them into a table by name; extension adds the
 * base's uses, restriction inherits the base's uses it does not redeclare.
 */
public class AttributeModel
{
  /** The component owning this model. */
  private final SchemaComponent m_owner;

  /** Declared attribute uses, as given by the compiler. */
  private final AttributeGroup m_declarations;

  /** Compiled attributes by name. */
  private final Map m_attributes;

  /** Compiled wildcard, or null. */
  private WildcardModel m_wildcard;

  /** True once compiled. */
  private boolean m_isCompiled;

  /**
   * @param owner The owning component.
   */
  public AttributeModel(SchemaComponent owner)
  {
    m_owner = owner;
    m_declarations = new AttributeGroup();
    m_attributes = new LinkedHashMap();
  }

  /**
   * Returns the attribute model of a component, creating and setting it on first use.
   *
   * @param owner The owning component.
   */
  public static AttributeModel of(SchemaComponent owner)
  {
    AttributeModel model = owner.getAttributeModel();
    if (model == null)
    {
      model = new AttributeModel(owner);
      owner.setAttributeModel(model);
    }
    return model;
  }

  /**
   * Adds an attribute use: an Attribute, AttributeRef, AttributeGroup or
   * AttributeGroupRef.
   *
   * @param component The attribute use.
   */
  public void add(SchemaComponent component)
  {
    m_declarations.add(component);
  }

  /**
   * Sets the declared attribute wildcard.
   *
   * @param wildcard The wildcard.
   */
  public void setWildcardModel(WildcardModel wildcard)
  {
    m_declarations.setWildcardModel(wildcard);
  }

  /**
   * Resolves the declared uses into the attribute table, once.
   *
   * @param context Validation context.
   * @throws ValidationException On a fatal error.
   */
  public void compile(ValidationContext context) throws ValidationException
  {
    if (m_isCompiled)
      return;
    m_isCompiled = true;

    AttributeGroup.Iterator iterator = m_declarations.getAttributes(context);
    while (iterator.hasNext())
    {
      Object value = iterator.next();
      if (value instanceof Attribute)
      {
        Attribute attribute = (Attribute)value;
        if (m_attributes.containsKey(attribute.getName()))
          context.error(SchemaComponentConstraint.attributeGroupProperties(String.valueOf(m_owner), attribute.getName().toString()));
        else
          m_attributes.put(attribute.getName(), attribute);
      }
    }

    WildcardModel wildcard = m_declarations.getWildcardModel(context);
    if (wildcard != null)
      m_wildcard = wildcard;
  }

  /**
   * Extension: adds the base's attributes not declared here; without a
   * wildcard of its own, this model takes the base's.
   *
   * @param context Validation context.
   * @param base    The base model.
   * @throws ValidationException On a fatal error.
   */
  public void extend(ValidationContext context, AttributeModel base) throws ValidationException
  {
    compile(context);
    base.compile(context);

    Map attributes = new LinkedHashMap(base.m_attributes);
    attributes.putAll(m_attributes);
    m_attributes.clear();
    m_attributes.putAll(attributes);

    if (m_wildcard == null)
      m_wildcard = base.m_wildcard;
  }

  /**
   * Restriction: inherits the base's attributes not redeclared here, drops
   * prohibited ones, and reports attributes the base does not allow.
   *
   * @param context Validation context.
   * @param base    The base model.
   * @throws ValidationException On an invalid restriction.
   */
  public void restrict(ValidationContext context, AttributeModel base) throws ValidationException
  {
    compile(context);
    if (base == null)
      return;
    base.compile(context);

    Iterator iterator = m_attributes.values().iterator();
    while (iterator.hasNext())
    {
      Attribute attribute = (Attribute)iterator.next();
      if (!allows(base.m_attributes, base.m_wildcard, attribute))
        context.error(SchemaComponentConstraint.complexTypeRestriction(String.valueOf(base.m_owner), String.valueOf(m_owner)));
    }

    Map attributes = new LinkedHashMap(base.m_attributes);
    attributes.putAll(m_attributes);
    m_attributes.clear();
    iterator = attributes.values().iterator();
    while (iterator.hasNext())
    {
      Attribute attribute = (Attribute)iterator.next();
      if (!attribute.isProhibited())
        m_attributes.put(attribute.getName(), attribute);
    }

    if (m_wildcard != null && base.m_wildcard != null && !base.m_wildcard.isSubset(m_wildcard))
      context.error(SchemaComponentConstraint.complexTypeRestriction(String.valueOf(base.m_owner), String.valueOf(m_owner)));
  }

  /**
   * The attribute of a name, or null.
   *
   * @param name The attribute name.
   * @return The attribute declaration.
   */
  public Attribute getAttribute(QName name)
  {
    return (Attribute)m_attributes.get(name);
  }

  /**
   * The compiled attributes, in declaration order.
   *
   * @return An iterator of Attribute.
   */
  public Iterator getAttributes()
  {
    return new ArrayList(m_attributes.values()).iterator();
  }

  /**
   * The attribute wildcard, or null.
   *
   * @return The wildcard.
   */
  public WildcardModel getWildcardModel()
  {
    return m_wildcard;
  }

  /**
   * Tests whether a derived attribute group is a valid restriction of a base
   * group: every derived attribute is declared in the base or admitted by
   * its wildcard, and every required base attribute stays required.
   *
   * @param context Validation context.
   * @param base    The base group.
   * @param derived The derived group.
   * @return True for a valid restriction.
   * @throws ValidationException On a fatal error.
   */
  public static boolean validateRestriction(ValidationContext context, AttributeGroup base, AttributeGroup derived)
    throws ValidationException
  {
    Map baseAttributes = collect(context, base);
    Map derivedAttributes = collect(context, derived);
    WildcardModel wildcard = base.getWildcardModel(context);

    Iterator iterator = derivedAttributes.values().iterator();
    while (iterator.hasNext())
    {
      if (!allows(baseAttributes, wildcard, (Attribute)iterator.next()))
        return false;
    }

    iterator = baseAttributes.values().iterator();
    while (iterator.hasNext())
    {
      Attribute attribute = (Attribute)iterator.next();
      if (attribute.isRequired() && !derivedAttributes.containsKey(attribute.getName()))
        return false;
    }

    return true;
  }

  /**
   * True if a base allows a derived attribute: a base attribute of its name
   * stays required if it was, and an attribute the base does not declare is
   * prohibited or admitted by the base wildcard.
   */
  private static boolean allows(Map baseAttributes, WildcardModel wildcard, Attribute attribute)
  {
    Attribute baseAttribute = (Attribute)baseAttributes.get(attribute.getName());
    return baseAttribute != null
      ? !(baseAttribute.isRequired() && !attribute.isRequired())
      : attribute.isProhibited() || (wildcard != null && wildcard.containsURI(attribute.getName().getNamespaceURI()));
  }

  /** The attributes of a group by name. */
  private static Map collect(ValidationContext context, AttributeGroup group) throws ValidationException
  {
    Map attributes = new LinkedHashMap();
    AttributeGroup.Iterator iterator = group.getAttributes(context);
    while (iterator.hasNext())
    {
      Object value = iterator.next();
      if (value instanceof Attribute)
        attributes.put(((Attribute)value).getName(), value);
    }
    return attributes;
  }
}
