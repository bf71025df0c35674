package com.drabenix.validation;

import com.drabenix.util.xml.QName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Substitution group table of a schema: for each head element name, the
 * elements that may substitute for it. Lookups are transitive, so a member
 * of a member's group substitutes for the head too.
 */
public class SubstitutionGroup
{
  /** The table the member elements are looked up in. */
  private final SymbolTable m_symbolTable;

  /** Head name to list of Substitution. */
  private final Map m_mappings;

  /**
   * @param symbolTable The table holding the elements.
   */
  public SubstitutionGroup(SymbolTable symbolTable)
  {
    m_symbolTable = symbolTable;
    m_mappings = new HashMap();
  }

  /**
   * Records an element as a member of the head's group.
   *
   * @param head    Name of the head element.
   * @param element The member element.
   */
  public void add(QName head, Element element)
  {
    assert element != null : "SubstitutionGroup::add(): element is null.";
    add(head, new Substitution(element.getName(), element));
  }

  /**
   * Returns the substitutions of a head, direct and indirect.
   *
   * @param head Name of the head element.
   * @return An iterator of Substitution, or null if the head has none.
   */
  public Iterator getMappings(QName head)
  {
    if (head == null || !m_mappings.containsKey(head))
      return null;

    List result = new ArrayList();
    Set visited = new HashSet();
    visited.add(head);
    collect(head, result, visited);
    return result.iterator();
  }

  /** Adds a substitution under its head, once per member name. */
  private void add(QName head, Substitution substitution)
  {
    assert head != null : "SubstitutionGroup::add(): head is null.";
    List list = (List)m_mappings.get(head);
    if (list == null)
    {
      list = new ArrayList();
      m_mappings.put(head, list);
    }
    for (int i = 0; i < list.size(); i++)
    {
      if (((Substitution)list.get(i)).getName().equals(substitution.getName()))
        return;
    }
    list.add(substitution);
  }

  /** Collects the members of a head, then their own members. */
  private void collect(QName head, List result, Set visited)
  {
    List list = (List)m_mappings.get(head);
    if (list == null)
      return;

    for (int i = 0; i < list.size(); i++)
    {
      Substitution substitution = (Substitution)list.get(i);
      if (visited.add(substitution.getName()))
      {
        result.add(substitution);
        collect(substitution.getName(), result, visited);
      }
    }
  }

  /**
   * One member of a substitution group.
   */
  public final class Substitution
  {
    private final QName m_name;
    private final Element m_element;

    Substitution(QName name, Element element)
    {
      m_name = name;
      m_element = element;
    }

    /**
     * The member element; looked up by name when only the name was recorded.
     *
     * @return The element, or null if unknown.
     */
    public Element getElement()
    {
      if (m_element != null)
        return m_element;
      return m_symbolTable != null ? m_symbolTable.getElement(m_name, null) : null;
    }

    /**
     * The member name.
     *
     * @return The name.
     */
    public QName getName()
    {
      return m_name;
    }
  }
}
