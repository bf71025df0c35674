package com.drabenix.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.parser.Entity;
import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.ParserContext;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.exception.DTDConstraint;

/**
 * Represents a parameter entity.  Parameter entities may be either external or internal.
 */
public abstract class ParameterEntity implements Entity {
  // The entity provider to use for resolving any enclosed entity references.
  protected final EntityProvider m_entityProvider;

  // The name of the entity.
  protected final CharArrayReference m_name;

  // Indicates whether the parameter entity was declared in a standalone document.
  protected final boolean m_isStandalone;

  // The line number where the entity was defined.
  protected final int m_lineNumber;

  // The line offset where the entity was defined.
  protected final int m_lineOffset;

  /**
   * Constructor for a parameter entity.
   */
  public ParameterEntity(EntityProvider entityProvider,
                         CharArrayReference name,
                         boolean isStandalone,
                         int lineNumber,
                         int lineOffset) {
    assert entityProvider != null : "ParameterEntity(): entityProvider is null.";
    assert name != null : "ParameterEntity(): name is null.";

    m_entityProvider = entityProvider;
    m_name = name;
    m_lineNumber = lineNumber;
    m_lineOffset = lineOffset;
    m_isStandalone = isStandalone;
  }

  /**
   * Checks if the entity is a general entity.
   * 
   * @return true if the entity is a general entity
   */
  public final boolean isGeneral() {
    return false;
  }

  /**
   * Checks if the entity is a parameter entity.
   * 
   * @return true if the entity is a parameter entity
   */
  public final boolean isParameter() {
    return true;
  }

  /**
   * Checks if the parameter entity is final.
   * 
   * @return true if the entity is final
   */
  public final boolean isFinal() {
    return false;
  }

  /**
   * Checks if the entity is a parsed entity or unparsed.
   * 
   * @return true if the entity is a parsed entity
   */
  public final boolean isParsed() {
    return true;
  }

  /**
   * Returns the name of the entity.
   * 
   * @return the name of the entity
   */
  public final CharArrayReference getName() {
    return m_name;
  }

  /**
   * Checks if the entity is a built-in enity.  Built-in entities are also referred to as
   * pre-defined entities.
   * 
   * @return true if the entity is a built-in entity
   */
  public final boolean isBuiltIn() {
    return false;
  }

  /**
   * Checks if the entity is fully resolved.  Some entities may only be available to be output as-is.
   * 
   * @return true if the entity is resolved
   */
  public final boolean isResolved() {
    return true;
  }

  /**
   * Checks if a general entity needs to be treated as markup when it appears in a document.
   * 
   * @return false if the entity can be treated as a unit
   */
  public final boolean isIncludedAsMarkup() {
    return false;
  }

  /**
   * Checks if a parameter entity has mismatched parens or angle brackets.
   * 
   * @param errorListener the listener to be notified of any exceptions during processing errors
   * @param parserContext to use for reporting errors
   * @param parameterEntity the parameter entity to validate
   * @exception TLException if an error is encountered
   */
  public static void checkNesting(ErrorListener errorListener,
                                  ParserContext parserContext,
                                  ParameterEntity parameterEntity) throws TLException {
    int count = 0;
    boolean misnested = false; // a close came before its open
    CharArrayReference value = parameterEntity.getValue(errorListener, parserContext, 0, Integer.MAX_VALUE, false);
    int valueLength = value.length();
    for (int i = 0; i < valueLength; ++i) {
      char ch = value.charAt(i);
      int incr = 0;
      // Angle brackets are counted in the upper half so they cannot cancel out parens.
      switch (ch) {
        case '(' :
          ++incr;
          break;
        case ')' :
          --incr;
          break;
        case '<':
          incr += 0x10000;
          break;
        case '>':
          incr -= 0x10000;
          break;
      }
      count += incr;
      // Low 16 bits hold the parentheses count, the rest the angle-bracket count.
      if ((short) count < 0 || (count - (short) count) < 0) {
        misnested = true;
      }
    }
    if (count != 0 || misnested) {
      ValidationException validationException = DTDConstraint.invalidParameterEntityNesting(value.toString(), parameterEntity.getName().toString());
      if (!parserContext.addMessage(2, validationException))
        throw validationException;
    }
  }

}
