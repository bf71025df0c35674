/*
 * Reads characters from a Reader into pooled fixed-size buffers so a parser can scan, look ahead,
 * match and cut tokens from them across buffer boundaries. Each buffer keeps its first OVERRUN
 * slots for the tail of the previous one, so short lookaheads, pushbacks and matches still work
 * after a refill. read() does every refill, moving that tail, normalizing line ends and recording
 * newline positions for the line and column queries. Callers call begin() first, then set a mark
 * before a match call; text from the mark comes back as a slice of the array, or is gathered in a
 * string buffer when a refill happens first. Entity references met by matchCheckEntity are
 * resolved, and their replacement text is either appended to the result or overlaid so later
 * refills take data from the overlay instead of the reader.
 */
package com.drabenix.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.Entity;
import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.WellFormedException;
import com.drabenix.xml.parser.entity.EntityProvider;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.IntStack;
import com.drabenix.util.MutableBoolean;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.buffer.Buffer;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.xml.parser.entity.CharacterReference;
import com.drabenix.xml.parser.entity.ExtendedCharacterReference;
import com.drabenix.xml.parser.entity.GeneralEntity;
import com.drabenix.xml.parser.entity.UnresolvedEntity;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 *
 * Character buffer streaming abstraction.
 *
  */
public
class BufferingStream {

  /**
   * Interface that allows an observer to be notified
   * when the BufferingStream is about to buffer more data.
   */
  public interface Observer {
    /**
     * Called when data in the stream is being buffered.
     *
     * @param array the buffer containing the stream.
     * @param offset the offset of the stream buffer.
     * @param length the length of the stream buffer.
     * @param isFinal true for the notification sent by notifyObserver(),
     * false when the stream is about to read more data.
     */
    void onStream(char[] array, int offset, int length, boolean isFinal);
  }


  /**
   * Pool from which every array buffer is acquired; read() takes a fresh buffer from it when the
   * current one has other users.
   */
  protected BufferAllocator m_bufferAllocator;
  /**
   * Current pooled buffer, whose backing array is cached in m_array; read() replaces both together
   * when it acquires a new buffer.
   */
  protected Buffer        m_buffer;
  protected char[]        m_array;
  protected Reader        m_reader;

  /**
   * Array index where the token being matched starts; UNSET_MARK until mark() is first called, and
   * reset to OVERRUN by buffer() once the pending text has been saved.
   */
  protected int           m_mark;
  /**
   * Start of the text not yet reported to the observer; each refill sets it to the new read
   * position, and markBase() moves it.
   */
  protected int           m_baseOffset;
  /**
   * Current read position as an absolute array index; consuming calls move it toward m_end.
   */
  protected int           m_offset;
  protected int           m_end;
  /**
   * Collects a token whose text spans more than one buffer; created lazily by buffer(),
   * matchCheckEntity() or getEntityName() and copied out when the match completes.
   */
  protected UnsyncStringBuffer m_unsyncStringBuffer;

  protected boolean       m_trackLineNumbers;
  /**
   * Array indices of the '\n' characters in the current buffer, pushed in increasing order, while
   * m_baseLineNumber counts the newlines of earlier buffers.
   */
  protected IntStack      m_lineNumberOffsets;
  protected int           m_baseLineNumber;
  protected Observer      m_observer;
  /**
   * Innermost entity overlay; while it is set, read() copies replacement text into the array
   * instead of calling m_reader, and each overlay links to the one it interrupted.
   */
  protected BufferOverlay m_bufferOverlay;

  /**
   * Set once the reader or overlay reports end of input, so later refills do not call m_reader
   * again.
   */
  protected boolean       m_isDone;
  /**
   * True while matchCheckEntity() is gathering its result in m_unsyncStringBuffer rather than
   * returning a slice of the array.
   */
  protected boolean       m_isBuffered;

  /**
   * Reused for every numeric character reference that interpret() accepts, so the entity
   * retrieveEntity() returns for one such reference is overwritten by the next.
   */
  protected final CharacterReference m_characterReference;
  /**
   * Characters at indices below this came from an overlaid entity's replacement text; -1 means
   * none of the current buffer did.
   */
  protected int           m_replacementTextEnd;
  /**
   * Whether the current replacement text comes from an entity whose isFinal() is true; read() only
   * ORs into it, while matchCheckEntity() replaces it for each new reference.
   */
  private boolean         m_isFinalReplacement;
  /**
   * Set from the validator for each reference; inside replacement text, a delimiter does not end
   * the match when this or m_isFinalReplacement is true.
   */
  private boolean         m_isIncludedInLiteral;
  /** True when the last read ended with a '\r', already turned into a '\n'. */
  private boolean         m_isCarriageReturnEnded;

  /**
   * Value of m_mark before mark() has been called; the match methods assert against it.
   */
  private static final int UNSET_MARK = -1;
  /**
   * The number of characters to overrun the new buffer in order to
   * robustly perform character match operations across successive
   * buffers.
   */
  private static final int OVERRUN = 16;
  /**
   * Size asked of the allocator for every buffer; with OVERRUN slots reserved, begin() reads at
   * most 4080 characters.
   */
  private static final int DEFAULT_BUFFER_SIZE = 4096;
  /**
   * Returned for malformed names and rejected character references, so callers, which assert a
   * non-null entity, still receive one.
   */
  private static final Entity FALLBACK
    = new GeneralEntity(CharArrayReference.NULL_REFERENCE,
                        CharArrayReference.NULL_REFERENCE);



  /**
   * The newline stack exists only when trackLineNumbers is true, and every use of
   * m_lineNumberOffsets is guarded by m_trackLineNumbers.
   */
  public BufferingStream(BufferAllocator bufferAllocator,
                         Reader reader,
                         boolean trackLineNumbers) {
    assert bufferAllocator != null
      : "BufferingStream(): bufferAllocator is null.";

    m_bufferAllocator   = bufferAllocator;
    m_reader            = reader;
    m_buffer            = null;
    m_mark              = UNSET_MARK;
    m_unsyncStringBuffer   = null;
    m_trackLineNumbers  = trackLineNumbers;
    m_lineNumberOffsets = (trackLineNumbers ? new IntStack() : null);
    m_baseLineNumber    = 0;
    m_observer          = null;
    m_bufferOverlay     = null;
    m_characterReference = new CharacterReference();
  }



  public void begin() throws TLException, IOException {
    assert m_buffer == null
      : "BufferingStream::begin(): m_buffer is not null.";

    assert m_bufferAllocator != null
      : "BufferingStream::begin(): m_bufferAllocator is null.";

    assert m_reader != null
      : "BufferingStream::begin(): m_reader is null.";

    // Acquires the first buffer and fills it from index OVERRUN, leaving the overrun area empty;
    // the reading methods assert or assume m_buffer is set, so this runs once first.
    m_buffer     = m_bufferAllocator.acquire(DEFAULT_BUFFER_SIZE);
    m_array      = m_buffer.getArray();
    // Both positions start at OVERRUN, so the first observer report begins with the first
    // character read.
    m_offset     = OVERRUN;
    m_baseOffset = OVERRUN;
    m_end        = m_reader.read(m_array, OVERRUN,
                                 DEFAULT_BUFFER_SIZE - OVERRUN);
    // normalize() runs while m_end still holds the raw count returned by the reader; only
    // afterwards is it made absolute, for example 100 characters read give m_end 100, then 116.
    normalize(0);
    m_end += OVERRUN;

    // Newlines are recorded after normalization, so '\r' and '\r\n' line ends each count once.
    if (m_trackLineNumbers) {
      for (int i = m_offset;i < m_end;i++) {
        if (m_array[i] == '\n') {
          m_lineNumberOffsets.push(i);
        }
      }
    }
  }



  public final void setObserver(Observer observer) {
    m_observer = observer;
  }



  /**
   * Looks ahead in the buffered character stream by the
   * specified offset.
   *
   * @param offset the number of characters to look ahead.
   * @return the read ahead character.
   *
   * @throws IOException
   * @throws TLException
   */
  public char lookahead(int offset) throws IOException, TLException {
    // Refill unless the current position already holds the end-of-stream marker
    if (m_offset + offset >= m_end
        && (m_offset < 0
            || m_offset >= m_array.length
            || m_array[m_offset] != '\uffff')) {
      // Carries the m_end - m_offset unconsumed characters into the new buffer, so m_offset still
      // names the same character after the refill; that count must stay below OVERRUN, as read()
      // asserts.
      read(m_end - m_offset, false);
    }

    return m_array[m_offset + offset];
  }




  public char next() throws IOException, TLException {
    if (m_offset >= m_end) {
      read(0, false);
    }

    return m_array[m_offset++];
  }


  /**
   * Pull a sequence of characters from the buffer without
   * consuming them. Note that if this method spans multiple
   * buffers then undefined behavior will result.
   */
  public CharArrayReference next(int count){
    // No refill happens here, so count must fit in the characters already buffered after the read
    // position.
    assert m_end - m_offset >= count
      : "BufferingStream::next(): count out of bounds.";

    return m_buffer.getSubSequence(m_offset, m_offset + count);
  }



  /**
   * Starts a token at the current position; the match methods return text from here to where they
   * stop.
   */
  public final void mark() {
    m_mark = m_offset;
  }



  /**
   * Clear the mark so no buffering will occur when the
   * buffer is switched.
   *
   */
  public final void unmark() {
    m_mark = 0;
  }




  /**
   * Advances to the first occurrence of character, consuming it too when isInclusive, and returns
   * the text from the mark. With allowableBufferSize 0 no refill is made and the text up to the
   * buffer end is returned as it is. Once a refill happens, read(0, true) has saved the pending
   * text into m_unsyncStringBuffer and the result is built there; at end of input the partial
   * token is returned, or null when there is none.
   */
  public CharArrayReference match(char character,
                                  boolean isInclusive,
                                  int allowableBufferSize)
    throws IOException, TLException
  {
    assert m_mark != UNSET_MARK
      : "BufferingStream::match(): mark not set.";
    assert m_buffer != null
      : "BufferingStream::match(): m_buffer is null.";
    assert m_array != null
      : "BufferingStream::match(): m_array is null.";

    boolean isBuffered = false;

    while (true) {
      if (m_offset >= m_end) {
        if (allowableBufferSize == 0) {
          return m_buffer.getSubSequence(m_mark, m_offset);
        }

        // Leftovers from an earlier token are cleared only before the first refill; after that the
        // buffer holds this token's earlier parts.
        if (!isBuffered && m_unsyncStringBuffer != null) {
          m_unsyncStringBuffer.clear();
        }

        read(0, true);
        if (m_array[OVERRUN] == '\uffff') {
          if (isBuffered) {
            return m_unsyncStringBuffer.copy(true);
          }

          if (m_mark != m_offset) {
            return m_buffer.getSubSequence(m_mark, m_offset);
          }

          return null;
        }
        isBuffered = true;

      }
      else if (m_array[m_offset] == character) {
        if (isInclusive) {
          m_offset++;
        }

        if (isBuffered) {
          if (m_unsyncStringBuffer.length() + m_offset - OVERRUN > allowableBufferSize) {

          }
          // After a refill the token continues from OVERRUN, the position buffer() reset the mark
          // to, so this last part is appended from there.
          m_unsyncStringBuffer.append(m_array, OVERRUN, m_offset - OVERRUN);
          return m_unsyncStringBuffer.copy(true);
        }
        return m_buffer.getSubSequence(m_mark, m_offset);

      }
      else {
        m_offset++;
      }

    }

  }




  /**
   * Works like match(char, ...), but a character the validator calls an entity escape starts a
   * reference: the name is read up to ';', resolved, and the replacement text is either appended
   * to the result or overlaid into the stream and scanned in turn. Every character kept in the
   * result is passed to characterValidator.validate together with whether it came from replacement
   * text.
   */
  public CharArrayReference matchCheckEntity(ParserContext parserContext,
                                             EntityProvider entityProvider,
                                             char character,
                                             boolean isInclusive,
                                             int allowableBufferSize,
                                             CharacterValidator characterValidator)
    throws IOException, TLException
  {
    assert m_mark != UNSET_MARK
      : "BufferingStream::match(): mark not set.";
    assert m_buffer != null
      : "BufferingStream::match(): m_buffer is null.";
    assert m_array != null
      : "BufferingStream::match(): m_array is null.";
    assert characterValidator != null
      : "BufferingStream::match(): characterValidator is null.";

    // Kept in a field because getEntityName() also switches it on when a name crosses the buffer
    // end.
    m_isBuffered = false;

    while (true) {
      if (m_offset >= m_end) {
        if (allowableBufferSize == 0) {
          return m_buffer.getSubSequence(m_mark, m_offset);
        }

        if (!m_isBuffered && m_unsyncStringBuffer != null) {
          m_unsyncStringBuffer.clear();
        }

        read(0, true);
        if (m_array[OVERRUN] == '\uffff') {
          if (m_isBuffered) {
            return m_unsyncStringBuffer.copy(true);
          }

          if (m_mark != m_offset) {
            return m_buffer.getSubSequence(m_mark, m_offset);
          }

          return null;
        }
        // Unlike match(char, ...), the mark moves to the new read position so the final append at
        // the delimiter starts from it.
        m_mark = m_offset;
        m_isBuffered = true;

      }
      else {
        char nextChar = m_array[m_offset];
        // Characters taken from replacement text are not treated as the start of another reference
        // here.
        boolean inEntity = (m_offset < m_replacementTextEnd);

        if (inEntity || !characterValidator.isEntityEscape(nextChar)) {
          // A delimiter ends the match unless it came from replacement text of a final entity or
          // of one included in a literal; then it is validated and kept like any other character.
          if (nextChar != character || inEntity && (m_isFinalReplacement || m_isIncludedInLiteral)) {
            characterValidator.validate(m_array[m_offset],
                                        inEntity,
                                        m_isFinalReplacement);
            m_offset++;
            continue;
          }

          if (isInclusive) {
            m_offset++;
          }

          if (m_isBuffered) {
            if (m_unsyncStringBuffer.length() + m_offset - OVERRUN > allowableBufferSize) {

            }
            m_unsyncStringBuffer.append(m_array, m_mark, m_offset - m_mark);
            return m_unsyncStringBuffer.copy(true);
          }
          return m_buffer.getSubSequence(m_mark, m_offset);
        }


        assert entityProvider != null
          : "BufferingStream::matchCheckEntity(): entityProvider is null.";

        // hasData tells whether ordinary text precedes the reference; with no buffering allowed
        // that text is returned alone and the escape is left for the next call.
        boolean hasData = (m_mark != m_offset);
        if (hasData && allowableBufferSize == 0) {
          return m_buffer.getSubSequence(m_mark, m_offset);
        }

        // offset keeps the escape character's index; pending text before it moves into the string
        // buffer and the mark skips past the escape.
        int offset = m_offset++;
        int mark = m_mark;
        if (hasData) {
          if (!m_isBuffered) {
            m_isBuffered = true;

            if (m_unsyncStringBuffer == null) {
              m_unsyncStringBuffer = new UnsyncStringBuffer(offset - mark);
            }

            m_unsyncStringBuffer.clear();
          }

          m_unsyncStringBuffer.append(m_array, mark, offset - mark);
          m_mark = m_offset;
        }


        // getEntityName() consumes the name and its ';', refilling when the name crosses the
        // buffer end.
        CharArrayReference entityName = getEntityName(entityProvider);
        assert entityName != null
          : "BufferingStream::matchCheckEntity(): entityName is null.";

        Entity entity = retrieveEntity(entityProvider,
                                       entityName,
                                       (nextChar == '%'));
        assert entity != null
          : "BufferingStream::matchCheckEntity(): entity is null.";

        // Both flags are set before the value is fetched, so any overlay created below and the
        // in-entity checks of the scan loop use this entity's settings.
        m_isIncludedInLiteral = characterValidator.includeInLiteral(entity);

        m_isFinalReplacement = entity.isFinal();
        if (!characterValidator.escapeEntity(entity, inEntity)) {
          // When the validator does not expand this reference, the scan resumes just after the
          // escape character and the name is scanned again as ordinary text.
          m_offset = offset + 1;

        } else {
          CharArrayReference entityValue = entity.getValue(entityProvider,
                                                           parserContext,
                                                           0,
                                                           Integer.MAX_VALUE,
                                                           false);
          assert entityValue != null
            : "BufferingStream::matchCheckEntity(): entityValue is null.";

          if (entityValue.length() < 0) {
            continue;
          }

          // With text already gathered, the replacement text is appended directly without a
          // delimiter check, each character is validated, and the mark moves past the ';'.
          if (hasData) {
            assert m_isBuffered
              : "BufferingStream::matchCheckEntity(): not buffered.";

            m_unsyncStringBuffer.append(entityValue);
            m_mark = m_offset;

            int length = entityValue.length();
            for (int i = 0;i < length;i++) {
              char entityCharacter = entityValue.charAt(i);
              characterValidator.validate(entityCharacter, true, m_isFinalReplacement);
            }

          } else if (allowableBufferSize == 0) {
            // With no buffering allowed and nothing before the reference, the value itself is the
            // result unless it holds the delimiter; for delimiter '"', a value ab is returned,
            // while a"b is overlaid instead.
            int length = entityValue.length();
            boolean match = true;
            for (int i = 0;match && i < length;i++) {
              char entityCharacter = entityValue.charAt(i);
              characterValidator.validate(entityCharacter, true, m_isFinalReplacement);
              match = (entityCharacter != character);
            }

            if (match) {
              return entityValue;
            }

            // The overlay puts the replacement text into the array, where a delimiter inside it
            // follows the in-entity rules above, and the mark restarts at the new read position.
            overlay(entityProvider, parserContext, entity, false);
            m_mark = OVERRUN;

          } else {
            overlay(entityProvider, parserContext, entity, false);
            m_mark = OVERRUN;
          }
        }
      }
    }
  }




  /**
   * Same scan as match(char, ...), but stops at the first character whose membership in class type
   * equals isInSet; at end of input this returns null.
   */
  public CharArrayReference matchByClass(short type,
                                         boolean isInclusive,
                                         boolean isInSet,
                                         int allowableBufferSize)
    throws IOException, TLException
  {
    assert m_mark != UNSET_MARK
      : "BufferingStream::matchByClass(): mark not set.";
    assert m_buffer != null
      : "BufferingStream::matchByClass(): m_buffer is null.";
    assert m_array != null
      : "BufferingStream::matchByClass(): m_array is null.";

    boolean isBuffered = false;

    while (true) {
      if (m_offset >= m_end) {
        if (allowableBufferSize == 0) {
          return m_buffer.getSubSequence(m_mark, m_offset);
        }

        if (!isBuffered && m_unsyncStringBuffer != null) {
          m_unsyncStringBuffer.clear();
        }

        read(0, true);
        if (m_array[OVERRUN] == '\uffff') {
          return null;
        }
        isBuffered = true;

      }
      else if (CharacterClasses.isOfType(m_array[m_offset], type) == isInSet) {
        if (isInclusive) {
          m_offset++;
        }

        if (isBuffered) {
          m_unsyncStringBuffer.append(m_array, OVERRUN, m_offset - OVERRUN);
          return m_unsyncStringBuffer.copy(true);
        }
        return m_buffer.getSubSequence(m_mark, m_offset);

      }
      else {
        m_offset++;
      }

    }

  }





  /**
   * Matches an optionally prefixed name: the first character of each part is tested against class
   * 64 and later ones against class 128, and one ':' separates prefix from local part. The scan
   * stops at the first character that fits neither rule and leaves it unconsumed, so for "a:b c"
   * it returns "a:b", and a second ':' also ends the name.
   */
  public CharArrayReference matchQName()
    throws IOException, TLException
  {
    assert m_mark != UNSET_MARK
      : "BufferingStream::matchQName(): mark not set.";
    assert m_buffer != null
      : "BufferingStream::matchQName(): m_buffer is null.";
    assert m_array != null
      : "BufferingStream::matchQName(): m_array is null.";

    boolean isBuffered = false;
    short type = 64;
    boolean isPrefix = false;

    while (true) {
      if (m_offset >= m_end) {
        if (!isBuffered && m_unsyncStringBuffer != null) {
          m_unsyncStringBuffer.clear();
        }

        read(0, true);
        if (m_array[OVERRUN] == '\uffff') {
          return null;
        }
        isBuffered = true;

      }
      else {
        char nextCharacter = m_array[m_offset];

        if (CharacterClasses.isOfType(nextCharacter, type)) {
          type = 128;
          m_offset++;

        } else if (!isPrefix && nextCharacter == ':') {
           // Going back to class 64 makes the first local-name character pass the same test as the
           // first prefix character.
           isPrefix = true;
           type = 64;
           m_offset++;

        } else {
          if (isBuffered) {
            m_unsyncStringBuffer.append(m_array, OVERRUN, m_offset - OVERRUN);
            return m_unsyncStringBuffer.copy(true);
          }

          return m_buffer.getSubSequence(m_mark, m_offset);
        }
      }
    }
  }




  /**
   * Consumes characters of class type across refills and tells whether any were consumed; the
   * first non-matching character stays unread.
   */
  public boolean skipByClass(short type) throws IOException, TLException {
    int offset = m_offset;
    boolean isAtLeastOne = false;

    while (true) {
      if (m_offset >= m_end) {
        read(0, false);
        if (m_array[m_offset] == '\uffff') {
          return isAtLeastOne;
        }
      }
      else if (CharacterClasses.isOfType(m_array[m_offset], type)) {
        isAtLeastOne = true;
        m_offset++;

      }
      else {
        return isAtLeastOne || offset< m_offset;
      }
    }
  }



  /**
   * Steps back within the current array only; after a refill that held more than OVERRUN
   * characters, the last OVERRUN of them sit just below the read position, so a short pushback
   * across the refill still finds them.
   */
  public final void pushBackChar() {
    assert m_offset != 0
      : "BufferingStream::pushBackChar(): buffer underflow.";

    m_offset--;
  }


  public final void pushBackChars(int count) {
    assert m_offset - count >= 0
      : "BufferingStream::pushBackChars(): buffer underflow.";

    m_offset -= count;
  }


  /**
   * When the move reaches the buffer end, the refill offset m_end - m_offset - count is zero or
   * negative, and a negative one places new data before the read position so the shortfall is
   * skipped. Example: with 2 characters left and count 5, read(-3, false) skips the first three
   * new characters; the shortfall must not exceed OVERRUN.
   */
  public final void advance(int count) throws IOException, TLException {
    if (m_offset + count >= m_end) {
      read(m_end - m_offset - count, false);
    } else {
      m_offset += count;
    }
  }


  /**
   * Tests whether the next characters equal charSequence and consumes them only on a full match;
   * the sequence is shorter than OVERRUN, so the remainder carried by the refill stays below that
   * limit.
   */
  public boolean match(CharSequence charSequence,
                       boolean consume)
    throws IOException, TLException
  {
    assert charSequence != null
      : "BufferingStream::match(): charSequence is null.";
    assert charSequence.length() < OVERRUN
      : "BufferingStream::match(): match size too large.";

    int length = charSequence.length();
    if (length > m_end - m_offset) {
      read(m_end - m_offset, false);
    }

    for (int i = 0;i < length;i++) {
      if (m_array[i + m_offset] != charSequence.charAt(i)) {
        return false;
      }
    }

    if (consume) {
      m_offset += length;
    }

    return true;
  }


  /**
   * Returns a 1-based line number counting the newlines in this buffer before m_offset on top of
   * m_baseLineNumber, or 0 when tracking is off.
   */
  public int getLineNumber() {
    if (m_trackLineNumbers) {
      // m_end is below OVERRUN only after end of input with nothing carried over, when the number
      // comes from m_baseLineNumber alone.
      if (m_end < OVERRUN) {
        return m_baseLineNumber - 1;
      }

      // Reading peek(i) as counting down from the latest push, with newlines at 20, 40 and 60,
      // m_offset 50 and base 10, the loop stops at i 0 (index 60) and returns 10 + 3 - 0 = 13, the
      // base plus the two newlines before 50 plus one.
      int       length = m_lineNumberOffsets.getSize();
      for (int i = length - 1;i >= 0;i--) {
        if (m_lineNumberOffsets.peek(i) >= m_offset) {
          return m_baseLineNumber + length - i;
        }
      }

      return m_baseLineNumber + length + 1;
    }

    return 0;
  }



  /**
   * Returns the column of the read position, counted from the newline before it, or 0 when
   * tracking is off.
   */
  public int getLineOffset() {
    if (m_trackLineNumbers) {
      if (m_end < OVERRUN) {
        return m_end - 1;
      }

      int length = m_lineNumberOffsets.getSize();
      // With no newline in this buffer, the column counts from the buffer's data start at OVERRUN,
      // regardless of earlier buffers.
      if (length == 0) {
        return m_offset - OVERRUN + 1;
      }

      for (int i = length - 1;i >= 0;i--) {
        if (m_lineNumberOffsets.peek(i) >= m_offset) {
          // With the numbers used for getLineNumber(), the newline before position 50 is peek(1)
          // at 40, so the column is 10.
          return (i == length - 1
                  ? m_offset - OVERRUN + 1
                  : m_offset - m_lineNumberOffsets.peek(i + 1));
        }
      }

      return m_offset - m_lineNumberOffsets.peek();
    }

    return 0;
  }


  /**
   * Returns the buffer to its pool; begin() asserts m_buffer is null, so a closed stream can be
   * started again with it.
   */
  public void close() {
    if (m_buffer != null) {
      m_buffer.release();
      m_buffer = null;
    }
    m_isDone = false;
  }



  /**
   * Reports the text consumed since the base mark with isFinal true, for the stretch that no later
   * refill will report.
   */
  public void notifyObserver() {
    if (m_observer != null) {
      m_observer.onStream(m_array, m_baseOffset, m_offset - m_baseOffset, true);
    }
  }





  /**
   * Splices an entity's replacement text into the stream: the unread rest of the buffer is kept in
   * a new BufferOverlay, nested over any current one, and read() then fills the array from the
   * overlay.
   */
  public void overlay(ErrorListener errorListener,
                      ParserContext parserContext,
                      Entity entity,
                      boolean isIncludedDirect)
    throws IOException, TLException
  {
    if (entity.getName() != null) {
      // m_offset is just past the ';', so the mark lands on the escape character; for &amp; the
      // name has 3 characters and the mark moves back 5.
      m_mark = m_offset - entity.getName().length() - 2;
    }

    if (m_bufferOverlay != null) {
      m_bufferOverlay = new BufferOverlay(errorListener,
                                          parserContext,
                                          m_bufferOverlay,
                                          m_buffer.getSubSequence(m_offset, m_end),
                                          entity,
                                          isIncludedDirect);
                     
    } else {
      m_bufferOverlay = new BufferOverlay(errorListener,
                                          parserContext,
                                          m_buffer.getSubSequence(m_offset, m_end),
                                          entity,
                                          isIncludedDirect);
    }

    // Nothing unconsumed is carried; the saved remainder returns from the overlay after the
    // replacement text.
    read(0, false);
  }


  public final void markBase() {
    m_baseOffset = m_offset;
  }


  /**
   * Writes everything from the read position to end of input to writer, then sets both positions
   * to zero.
   */
  public void drain(Writer writer)
    throws IOException, TLException
  {
    if (m_offset < m_end) {
      writer.write(m_array, m_offset, m_end - m_offset);
    }

    // Each refill carries nothing over, so each loop pass writes only newly read characters.
    read(0, false);

    while (m_array[OVERRUN] != '\uffff') {
      writer.write(m_array, m_offset, m_end - m_offset);
      read(0, false);
    }

    m_offset = 0;
    m_end    = 0;
  }


  /**
   * Refills the array: the last OVERRUN + offset characters move to the front, so the final offset
   * unconsumed ones sit at the new read position, and fresh data from the overlay or reader
   * follows them. Example: for a buffer whose getOffset() is 0, m_end 4096, m_offset 4093 and
   * offset 3 copy indices 4077 to 4095 to 0 to 18, leaving the unread three at 16 to 18 and new
   * data from 19. With buffer true, pending token text is saved by buffer() first.
   */
  protected void read(int offset, boolean buffer)
    throws IOException, TLException
  {
    assert offset < OVERRUN
      : "BufferingStream::read(): offset is excessive.";
    assert m_bufferAllocator != null
      : "BufferingStream::read(): m_bufferAllocator is null.";
    assert m_buffer != null
      : "BufferingStream::read(): m_buffer is null.";
    assert m_array != null
      : "BufferingStream::read(): m_array is null.";
    assert m_array[0] != '\uffff'
      : "BufferingStream::read(): stream at EOF.";

    // Newlines of the outgoing buffer are folded into the base count before the stack is cleared
    // for the new one.
    if (m_trackLineNumbers ) {
      m_baseLineNumber += m_lineNumberOffsets.getSize();
      m_lineNumberOffsets.clear();
    }

    // The observer sees the outgoing text before it is overwritten; when a mark is set, the report
    // stops at the mark.
    if (m_observer != null) {
      m_observer.onStream(m_array,
                          m_baseOffset,
                          ((m_mark > 0 )? Math.min(m_mark, m_end) : m_end) - m_baseOffset,
                          false);
    }

    // When the buffer has other users, its array is left untouched and the carried tail goes into
    // a newly acquired buffer; otherwise the tail moves within the same array.
    if (m_buffer.getNumberOfUsers() > 1) {
      if (buffer) {
        buffer();
      }
      Buffer nextBuffer;
      nextBuffer = m_bufferAllocator.acquire(DEFAULT_BUFFER_SIZE);
      // Nothing is carried when the buffer held no data beyond the overrun area.
      if (m_end > OVERRUN) {
        System.arraycopy(m_array,
                         m_end - OVERRUN - offset,
                         nextBuffer.getArray(),
                         0,
                         OVERRUN + offset);
      }

      m_array  = nextBuffer.getArray();
      m_buffer.release();
      m_buffer = nextBuffer;

    } else {
      if (buffer) {
        buffer();
      }

      if (m_end > OVERRUN) {
        System.arraycopy(m_array,
                         m_end - OVERRUN - offset,
                         m_array,
                         0,
                         OVERRUN + offset);
      }
    }

    // origOffset keeps the position before the refill, used to size the overlay copy.
    int origOffset = m_offset;
    m_offset = m_buffer.getOffset() + OVERRUN;
    m_baseOffset = m_offset;

    // Default to negative index indicates no further replacement.
    m_replacementTextEnd = -1;

    // An active overlay supplies the data, and its replacement text is bounded by
    // m_replacementTextEnd unless it is included directly.
    if (m_bufferOverlay != null) {
      Entity entity = m_bufferOverlay.m_entity;
      int length = m_buffer.getLength() - origOffset - offset;

      MutableBoolean entityDone = new MutableBoolean();
      m_end = m_bufferOverlay.overlay(m_array, offset + OVERRUN, length, entityDone);
      m_replacementTextEnd = (m_bufferOverlay.isIncludedDirect() ?
                              -1 :
                              m_offset + m_bufferOverlay.m_length);

      // A finished overlay is released, and its parent, the text it interrupted, supplies the next
      // refill.
      if (entityDone.booleanValue()) {
        m_bufferOverlay.release();
        m_bufferOverlay = m_bufferOverlay.getParent();
      }

      // The final flag only accumulates here, so nested replacement text keeps it once an outer
      // entity has set it.
      m_isFinalReplacement = (entity.isFinal() || m_isFinalReplacement);

    } else {
      // Once m_isDone is set the reader is not called again; otherwise it fills the rest of the
      // buffer after the carried characters.
      m_end = ((m_isDone)
               ? -1
               : m_reader.read(
                     m_array,
                     m_offset + offset,
                     m_buffer.getLength() - m_offset - offset));
      // normalize() sees the raw count, before m_end becomes absolute below.
      if (m_end > 0) {
        normalize(offset);
      }
    }

    if (m_end == -1) {
      m_isDone = true;
      if (offset > 0 ) {
        m_end = m_offset + offset;
      } else {
        m_array[m_offset] = '\uffff';
        m_end = 1;
      }
    } else {
      m_end += m_offset + offset;
      if (m_end < DEFAULT_BUFFER_SIZE) {
        // A '\0' follows the data when it ends before index 4096, so the slot after m_end does not
        // hold old text.
        m_array[m_end] = '\0';
      }
    }

    // Track line numbers if specified
    if (m_trackLineNumbers) {
      for (int i = m_offset;i < m_end;i++) {
        if (m_array[i] == '\n') {
          m_lineNumberOffsets.push(i);
        }
      }
    }
  }

  /**
   * Saves the token text from the mark to the read position before a refill overwrites it. The
   * mark becomes OVERRUN because the token continues from the refilled read position, so the next
   * save or final append starts there.
   */
  protected void buffer() {
    if (m_unsyncStringBuffer == null) {
      m_unsyncStringBuffer = new UnsyncStringBuffer(DEFAULT_BUFFER_SIZE);
    }
    m_unsyncStringBuffer.append(m_array, m_mark, m_offset - m_mark);

    // Reset for clean accumulation
    m_mark = OVERRUN;
  }



  /**
   * Used only by the assertion at the end of normalize(), scanning from m_offset to m_end.
   */
  private boolean containsCR() {
    for (int i = m_offset;i < m_end;i++) {
      if (m_array[i] == '\r') {
        return true;
      }
    }
    return false;
  }


  /**
   * Remove and normalize all of the carriage returns from the buffer.
   * The parameter indicates the starting offset of the overrun lookahead.
   *
   */
  protected void normalize(int offset) throws IOException {
    // Called while m_end holds the raw count of characters just read at index OVERRUN + offset, so
    // length is the absolute end of that data.
    int length = m_end + OVERRUN + offset;

    if (m_isCarriageReturnEnded && m_array[OVERRUN + offset] == '\n') {
      // The '\n' of a "\r\n" split between two reads: the '\r' already became a '\n'
      m_isCarriageReturnEnded = false;
      // If that '\n' was the only character read, its slot is refilled from the reader and
      // normalized again.
      if (--m_end == 0) {
        m_end = m_reader.read(m_array, OVERRUN + offset, m_buffer.getLength() - OVERRUN - offset);
        if (m_end > 0) {
          normalize(offset);
        }
        return;
      }
      // Otherwise the data shifts left by one over the dropped '\n'.
      System.arraycopy(m_array, OVERRUN + offset + 1, m_array, OVERRUN + offset, m_end);
      length--;
    }
    m_isCarriageReturnEnded = false;

    for (int i = OVERRUN + offset - 1;i < length;i++) {
      assert i < m_array.length
        : "BufferingStream::read(): array index i " + i
          + " out of range " + m_array.length + ".";

      if (m_array[i] == '\r') {
        if (i + 1 < length && m_array[i + 1] == '\n') {
          // Just swallow '\r' if it is followed by '\n'
          System.arraycopy(m_array, i + 1, m_array, i, length - i - 1);
          // Example: "a\r\nb" read as 4 characters becomes "a\nb" and m_end drops to 3, while
          // "\r\r\n" becomes "\n\n".
          m_end--;
          length--;

        } else {
          // In every other case replace it with a '\n'; one ending the read may be
          // followed by the '\n' of the next read
          m_isCarriageReturnEnded = (i + 1 == length);
          m_array[i] = '\n';
        }
      }
    }

    assert !containsCR()
      : "BufferingStream::read(): normalized buffer still contains carriage returns.";
  }



  /**
   * Reads a reference name starting just after the escape character, accepting '#', hexadecimal
   * and name characters up to ';', which is consumed but left out of the name. On an illegal
   * character an error is reported and the text so far is returned, with the read position left on
   * that character.
   */
  private CharArrayReference getEntityName(EntityProvider entityProvider)
    throws IOException, TLException
  {
    int offset = m_offset;
    boolean entityMatched = false;

    while (m_offset < m_end) {
      char c = m_array[m_offset];

      if (c == ';') {
        entityMatched = true;
        break;

      } else if (c == '#'
                || CharacterClasses.isHexidecimalCharacter(c)
                || CharacterClasses.isNameCharacter(c))
      {
        m_offset++;

      } else {
        entityProvider.error(
          WellFormedException.illegalEntity(
            new String(m_array, offset, m_offset - offset),
            getLineNumber(),
            getLineOffset() - offset));

        CharArraySequence entityName =
          new CharArraySequence(m_array, offset, m_offset - offset);

        return entityName;
      }
    }

    // The name runs past the buffer end, so it is gathered across refills until its ';' appears.
    if (!entityMatched) {
      // We need to buffer and retrieve the next buffer
      if (!m_isBuffered) {
        if (m_unsyncStringBuffer != null) {
          m_unsyncStringBuffer.clear();
        } else {
          m_unsyncStringBuffer = new UnsyncStringBuffer();
        }
        m_isBuffered = true;
      }

      // The partial name is copied into its own buffer, separate from the pending match text.
      UnsyncStringBuffer entityName = new UnsyncStringBuffer().append(m_array, offset, m_end - offset);
      while (!entityMatched) {
        // With the mark at the read position, buffer() in read() saves nothing more, since the
        // name's characters are already in entityName.
        m_mark = m_offset;
        read(0, true);
        // Running out of input inside a name throws rather than returning a partial name.
        if (m_isDone) {
          throw WellFormedException.unexpectedEndOfFile(
            getLineNumber(),
            getLineOffset());
        }

        int start = m_offset;
        while (m_offset < m_end) {
          char c = m_array[m_offset];

          if (c == ';') {
            entityMatched = true;
            entityName.append(m_array, start, m_offset - start);
            break;

          } else if (c == '#'
                || CharacterClasses.isHexidecimalCharacter(c)
                || CharacterClasses.isNameCharacter(c))
          {
            m_offset++;

          } else {
            entityProvider.error(
              WellFormedException.illegalEntity(new String(m_array, offset, m_offset - offset),
                                                getLineNumber(),
                                                getLineOffset() - offset));
            entityName.append(m_array, start, m_offset - start);
            return entityName;
          }
        }
      }

      m_offset++;
      return entityName;
    }

    m_offset++;

    // The whole name was found in the current buffer, so it can be
    // referenced in place.
    CharArrayReference entityName = new CharString(m_array, offset, m_offset - offset - 1);

    return entityName;
  }



  /**
   * Turns a name into an entity: '#' followed by more characters becomes a character reference, a
   * valid name is looked up in entityProvider, and anything else is reported and answered with
   * FALLBACK. A valid name the provider does not know gives an UnresolvedEntity rather than null.
   */
  private Entity retrieveEntity(EntityProvider entityProvider,
                                CharArrayReference entityName,
                                boolean isParameterEntity)
    throws TLException
  {
    assert entityProvider != null
      : "BufferingStream::retrieveEntity(): entityProvider is null.";
    assert entityName != null
      : "BufferingStream::retrieveEntity(): entityName is null.";

    int length = entityName.length();
    if (length > 0) {
      // See if this is a character reference
      if (length > 1 && entityName.charAt(0) == '#') {
        if (!m_characterReference.interpret(entityName)) {
          // A reference above U+FFFF does not fit in one char: it gives a surrogate pair.
          int value = CharacterReference.codePoint(entityName);
          // Values from 0x10000 to 0x10FFFF are passed on minus 0x10000, the 20-bit form a UTF-16
          // surrogate pair encodes; for example &#x1F600; gives 0xF600.
          if (value > 0xFFFF && value <= 0x10FFFF) {
            return new ExtendedCharacterReference(value - 0x10000);
          }
          entityProvider.error(
            WellFormedException.illegalCharacterEntity(entityName.toString()));
          return FALLBACK;
        }

        return m_characterReference;
      }

      // A name must start with a legal name-start character and continue with name characters; an
      // empty name goes straight to the error below.
      boolean isValid = CharacterClasses.isLegalNameStart(entityName.charAt(0));

      for (int i = 1;isValid && i < length;i++) {
        isValid = CharacterClasses.isNameCharacter(entityName.charAt(i));
      }

      // Validate entity name
      if (isValid) {
        Entity entity = entityProvider.retrieve(entityName, isParameterEntity);
        if (entity == null) {
          entity = new UnresolvedEntity(
            null,
            entityName,
            isParameterEntity);
        }

        return entity;
      }
    }

    entityProvider.error(
      WellFormedException.illegalEntity(
        entityName.toString(),
        getLineNumber(),
        getLineOffset()));

    return FALLBACK;
  }


}
