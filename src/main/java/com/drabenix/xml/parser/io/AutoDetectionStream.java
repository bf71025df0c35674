/*
 * Detects a document's character encoding and returns a Reader that decodes the whole document
 * from its first byte. autoDetect reads four bytes and classifies them: as a byte order mark, as a
 * BOM-less form of "<?" or "<?xm", or, failing both, as UTF-8. For the BOM-less forms it reads
 * ahead one character at a time through validateEncoding, which scans the XML declaration and
 * records any encoding value in m_encoding. Every byte read ahead is then pushed back in front of
 * the stream. begin() stores the resulting Reader in m_reader before the superclass starts
 * buffering. The scanning state is set only in the constructor, so detection runs once per
 * instance.
 */
package com.drabenix.xml.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserException;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.io.UCS4BEReader;
import com.drabenix.util.io.UCS4LEReader;
import com.drabenix.util.io.UCS4Unusual2143Reader;
import com.drabenix.util.io.UCS4Unusual3412Reader;
import com.drabenix.xml.parser.XMLParserConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * The AutoDetectionStream class detects the encoding of a document
 * from its byte order mark or the encoding in its XML declaration,
 * and buffers the document through a matching Reader.
 *
 */
public class AutoDetectionStream extends BufferingStream {
	
	/**
	 * Raw stream, held until begin() passes it to autoDetect; reading then goes through the Reader
	 * built over it.
	 */
	private InputStream m_inputStream;
	
	//  Detected encoding
	private String m_encoding;
	
	//  State variables for autodetecting encoding
	
	private boolean m_inSingleQuote;
	/**
	 * Flipped by validateEncoding on each double quote seen outside single quotes. With
	 * m_inSingleQuote, it stops whitespace inside a quoted value such as version="1.0" from
	 * starting a match of "encoding".
	 */
	private boolean m_inDoubleQuote;
	/**
	 * Position in the match " encoding=" plus a quote: 0 waits for unquoted whitespace, 1 to 9
	 * expect e,n,c,o,d,i,n,g,= in turn, 10 expects a quote, and 11 collects the value.
	 */
	private int m_encodingIndex;
	/**
	 * Collects the encoding value one character at a time while m_encodingIndex is 11. It becomes
	 * m_encoding at the closing quote and is never cleared.
	 */
	private UnsyncStringBuffer m_encodingBuffer;
	
	/**
	 * Constructor
	 * 
	 * @param allocator The BufferAllocator
	 * @param inputStream The InputStream to buffer.
	 * @param trackLines Whether line numbers are tracked.
	 */
	public AutoDetectionStream(
		BufferAllocator allocator,
		InputStream inputStream,
		boolean trackLines) {
		
		// The reader passed up is null because it cannot be chosen until bytes are read; begin()
		// supplies it.
		super(allocator, null, trackLines);
		
		m_encodingIndex = 0;
		m_inSingleQuote = false;
		m_inDoubleQuote = false;
		m_encodingBuffer = new UnsyncStringBuffer();
		m_reader = null;
		
		m_inputStream = inputStream;
	}
	
	/**
	 * Begin buffering.  autoDetect() runs before super.begin(), because the
	 * working m_reader is created in autoDetect().
	 */
	public void begin() throws TLException,	IOException {
		// autoDetect consumes bytes from m_inputStream, but the Reader it returns replays them
		// through a pushback stream, so the superclass still sees the document from its start.
		m_reader = autoDetect(m_inputStream);
		super.begin();
	}
	
	/**
	 * Autodetect the InputStream's encoding.
	 *
	 * @param inputStream The InputStream to read and detect encoding.
	 * @return A Reader with the appropriate encoding.
	 * @exception IOException Thrown if there is an error reading from the InputStream.
	 * @exception ParserException Thrown if there is an encoding mismatch.
	 */
	protected Reader autoDetect(InputStream inputStream) throws IOException, ParserException {
		
		Reader preReader = null;
		
		int c1, c2, c3, c4;
		byte[] byteArray = new byte[4];
		
		//
		//  Read the first 4 bytes into a byte array.  If there are less than 4 
		//  bytes in the stream, assume UTF-8.
		//
		
		int counter;
		// A single read may return fewer bytes than asked for, so the loop keeps reading until
		// four bytes are in or the stream ends. If the first read hits the end, numBytes is -1.
		int numBytes = inputStream.read(byteArray);
		while (numBytes >= 0 && numBytes < 4) {
			int n = inputStream.read(byteArray, numBytes, 4 - numBytes);
			if (n < 0) {
				break;
			}
			numBytes += n;
		}
		
	    // Masking with 0xFF gives unsigned values 0..255, so a byte 0xFE reads as 254 rather than
	    // -2. Positions past the end get -1, which fails every equality test below.
	    c1 = (numBytes > 0) ? 0xFF & byteArray[0] : -1;
	    c2 = (numBytes > 1) ? 0xFF & byteArray[1] : -1;
	    c3 = (numBytes > 2) ? 0xFF & byteArray[2] : -1;
	    c4 = (numBytes > 3) ? 0xFF & byteArray[3] : -1;
	
		//
		//  Very short document - assume it is UTF-8
		//
	
		if (numBytes < 4) {
			// The whole document already fits in byteArray, so it is decoded straight from there.
			// m_encoding stays null in this case.
			preReader = new InputStreamReader(new ByteArrayInputStream(byteArray, 0, numBytes), "UTF-8");
		} 
			
	    else if ((c1 & 0xff) == 0xFF && (c2 & 0xfe) == 0xFE && (c3 != 0 || c4 != 0)) {
	    	// FF FE followed by a non-zero pair is the UTF-16LE byte order mark. The mark is
	    	// dropped and only c3 and c4 are pushed back, c3 last so it is read first. Example: FF
	    	// FE 3C 00 decodes from "<".
	    	PushbackInputStream pis = new PushbackInputStream(inputStream, 2);
	    	pis.unread(c4);
	    	pis.unread(c3);
	    	m_encoding = "UTF-16LE";
	    	preReader = new InputStreamReader(pis,Charset.forName(m_encoding));
	    }
	
	    else if ((c1 & 0xfe) == 0xFE && (c2 & 0xff) == 0xFF && (c3 != 0 || c4 != 0)) {
	    	PushbackInputStream pis = new PushbackInputStream(inputStream, 2);
	    	pis.unread(c4);
	    	pis.unread(c3);
	    	m_encoding = "UTF-16BE";
	    	preReader = new InputStreamReader(pis,Charset.forName(m_encoding));
	    }
	
	    else if ((c1 & 0xff) == 0xFF && (c2 & 0xfe) == 0xFE && c3 == 0 && c4 == 0) {
	    	// All four bytes FF FE 00 00 are consumed as the mark, so nothing is pushed back.
	    	m_encoding = "UCS-4LE";
	    	preReader = new UCS4LEReader(inputStream);
	    }    	
	
	    else if ((c3 & 0xfe) == 0xFE && (c4 & 0xff) == 0xFF && c1 == 0 && c2 == 0) {
	    	m_encoding = "UCS4-BE";
	    	preReader = new UCS4BEReader(inputStream);
	    }
	
	    else if ((c3 & 0xff) == 0xFF && (c4 & 0xfe) == 0xFE && c1 == 0 && c2 == 0) {
	    	m_encoding = "UCS4-2143";
	    	preReader = new UCS4Unusual2143Reader(inputStream);
	    }
	
	    else if ((c1 & 0xfe) == 0xFE && (c2 & 0xff) == 0xFF && c3 == 0 && c4 == 0) {
	    	m_encoding = "UCS4-3412";
	    	preReader = new UCS4Unusual3412Reader(inputStream);
	    }
	
	    //
	    //  Check for the following encodings that have no byte order mark
	    //  UCS4BE, UCS4LE, UCS42143, UCS43412, UTF16BE, UTF16LE,
	    //  UTF8 (ASCII), UTF8 (with byte order mark)
	    //
    
	    else if (c1 == 0 && c2 == 0 && c3 == 0 && (c4 & 0x3c) == 0x3c) {
	    	// Pattern 00 00 00 3C is "<" in big-endian UCS-4 with no mark. Four-byte chunks are
	    	// read and each is passed to validateEncoding until it returns true or the stream
	    	// ends. Every chunk read, whole or partial, goes into byteChain so it can be pushed
	    	// back. counter starts at 0 because the first character after "<" must be "?".
	    	ByteChain byteChain = new ByteChain();
	    	counter = 0;
	    	byte[] currentByteArray = new byte[4];
    		while (true) {
    			char c;
    			if (!readChunk(inputStream, currentByteArray, byteChain)) {
    				break;
    			}
	    		// The character comes from the two low-order bytes. Example: chunk 00 00 00 3F
	    		// gives (0 << 8) | 0x3F, which is "?".
	    		c = (char) (((currentByteArray[2] << 8) | currentByteArray[3]));
	    		// true as the last argument makes reaching ">" before a quoted encoding value an
	    		// encoding error.
	    		if (validateEncoding("UCS4-BE", c, counter, true)) {
    				byteChain.addBytes(currentByteArray);
    				break;
	    		} 
	    		else {
    				byteChain.addBytes(currentByteArray);
	    		}
	    		counter++;
    		}
	    	// Capacity is byteChain's count plus 4 for the header bytes. Each chunk is unread in
	    	// front of the one before it, so the chunks come back in stream order when taken from
	    	// the last to the first.
	    	PushbackInputStream pis = new PushbackInputStream(inputStream,byteChain.getCount() + 4);
	    	byte[] tmpByteArray = byteChain.getLastByteSubArray();
    		while (tmpByteArray != null) {
    			pis.unread(tmpByteArray);
    			tmpByteArray = byteChain.getLastByteSubArray();
    		}
    		// The header bytes are unread after the chunks and in reverse, so c1 is read first and
    		// the document replays from its first byte.
    		pis.unread(c4);
    		pis.unread(c3);
    		pis.unread(c2);
    		pis.unread(c1);
    		preReader = new UCS4BEReader(pis);
    	}

	    else if ((c1 & 0x3c) == 0x3c && c2 == 0 && c3 == 0 && c4 == 0) {
	    	ByteChain byteChain = new ByteChain();
	    	counter = 0;
	    	byte[] currentByteArray = new byte[4];
    		while (true) {
    			char chr;
    			if (!readChunk(inputStream, currentByteArray, byteChain)) {
    				break;
    			}
    			// In little-endian UCS-4 the low code unit sits in bytes 1 and 0. Example: 3F 00
    			// 00 00 gives "?".
    			chr = (char) (((currentByteArray[1] << 8) | currentByteArray[0]));
	    		if (validateEncoding("UCS-4LE", chr, counter, true)) {
    				byteChain.addBytes(currentByteArray);
    				break;
	    		} 
	    		else {
    				byteChain.addBytes(currentByteArray);
	    		}
	    		counter++;
    		}
	    	PushbackInputStream pis = new PushbackInputStream(inputStream, byteChain.getCount() + 4);
	    	byte[] tmpByteArray = byteChain.getLastByteSubArray();
    		while (tmpByteArray != null) {
    			pis.unread(tmpByteArray);
    			tmpByteArray = byteChain.getLastByteSubArray();
    		}
    		pis.unread(c4);
    		pis.unread(c3);
    		pis.unread(c2);
    		pis.unread(c1);
	    	preReader = new UCS4LEReader(pis);
    	}

	    else if (c1 == 0 && c2 == 0 && (c3 & 0x3c) == 0x3c && c4 == 0) {
	    	ByteChain byteChain = new ByteChain();
	    	counter = 0;
	    	byte[] currentByteArray = new byte[4];
    		while (true) {
    			char chr;
    			if (!readChunk(inputStream, currentByteArray, byteChain)) {
    				break;
    			}
    			// In 2143 order the low code unit sits in bytes 3 and 2. Example: 00 00 3F 00
    			// gives "?".
    			chr = (char) (((currentByteArray[3] << 8) | currentByteArray[2]));
	    		if (validateEncoding("UCS4-2143", chr, counter, true)) {
    				byteChain.addBytes(currentByteArray);
    				break;
	    		} 
	    		else {
    				byteChain.addBytes(currentByteArray);
	    		}
	    		counter++;
    		}
	    	PushbackInputStream pis = new PushbackInputStream(inputStream, byteChain.getCount() + 4);
	    	byte[] tmpByteArray = byteChain.getLastByteSubArray();
    		while (tmpByteArray != null) {
    			pis.unread(tmpByteArray);
    			tmpByteArray = byteChain.getLastByteSubArray();
    		}
    		pis.unread(c4);
    		pis.unread(c3);
    		pis.unread(c2);
    		pis.unread(c1);
	    	preReader = new UCS4Unusual2143Reader(pis);
    	}

	    else if (c1 == 0 && (c2 & 0x3c) == 0x3c && c3 == 0 && c4 == 0) {
	    	ByteChain byteChain = new ByteChain();
	    	counter = 0;
	    	byte[] currentByteArray = new byte[4];
    		while (true) {
    			char chr;
    			if (!readChunk(inputStream, currentByteArray, byteChain)) {
    				break;
    			}
    			// In 3412 order the low code unit sits in bytes 0 and 1. Example: 00 3F 00 00
    			// gives "?".
    			chr = (char) (((currentByteArray[0] << 8) | currentByteArray[1]));
	    		if (validateEncoding("UCS4-3412", chr, counter, true)) {
    				byteChain.addBytes(currentByteArray);
    				break;
	    		} 
	    		else {
    				byteChain.addBytes(currentByteArray);
	    		}
	    		counter++;
    		}
	    	PushbackInputStream pis = new PushbackInputStream(inputStream, byteChain.getCount() + 4);
	    	byte[] tmpByteArray = byteChain.getLastByteSubArray();
    		while (tmpByteArray != null) {
    			pis.unread(tmpByteArray);
    			tmpByteArray = byteChain.getLastByteSubArray();
    		}
    		pis.unread(c4);
    		pis.unread(c3);
    		pis.unread(c2);
    		pis.unread(c1);
	     	preReader = new UCS4Unusual3412Reader(pis);
    	}

	    else if (c1 == 0 && (c2 & 0x3c) == 0x3c && c3 == 0 && (c4 & 0x3f) == 0x3f) {
	    	ByteChain byteChain = new ByteChain();
	    	// The four header bytes 00 3C 00 3F already hold "<?", so the first two-byte unit read
	    	// is checked as count 1, the "x" position.
	    	counter = 1;
	    	byte[] currentByteArray = new byte[2];
    		while (true) {
    			if (!readChunk(inputStream, currentByteArray, byteChain)) {
    				break;
    			}
	    		char chr = (char) (((currentByteArray[0] << 8) | currentByteArray[1]));
	    		// false as the last argument lets ">" end the scan without error when no encoding
	    		// was declared.
	    		if (validateEncoding("UTF-16BE", (char) chr, counter, false)) {
	    			byteChain.addBytes(currentByteArray);
    				break;
	    		} 
	    		else {
    				byteChain.addBytes(currentByteArray);
	    		}
	    		counter++;
    		}
	    	PushbackInputStream pis = new PushbackInputStream(inputStream, byteChain.getCount() + 4);
	    	byte[] tmpByteArray = byteChain.getLastByteSubArray();
    		while (tmpByteArray != null) {
    			pis.unread(tmpByteArray);
    			tmpByteArray = byteChain.getLastByteSubArray();
    		}
    		pis.unread(c4);
    		pis.unread(c3);
    		pis.unread(c2);
    		pis.unread(c1);
    		//  If already found in the XML declaration, don't override.
    		if (m_encoding == null) {
    			m_encoding = "UTF-16BE";
    		}
	    	// A declared encoding is recorded for getEncoding, but the stream is still decoded as
	    	// UTF-16BE.
	    	preReader = new InputStreamReader(pis, Charset.forName("UTF-16BE"));
	    }
	
	    else if ((c1 & 0x3c) == 0x3c && c2 == 0 && (c3 & 0x3f) == 0x3f && c4 == 0) {
	    	ByteChain byteChain = new ByteChain();
	    	counter = 1;
	    	byte[] currentByteArray = new byte[2];
    		while (true) {
    			if (!readChunk(inputStream, currentByteArray, byteChain)) {
    				break;
    			}
	    		char chr = (char) (((currentByteArray[1] << 8) | currentByteArray[0]));
	    		if (validateEncoding("UTF-16LE", (char) chr, counter, false)) {
	    			byteChain.addBytes(currentByteArray);
    				break;
	    		} 
	    		else {
    				byteChain.addBytes(currentByteArray);
	    		}
	    		counter++;
    		}
	    	PushbackInputStream pis = new PushbackInputStream(inputStream, byteChain.getCount() + 4);
	    	byte[] tmpByteArray = byteChain.getLastByteSubArray();
    		while (tmpByteArray != null) {
    			pis.unread(tmpByteArray);
    			tmpByteArray = byteChain.getLastByteSubArray();
    		}
    		pis.unread(c4);
    		pis.unread(c3);
    		pis.unread(c2);
    		pis.unread(c1);
    		//  If already found in the XML declaration, don't override.
    		if (m_encoding == null) {
    			m_encoding = "UTF-16LE";
    		}
	    	preReader = new InputStreamReader(pis,Charset.forName("UTF-16LE"));
	    }
	
	    else if (c1 == 0x3c && c2 == 0x3f && c3 == 0x78 && c4 == 0x6d) {
	    	ByteChain byteChain = new ByteChain();
	    	// The header already holds "<?xm", so scanning starts at count 4, where only the
	    	// "encoding" attribute is matched.
	    	counter = 4;
	    	byte[] currentByteArray = new byte[1];
    		while (true) {
    			if (!readChunk(inputStream, currentByteArray, byteChain)) {
    				break;
    			}
	    		char chr = (char) currentByteArray[0];
	    		if (validateEncoding("UTF-8", (char) chr, counter, false)) {
	    			byteChain.addBytes(currentByteArray);
    				break;
	    		} 
	    		else {
    				byteChain.addBytes(currentByteArray);
	    		}
	    		counter++;
    		}
	    	PushbackInputStream pis = new PushbackInputStream(inputStream, byteChain.getCount() + 4);
	    	byte[] tmpByteArray = byteChain.getLastByteSubArray();
    		while (tmpByteArray != null) {
    			pis.unread(tmpByteArray);
    			tmpByteArray = byteChain.getLastByteSubArray();
    		}
    		pis.unread(c4);
    		pis.unread(c3);
    		pis.unread(c2);
    		pis.unread(c1);
    		//  If already found in the XML declaration, don't override.
    		if (m_encoding == null) {
    			m_encoding = "UTF-8";
    		}
	    	// The declared name may be unknown or malformed. Charset.forName then throws an
	    	// IllegalArgumentException subclass, which is reported as a parser encoding error
	    	// naming it.
	    	try {
	    		preReader = new InputStreamReader(pis,Charset.forName(m_encoding));
	    	}
	    	catch (IllegalArgumentException e) {
	    		throw ParserException.encodingError(m_encoding);
	    	}
	    }
	    
	    //  UTF-8 byte order mark
	    else if (c1 == 0xef && c2 == 0xbb && c3 == 0xbf) {
	    	// EF BB BF is the UTF-8 byte order mark. It is dropped, and only the fourth byte is
	    	// pushed back.
	    	PushbackInputStream pushBackInputStream = new PushbackInputStream(inputStream,1);
	    	pushBackInputStream.unread(c4);
	    	m_encoding = "UTF-8";
	    	preReader = new InputStreamReader(pushBackInputStream,Charset.forName(m_encoding));
	    }
	    else {
	    	// No known pattern matched, so all four bytes are replayed and decoded as UTF-8.
	    	PushbackInputStream pis = new PushbackInputStream(inputStream,4);
	    	pis.unread(c4);
	    	pis.unread(c3);
	    	pis.unread(c2);
	    	pis.unread(c1);
	    	m_encoding = "UTF-8";
	    	preReader = new InputStreamReader(pis,Charset.forName(m_encoding));
	    }
	    return preReader;
	}

	/**
	 * @return The detected encoding, or null if none was detected.
	 */
	public final String getEncoding() {
		// null before begin(), or when the document had fewer than four bytes.
		return m_encoding;
	}

	/**
	 * Reads until the array is full or the stream ends.  Bytes read before
	 * the end of the stream are added to the chain.
	 *
	 * @return true if the array was filled, false if the stream ended first.
	 */
	private static boolean readChunk(InputStream in, byte[] bytes, ByteChain byteChain) throws IOException {
		// Loops because a read may return fewer bytes than asked for. Only bytes read before the
		// end are handed to byteChain, copied to an exact-size array. Example: a 4-byte array with
		// the stream ending after 2 bytes adds a 2-byte array and returns false. A full array is
		// not added here; callers add it.
		int total = 0;
		while (total < bytes.length) {
			int n = in.read(bytes, total, bytes.length - total);
			if (n < 0) {
				if (total > 0) {
					byte[] partial = new byte[total];
					System.arraycopy(bytes, 0, partial, 0, total);
					byteChain.addBytes(partial);
				}
				return false;
			}
			total += n;
		}
		return true;
	}

	/**
	 * Checks one character of the XML declaration, collecting the value of
	 * its encoding attribute.
	 *
	 * @param expectedEncoding Expected encoding
	 * @param c char
	 * @param count int
	 * @param validateFinalMatch boolean
	 * @return boolean true once the encoding value or the end of the declaration is reached, false otherwise
	 * @exception ParserException thrown if the character does not fit the expected encoding
	 */
	public boolean validateEncoding(String expectedEncoding, char c, int count, boolean validateFinalMatch) throws ParserException {
		
		//  Track whether we are inside a quoted value
		if ('\"' == c && !m_inSingleQuote) {
			// Quote tracking runs before the position checks, so it also counts the quotes of the
			// header and of other attributes.
			m_inDoubleQuote = !m_inDoubleQuote;
		}
		else if ('\'' == c && !m_inDoubleQuote) {
			m_inSingleQuote = !m_inSingleQuote;
		}
		
		// Counts 0 to 3 cover the characters after "<": "?" first, then the first three entries of
		// XMLParserConstants.XML. Any mismatch throws.
		if (count == 0) {
			if ('?' != c) {
				throw ParserException.encodingError(expectedEncoding);
			}
		}
		else if (count == 1) {
			if (XMLParserConstants.XML[0] != c) {
				throw ParserException.encodingError(expectedEncoding);
			}
		}
		else if (count == 2) {
			if (XMLParserConstants.XML[1] != c) {
				throw ParserException.encodingError(expectedEncoding);
			}
		}
		else if (count == 3) {
			if (XMLParserConstants.XML[2] != c) {
				throw ParserException.encodingError(expectedEncoding);
			}
		}
		else {
			// Past the header, ">" ends the declaration. It is an error when validateFinalMatch is
			// true; otherwise it ends the scan.
			if ('>' == c) {
				if (validateFinalMatch) {
					throw ParserException.encodingError(expectedEncoding);
				}
				return true;
			} 
			else if (CharacterClasses.isWhitespace(c) && m_encodingIndex == 0 && !m_inSingleQuote && !m_inDoubleQuote) {
				m_encodingIndex++;
			}
			else if ('e' == c && m_encodingIndex == 1) {
				m_encodingIndex++;
			}
			else if ('n' == c && m_encodingIndex == 2) {
				m_encodingIndex++;
			}
			else if ('c' == c && m_encodingIndex == 3) {
				m_encodingIndex++;
			}
			else if ('o' == c && m_encodingIndex == 4) {
				m_encodingIndex++;
			}
			else if ('d' == c && m_encodingIndex == 5) {
				m_encodingIndex++;
			}
			else if ('i' == c && m_encodingIndex == 6) {
				m_encodingIndex++;
			}
			else if ('n' == c && m_encodingIndex == 7) {
				m_encodingIndex++;
			}
			else if ('g' == c && m_encodingIndex == 8) {
				m_encodingIndex++;
			}
			else if ('=' == c && m_encodingIndex == 9) {
				m_encodingIndex++;
			}
			else if (('\"' == c || '\'' == c) && m_encodingIndex == 10) {
				m_encodingIndex++;
			}
			else if (m_encodingIndex == 11) {
				// Either quote character closes the value, whichever one opened it.
				if ('\"' == c || '\'' == c) {
					m_encoding = m_encodingBuffer.toString();
					return true;
				} 
				else {
					m_encodingBuffer.append(c);
				}
	    	} 
	    	else {
	    		// Any character that does not fit the current position restarts the match from
	    		// state 0.
	    		m_encodingIndex = 0;
	    	}
		}
		return false;
	}
}
