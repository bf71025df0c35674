package com.drabenix.xml.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.parser.Entity;
import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.ParserException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.parser.io.CharacterIterator;

/**
* InternalParameterEntity
*
*/
public class InternalParameterEntity
  extends ParameterEntity
{

  /**
  * The resolved value of this entity.
  */
  private CharArrayReference m_value;

  /**
  * True if this entity contains parameter entity references
  */
  private boolean m_isComplex;

  /**
  * Character used to denote a hexidecimal number
  */
  protected static final char HEX_MARK = 'x';
 
  /**
  * Size of windows defined into stream of dynamic parameter entity values.
  */
 protected static final int STREAM_WINDOW_SIZE = 4096;


  /**
  * Constructor
  */
  public InternalParameterEntity(ParserContext parserContext, com.drabenix.xml.parser.entity.EntityProvider entityProvider, CharArrayReference name, boolean isStandalone, int lineNumber, int lineOffset, CharArrayReference value)
    throws TLException
  {
    super(entityProvider, name, isStandalone, lineNumber, lineOffset);
    assert value != null : "InternalParameterEntity(): value is null.";
    m_value = resolve(entityProvider, parserContext, value);
  }

  /**
  * Implements (abstract) isExternal() in Entity.
  */
  public final boolean isExternal()
  { return false; }

  /**
   * Returns an array of characters that can be used to match elements in the
   * DTD.
   *
   * @param errorListener The listener of recoverable errors.
   * @param parserContext The context in which this method is called.
   * @param offset The offset at which to retrieve values.
   * @param length The number of characters desired.
   * @param flag true if whitespace should be inserted before and after the value.
   * @return The value of this entity.
   * @exception TLException Thrown if the entity was referenced before
   *            it was declared.
   */
  public CharArrayReference getValue(ErrorListener errorListener, ParserContext parserContext, int offset, int length, boolean flag)
    throws TLException
  {
    assert m_value != null : "InternalParameterEntity::getValue(): m_value is null.";
    assert offset >= 0 : "InternalParameterEntity::getValue(): offset is negative.";
    assert length >= 0 : "InternalParameterEntity::getValue(): length is negative.";

    // Is this a dynamic parameter entity, in other words, does it contain
    // one or more nested parameter entitie references and how many total
    // characters are needed?
    if (m_isComplex)
    {
      return resolveDynamic(errorListener, parserContext, offset, length, flag);
    } // if
    // Return a static parameter entity value. As a practical matter, should have
    // at least one character in this value as resolve(..) should have returned before
    // getValue(..) would ever be invoked.
    else
    {
      int diff = m_value.length() - offset;
      int actual = (length < diff) ? length : diff;
      CharArrayReference value = m_value.getSubSequence(offset, offset + actual);
      return (flag ? pad(value) : value);
    } // else
  }

  /**
   * Returns a character iterator for the value of this parameter entity.
   * @param parserContext   the parser context
   * @param flag            true if whitespace should be inserted before and after the value
   * @return A character iterator for the value of this parameter entity.
   * @exception TLException thrown on undefined entity
   */
  public final CharacterIterator getValue(ParserContext parserContext, boolean flag)
                                               throws TLException
  {
    return new CharacterIterator() {
      int     m_offset = 0;
      final CharArrayReference m_value  = getValue(null, parserContext, 0, Integer.MAX_VALUE, false);
      final int     m_length = m_value.length();
      boolean m_wsAtStart;
      boolean       m_wsAtEnd;
      boolean       m_hasWhitespace;
      {
        m_wsAtStart = m_wsAtEnd = m_hasWhitespace = flag;
      }

      public boolean hasNext()
      {
      	return m_offset < m_length || m_wsAtStart || m_wsAtEnd;
      }	
      public char next()
      {
      	if (m_wsAtStart) {
      		m_wsAtStart = false;
      		return ' ';
      	} else if (m_offset < m_length) {
      		final char next = m_value.charAt(m_offset);
      		++m_offset;
      		return next;
      	} else if (m_wsAtEnd) {
      		m_wsAtEnd = false;
      		return ' ';
      	} else {
      		return (char)-1;
      	}
      }
      public int peek(int delta)
      {
      	if (m_wsAtStart) {
      		if (delta == 0 || (delta == m_length + 1 && m_wsAtEnd)) {
      			return ' ';
      		} else if (delta <= m_length) {
      			return m_value.charAt(delta - 1);
      		} else {
      			return -1;
      		}
      	}
      	
      	int n = delta + m_offset;
      	if (n < m_length) {
      		return m_value.charAt(n);
      	} else if (n == m_length && m_wsAtEnd) {
      		return ' ';
      	} else {
      		return -1;
      	}
      }
      public void backup()
      {
      	if (m_hasWhitespace) {
	      	if (m_offset == 0) {
	      		m_wsAtStart = true;
	      	} else if (m_offset == m_length && !m_wsAtEnd) {
	      		m_wsAtEnd = true;
	      	} else {
	      		--m_offset;
	      	}
      	} else {
  	      	--m_offset;
      	}
      }
    };
  }

  /**
   * Records whether the value contains parameter entity references, in which
   * case it is expanded dynamically when requested, and returns the value
   * unchanged.
   *
   * @param errorListener The listener of recoverable errors.
   * @param parserContext The context in which this method is called.
   * @param cbuf The internal entity declaration that may contain parameter
   *             entity references.
   * @return The entity value.
   * @exception TLException Not thrown by this implementation.
   */
  protected CharArrayReference resolve(ErrorListener errorListener, ParserContext parserContext, CharArrayReference cbuf)
                        throws TLException
  {
    assert parserContext != null : "InternalParameterEntity::resolve(): parserContext is null.";
    assert cbuf != null : "InternalParameterEntity::resolve(): value is null.";
    m_isComplex = (cbuf.indexOf('%') >= 0);
    return cbuf;
  }

  /**
   * Completes the resolution of the parameter entity by converting character
   * and general entity references into characters. The resultant entity value
   * should not tbe buffered. Rather it is used in the construction of a
   * composite entity value.
   * 
   * <p> Case 1:
   * <p> Character reference.
   *
   * <p> Case 2:
   * <p> Unknown entity but not fatal. Nothing is appended to the buffer.
   *
   * @param buffer Character buffer to store parameter entity
   * @param value Character array containing parameter entity
   * @param start Starting offset into value array, first character following "%" in entity reference
   * @param end Ending offset into value array, the index of ";"
   *
   * @exception TLException throws error with possible recovery
   */
  protected void resolveGeneral(ErrorListener errorListener, ParserContext parserContext, UnsyncStringBuffer buffer, CharArrayReference value, int start, int end)
                               throws TLException
  {
    assert parserContext != null : "InternalParameterEntity::resolveGeneral(): parserContext is null.";
    assert buffer != null : "InternalParameterEntity::resolveGeneral(): unsyncStringBuffer is null.";
    assert value != null : "InternalParameterEntity::resolveGeneral(): charArrayReference is null.";
    assert start >= 0 : "InternalParameterEntity::resolveGeneral(): start is negative.";
    assert end >= start : "InternalParameterEntity::resolveGeneral(): end less than start.";
    // Missing entity reference name?
    if ((end - start) > 0)
    {
      // Is the first character a "#" and, therefore, a character reference?
      if (value.charAt(start) == '#'){
        resolveCharacterReference(errorListener, parserContext, buffer, value, start, end);
      }
      // Otherwise look up the named entity.
      else {
        CharArrayReference entityName = value.getSubSequence(start, end);
        Entity entity = m_entityProvider.retrieve(entityName, false);
        if (m_isStandalone && entity == null) {
          TLException tlException = WellFormedException.entityDeclaredOriginator(m_name.toString(), entityName.toString());
          errorListener.error(tlException);
       }
       // An undeclared entity is ignored when the document is not standalone.
       else if (entity != null) {
         buffer.append(entity.getValue(errorListener, parserContext, 0, Integer.MAX_VALUE, false));
       }
     }
   }
   // Notify error listeners that no entity name found.
   else {
     errorListener.error(ParserException.peReferenceError(m_lineNumber, m_lineNumber + start - 1));
   }
  }


  /**
   * Completes the resolution of the parameter entity by converting character
   * and general entity references into characters. The resultant entity value
   * should not tbe buffered. Rather it is used in the construction of a
   * composite entity value.
   *
   * <p>Case 1
   * <p>%#xD; ->(hex)-> &#xD; -> %#13; -> (dec)13 -> <CR>
   *
   * <p>Case 2
   * <p>%#D; -> %#13; ->(dec)-> <CR>
   * 
   * @param buffer Character buffer to store parameter entity
   * @param value Character array containing parameter entity
   * @param start Starting offset into value array, first character following "%" in entity reference
   * @param end Ending offset into value array, the index of ";"
   *
   * @exception TLException Throws error with possible recovery
   */
  protected void resolveCharacterReference(ErrorListener errorListener, ParserContext parserContext, UnsyncStringBuffer buffer, CharArrayReference value, int start, int end)
                              throws TLException
  {
    assert parserContext != null : "InternalParameterEntity::resolveCharacterReference(): parserContext is null.";
    assert buffer != null : "InternalParameterEntity::resolveCharacterReference(): unsyncStringBuffer is null.";
    assert value != null : "InternalParameterEntity::resolveCharacterReference(): charArrayReference is null.";
    assert start >= 0 : "InternalParameterEntity::resolveCharacterReference(): start is negative.";
    assert end >= start : "InternalParameterEntity::resolveCharacterReference(): end less than start.";

    int length = end - start; // length of range
    char rfc1 = value.charAt(start); // should be '#'
    char rfc2 = (length > 1) ? value.charAt(start + 1) : '\0'; // possible HEX_MARK

    // Check if the first character is a "#".
    if (rfc1 == '#')
    {
      int c = 0; // character being built

      // Built hex value
      if (rfc2 == HEX_MARK)
      {
        int shift = 0;
        // Digits follow the "#" and the HEX_MARK.
        for (int i = end - 1; i > start + 1; --i)
        {
          char rfc = value.charAt(i);
          if (rfc >= '0' && rfc <= '9')
          {
            c += (rfc - '0') << shift;
          } // if 0..9
          else {
            if (rfc >= 'A' && rfc <= 'F')
            {
              c += (rfc - 'A' + 10) << shift;
            }  // if A..F
            else {
              if (rfc >= 'a' && rfc <= 'f')
              {
                c += (rfc - 'a' + 10) << shift;
              } // if a..f
              else {
                // Bad hexidecimal digit...
                errorListener.error(ParserException.invalidCharRefDigit(m_lineNumber, m_lineNumber + start - 1));
              }
            }
          }
          shift += 4;
        } //for
      } // if HEX_MARK
      // Built decimal value
     else {
       int factor = 1; // power of 10
       for (int i = end - 1; i > start; --i) {
         char rfc = value.charAt(i);
         if (CharacterClasses.isDigit(rfc)) {
           c += (rfc - '0') * factor;
         } else {
           // Bad decimal digit.
           ParserException ex = ParserException.invalidCharRefDigit(m_lineNumber, m_lineNumber + start - 1);
           if (!parserContext.addMessage(2, ex)) {
             throw ex;
           }
         }
         factor = (factor << 3) + (factor << 1);
       } // for
      }// else
      if (Character.isSupplementaryCodePoint(c))
        buffer.append(Character.highSurrogate(c)).append(Character.lowSurrogate(c));
      else
        buffer.append((char) c);
    }
  }


  /**
   * Expand all dynamic parameter entities. This method could return parameter
   * entity values for both general internal and external entities. Has to be
   * careful not to expand any unseen literal general entities and also to mind
   * any parameter entity references that should be effectively removed
   * because they are really external but undeclared entities.
   *
   * @param errorListener The listener of recoverable errors.
   * @param parserContext The context in which this method is called.
   * @param offset The offset at which to retrieve values.
   * @param length The maximum number of characters to read.
   * @param flag true if whitespace should be inserted before and after the value.
   * @return value All previous parameter entities resolved.
   * @exception TLException Thrown if a parsed entity was referenced before it
   *            was declared. Also thrown if an undefined parameter entity is
   *            encountered and "standalone=yes".
   */
  protected CharArrayReference resolveDynamic(ErrorListener errorListener, ParserContext parserContext, int offset, int length, boolean flag)
                         throws TLException
  {
    assert errorListener != null : "InternalParameterEntity::resolveDynamic(): errorListener is null.";
    assert parserContext != null : "InternalParameterEntity::resolveDynamic(): parserContext is null.";
    assert m_value != null : "InternalParameterEntity::resolveDynamic(): m_value is null.";
    assert offset >= 0 : "InternalParameterEntity::resolveDynamic(): offset is negative.";
    assert length >= 0 : "InternalParameterEntity::resolveDynamic(): length is negative.";
    UnsyncStringBuffer buffer = null;

    // Initialize logic variables.
    int offset2 = 0;
    boolean isComplex = false;

    // Is there a parameter entity reference in this value?
    offset2 = m_value.indexOf('%', offset);
    if (offset2 >= offset)
    {
      buffer = new UnsyncStringBuffer();
      int offset3 = 0;
      while (offset2 >= 0)
      {
        // Append and move on to the next potential parameter entity reference.
        buffer.append(m_value, offset3, offset2 - offset3);


        // Unterminated entity reference?
        int offset5 = m_value.indexOf(';', offset2 + 1);
        if (offset5 < 0)
        {
          ParserException ex = ParserException.unterminatedEntity(this.m_lineNumber, this.m_lineNumber + offset2);
          if (!parserContext.addMessage(2, ex)) {
            throw ex;
          }
          offset3 = offset2;
          break;
        } //if

        // Parameter entity.
        CharArrayReference entityName = m_value.getSubSequence(1 + offset2, offset5);

        // Expand the parameter entity reference...
        Entity parameterVal = m_entityProvider.retrieve(entityName, true);

        // Retrieve the value of the entity.
        // If the entity is declared, read its value in windows
        // and append it to the buffer being constructed.
        if (parameterVal == null) {
          if (m_isStandalone) {
            TLException tlException = WellFormedException.entityDeclaredOriginator(m_name.toString(), entityName.toString());
            if (!parserContext.addMessage(2, tlException)) {
              throw tlException;
            }
          } else {
            buffer.append(m_value,offset2,offset5 + 1 - offset2);
            isComplex = true;
         }
       } //if
       else {
         int off2 = 0;
         int capacity =STREAM_WINDOW_SIZE;
         CharArrayReference array = parameterVal.getValue(errorListener, parserContext, off2, capacity, false);
         int len2 = array.length();
         while (len2 == capacity) {
           buffer.append(array,0 ,len2);
           off2 += capacity;
           array = parameterVal.getValue(errorListener, parserContext, off2, capacity, false);
           len2 = array.length();
         }
         buffer.append(array,0 ,len2);
       }

       // Reset to parse available characters after entity reference.
       offset3 = offset5 + 1;
       offset2 = m_value.indexOf('%', offset3);
      } // while (offset2 >= 0)

      // Append all remaining characters and discard the current value offset by parameter entity references.
      buffer.append(m_value, offset3, m_value.length() - offset3);
      m_value = buffer;
      m_isComplex = (isComplex) ? true : false;
    } // not static

    // Is the requested range of characters available?
    int max = m_value.length();
    if (max - offset < length) {
      CharArrayReference value = (offset == 0) ? m_value.copy(false) : m_value.getSubSequence(offset, max);
      return (flag ? pad(value) : value);
    }

    // Range of characters is available. Return a "substring" of all available characters.
    CharArrayReference value = m_value.getSubSequence(offset, offset + length);
    return (flag ? pad(value) : value);
  }

  /**
   * Add spaces before and after the specified value.
   *
   * @param value The value to space.
   * @return The spaced value.
   */
  public final CharArrayReference pad(CharArrayReference value)
  {
    UnsyncStringBuffer space = new UnsyncStringBuffer(value.length()+2);
    space.append('\u0020');
    space.append(value);
    space.append('\u0020');
    value.release();
    return space;
  }
}
