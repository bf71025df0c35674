package com.drabenix.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.parser.Entity;
import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.ParserException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;

/**
 * Represents an internal parameter entity.
 */
public class InternalParameterEntity extends ParameterEntity {
  // The value of the parameter entity.  This might change if the value contains parameter entity
  // references that are resolved between accesses.
  private CharArrayReference m_value;

  // Whether the value still contains parameter entity references to be resolved on access.
  private boolean m_isComplex;

  // The prefix used for hexadecimal literal values.
  protected final static char HEX_MARK = 'x';

  // The size of the window used for reading the stream.
  protected static final int STREAM_WINDOW_SIZE = 1 << 12;

  /**
   * Constructor for internal parameter entities.  Creating the entity requires resolving any other
   * entities referenced by this one.
   * 
   * @param parserContext the parser context to use for calculating offsets to errors
   * @param entityProvider the provider for looking up entities referenced by this one
   * @param name the name of the entity
   * @param isStandalone true if the entity is a standalone parameter entity
   * @param lineNumber the line number where the entity was defined
   * @param lineOffset the line offset where the entity was defined
   * @param value the un-resolved value of the entity
   * @exception TLException if the value contains an unterminated entity or malformed entity
   *            reference
   */
  public InternalParameterEntity(ParserContext parserContext,
                                 EntityProvider entityProvider,
                                 CharArrayReference name,
                                 boolean isStandalone,
                                 int lineNumber,
                                 int lineOffset,
                                 CharArrayReference value) throws TLException {
    super(entityProvider, name, isStandalone, lineNumber, lineOffset);

    assert value != null : "InternalParameterEntity(): value is null.";

    m_value = resolve(entityProvider, parserContext, value);
  }

  /**
   * Checks if the parameter entity is external.
   * 
   * @return false, since the entity is internal
   */
  public final boolean isExternal() {
    return false;
  }

  /**
   * Returns the value of the parameter entity.  If the value is known or was previously resolved,
   * then resolution is not necessary.  If the value can change based on the parser context then
   * the value must be resolved at this time.
   * 
   * @param errorListener the listener to be notified of any exceptions during processing errors
   * @param parserContext the parser context to be used in resolving the value
   * @param offset the offset within the entity's value to start at
   * @param length the desired length of the resulting resolved value
   * @param includeSpaces true if the value should be padded with spaces
   * @return the value of the entity
   * @exception TLException if the retrieve operation cannot be completed
   */
  public CharArrayReference getValue(ErrorListener errorListener,
                                     ParserContext parserContext,
                                     int offset, int length,
                                     boolean includeSpaces) throws TLException {
    assert m_value != null : "InternalParameterEntity::getValue(): m_value is null.";
    assert offset >= 0 : "InternalParameterEntity::getValue(): offset is negative.";
    assert length >= 0 : "InternalParameterEntity::getValue(): length is negative.";

    if (m_isComplex)
      return resolveDynamic(errorListener, parserContext, offset, length, includeSpaces);

    int available = m_value.length() - offset;
    if (length < available) available = length;
    
    // Get just the data requested.
    CharArrayReference value = m_value.getSubSequence(offset, offset + available);

    if (includeSpaces) return pad(value);

    return value;
  }

  /**
   * Resolves the value by substituting any general entities.
   * 
   * @param errorListener the listener to be notified of any exceptions during processing errors
   * @param parserContext used to get line number, offset, etc information
   * @param value the un-resolved value of the entity
   * @return the resolved value
   * @exception TLException if the value contains an unterminated entity or malformed entity
   *            reference
   */
  protected CharArrayReference resolve(ErrorListener errorListener,
                                       ParserContext parserContext,
                                       CharArrayReference value) throws TLException {
    assert parserContext != null : "InternalParameterEntity::resolve(): parserContext is null.";
    assert value != null : "InternalParameterEntity::resolve(): value is null.";

    int first = value.indexOf('&');
    if (first >= 0) {
      UnsyncStringBuffer unsyncStringBuffer = new UnsyncStringBuffer();
      int lineOffset = 0;

      for (int start = first; start >= 0; start = value.indexOf('&', lineOffset)) {
        unsyncStringBuffer.append(value, lineOffset, start - lineOffset);
        int lineNumber = value.indexOf(';', start + 1);

        if (lineNumber < 0) {
          errorListener.error(ParserException.unterminatedEntity(m_lineNumber, m_lineNumber + start));
          lineOffset = start;
          break;
        }

        resolveGeneral(errorListener, parserContext, unsyncStringBuffer, value, start + 1, lineNumber);

        lineOffset = lineNumber + 1;
      }

      unsyncStringBuffer.append(value, lineOffset, value.length() - lineOffset);

      value = unsyncStringBuffer;
    }
    m_isComplex = (value.indexOf('%') >= 0);
    return value;
  }

  /**
   * Resolves a general entity reference.
   * 
   * @param errorListener the listener to be notified of any exceptions during processing errors
   * @param parserContext the parser context with information about the parse
   * @param unsyncStringBuffer the buffer into which the value should be expanded
   * @param charArrayReference the buffer containing the reference
   * @param start the offset to first character of the entity's name
   * @param end the offset to the terminator of the entity's name
   * @exception TLException if the reference cannot be resolved
   */
  protected void resolveGeneral(ErrorListener errorListener,
                                ParserContext parserContext,
                                UnsyncStringBuffer unsyncStringBuffer,
                                CharArrayReference charArrayReference,
                                int start,
                                int end) throws TLException {
    assert parserContext != null : "InternalParameterEntity::resolveGeneral(): parserContext is null.";
    assert unsyncStringBuffer != null : "InternalParameterEntity::resolveGeneral(): unsyncStringBuffer is null.";
    assert charArrayReference != null : "InternalParameterEntity::resolveGeneral(): charArrayReference is null.";
    assert start >= 0 : "InternalParameterEntity::resolveGeneral(): start is negative.";
    assert end >= start : "InternalParameterEntity::resolveGeneral(): end less than start.";

    // A reference with an empty name is malformed.
    if (end-start > 0) {
      if (charArrayReference.charAt(start) == '#') {
        resolveCharacterReference(errorListener, parserContext, unsyncStringBuffer, charArrayReference, start, end);
      } else {
        CharArrayReference entityName = charArrayReference.getSubSequence(start, end);
        Entity entity = m_entityProvider.retrieve(entityName, false);
        if (m_isStandalone && entity == null) {
          errorListener.error(WellFormedException.entityDeclaredOriginator(m_name.toString(), entityName.toString()));
        } else if (entity != null) {
          unsyncStringBuffer.append(entity.getValue(errorListener, parserContext, 0, Integer.MAX_VALUE, false));
        }
      }
    } else {
      errorListener.error(ParserException.peReferenceError(m_lineNumber, m_lineNumber + start - 1));
    }
  }

  /**
   * Resolves a character reference.  No checking is done to insure that the value is a legal XML
   * character.  So &amp;#x00; will be expanded to a nul character position.
   * 
   * @param errorListener the listener to be notified of any exceptions during processing errors
   * @param parserContext the parser context with information about the parse
   * @param unsyncStringBuffer the buffer into which the value should be expanded
   * @param charArrayReference the buffer containing the reference
   * @param start the offset to the character reference
   * @param end the offset to the terminator of the character reference
   * @exception TLException if the character reference is not valid
   */
  protected void resolveCharacterReference(ErrorListener errorListener,
                                           ParserContext parserContext,
                                           UnsyncStringBuffer unsyncStringBuffer,
                                           CharArrayReference charArrayReference,
                                           int start,
                                           int end) throws TLException {
    assert parserContext != null : "InternalParameterEntity::resolveCharacterReference(): parserContext is null.";
    assert unsyncStringBuffer != null : "InternalParameterEntity::resolveCharacterReference(): unsyncStringBuffer is null.";
    assert charArrayReference != null : "InternalParameterEntity::resolveCharacterReference(): charArrayReference is null.";
    assert start >= 0 : "InternalParameterEntity::resolveCharacterReference(): start is negative.";
    assert end >= start : "InternalParameterEntity::resolveCharacterReference(): end less than start.";

    int charValue = 0;
    int size = end - start;

    char c = charArrayReference.charAt(start);
    char extra = (size > 1) ? charArrayReference.charAt(start + 1) : 0;
    if (c == '#') {

      // Check for a hexadecimal character reference.
      if (extra == HEX_MARK) {
        int power = 0;

        for (int pos = end-1; pos > start + 1; --pos) {
          char ch = charArrayReference.charAt(pos);

          if (ch >= '0' && ch <= '9') {
            charValue += (ch - '0') << power;
          } else if (ch >= 'A' && ch <= 'F') {
            charValue += (ch - 'A' + 10) << power;
          } else if (ch >= 'a' && ch <= 'f') {
            charValue += (ch - 'a' + 10) << power;
          } else
            errorListener.error(ParserException.invalidCharRefDigit(m_lineNumber, m_lineNumber + start - 1));
          power += 4;
        }
      } else {
        int factor = 1;
        for (int pos = end-1; pos > start; --pos) {
          char ch = charArrayReference.charAt(pos);
          if (!CharacterClasses.isDigit(ch)) {
            ParserException parserException = ParserException.invalidCharRefDigit(m_lineNumber, m_lineNumber + start - 1);
            if (!parserContext.addMessage(2, parserException))
              throw parserException;
          } else {
            charValue += (ch - '0') * factor;
          }
          // Multiply the factor by ten.
          factor = (factor << 3) + (factor << 1);
        }
      }
      unsyncStringBuffer.append((char) charValue);
    }
  }

  /**
   * Resolves any parameter reference in the value for this entity.
   * 
   * @param errorListener the listener to be notified of any exceptions during processing errors
   * @param parserContext the parser context with information about the parse
   * @param offset the offset to begin reading at
   * @param length the number of characters to process from the offset
   * @param padValue true if the value should be padded with spaces
   * @return the resolved value
   * @exception TLException if during resolution a problem occurs such as an unterminated reference
   */
  protected CharArrayReference resolveDynamic(ErrorListener errorListener,
                                              ParserContext parserContext,
                                              int offset,
                                              int length,
                                              boolean padValue) throws TLException {
    assert errorListener != null : "InternalParameterEntity::resolveDynamic(): errorListener is null.";
    assert parserContext != null : "InternalParameterEntity::resolveDynamic(): parserContext is null.";
    assert m_value != null : "InternalParameterEntity::resolveDynamic(): m_value is null.";
    assert offset >= 0 : "InternalParameterEntity::resolveDynamic(): offset is negative.";
    assert length >= 0 : "InternalParameterEntity::resolveDynamic(): length is negative.";

    boolean isUnparsedEntity = false;

    int unresolved = m_value.indexOf('%', offset);
    if (unresolved >= offset) {
      UnsyncStringBuffer unsyncStringBuffer = new UnsyncStringBuffer();

      int startPos = 0;

      for (int first = unresolved; first >= 0; first = m_value.indexOf('%', startPos)) {
        unsyncStringBuffer.append(m_value, startPos, first - startPos);
        int nextEntity = m_value.indexOf(';', first + 1);
        if (nextEntity < 0) {
          ParserException parserException = ParserException.unterminatedEntity(m_lineNumber, m_lineNumber + first);
          if (!parserContext.addMessage(2, parserException))
            throw parserException;
          startPos = first;
          break;
        }
        CharArrayReference entityName = m_value.getSubSequence(first + 1, nextEntity);
        Entity entityValue = m_entityProvider.retrieve(entityName, true);
        if (entityValue != null) {
          int streamPos = 0;
          CharArrayReference stream = entityValue.getValue(errorListener,
                                                           parserContext,
                                                           streamPos,
                                                           STREAM_WINDOW_SIZE,
                                                           false);
          int streamSize = stream.length();
          while (streamSize == STREAM_WINDOW_SIZE) {
            unsyncStringBuffer.append(stream, 0, streamSize);
            streamPos += STREAM_WINDOW_SIZE;
            stream = entityValue.getValue(errorListener,
                                          parserContext,
                                          streamPos,
                                          STREAM_WINDOW_SIZE,
                                          false);
            streamSize = stream.length();
          }
          unsyncStringBuffer.append(stream, 0, streamSize);

        } else if (m_isStandalone) {
          TLException tlException = WellFormedException.entityDeclaredOriginator(m_name.toString(), entityName.toString());
          if (!parserContext.addMessage(2, tlException))
            throw tlException;
        } else {
          // This is an unresolved parameter entity.  Just copy along with
          // terminator.
          unsyncStringBuffer.append(m_value, first, nextEntity + 1 - first);
          isUnparsedEntity = true;
        }
        startPos = nextEntity + 1;
      }
      unsyncStringBuffer.append(m_value, startPos, m_value.length() - startPos);

      m_value = unsyncStringBuffer;
      m_isComplex = isUnparsedEntity;
    }

    int currentLength = m_value.length() - offset;
    if (length < currentLength) currentLength = length;
    CharArrayReference result = m_value.getSubSequence(offset, offset + currentLength);
    return padValue ? pad(result) : result;
  }

  public final CharArrayReference pad(CharArrayReference value) {
    UnsyncStringBuffer unsyncStringBuffer = new UnsyncStringBuffer(value.length() + 2);
    unsyncStringBuffer.append(' ');
    unsyncStringBuffer.append(value);
    unsyncStringBuffer.append(' ');

    // The padded copy replaces the value, so the value is released.
    value.release();
    return unsyncStringBuffer;
  }

}
