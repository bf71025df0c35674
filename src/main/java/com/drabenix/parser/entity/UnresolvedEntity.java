package com.drabenix.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.parser.Entity;
import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;

/**
 * Represents an entity which was referred to but not defined.
 */
public class UnresolvedEntity implements Entity {
  // The name of the entity.
  private final CharArrayReference m_name;

  // True if the entity is supposed to be a parameter entity.
  private final boolean m_isParameterEntity;

  public UnresolvedEntity(CharArrayReference name, boolean isParameterEntity) {
    m_name = name;
    m_isParameterEntity = isParameterEntity;
  }

  /**
   * Checks if the entity is a general entity.
   * 
   * @return true if the entity is a general entity
   * @see com.drabenix.parser.Entity#isGeneral()
   */
  public final boolean isGeneral() {
    return !m_isParameterEntity;
  }

  /**
   * Checks if the entity is a parameter entity.
   * 
   * @see com.drabenix.parser.Entity#isParameter()
   * @return true if the entity is a parameter entity
   */
  public final boolean isParameter() {
    return m_isParameterEntity;
  }

  /**
   * Checks if the entity is external to the current document.
   * 
   * @see com.drabenix.parser.Entity#isExternal()
   * @return true if the entity is external to the current document
   */
  public final boolean isExternal() {
    return false;
  }

  /**
   * Checks if the entity is final.
   * 
   * @see com.drabenix.parser.Entity#isFinal()
   * @return true if the entity is final
   */
  public final boolean isFinal() {
    return false;
  }

  /**
   * Checks if the entity is a parsed entity or unparsed.
   * 
   * @see com.drabenix.parser.Entity#isParsed()
   * @return true if the entity is a parsed entity
   */
  public final boolean isParsed() {
    return false;
  }

  /**
   * Returns the name of the entity.
   * 
   * @see com.drabenix.parser.Entity#getName()
   * @return the name of the entity
   */
  public final CharArrayReference getName() {
    return m_name;
  }

  public CharArrayReference getValue(ErrorListener errorListener,
                                     ParserContext parserContext,
                                     int offset, int length,
                                     boolean includeSpaces) throws TLException {
    errorListener.error(WellFormedException.entityDeclared(m_name.toString()));
    return CharArrayReference.NULL_REFERENCE;
  }

  /**
   * Checks if the entity is a built-in entity.  Built-in entities are also referred to as
   * pre-defined entities.
   * 
   * @see com.drabenix.parser.Entity#isBuiltIn()
   * @return true if the entity is a built-in entity
   */
  public final boolean isBuiltIn() {
    return false;
  }

  /**
   * Checks if the entity is fully resolved.  Some entities may only be available to be output as-is.
   * 
   * @return false if the entity is not resolved
   */
  public final boolean isResolved() {
    return false;
  }

  /**
   * Checks if a general entity needs to be treated as markup when it appears in a document.
   * 
   * @return false if the entity can be treated as a unit
   */
  public final boolean isIncludedAsMarkup() {
    return false;
  }

}
