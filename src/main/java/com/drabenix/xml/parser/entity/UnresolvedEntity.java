package com.drabenix.xml.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.io.CharacterIterator;

/**
* UnresolvedEntity stands in for an entity that is not declared in the DTD.
* It does not provide any value when getValue is called; instead it reports
* an undeclared entity error. This is used to support recoverable errors when
* an entity used in an XML Document is not declared in the DTD or external
* subset.
* Its other methods return the appropriate negative response.
*/
public class UnresolvedEntity implements Entity {

  /**
  * The context entity provider.
  */
  private final EntityProvider m_entityProvider;

  /**
  * The name.
  */
  private final CharArrayReference m_name;

  /**
  * True if this entity is a parameter entity. The UnresolvedEntity needs to know
  * this because isGeneral() and isParameter() need to return logically opposite
  * results.
  */
  private final boolean m_isParameterEntity;


  /**
  * Constructor that copies its name.
  *
  * @param entityProvider The context entity provider.
  * @param name The name of the unresolved entity.
  * @param isParameterEntity True if this should be a parameter entity,
  *        otherwise it will be a general entity.
  */
  public UnresolvedEntity(EntityProvider entityProvider, CharArrayReference name, boolean isParameterEntity)
  {
    m_entityProvider = entityProvider;
    m_name = (name != null) ? name.copy(true) : null;
    m_isParameterEntity = isParameterEntity;
  }


  /**
  * Implements (abstract) isFromExternalSubSet() in Entity.
  */
  public final boolean isFromExternalSubset() { return false; }

  /**
  * Implements (abstract) isGeneral() in Entity.
  */
  public final boolean isGeneral() { return !m_isParameterEntity; }

  /**
  * Implements (abstract) isParameter() in Entity.
  */
  public final boolean isParameter() { return m_isParameterEntity; }

  /**
  * Entity is never external.
  */
  public final boolean isExternal() { return false; }

  /**
  * Entity is never final.
  */
  public final boolean isFinal() { return false; }

  /**
  * Entity is never parsed.
  */
  public final boolean isParsed() { return false; }

  /**
  * Implements (abstract) getName() in Entity.
  */
  public final CharArrayReference getName() { return m_name; }

  /**
  * Implements (abstract) getValue(ParserContext, boolean):CharacterIterator in Entity.
   * @param parserContext   the parser context
   * @param flag            true if whitespace padding of the value is requested
   * @return null
   * @exception TLException Thrown by the entity provider when
   *             reporting the undeclared entity.
  */
  public final CharacterIterator getValue(ParserContext parserContext, boolean flag)
                                               throws TLException
  { 
    m_entityProvider.error(WellFormedException.entityDeclared(m_name.toString()));
    return null;
  }

  /**
  * Implements (abstract) getValue(ErrorListener, ParserContext, int, int, boolean):CharArrayReference in Entity.
   * @param errorListener   the listener of recoverable errors
   * @param parserContext   the parser context
   * @param off             offset into stored value
   * @param len             requested length
   * @param flag            true if requested whitespace padding of returned value requested
   * @return the null reference
   * @exception TLException Thrown by the error listener when
   *             reporting the undeclared entity.
  */
  public CharArrayReference getValue(ErrorListener errorListener, ParserContext parserContext, int off, int len, boolean flag)
               throws TLException
  { 
    errorListener.error(WellFormedException.entityDeclared(m_name.toString()));
    return CharArrayReference.NULL_REFERENCE;
  }

  /**
  * An UnresolvedEntity is never a built-in entity.
  * @return false
  */
  public final boolean isBuiltIn()
  { return false; }

  /**
   * An UnresolvedEntity always returns <tt>false</tt> for this method to
   * avoid expansion.
   * @return false
   */
  public final boolean isResolved() { return false; }

  /**
   * An UnresolvedEntity always returns <tt>false</tt> for this method to
   * avoid expansion.
   * @return false
   */
  public final boolean isIncludedAsMarkup() { return false; }

} // class UnresolvedEntity
