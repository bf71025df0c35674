package com.drabenix.xml.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.ParserContext;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.io.CharacterIterator;

/**
* MarkupEntity
*/
public final class MarkupEntity implements Entity
{

  /**
  * The real entity
  */
  private final Entity m_entity;

  /**
  * Constructor
  */
  public MarkupEntity(Entity entity)
  { m_entity = entity; }

  /**
  * Implements (abstract) isFromExternalSubSet() in Entity.
  */
  public final boolean isFromExternalSubset()
  { return m_entity.isFromExternalSubset(); }

  /**
  * Implements (abstract) isGeneral() in Entity.
  */
  public final boolean isGeneral()
  { return m_entity.isGeneral(); }

  /**
  * Implements (abstract) isParameter() in Entity.
  */
  public final boolean isParameter()
  { return m_entity.isParameter(); }

  /**
  * Implements (abstract) isExternal() in Entity.
  */
  public final boolean isExternal()
  { return m_entity.isExternal(); }

  /**
  * Implements (abstract) isFinal() in Entity.
  */
  public final boolean isFinal()
  { return m_entity.isFinal(); }

  /**
  * Implements (abstract) isParsed() in Entity.
  */
  public final boolean isParsed()
  { return m_entity.isParsed(); }

  /**
  * Implements (abstract) getName() in Entity.
  */
  public final CharArrayReference getName()
  { return m_entity.getName(); }

  /**
  * Implements (abstract) getValue(ParserContext, boolean):CharacterIterator in Entity.
  */
  public final CharacterIterator getValue(ParserContext parserContext, boolean flag)
                                                                            throws TLException
  { return m_entity.getValue(parserContext, flag); }

  /**
  * Implements (abstract) getValue(ErrorListener, ParserContext, int, int, boolean):CharArrayReference in Entity.
  */
  public final CharArrayReference getValue(ErrorListener errorListener, ParserContext parserContext, int off, int len, boolean flag)
                                                                         throws TLException
  { return m_entity.getValue(errorListener, parserContext, off, len, flag); }

  /**
  * Implements (abstract) isBuiltIn() in Entity.
  */
  public final boolean isBuiltIn()
  { return m_entity.isBuiltIn(); }

  /**
  * Implements (abstract) isResolved() in Entity.
  */
  public final boolean isResolved()
  { return m_entity.isResolved(); }

  /**
  * Implements (abstract) isIncludedAsMarkup() in Entity.
  */
  public final boolean isIncludedAsMarkup()
  { return true; }
}
