/*
 * Reads characters from a buffered reader and expands entity references in place. '&name;' and
 * '%name;' are replaced from two name-to-text maps, and '&#...;' or '&#x...;' is decoded to a
 * character. Replacement text is kept in m_currentEntity and read by position before the
 * underlying stream resumes, and a reference found inside that text is spliced into it.
 * m_openEntities and m_openTails track which entities are still being read, so an entity that
 * reaches itself is rejected.
 */
package com.drabenix.parser;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.IntStack;
import com.drabenix.util.UnsyncStringBuffer;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

public class XMLStream extends BufferingStream {
  private static final char PARAMETER = '%';
  private static final char GENERAL = '&';
  private static final char TERMINATOR = ';';
  private static final char HEXADECIMAL = 'x';
  private static final char NUMERIC = '#';

  /**
   * The five predefined general entities, each given as name then replacement text; the
   * constructor seeds m_generalEntities with them.
   */
  private static final CharString[][] BASE_ENTITIES = {
    {new CharString("amp"), new CharString("&")},
    {new CharString("apos"), new CharString("'")},
    {new CharString("quot"), new CharString("\"")},
    {new CharString("gt"), new CharString(">")},
    {new CharString("lt"), new CharString("<")}};

  /**
   * Maps general entity names to replacement text; lookups cast each value to CharArrayReference,
   * so every stored value must be one.
   */
  private final HashMap m_generalEntities;
  private final HashMap m_parameterEntities = new HashMap();
  /**
   * Replacement text being read, or null while characters come from the underlying stream.
   * m_currentPosition indexes its next character and is 0 whenever this is null, which getEntity
   * relies on because it installs a text without resetting the position.
   */
  private CharArrayReference m_currentEntity = null;
  private int m_currentPosition = 0;
  private boolean m_parameterReplacement = false;
  private boolean m_generalReplacement = false;
  /**
   * True only for the character just returned when it came from a character reference; each
   * getNextChar call clears it first, so a digit read cannot leave it set.
   */
  private boolean m_wasCharacterEntity = false;
  // The entities being expanded, and how many characters of m_currentEntity follow each one's text.
  private final ArrayList m_openEntities = new ArrayList();
  private final IntStack m_openTails = new IntStack();

  public XMLStream(final Reader reader) {
    this(reader, true, true);
  }

  public XMLStream(
    final Reader reader,
    final boolean parameterEntities,
    final boolean generalEntities) {
    super(reader);
    m_generalEntities = new HashMap();
    m_parameterReplacement = parameterEntities;
    m_generalReplacement = generalEntities;
    m_wasCharacterEntity = false;

    for (int i = 0; i < BASE_ENTITIES.length; i++) {
      m_generalEntities.put(BASE_ENTITIES[i][0], BASE_ENTITIES[i][1]);
    }
  }

  /**
   * Steps back within the replacement text while it has been read past its start; at index 0 the
   * text is dropped and the step goes to the underlying stream.
   */
  public final void pushBackChar() {
    if (m_currentEntity != null) {
      if (m_currentPosition > 0) {
        m_currentPosition--;
      } else {
        m_currentEntity = null;
        super.pushBackChar();
      }
    } else {
      super.pushBackChar();
    }
  }

  public final char getNextChar() throws IOException, WellFormedException {
    m_wasCharacterEntity = false;

    // An exhausted text is dropped on the next read rather than when its last character is
    // returned, so pushBackChar can still step back into it.
    if (m_currentEntity != null && m_currentPosition == m_currentEntity.length()) {
      m_currentEntity = null;
      m_currentPosition = 0;
    }

    if (m_currentEntity != null) {
      char next = m_currentEntity.charAt(m_currentPosition++);

      // A reference inside replacement text is spliced into that text, and reading continues with
      // its first character; the recursive call also expands a text that starts with another
      // reference.
      if (m_parameterReplacement && next == PARAMETER) {
        getNestedEntity(false);
        next = getNextChar();
      } else if (m_generalReplacement && next == GENERAL) {
        getNestedEntity(true);
        next = getNextChar();
      }

      return next;
    } else {
      final char next = super.getNextChar();

      if (m_parameterReplacement && next == PARAMETER) {
        getEntity(false);
        return getNextChar();
      } else if (next == GENERAL) {
        final char first = super.getNextChar();
        if (first == NUMERIC) {
          return getCharacterEntity();
        } else {
          // Puts back the character after '&' so getEntity reads the whole name; with general
          // replacement off, '&' is returned and that character follows as plain text.
          pushBackChar();

          if (m_generalReplacement) {
            getEntity(true);
            return getNextChar();
          }
        }
      }
      return next;
    }
  }

  public final void disableParameterEntities() {
    m_parameterReplacement = false;
  }

  public final void enableParameterEntities() {
    m_parameterReplacement = true;
  }

  public final void disableGeneralEntities() {
    m_generalReplacement = false;
  }

  public final void enableGeneralEntities() {
    m_generalReplacement = true;
  }

  public final boolean lastCharacterWasEntity() {
    return m_wasCharacterEntity;
  }

  public final void addParameterEntity(
    final CharArrayReference name,
    final CharArrayReference value)
    throws TLException {
    m_parameterEntities.put(name, value);
  }

  /**
   * A later definition under an equal name replaces the earlier one, as HashMap.put does, and can
   * override one of the five predefined entities.
   */
  public final void addGeneralEntity(
    final CharArrayReference name,
    final CharArrayReference value) {
    m_generalEntities.put(name, value);
  }

  /**
   * Collects the name up to ';' and makes its replacement text the current entity; end of input
   * (U+FFFF) before ';', or an unknown name, throws.
   */
  private void getEntity(final boolean general)
    throws IOException, WellFormedException {
    final UnsyncStringBuffer entity = new UnsyncStringBuffer();
    CharArrayReference replacement;

    char next = getNextChar();
    while (next != TERMINATOR) {
      if (next == '\uffff') {
        throw WellFormedException.invalidEntity(
          getLineNumber(),
          getLineOffset());
      }

      entity.append(next);
      next = getNextChar();
    }

    if (general) {
      replacement = (CharArrayReference) m_generalEntities.get(entity);

      if (replacement == null) {
        throw WellFormedException.nonExistentEntity(
          entity.toString(),
          getLineNumber(),
          getLineOffset());
      }

      m_currentEntity = replacement;
    } else {
      replacement = (CharArrayReference) m_parameterEntities.get(entity);

      if (replacement == null) {
        throw WellFormedException.nonExistentEntity(
          entity.toString(),
          getLineNumber(),
          getLineOffset());
      }

      m_currentEntity = replacement;
    }

    // A top-level reference starts a new expansion, so earlier open entities are forgotten; its
    // tail is 0 because its text is the whole current entity.
    m_openEntities.clear();
    m_openTails.clear();
    enter(general, entity, 0);
    entity.clear();
  }

  /**
   * Records an entity before its text is read; an entity whose text has been read is left
   * first, and a reference inside an entity's own text is recursion.
   */
  private void enter(final boolean general, final CharSequence name, final int tail)
    throws WellFormedException {
    // Tails count from the end, so they stay valid when later splices insert text earlier on. An
    // entity whose tail exceeds the new tail has been read past, while an equal tail still
    // contains this reference. Example: with 'a' defined as 'x&a;', the inner reference leaves 0
    // characters, so '&a' (tail 0) stays open and the check below throws.
    while (m_openTails.getSize() > 0 && m_openTails.peek() > tail) {
      m_openTails.pop();
      m_openEntities.remove(m_openEntities.size() - 1);
    }

    // The '&' or '%' prefix keeps a general and a parameter entity of the same name apart.
    final String key = (general ? GENERAL : PARAMETER) + name.toString();
    if (m_openEntities.contains(key)) {
      throw WellFormedException.illegalEntity(name.toString(), getLineNumber(), getLineOffset());
    }
    m_openEntities.add(key);
    m_openTails.push(tail);
  }

  private void getNestedEntity(final boolean general)
    throws IOException, WellFormedException {
    char next;
    UnsyncStringBuffer entity = new UnsyncStringBuffer();
    CharArrayReference replacement;

    next = getNextChar();
    while (next != TERMINATOR) {
      if (next == '\uffff') {
        throw WellFormedException.invalidEntity(
          getLineNumber(),
          getLineOffset());
      }

      entity.append(next);
      next = getNextChar();
    }

    // enter runs before the lookup, so a recursive reference fails even if its name is undefined.
    // The tail is 0 when reading the name used up the current text and fell through to the
    // underlying stream.
    enter(general, entity, m_currentEntity == null ? 0 : m_currentEntity.length() - m_currentPosition);
    if (general) {
      replacement = (CharArrayReference) m_generalEntities.get(entity);
      if (replacement == null) {
        throw WellFormedException.nonExistentEntity(
          entity.toString(),
          getLineNumber(),
          getLineOffset());
      }

      entity.clear();

      // The new text keeps what was already read, including the reference, then the replacement,
      // then the rest, and the position stays put. Example: 'A&b;C' at position 4 with b = 'xy'
      // becomes 'A&b;xyC', still at 4, with tail 1.
      if (m_currentEntity != null) {
        entity.append(m_currentEntity, 0, m_currentPosition);
        entity.append(replacement);
        entity.append(
          m_currentEntity,
          m_currentPosition,
          m_currentEntity.getLength() - m_currentPosition);
        m_currentEntity = entity.copy(true);
      } else {
        m_currentEntity = replacement;
      }
    } else {
      replacement = (CharArrayReference) m_parameterEntities.get(entity);

      if (replacement == null) {
        throw WellFormedException.nonExistentEntity(
          entity.toString(),
          getLineNumber(),
          getLineOffset());
      }

      entity.clear();

      if (m_currentEntity != null) {
        entity.append(m_currentEntity, 0, m_currentPosition);
        entity.append(replacement);
        entity.append(
          m_currentEntity,
          m_currentPosition,
          m_currentEntity.length() - m_currentPosition);
        m_currentEntity = entity.copy(true);
      } else {
        m_currentEntity = replacement;
      }
    }

    entity.clear();
  }

  /**
   * A lowercase 'x' selects hex; anything else counts as the first decimal digit, so '&#;' throws.
   * Digits are gathered up to ';' in a buffer that grows by doubling.
   */
  private char getCharacterEntity() throws IOException, WellFormedException {
    char[] buffer = new char[16];
    int bufferPosition = 0;

    char next;
    final char first = getNextChar();

    if (first == HEXADECIMAL) {
      next = getNextChar();

      while (next != TERMINATOR) {
        if (next == '\uffff') {
          throw WellFormedException.invalidEntity(
            getLineNumber(),
            getLineOffset());
        }

        if (bufferPosition == buffer.length) {
          buffer = grow(buffer);
        }
        buffer[bufferPosition++] = next;
        next = getNextChar();
      }

      m_wasCharacterEntity = true;

      final String number = new String(buffer, 0, bufferPosition);

      return toChar(number, 16);
    } else {
      if (first == TERMINATOR) {
        throw WellFormedException.invalidEntity(
          getLineNumber(),
          getLineOffset());
      }
      buffer[bufferPosition++] = first;
      next = getNextChar();

      while (next != TERMINATOR) {
        if (next == '\uffff') {
          throw WellFormedException.invalidEntity(
            getLineNumber(),
            getLineOffset());
        }

        if (bufferPosition == buffer.length) {
          buffer = grow(buffer);
        }
        buffer[bufferPosition++] = next;
        next = getNextChar();
      }

      m_wasCharacterEntity = true;

      final String number = new String(buffer, 0, bufferPosition);

      return toChar(number, 10);
    }
  }

  /**
   * Digits that do not parse in the radix, including the empty string from '&#x;', throw
   * invalidEntity.
   */
  private char toChar(final String number, final int radix) throws WellFormedException {
    final int value;
    try {
      value = Integer.parseInt(number, radix);
    } catch (NumberFormatException e) {
      throw WellFormedException.invalidEntity(getLineNumber(), getLineOffset());
    }
    // A reference above U+FFFF gives a surrogate pair: the low half is read next.
    if (value > 0xFFFF) {
      if (value > 0x10FFFF) {
        throw WellFormedException.invalidEntity(getLineNumber(), getLineOffset());
      }
      // Example: '&#x1F600;' yields U+D83D now and U+DE00 on the next read; after that the
      // two-character text is dropped.
      m_currentEntity = new CharString(new String(Character.toChars(value)));
      m_currentPosition = 1;
      return m_currentEntity.charAt(0);
    }
    return (char) value;
  }

  private static char[] grow(final char[] buffer) {
    final char[] larger = new char[buffer.length << 1];
    System.arraycopy(buffer, 0, larger, 0, buffer.length);
    return larger;
  }

  /**
   * Skips a leading '<?...>' through the first '>' or to end of input; otherwise what was read is
   * pushed back.
   */
  public void removeXMLDeclaration() throws IOException, WellFormedException {
    char next;

    next = getNextChar();

    if (next == '<') {
      next = getNextChar();

      if (next == '?') {
        while ((next = getNextChar()) != '>' && next != '\uffff') {
          getNextChar();
          pushBackChar();
        }
      } else {
        pushBackChar(2);
      }
    } else {
      pushBackChar();
    }
  }
}
