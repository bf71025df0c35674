/*
 * Fills a caller's character array by laying an entity's value in front of the contents of a
 * character buffer. overlay copies from the entity first and switches to the buffer once the
 * entity returns fewer characters than were asked for. m_offset is the read position in whichever
 * source is active and is reset to 0 at the switch. Overlays can be chained through a parent, and
 * release() gives the buffer back once the caller is done.
 */
package com.drabenix.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.Entity;
import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.ParserContext;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.MutableBoolean;

public class BufferOverlay
{
    protected ParserContext   m_parserContext;
    protected Entity          m_entity;
    /**
     * The characters read after the entity is exhausted; null after release().
     */
    protected CharArrayReference      m_buffer;
    /**
     * Read position within the entity value while m_inEntity is true, and within m_buffer
     * afterwards.
     */
    protected int             m_offset;
    protected boolean         m_inEntity;
    protected int             m_length;

    private final boolean     m_isIncludedDirect;
    private final ErrorListener m_errorListener;
    /**
     * The enclosing overlay, or null when the first constructor was used.
     */
    private BufferOverlay         m_parent;

    public BufferOverlay(ErrorListener errorListener,
                                  ParserContext parserContext,
                                  CharArrayReference buffer,
                                  Entity entity,
                                  boolean isIncludedDirect)
    {
      this(errorListener, parserContext, null, buffer, entity, isIncludedDirect);
    }

    public BufferOverlay(ErrorListener errorListener,
                                  ParserContext parserContext,
                                  BufferOverlay parent,
                                  CharArrayReference buffer,
                                  Entity entity,
                                  boolean isIncludedDirect)
    {
        assert buffer != null: "BufferOverlay(): buffer is null.";
        assert entity != null: "BufferOverlay(): entity is null.";

        m_errorListener = errorListener;
        m_parserContext = parserContext;
        m_entity        = entity;
        m_buffer        = buffer;
        m_offset        = 0;
        m_inEntity      = true;
        m_isIncludedDirect = isIncludedDirect;
        m_parent = parent;
    }

    final public BufferOverlay getParent()
      { return m_parent; }

    /**
     * Writes into segment[offset, offset + length) and returns the number of characters written.
     * Example: length is 10 and the entity yields 4, so those 4 are copied, m_inEntity turns false
     * and m_offset goes to 0; with 3 characters in m_buffer, sizeToEnd is 3 and 4 + 3 < 10, so 3
     * more are copied, entityDone becomes true and 7 is returned.
     */
    public int overlay(char[] segment, int offset, int length, MutableBoolean entityDone) throws TLException
    {
        assert segment != null  : "BufferOverlay::overlay(): array is null.";
        assert offset >= 0      : "BufferOverlay::overlay(): offset < 0.";
        assert offset + length <= segment.length
                                : "BufferOverlay::overlay(): out of bounds.";

        assert m_buffer != null : "BufferOverlay::overlay(): m_buffer is null.";
        assert m_entity != null : "BufferOverlay::overlay(): m_entity is null.";

        int count = 0;

        // copy characters from entity
        if(m_inEntity)
        {
            CharArrayReference entityValueSegment = null;

            try
            {
                // Asks for up to length characters starting at m_offset within the value; the
                // length of the returned segment is what shows whether the value has ended.
                entityValueSegment = m_entity.getValue(m_errorListener,
                                                   m_parserContext,
                                                   m_offset,
                                                   length,
                                                   m_isIncludedDirect);

                assert entityValueSegment != null: "BufferOverlay::overlay(): entity is null.";

                m_length = entityValueSegment.length();
                count = m_length;
                // Getting fewer than requested means the entity value has run out, so later reads
                // come from the buffer, starting at its beginning. A value that ends exactly at
                // length stays in entity mode until a later call receives fewer characters,
                // possibly zero.
                if(count < length)
                {
                    System.arraycopy(entityValueSegment.getArray(),
                                     entityValueSegment.getOffset(),
                                     segment,
                                     offset,
                                     count);
                    m_inEntity = false;
                    m_offset   = 0;
                }
                else
                {
                    System.arraycopy(entityValueSegment.getArray(),
                                     entityValueSegment.getOffset(),
                                     segment,
                                     offset,
                                     length);
                    count = length;
                    m_offset += length;
                }
            }
            finally
            {
              // The segment is released even if the copy throws, but only when getValue actually
              // returned one.
              if (entityValueSegment != null)
                entityValueSegment.release();
            }
        }


        boolean bufferDone = false;

        // fill the remaining space from the buffer
        if(count < length)
        {
            int sizeToEnd = m_buffer.length() - m_offset;
            // Copies the smaller of what remains in the buffer and the space left in segment.
            int copyLength = count + sizeToEnd < length ? sizeToEnd : length - count;

            // True when the whole remainder of the buffer fit, which includes an empty remainder.
            bufferDone = copyLength == sizeToEnd;

            System.arraycopy(m_buffer.getArray(), m_buffer.getOffset() + m_offset,
                             segment, offset + count, copyLength);

            count += copyLength;
            m_offset += copyLength; // increment m_offset AFTER copy
        }

        // The flag reports whether the buffer, not the entity, was used up; a call filled entirely
        // from the entity leaves it false.
        entityDone.setBooleanValue(bufferDone);
        return count;
    }

    /**
     * m_buffer is null afterwards, so neither overlay nor another release may follow.
     */
    public void release()
    {
        // release m_buffer
        m_buffer.release();
        m_buffer = null;
    }
    
	/**
	 * The same flag is passed to Entity.getValue on every read from the entity.
	 */
	public final boolean isIncludedDirect() {
		return m_isIncludedDirect;
	}

}
