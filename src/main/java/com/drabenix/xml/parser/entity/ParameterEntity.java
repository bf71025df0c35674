package com.drabenix.xml.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.ParserContext;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.exception.DTDConstraint;

/**
* ParameterEntity
*
*/
public abstract class ParameterEntity
  extends AbstractEntity
{

  /**
  * The context entity provider.
  */
  protected final com.drabenix.xml.parser.entity.EntityProvider m_entityProvider;

  /**
  * The name.
  */
  protected final CharArrayReference m_name;

  /**
  * Standalone flag
  */
  protected final boolean m_isStandalone;

  /**
  * Starting line number
  */
  protected final int m_lineNumber;

  /**
  * Starting line offset
  */
  protected final int m_lineOffset;


  /**
  * Constructor
  */
  public ParameterEntity(com.drabenix.xml.parser.entity.EntityProvider entityProvider, CharArrayReference name, boolean isStandalone, int lineNumber, int lineOffset)
  {
    assert entityProvider != null : "ParameterEntity(): entityProvider is null.";
    assert name != null : "ParameterEntity(): name is null.";
    m_entityProvider = entityProvider;
    m_name = name;
    m_lineNumber = lineNumber;
    m_lineOffset = lineOffset;
    m_isStandalone = isStandalone;
  }


  /**
  * Entity is never general.
  */
  public final boolean isGeneral()
  { return false; }

  /**
  * Entity is always a parameter entity.
  */
  public final boolean isParameter()
  { return true; }

  /**
  * Entity is not final.
  */
  public final boolean isFinal()
  { return false; }

  /**
  * Entity is always parsed.
  */
  public final boolean isParsed()
  { return true; }

  /**
  * Returns the name of this entity.
  */
  public final CharArrayReference getName()
  { return m_name; }

  /**
  * Implements (abstract) isBuiltIn() in Entity.
  */
  public final boolean isBuiltIn()
  { return false; }

  /**
  * Implements (abstract) isResolved().
  */
  public final boolean isResolved()
  { return true; }

  /**
  * Implements (abstract) isIncludedAsMarkup().
  */
  public final boolean isIncludedAsMarkup()
  { return false; }

  /**
   * Check parameter entity for balanced delimeters. Raise error if
   * the parentheses and angle-brackets are not balanced
   * anywhere within the body of the parameter entity.
   * 
   * @param errorListener The listener of recoverable errors.
   * @param parserContext The context in which this method is called.
   * @param entity Parameter entity to check
   * @exception TLException For immediate handling of the exception.
   */
  public static void checkNesting(ErrorListener errorListener, ParserContext parserContext, ParameterEntity entity)
    throws TLException
  {
    // Initialize state.
    int nestingLevel = 0; // nesting level
    boolean misnested = false; // a close came before its open

    // Buffer the parameter entity value.
    CharArrayReference value = entity.getValue(errorListener,
                                               parserContext,
                                               0,
                                               Integer.MAX_VALUE,
                                               false);
    int valueLength = value.length();

    // Iterate over characters in the final value.
    for (int i = 0; i < valueLength; i++) {
      // Is the character an "open" character?
      // If yes, increment the nesting level.
      int delta = 0;
      switch (value.charAt(i)) {
        case '(': {
          delta = +0x00000001;
          break;
        }
        case '<': {
          delta = +0x00010000;
          break;
        }
        // Is the character a "close" character?
        // If yes, decrement the nesting level.
        case ')': {
          delta = -0x00000001;
          break;
        }
        case '>': {
          delta = -0x00010000;
          break;
        }
      }

      // Possibly update nesting level.
      nestingLevel += delta;
      // Low 16 bits hold the parentheses level, the rest the angle-bracket level.
      if ((short) nestingLevel < 0 || (nestingLevel - (short) nestingLevel) < 0) {
        misnested = true;
      }
    }

    // Check for unbalanced parentheses or angle-brackets.
    // If the value is not balanced, report an invalid nesting
    // exception naming the passed parameter entity.

    if (nestingLevel != 0 || misnested) {
      ValidationException validationException =
        DTDConstraint.invalidParameterEntityNesting(value.toString(),
                                                  entity.getName().toString());
      if (!parserContext.addMessage(2,
                                        validationException)) {
          throw validationException;
      }
    }
  } // checkNesting(ErrorListener,ParserContext,ParameterEntity):void

} // class ParameterEntity
