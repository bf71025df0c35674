package com.drabenix.parser;

import com.drabenix.util.io.CompositeReader;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * The <tt>BufferingStream</tt> is a class providing for buffering and carefull
 * management of the input stream. Doing this like this allows the stats of
 * position of the document to persist without significant cost.
 * <p>
 * NOTE: We keep OVERRUN (16) chars behind in the buffer transparently to the
 * clients. This ensures that any recursive calls that use the buffer directly
 * instead of pushBackChar don't over run the keystone...done for speed.
 */

public class BufferingStream {
  //~ Static fields | initializeres ;

  // to copy from the end to the beginning every pulse to retain a history
  private final static int OVERRUN = 16;
  private final static int BUFFER_SIZE = 2048;

  //~ Instance variables ;

  // current buffer offset
  private int m_offset;

  // the reader
  private Reader m_reader;

  // cached line number and offset
  private int m_lineNumber;
  private int m_lineOffset;

  // the buffer to use
  private final char[] m_buffer;

  // the offset for the model
  private final int m_overrun;

  // end of the valid data in the buffer
  private int m_length;

  private boolean m_complete;

  // the previous chunk ended in a CR, so a leading LF belongs to it
  private boolean m_pendingCR;

  //~ Constructors ;

  /**
   * Creates a stream with the default overrun.
   *
   * @param reader The underlying reader/input stream
   */

  public BufferingStream(Reader reader) {
    this(reader, OVERRUN);
  }

  public BufferingStream(Reader reader, int overrun) {

    m_reader = reader;
    m_overrun = overrun;
    m_buffer = new char[BUFFER_SIZE + m_overrun];
    m_offset = 0;
    m_length = 0;
    m_complete = false;
    m_lineNumber = 1;
    m_lineOffset = 0;
  }

  //~ Methods ;

  public final Reader getDocument() {
    return new CompositeReader(new CharArrayReader(m_buffer, m_offset,
        m_length - m_offset), m_reader);
  }

  /**
   * Get the next character from the input stream.
   * <p>
   * If at the end of the input stream, this method returns <tt>0xFFFF</tt>.
   *
   * @return UCS2 character
   *
   * @exception IOException
   * @exception WellFormedException
   */
  public char getNextChar() throws IOException, WellFormedException {

    // this is required only after consumption of the buffer
    checkBuffer();

    if (m_complete) {

      return '\uffff';
    }
    else {

      ++m_lineOffset;
      char next = m_buffer[m_offset++];

      if (next == '\n') {

        ++m_lineNumber;
        m_lineOffset = 0;
      }

      return next;
    }
  }

  /**
   * Push back a char onto the input stream.
   */
  public void pushBackChar() {

    if (m_offset == 0) {

      throw new RuntimeException("Overrun all used up!");
    }
    else {

      --m_offset;
      --m_lineOffset;

      if (m_buffer[m_offset] == '\n') {

        --m_lineNumber;
      }
    }
  }

  /**
   * Push back a few chars onto the input stream.
   *
   * @param count How many ... 1-X
   */
  public final void pushBackChar(int count) {

    // no more than the retained history can be pushed back
    if (count > m_overrun) {

      throw new IllegalArgumentException();
    }
    else {

      for (int i = 0; i < count; i++) {
        pushBackChar();
      }
    }
  }

  /** Get the current line number in the current document. */
  public final int getLineNumber() {
    return m_lineNumber;
  }

  /**
   * Get the current line offset in the current document.<br>
   * This offset is the position within the current line of the input stream.
   */
  public final int getLineOffset() {
    return m_lineOffset;
  }

  public final int getCurrentOffset() {
    return m_offset;
  }

  /** Get the underlying buffer. */
  public final char[] getBuffer() {
    return m_buffer;
  }

  public final int getLength() {
    return m_length;
  }

  /**
   * Scans ahead to a particular character ignoring well-formedness and returns
   * it's offset ahead if found, otherwise not found
   */
  public int find(char character) throws IOException {

    checkBuffer();

    if (m_complete) {

      return (0xFFFF);
    }
    else {

      while (m_offset < m_length) {

        if (m_buffer[m_offset] == character) {

          return m_offset - 1;
        }

        ++m_offset;
      }

      return m_offset;
    }
  }

  public final int remap(int index) {

    return m_overrun + (index - m_buffer.length);
  }

  /**
   * Copies the rest of the stream to a writer, consuming the stream.
   */
  public void flushAll(Writer out) throws IOException {

    while (true) {

      checkBuffer();

      if (m_complete) {

        break;
      }
      else {

        out.write(m_buffer, m_offset, (m_length - m_offset));
        m_offset = m_length;
      }
    }
  }

  //~ helpers ;

  /** change the stream */
  protected void setReader(Reader reader) {
    m_reader = reader;
  }

  // refills the buffer once consumed, keeping the last OVERRUN chars as history
  private void checkBuffer() throws IOException {

    while (m_offset >= m_length && !m_complete) {

      System.arraycopy(m_buffer, Math.max(0, m_length - m_overrun), m_buffer, 0, m_overrun);
      m_length = m_reader.read(m_buffer, m_overrun, BUFFER_SIZE);

      if (m_pendingCR && m_length > 0 && m_buffer[m_overrun] == '\n') {

        System.arraycopy(m_buffer, m_overrun + 1, m_buffer, m_overrun, m_length - 1);
        --m_length;
      }
      m_pendingCR = false;

      // normalize all of the \r & \r\n as well
      int length = m_length + m_overrun;
      for (int i = m_overrun - 1; i < length; i++) {

        if (m_buffer[i] == '\r') {

          if (i + 1 < length && m_buffer[i + 1] == '\n') {

            System.arraycopy(m_buffer, i + 1, m_buffer, i, length - i - 1);
            --m_length;
            --length;
          }
          else if (i + 1 == length) {

            m_buffer[i] = '\n';
            m_pendingCR = true;
          }
          else {

            m_buffer[i] = '\n';
          }
        }
      }

      if (m_length == -1) {

        m_complete = true;
      }

      // skip past the retained history
      m_length += m_overrun;
      m_offset = m_overrun;
    }
  }

}
