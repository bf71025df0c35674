/*
 * Chooses a character decoder for a byte stream before parsing starts and hands it to the
 * buffering base class. begin() runs autoDetect on the wrapped stream and only then calls
 * super.begin(), so the reader given to the base stays null until begin() has run. autoDetect
 * looks at the first four bytes for a byte order mark or the start of an XML declaration. For a
 * declaration it reads on, passing each decoded character to validateEncoding, which scans for an
 * encoding attribute using the quote flags, match index and value buffer held as fields. Every
 * consumed byte that is not part of a byte order mark or UTF-8 signature is pushed back, so the
 * reader replays it.
 */
package com.drabenix.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserException;
import com.drabenix.parser.XMLParserConstants;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.buffer.BufferAllocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;

public class AutoDetectionStream extends BufferingStream 
{
        // instance members
        private InputStream m_inputStream;
        /**
         * Name of the detected encoding, set by the byte order mark branches, by validateEncoding
         * from a declared encoding value, or to a default by the declaration and fallback
         * branches; null until begin() runs.
         */
        private String m_encoding;
        /**
         * Flipped by validateEncoding on each single quote seen outside a double-quoted span, so
         * an apostrophe inside a double-quoted value leaves it unchanged.
         */
        private boolean m_inSingleQuote;
        /**
         * Flipped on each double quote seen outside a single-quoted span; while either flag is
         * set, whitespace cannot start an encoding match, and a value is complete at the point
         * where the flag turns back to false.
         */
        private boolean m_inDoubleQuote;
        /**
         * Nothing in the class resets this buffer, the quote flags or m_encodingIndex, so their
         * state belongs to a single detection pass; a second autoDetect call would start from
         * whatever the first one left.
         */
        private UnsyncStringBuffer m_encodingBuffer;
        /**
         * Progress through whitespace, "encoding", '=' and the opening quote. 0 means no match so far; 11 means
         * inside the value, which collects in m_encodingBuffer.
         */
        private int m_encodingIndex;
        
        public AutoDetectionStream(BufferAllocator bufferAllocator, InputStream inputStream,
                                           boolean trackLineNumbers) 
        {
                // The base gets a null reader here because choosing the decoder means reading
                // bytes from the stream, which is deferred to begin().
                super(bufferAllocator, null, trackLineNumbers);
                m_encodingIndex = 0;
                m_inSingleQuote = false;
                m_inDoubleQuote = false;
                m_encodingBuffer = new UnsyncStringBuffer();
                m_reader = null;
                m_inputStream = inputStream;
        }

        public void begin() throws TLException, IOException 
        {
                // Detection has to come before super.begin(), since m_reader stays null until
                // autoDetect returns the decoder.
                m_reader = autoDetect(m_inputStream);
                super.begin();
        }
        
        /**
         * Returns a Reader positioned at the first character the parser should see. The tests run
         * in order and the first match wins: byte order marks for UTF-16 and four UCS-4 byte
         * orders, then the start of a declaration in those layouts and in UTF-8, then the UTF-8
         * signature, and finally plain UTF-8. Throws TruncatedStreamException if the stream ends
         * early, and ParserException if a declaration does not fit the guessed layout or names a
         * charset the runtime cannot provide.
         */
        protected Reader autoDetect(InputStream inputStream)
                throws IOException, ParserException {
                int byte1 = inputStream.read();
                int byte2 = inputStream.read();
                int byte3 = inputStream.read();
                int byte4 = inputStream.read();
                // Any stream shorter than four bytes ends here, whatever its content.
                if (-1 == byte1 || -1 == byte2 || -1 == byte3 || -1 == byte4)
                        throw new TruncatedStreamException();
                // Mark FF FE followed by at least one non-zero byte selects UTF-16LE; the zero
                // test leaves FF FE 00 00 for the UCS-4LE branch below. The 0xfe mask on byte2
                // lets 0xFF pass as well as 0xFE.
                if (0xff == (byte1 & 0xff) && 0xfe == (byte2 & 0xfe)
                        && (0 != byte3 || 0 != byte4)) {
                        // Capacity 2 holds exactly byte3 and byte4, which are text; the two mark
                        // bytes are dropped.
                        PushbackInputStream pis = new PushbackInputStream(
                                inputStream, 2);
                        // byte4 is unread first so that byte3 sits in front and the reader sees
                        // the two in their original order.
                        pis.unread(byte4);
                        pis.unread(byte3);
                        m_encoding = "UTF-16LE";
                        return new InputStreamReader(pis, Charset
                                .forName("UTF-16LE"));
                }
                // Same test for the FE FF mark, which selects UTF-16BE; the non-zero condition
                // leaves FE FF 00 00 to the 3412 branch further down.
                if (0xfe == (byte1 & 0xfe) && 0xff == (byte2 & 0xff)
                        && (0 != byte3 || 0 != byte4)) {
                        PushbackInputStream pis = new PushbackInputStream(
                                inputStream, 2);
                        pis.unread(byte4);
                        pis.unread(byte3);
                        m_encoding = "UTF-16BE";
                        return new InputStreamReader(pis, Charset
                                .forName("UTF-16BE"));
                }
                // FF FE 00 00: all four mark bytes are consumed and none are pushed back, so the
                // reader starts at the first character.
                if (0xff == (byte1 & 0xff) && 0xfe == (byte2 & 0xfe)
                        && 0 == byte3 && 0 == byte4) {
                        m_encoding = "UCS-4LE";
                        return new com.drabenix.util.io.UCS4LEReader(inputStream);

                }
                // 00 00 FE FF, the big-endian UCS-4 mark, is also consumed whole.
                if (0xfe == (byte3 & 0xfe) && 0xff == (byte4 & 0xff)
                        && 0 == byte1 && 0 == byte2) {
                        m_encoding = "UCS4-BE";
                        return new com.drabenix.util.io.UCS4BEReader(inputStream);
                }
                // 00 00 FF FE, the mark as it appears with the 2143 unit order.
                if (0xff == (byte3 & 0xff) && 0xfe == (byte4 & 0xfe)
                        && 0 == byte1 && 0 == byte2) {
                        m_encoding = "UCS4-2143";
                        return new com.drabenix.util.io.UCS4Unusual2143Reader(
                                inputStream);
                }
                // FE FF 00 00, the mark in 3412 order; this branch is reachable only because the
                // UTF-16BE test above requires byte3 or byte4 to be non-zero.
                if (0xfe == (byte1 & 0xfe) && 0xff == (byte2 & 0xff)
                        && 0 == byte3 && 0 == byte4) {
                        m_encoding = "UCS4-3412";
                        return new com.drabenix.util.io.UCS4Unusual3412Reader(
                                inputStream);
                }
                // No mark, but the first four bytes form one big-endian UCS-4 unit whose last byte
                // passes the 0x3c mask, as '<' does; the rest of the declaration is read unit by
                // unit to look for the encoding.
                if (0 == byte1 && 0 == byte2 && 0 == byte3
                        && 0x3c == (byte4 & 0x3c)) {
                        ByteChain byteChain = new ByteChain();
                        // count is the position after '<', so the first unit read here (count 0)
                        // must be '?'.
                        int count = 0;
                        byte[] buf = new byte[4];
                        char c;
                        while (true) {
                                // Whole units are read, so a stream that ends partway through a
                                // unit raises TruncatedStreamException.
                                readFully(inputStream, buf);
                                // The character is built from the two low-order bytes of the unit,
                                // buf[2] as the high byte and buf[3] as the low byte; buf[0] and
                                // buf[1] are not looked at.
                                c = (char) ((buf[2] << 8) | buf[3]);
                                // encodingRequired is true, so reaching '>' without an encoding
                                // attribute throws; the loop ends normally only after a quoted
                                // encoding value has closed, which means m_encoding is always set
                                // on this path.
                                if (validateEncoding("UCS4-BE", c, count, true))
                                        break;
                                // Each unit that did not end the scan is kept for replay.
                                byteChain.addBytes(buf);
                                count++;
                        }
                        // The unit that ended the scan is added after the break, so the chain
                        // holds every byte read beyond the first four.
                        byteChain.addBytes(buf);
                        // The capacity is the number of bytes in the chain plus the four header
                        // bytes, which is exactly what gets unread below; getCount is read before
                        // getLastByteSubArray starts lowering it.
                        PushbackInputStream pis = new PushbackInputStream(
                                inputStream, byteChain.getCount() + 4);
                        // Blocks come back tail first, and each unread goes in front of the one
                        // before it, so the earliest block ends up first. Example: 72 bytes read
                        // here form blocks of 64 and 8; the 8 are unread first, then the 64, which
                        // leaves the 64 ahead of the 8.
                        byte[] bytes = byteChain.getLastByteSubArray();
                        while (bytes != null) {
                                pis.unread(bytes);
                                bytes = byteChain.getLastByteSubArray();
                        }
                        // The header bytes go back last, byte1 last of all, so the reader replays
                        // the stream from its very first byte, '<' included.
                        pis.unread(byte4);
                        pis.unread(byte3);
                        pis.unread(byte2);
                        pis.unread(byte1);
                        // The decoder depends only on the byte pattern; the declared name ends up
                        // in m_encoding but does not change which reader is built.
                        return new com.drabenix.util.io.UCS4BEReader(pis);
                }
                // Pattern 3C 00 00 00 under the mask: '<' in the first byte of a little-endian
                // UCS-4 unit. It is scanned and replayed like the big-endian case.
                if (0x3c == (byte1 & 0x3c) && 0 == byte2 && 0 == byte3
                        && 0 == byte4) {
                        ByteChain byteChain = new ByteChain();
                        int count = 0;
                        byte[] buf = new byte[4];
                        char c;
                        do {
                                readFully(inputStream, buf);
                                // The character takes buf[1] as the high byte and buf[0] as the
                                // low byte; buf[2] and buf[3] are ignored.
                                c = (char) ((buf[1] << 8) | buf[0]);
                                if (validateEncoding("UCS-4LE", c, count, true))
                                        break;
                                byteChain.addBytes(buf);
                                count++;
                        } while (true);
                        byteChain.addBytes(buf);
                        PushbackInputStream pis = new PushbackInputStream(
                                inputStream, byteChain.getCount() + 4);
                        byte[] bytes = byteChain.getLastByteSubArray();
                        while (bytes != null) {
                                pis.unread(bytes);
                                bytes = byteChain.getLastByteSubArray();
                        }
                        pis.unread(byte4);
                        pis.unread(byte3);
                        pis.unread(byte2);
                        pis.unread(byte1);
                        return new com.drabenix.util.io.UCS4LEReader(pis);
                }
                // Pattern 00 00 3C 00, where the 2143 unit order places '<'; the scan and replay
                // are the same as above.
                if (0 == byte1 && 0 == byte2 && 0x3c == (byte3 & 0x3c)
                        && 0 == byte4) {
                        ByteChain byteChain = new ByteChain();
                        int count = 0;
                        byte[] buf = new byte[4];
                        char c;
                        do {
                                readFully(inputStream, buf);
                                // In this order the high byte is buf[3] and the low byte buf[2].
                                c = (char) ((buf[3] << 8) | buf[2]);
                                if (validateEncoding("UCS4-2143", c, count, true))
                                        break;
                                byteChain.addBytes(buf);
                                count++;
                        } while (true);
                        byteChain.addBytes(buf);
                        PushbackInputStream pis = new PushbackInputStream(
                                inputStream, byteChain.getCount() + 4);
                        byte[] bytes = byteChain.getLastByteSubArray();
                        while (bytes != null) {
                                pis.unread(bytes);
                                bytes = byteChain.getLastByteSubArray();
                        }
                        pis.unread(byte4);
                        pis.unread(byte3);
                        pis.unread(byte2);
                        pis.unread(byte1);
                        return new com.drabenix.util.io.UCS4Unusual2143Reader(pis);
                }
                // Pattern 00 3C 00 00 for the 3412 order; the zero in byte4 separates it from the
                // UTF-16BE test below, which needs a '?' there.
                if (0 == byte1 && 0x3c == (byte2 & 0x3c) && 0 == byte3
                        && 0 == byte4) {
                        ByteChain byteChain = new ByteChain();
                        int count = 0;
                        byte[] buf = new byte[4];
                        char c;
                        do {
                                readFully(inputStream, buf);
                                // The high byte is buf[0] and the low byte buf[1]; the other two
                                // bytes of the unit are ignored.
                                c = (char) ((buf[0] << 8) | buf[1]);
                                if (validateEncoding("UCS4-3412", c, count, true))
                                        break;
                                byteChain.addBytes(buf);
                                count++;
                        } while (true);
                        byteChain.addBytes(buf);
                        PushbackInputStream pis = new PushbackInputStream(
                                inputStream, byteChain.getCount() + 4);
                        byte[] bytes = byteChain.getLastByteSubArray();
                        while (bytes != null) {
                                pis.unread(bytes);
                                bytes = byteChain.getLastByteSubArray();
                        }
                        pis.unread(byte4);
                        pis.unread(byte3);
                        pis.unread(byte2);
                        pis.unread(byte1);
                        return new com.drabenix.util.io.UCS4Unusual3412Reader(pis);
                }
                // UTF-16 big-endian with no mark: bytes 2 and 4 pass the '<' and '?' masks, so two
                // characters are already consumed, count starts at 1, and the first character read
                // is compared with XMLParserConstants.XML[0].
                if (0 == byte1 && 0x3c == (byte2 & 0x3c) && 0 == byte3
                        && 0x3f == (byte4 & 0x3f)) {
                        ByteChain byteChain = new ByteChain();
                        int count = 1;
                        byte[] buf = new byte[2];
                        char c;
                        do {
                                readFully(inputStream, buf);
                                // Two bytes per character, high byte first.
                                c = (char) ((buf[0] << 8) | buf[1]);
                                // encodingRequired is false, so a '>' ends the scan without an
                                // attribute and leaves m_encoding null, which lets the default
                                // below apply.
                                if (validateEncoding("UTF-16BE", c, count, false))
                                        break;
                                byteChain.addBytes(buf);
                                count++;
                        } while (true);
                        byteChain.addBytes(buf);
                        PushbackInputStream pis = new PushbackInputStream(
                                inputStream, byteChain.getCount() + 4);
                        byte[] bytes = byteChain.getLastByteSubArray();
                        while (bytes != null) {
                                pis.unread(bytes);
                                bytes = byteChain.getLastByteSubArray();
                        }
                        pis.unread(byte4);
                        pis.unread(byte3);
                        pis.unread(byte2);
                        pis.unread(byte1);
                        // A declared encoding is kept as the reported name, but the reader below
                        // always decodes UTF-16BE.
                        if (null == m_encoding)
                                m_encoding = "UTF-16BE";
                        return new InputStreamReader(pis, Charset
                                .forName("UTF-16BE"));
                }
                // Little-endian form of the same case: '<' and '?' in the low bytes of the first
                // two units.
                if (0x3c == (byte1 & 0x3c) && 0 == byte2 && 0x3f == (byte3 & 0x3f)
                        && 0 == byte4) {
                        ByteChain byteChain = new ByteChain();
                        int count = 1;
                        byte[] buf = new byte[2];
                        char c;
                        do {
                                readFully(inputStream, buf);
                                // Each character is read low byte first: buf[1] is the high byte,
                                // buf[0] the low.
                                c = (char) ((buf[1] << 8) | buf[0]);
                                if (validateEncoding("UTF-16LE", c, count, false))
                                        break;
                                byteChain.addBytes(buf);
                                count++;
                        } while (true);
                        byteChain.addBytes(buf);
                        PushbackInputStream pis = new PushbackInputStream(
                                inputStream, byteChain.getCount() + 4);
                        byte[] bytes = byteChain.getLastByteSubArray();
                        while (bytes != null) {
                                pis.unread(bytes);
                                bytes = byteChain.getLastByteSubArray();
                        }
                        pis.unread(byte4);
                        pis.unread(byte3);
                        pis.unread(byte2);
                        pis.unread(byte1);
                        if (null == m_encoding)
                                m_encoding = "UTF-16LE";
                        return new InputStreamReader(pis, Charset
                                .forName("UTF-16LE"));
                }
                // The four ASCII bytes '<?xm' mark a declaration in a single-byte-compatible
                // encoding; count starts at 4, past the fixed position checks, so the search for
                // the encoding attribute begins with the next byte.
                if ('<' == byte1 && '?' == byte2 && 'x' == byte3 && 'm' == byte4) {
                        ByteChain byteChain = new ByteChain();
                        int count = 4;
                        byte[] buf = new byte[1];
                        char c;
                        do {
                                readFully(inputStream, buf);
                                // Each byte is treated as one character while scanning.
                                c = (char) buf[0];
                                if (validateEncoding("UTF-8", c, count, false))
                                        break;
                                byteChain.addBytes(buf);
                                count++;
                        } while (true);
                        byteChain.addBytes(buf);
                        PushbackInputStream pis = new PushbackInputStream(
                                inputStream, byteChain.getCount() + 4);
                        byte[] bytes = byteChain.getLastByteSubArray();
                        while (bytes != null) {
                                pis.unread(bytes);
                                bytes = byteChain.getLastByteSubArray();
                        }
                        pis.unread(byte4);
                        pis.unread(byte3);
                        pis.unread(byte2);
                        pis.unread(byte1);
                        // Without an encoding attribute the stream is read as UTF-8.
                        if (null == m_encoding)
                                m_encoding = "UTF-8";
                        // Unlike the other declaration branches, this one decodes with the
                        // declared name; for example, encoding="ISO-8859-1" yields an ISO-8859-1
                        // reader. The catch also covers malformed names, because
                        // IllegalCharsetNameException extends IllegalArgumentException, just as
                        // UnsupportedCharsetException does.
                        try {
                                return new InputStreamReader(pis, Charset
                                        .forName(m_encoding));
                        } catch (IllegalArgumentException ice) {
                                // this is an encoding unsupported
                                // in the Java environment
                                // raise a meaningful error to the user
                                throw ParserException
                                        .encodingError(m_encoding);
                        }

                }
                if (0xef == byte1 && 0xbb == byte2 && 0xbf == byte3) {
                        // just discard these three bytes
                        // because they represent Unicode signature bytes
                        PushbackInputStream pushBackInputStream = new PushbackInputStream(
                                inputStream, 1);
                        // byte4 is the first content byte after the signature and the only one put
                        // back, so a one-byte pushback is enough.
                        pushBackInputStream.unread(byte4);
                        m_encoding = "UTF-8";
                        return new InputStreamReader(pushBackInputStream, Charset
                                .forName("UTF-8"));
                }
                // No pattern matched, so all four bytes are put back and the stream is read as
                // UTF-8 without any declaration scan.
                PushbackInputStream pis = new PushbackInputStream(inputStream, 4);
                pis.unread(byte4);
                pis.unread(byte3);
                pis.unread(byte2);
                pis.unread(byte1);
                m_encoding="UTF-8";
                return new InputStreamReader(pis, Charset.forName("UTF-8"));
        }

        /**
         * Null before begin(). Afterwards it holds the name chosen by autoDetect, which can be the
         * text between the quotes of a declared encoding attribute.
         */
        public final String getEncoding() 
        {
          return m_encoding;
        }

        /**
         * Fills buf completely, looping because read may return fewer bytes than requested; if the
         * stream ends first it throws TruncatedStreamException, and the bytes already placed in
         * buf are not passed back to the caller.
         */
        private static void readFully(InputStream in, byte[] buf) throws IOException
        {
                int off = 0;
                while (off < buf.length) {
                        int n = in.read(buf, off, buf.length - off);
                        if (n < 0)
                                throw new TruncatedStreamException();
                        off += n;
                }
        }
        
        /**
         * Called once for each decoded declaration character. Returns true when the scan can stop:
         * at '>' (which throws instead if encodingRequired is set) or when a quoted encoding value
         * closes, in which case m_encoding receives the value. Example for ` encoding="UTF-16"`:
         * the space sets the index to 1, the eight letters raise it to 9, '=' to 10, the quote to
         * 11, the next six characters are appended, and the closing quote returns true with
         * "UTF-16".
         */
        public boolean validateEncoding(String expectedEncoding,
                                                        char c, int count,
                                                        boolean encodingRequired) throws ParserException 
        {
                // The quote flags are updated before anything else. That way the quote opening the
                // value is already in effect when index 10 sees it, and the closing quote has
                // already cleared its flag when index 11 sees it; neither quote character is
                // appended.
                if ('"' == c && !m_inSingleQuote)
                {
                                m_inDoubleQuote = !m_inDoubleQuote;
                }
                else 
                {
                        if ('\'' == c && !m_inDoubleQuote)
                        {
                                       m_inSingleQuote = !m_inSingleQuote;
                        }
                }

                // Positions 0 to 3 follow '<' directly, and any mismatch there means the bytes are
                // not a declaration in the guessed layout; the error names that layout.
                if (0 == count) 
                {
                        if ('?' != c)
                          throw ParserException.encodingError(expectedEncoding);
                } 
                else 
                {
                        if (1 == count) 
                        {
                                if (XMLParserConstants.XML[0] != c)
                                  throw ParserException.encodingError(expectedEncoding);
                        } 
                        else 
                        {
                                if (2 == count) 
                                {
                                        if (XMLParserConstants.XML[1] != c)
                                          throw ParserException.encodingError(expectedEncoding);
                                } 
                                else 
                                {
                                        if (3 == count) 
                                        {
                                                if (XMLParserConstants.XML[2] != c)
                                                  throw ParserException.encodingError(expectedEncoding);
                                        } 
                                        else 
                                        {
                                                // '>' is tested before the quote flags, so it ends
                                                // the scan at any position from count 4 on.
                                                if ('>' == c) 
                                                {
                                                        if (encodingRequired)
                                                          throw ParserException.encodingError(expectedEncoding);
                                                        return true;
                                                } 
                                                else 
                                                {
                                                        // A match starts only at whitespace outside quotes,
                                                        // so text inside another attribute's value cannot
                                                        // begin one. Whitespace may also stand around the '='.
                                                        if (CharacterClasses.isWhitespace(c)
                                                                    && !m_inSingleQuote && !m_inDoubleQuote)
                                                        {
                                                          // Below 9 the match restarts at 1. For example, in "
                                                          // enc oding" the second space resets to 1 and 'o'
                                                          // then drops the index to 0. At 9 or 10 the index is
                                                          // kept.
                                                          m_encodingIndex = (m_encodingIndex < 9) ? 1 : m_encodingIndex;
                                                        } 
                                                        else 
                                                        {
                                                                // Each expected character advances the match by one,
                                                                // and any other character resets it to 0.
                                                                if ('e' == c && 1 == m_encodingIndex) 
                                                                {
                                                                        m_encodingIndex++;
                                                                } 
                                                                else 
                                                                {
                                                                        if ('n' == c
                                                                                    && 2 == m_encodingIndex)
                                                                        {
                                                                          m_encodingIndex++;
                                                                        } 
                                                                        else 
                                                                        {
                                                                                if ('c' == c
                                                                                            && 3 == m_encodingIndex)
                                                                                {
                                                                                        m_encodingIndex++;
                                                                                } 
                                                                                else 
                                                                                {
                                                                                        if ('o' == c
                                                                                                    && 4 == m_encodingIndex)
                                                                                        {
                                                                                          m_encodingIndex++;
                                                                                        } 
                                                                                        else 
                                                                                        {
                                                                                                if ('d' == c
                                                                                                            && 5 == m_encodingIndex)
                                                                                                {
                                                                                                  m_encodingIndex++;
                                                                                                } 
                                                                                                else 
                                                                                                {
                                                                                                        if ('i' == c
                                                                                                                    && 6 == m_encodingIndex)
                                                                                                        {
                                                                                                          m_encodingIndex++;
                                                                                                        } 
                                                                                                        else 
                                                                                                        {
                                                                                                                if ('n' == c
                                                                                                                            && 7 == m_encodingIndex)
                                                                                                                {
                                                                                                                  m_encodingIndex++;
                                                                                                                } 
                                                                                                                else 
                                                                                                                {
                                                                                                                        if ('g' == c
                                                                                                                                    && 8 == m_encodingIndex)
                                                                                                                        {
                                                                                                                          m_encodingIndex++;
                                                                                                                        } 
                                                                                                                        else 
                                                                                                                        {
                                                                                                                                // '=' advances the match only straight after the
                                                                                                                                // whole word, at index 9.
                                                                                                                                if ('='== c
                                                                                                                                            && 9 == m_encodingIndex)
                                                                                                                                {
                                                                                                                                  m_encodingIndex++;
                                                                                                                                } 
                                                                                                                                else 
                                                                                                                                {
                                                                                                                                        if (('"' == c || '\'' == c)
                                                                                                                                                    && 10 == m_encodingIndex)
                                                                                                                                        {
                                                                                                                                          // Either quote opens the value, and the flag set on
                                                                                                                                          // entry decides which quote closes it, because a
                                                                                                                                          // double quote inside a single-quoted value toggles
                                                                                                                                          // nothing.
                                                                                                                                          m_encodingIndex++;
                                                                                                                                        } 
                                                                                                                                        else 
                                                                                                                                        {
                                                                                                                                                // Inside the value, characters collect in
                                                                                                                                                // m_encodingBuffer until the closing quote.
                                                                                                                                                if (11 == m_encodingIndex) 
                                                                                                                                                {
                                                                                                                                                        // The flags are clear again only after the matching
                                                                                                                                                        // closing quote has been seen, so at this point the
                                                                                                                                                        // value is complete.
                                                                                                                                                        if (!m_inSingleQuote && !m_inDoubleQuote) 
                                                                                                                                                        {
                                                                                                                                                                m_encoding=m_encodingBuffer.toString();
                                                                                                                                                                return true;
                                                                                                                                                        } 
                                                                                                                                                        else 
                                                                                                                                                        {
                                                                                                                                                          // Whitespace and the other kind of quote are
                                                                                                                                                          // collected as they appear.
                                                                                                                                                          m_encodingBuffer.append(c);
                                                                                                                                                        }
                                                                                                                                                } 
                                                                                                                                                else
                                                                                                                                                {
                                                                                                                                                  // Any unexpected character outside the value drops
                                                                                                                                                  // the match to 0, so " xencoding" or an attribute
                                                                                                                                                  // with another name never reaches the value state.
                                                                                                                                                  m_encodingIndex = 0;
                                                                                                                                                }
                                                                                                                                        }
                                                                                                                                }
                                                                                                                        }
                                                                                                                }
                                                                                                        }
                                                                                                }
                                                                                        }
                                                                                }
                                                                        }
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
                // False means keep reading: the caller keeps the unit for replay and decodes the
                // next one.
                return false;
        }
  }
