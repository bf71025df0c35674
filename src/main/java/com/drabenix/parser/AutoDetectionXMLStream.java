/*
 * Chooses a character decoding for an XML byte stream before parsing starts. autoDetect reads the
 * first four bytes and matches them against byte order marks and against the start of '<?xml' as
 * laid out in each UCS-4 and UTF-16 byte order or in UTF-8. When a declaration pattern matches, it
 * keeps reading one character's bytes at a time and feeds each decoded character to
 * validateEncoding, which scans the declaration for an encoding value. The consumed bytes, except
 * a byte order mark, are then pushed back, so the returned reader starts at the document's first
 * character. The chosen or declared name stays in m_encoding for getEncoding.
 */
package com.drabenix.parser;

import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.io.UCS4BEReader;
import com.drabenix.util.io.UCS4LEReader;
import com.drabenix.util.io.UCS4Unusual2143Reader;
import com.drabenix.util.io.UCS4Unusual3412Reader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * The quote and encoding-scan fields below carry validateEncoding's state from one call to the
 * next, so one instance can scan only one declaration.
 */
public class AutoDetectionXMLStream extends XMLStream {
	// known encodings
	private static final String UTF16BE = "UTF-16BE";
	private static final String UTF16LE = "UTF-16LE";
	private static final String UTF8 = "UTF-8";
	/**
	 * The UCS-4 names are decoded by the project's own reader classes rather than by a Charset.
	 */
	private static final String UCS4BE = "UCS-4BE";
	private static final String UCS4LE = "UCS-4LE";
	private static final String UCS4_3412 = "UCS-4-3412";
	private static final String UCS4_2143 = "UCS-4-2143";

	// the derived encoding
	private String m_encoding;

	// quote parsing
	private boolean m_inSingleQuote = false;
	/**
	 * Each quote toggles its flag only while the other kind is not open, so whitespace inside an
	 * attribute value cannot start an encoding match.
	 */
	private boolean m_inDoubleQuote = false;
	/**
	 * Progress through the sequence whitespace, the letters of 'encoding', '=', quote: 0 means
	 * nothing is matched yet, and 11 means the opening quote was seen and value characters are
	 * being collected.
	 */
	private int m_encodingIndex;
	/**
	 * Collects the encoding value one character at a time while m_encodingIndex is 11.
	 */
	private UnsyncStringBuffer m_encodingBuffer = new UnsyncStringBuffer();

	// find encoding
	public AutoDetectionXMLStream(InputStream in) throws IOException {
		// A null reader is passed because the super call must come first; the real reader is
		// installed once autoDetect has consumed and pushed back the leading bytes.
		super((Reader) null);
		setReader(autoDetect(in));
	}

	// find encoding for stream with the given replacement settings
	public AutoDetectionXMLStream(InputStream in, boolean parameterReplacement,
			boolean generalReplacement) throws IOException {
		// Same order as above; the two flags are only forwarded to XMLStream.
		super((Reader) null, parameterReplacement, generalReplacement);
		setReader(autoDetect(in));
	}

	// look at the initial bytes (byte order mark or the start of the
	// XML declaration) to find the likely encoding, then push the
	// consumed bytes back for the returned reader

	/**
	 * Reads until bytes is full, as read may return fewer bytes than asked; end of stream is an
	 * error.
	 */
	private static void readFully(InputStream in, byte[] bytes) throws IOException {
		int count = 0;
		while (count < bytes.length) {
			// read may return fewer bytes than asked, so the offset moves by n and the next call
			// asks only for the remainder.
			int n = in.read(bytes, count, bytes.length - count);
			if (n < 0)
				throw new IOException("Invalid (possibly truncated) byte stream.");
			count += n;
		}
	}

	/**
	 * Byte order marks are tested first, then declaration patterns, then a UTF-8 fallback. The
	 * UTF-16 mark tests also require bytes 2 and 3 not to be both zero, which leaves FF FE 00 00
	 * and FE FF 00 00 to the UCS-4 branches.
	 */
	protected Reader autoDetect(InputStream in) throws IOException {
		byte[] bytes = new byte[4];
		readFully(in, bytes);

		// For FF FE 3C 00 this branch matches: 00 and then 3C are unread, so the reader sees 3C
		// 00, decoded as '<', and the two mark bytes stay consumed.
		if ((bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFE) == 0xFE
				&& (bytes[2] != 0 || bytes[3] != 0)) {
			InputStream pin = new PushbackInputStream(in, 2);
			((PushbackInputStream) pin).unread(bytes[3]);
			((PushbackInputStream) pin).unread(bytes[2]);
			m_encoding = UTF16LE;
			return new InputStreamReader(pin, Charset.forName(UTF16LE));
		} else if ((bytes[0] & 0xFE) == 0xFE && (bytes[1] & 0xFF) == 0xFF
				&& (bytes[2] != 0 || bytes[3] != 0)) {
			InputStream pin = new PushbackInputStream(in, 2);
			((PushbackInputStream) pin).unread(bytes[3]);
			((PushbackInputStream) pin).unread(bytes[2]);
			m_encoding = UTF16BE;
			return new InputStreamReader(pin, Charset.forName(UTF16BE));
		} else if ((bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFE) == 0xFE
				&& bytes[2] == 0x00 && bytes[3] == 0x00) {

			// All four bytes were the mark, so in is handed over with the mark consumed.
			m_encoding = UCS4LE;
			return new UCS4LEReader(in);
		} else if ((bytes[2] & 0xFE) == 0xFE && (bytes[3] & 0xFF) == 0xFF
				&& bytes[0] == 0x00 && bytes[1] == 0x00) {

			m_encoding = UCS4BE;
			return new UCS4BEReader(in);
		} else if ((bytes[2] & 0xFF) == 0xFF && (bytes[3] & 0xFE) == 0xFE
				&& bytes[0] == 0x00 && bytes[1] == 0x00) {

			m_encoding = UCS4_2143;
			return new UCS4Unusual2143Reader(in);
		} else if ((bytes[0] & 0xFE) == 0xFE && (bytes[1] & 0xFF) == 0xFF
				&& bytes[2] == 0x00 && bytes[3] == 0x00) {

			m_encoding = UCS4_3412;
			return new UCS4Unusual3412Reader(in);
		} else if (bytes[0] == 0x00 && bytes[1] == 0x00 && bytes[2] == 0x00
				&& (bytes[3] & 0x3c) == 0x3C) { // UCS-4BE

			// The first four bytes decode to '<' in this byte order, so each loop pass reads one
			// four-byte unit, starting at declaration index 0, where '?' is expected.
			ByteChain chain = new ByteChain();
			int width = 0;
			while (true) {
				byte[] chunk = new byte[4];
				readFully(in, chunk);
				// Only the two low-order bytes form the char, which is enough for the ASCII
				// characters of a declaration.
				char c = (char) ((chunk[2] << 8) | chunk[3]);

				// encodingRequired is true here: validateEncoding returns true only after a quoted
				// encoding value, and a '>' reached first throws InvalidEncodingException.
				if (validateEncoding(UCS4BE, c, width, true)) {
					chain.addBytes(chunk);
					// Sized before anything is unread, so it has room for every chained byte plus
					// the four leading bytes.
					InputStream pin = new PushbackInputStream(in, chain
							.getCount() + 4);

					// Chunks come back newest first, and each unread goes in front of the bytes
					// unread earlier, so after the final unread of the leading bytes the stream is
					// back at its first byte.
					chunk = chain.getLastByteSubArray();
					for (; chunk != null; chunk = chain.getLastByteSubArray()) {
						((PushbackInputStream) pin).unread(chunk);
					}
					((PushbackInputStream) pin).unread(bytes);

					return new UCS4BEReader(pin);
				} else {
					chain.addBytes(chunk);
				}

				width++;
			}

		} else if ((bytes[0] & 0x3c) == 0x3c && bytes[1] == 0x00
				&& bytes[2] == 0x00 && bytes[3] == 0x00) { // UCS-4LE
			ByteChain chain = new ByteChain();
			int width = 0;
			while (true) {
				byte[] chunk = new byte[4];
				readFully(in, chunk);
				// In this order the low byte comes first, so chunk[1] supplies the high byte.
				char c = (char) ((chunk[1] << 8) | chunk[0]);
				if (validateEncoding(UCS4LE, c, width, true)) {
					chain.addBytes(chunk);
					InputStream pin = new PushbackInputStream(in, chain
							.getCount() + 4);

					chunk = chain.getLastByteSubArray();
					for (; chunk != null; chunk = chain.getLastByteSubArray()) {
						((PushbackInputStream) pin).unread(chunk);
					}
					((PushbackInputStream) pin).unread(bytes);

					return new UCS4LEReader(pin);
				} else {
					chain.addBytes(chunk);
				}

				width++;
			}

		} else if (bytes[0] == 0x00 && bytes[1] == 0x00
				&& (bytes[2] & 0x3c) == 0x3C && bytes[3] == 0x00) { // UCS-4
																	// 2143
			ByteChain chain = new ByteChain();
			int width = 0;
			while (true) {
				byte[] chunk = new byte[4];
				readFully(in, chunk);
				// Here chunk[3] supplies the high byte and chunk[2] the low one.
				char c = (char) ((chunk[3] << 8) | chunk[2]);
				if (validateEncoding(UCS4_2143, c, width, true)) {
					chain.addBytes(chunk);
					InputStream pin = new PushbackInputStream(in, chain
							.getCount() + 4);

					chunk = chain.getLastByteSubArray();
					for (; chunk != null; chunk = chain.getLastByteSubArray()) {
						((PushbackInputStream) pin).unread(chunk);
					}
					((PushbackInputStream) pin).unread(bytes);

					return new UCS4Unusual2143Reader(pin);
				} else {
					chain.addBytes(chunk);
				}

				width++;
			}

		} else if (bytes[0] == 0x00 && (bytes[1] & 0x3C) == 0x3C
				&& bytes[2] == 0x00 && bytes[3] == 0x00) { // UCS-4 3412
			ByteChain chain = new ByteChain();
			int width = 0;
			while (true) {
				byte[] chunk = new byte[4];
				readFully(in, chunk);
				// Here chunk[0] supplies the high byte and chunk[1] the low one.
				char c = (char) ((chunk[0] << 8) | chunk[1]);
				if (validateEncoding(UCS4_3412, c, width, true)) {
					chain.addBytes(chunk);
					InputStream pin = new PushbackInputStream(in, chain
							.getCount() + 4);

					chunk = chain.getLastByteSubArray();
					for (; chunk != null; chunk = chain.getLastByteSubArray()) {
						((PushbackInputStream) pin).unread(chunk);
					}
					((PushbackInputStream) pin).unread(bytes);

					return new UCS4Unusual3412Reader(pin);
				} else {
					chain.addBytes(chunk);
				}

				width++;
			}

		} else if (bytes[0] == 0x00 && (bytes[1] & 0x3C) == 0x3C
				&& bytes[2] == 0x00 && (bytes[3] & 0x3F) == 0x3F) { // UTF-16
			ByteChain chain = new ByteChain();
			// The four bytes already hold '<' and '?', so the next two-byte unit is checked at
			// index 1 against the first XMLParserConstants.XML entry.
			int width = 1;
			while (true) {
				byte[] chunk = new byte[2];
				readFully(in, chunk);
				char c = (char) ((chunk[0] << 8) | chunk[1]);

				// encodingRequired is false: a '>' before any encoding attribute ends the scan
				// with UTF-16BE kept.
				if (validateEncoding(UTF16BE, c, width, false)) {
					chain.addBytes(chunk);
					InputStream pin = new PushbackInputStream(in, chain
							.getCount() + 4);

					chunk = chain.getLastByteSubArray();
					for (; chunk != null; chunk = chain.getLastByteSubArray()) {
						((PushbackInputStream) pin).unread(chunk);
					}
					((PushbackInputStream) pin).unread(bytes);
					// A name found by validateEncoding is kept for getEncoding, but the reader
					// still decodes as UTF-16BE.
					m_encoding = m_encoding == null ? UTF16BE :  m_encoding; 
					return new InputStreamReader(pin, Charset.forName(UTF16BE));
				} else {
					chain.addBytes(chunk);
				}

				width++;
			}
		} else if ((bytes[0] & 0x3C) == 0x3C && bytes[1] == 0x00
				&& (bytes[2] & 0x3F) == 0x3F && bytes[3] == 0x00) { // UTF-16
			ByteChain chain = new ByteChain();
			int width = 1;
			while (true) {
				byte[] chunk = new byte[2];
				readFully(in, chunk);
				char c = (char) ((chunk[1] << 8) | chunk[0]);

				if (validateEncoding(UTF16LE, c, width, false)) {
					chain.addBytes(chunk);
					InputStream pin = new PushbackInputStream(in, chain
							.getCount() + 4);

					chunk = chain.getLastByteSubArray();
					for (; chunk != null; chunk = chain.getLastByteSubArray()) {
						((PushbackInputStream) pin).unread(chunk);
					}
					((PushbackInputStream) pin).unread(bytes);
					// As in the big-endian branch, only the reported name follows the declaration.
					m_encoding = m_encoding == null ? UTF16LE :  m_encoding;
					return new InputStreamReader(pin, Charset.forName(UTF16LE));
				} else {
					chain.addBytes(chunk);
				}

				width++;
			}
		} else if (bytes[0] == 0x3C && bytes[1] == 0x3F && bytes[2] == 0x78
				&& bytes[3] == 0x6D) { // UTF-8
			ByteChain chain = new ByteChain();
			// '<?xm' is already consumed, so starting at 4 sends each following byte straight to
			// the encoding scan.
			int width = 4;
			while (true) {
				byte[] chunk = new byte[1];
				readFully(in, chunk);
				char c = (char) chunk[0];

				if (validateEncoding(UTF8, c, width, false)) {
					chain.addBytes(chunk);
					InputStream pin = new PushbackInputStream(in, chain
							.getCount() + 4);

					chunk = chain.getLastByteSubArray();
					for (; chunk != null; chunk = chain.getLastByteSubArray()) {
						((PushbackInputStream) pin).unread(chunk);
					}
					((PushbackInputStream) pin).unread(bytes);

					m_encoding = m_encoding == null ? UTF8 :  m_encoding;
					// Decodes with the declared name when one was found, so encoding="ISO-8859-1"
					// selects that charset; a name Java does not support makes this constructor
					// throw UnsupportedEncodingException.
					return new InputStreamReader(pin, m_encoding);
				} else {
					chain.addBytes(chunk);
				}

				width++;
			}
		} else {
			// No pattern matched, so all four bytes go back and the stream is read as UTF-8.
			InputStream pin = new PushbackInputStream(in, 4);
			((PushbackInputStream) pin).unread(bytes);

			// the default and any worse case scenario
			m_encoding = UTF8;
			return new InputStreamReader(pin, Charset.forName(UTF8));
		}
	}

	// get the results of the detection
	public final String getEncoding() {
		// The declared name when the declaration scan found one, otherwise the name of the branch
		// autoDetect took.
		return m_encoding;
	}

	/**
	 * This method scans the <tt>XMLDeclaration</tt> one character at a time
	 * for its encoding.
	 * 
	 * @param bomEncoding
	 *            Encoding guessed from the first bytes
	 * @param currentByte
	 *            The character being checked
	 * @param currentIndex
	 *            Position of the character in the declaration
	 * @param encodingRequired
	 *            Whether reaching the end of the declaration without an
	 *            encoding is an error
	 * @return true once the encoding or the end of the declaration is found
	 * 
	 * @throws InvalidEncodingException
	 *             Thrown if the characters don't fit the guessed encoding
	 */
	public boolean validateEncoding(String bomEncoding, char currentByte,
			int currentIndex, boolean encodingRequired)
			throws InvalidEncodingException {

		// Quote state is updated before the index checks, so the quotes that open and close the
		// encoding value are counted too.
		if ((('"' == currentByte) && !(m_inSingleQuote))) {
			m_inDoubleQuote = !m_inDoubleQuote;
		} else if (('\'' == currentByte) && !(m_inDoubleQuote)) {
			m_inSingleQuote = !m_inSingleQuote;
		}

		// Indexes 0 to 3 must hold '?' and then the three XMLParserConstants.XML entries; a
		// mismatch means the guessed byte order was wrong.
		if (currentIndex == 0) {

			if ('?' != (currentByte)) {
				throw new InvalidEncodingException(bomEncoding);
			}
		} else if (currentIndex == 1) {

			if (XMLParserConstants.XML[0] != currentByte) {
				throw new InvalidEncodingException(bomEncoding);
			}
		} else if (currentIndex == 2) {

			if (XMLParserConstants.XML[1] != currentByte) {
				throw new InvalidEncodingException(bomEncoding);
			}
		} else if (currentIndex == 3) {

			if (XMLParserConstants.XML[2] != currentByte) {
				throw new InvalidEncodingException(bomEncoding);
			}
		}
		// else just brute force the site of the encoding in the xml
		// declaration...
		else if ('>' == currentByte) {

			// Without a required encoding the declaration may end here, and true tells the caller
			// to stop reading.
			if (encodingRequired)
				throw new InvalidEncodingException(bomEncoding);
			else
				return true;
		}
		else if (CharacterClasses.isWhitespace(currentByte) && m_encodingIndex == 0 && !m_inSingleQuote && !m_inDoubleQuote){
			// A match needs whitespace outside quotes followed directly by the letters of
			// 'encoding', '=' and a quote; any other character resets. Example: for '
			// version="1.0" encoding='UTF-8'' the scan resets at 'v', restarts at the space before
			// 'e', reaches 11 at the single quote and collects UTF-8.
			m_encodingIndex++;
		}
		else if ('e' == currentByte && m_encodingIndex == 1){
			m_encodingIndex++;
		} 
		else if ('n' == currentByte && m_encodingIndex == 2){
			m_encodingIndex++;
		} 
		else if ('c' == currentByte && m_encodingIndex == 3){
			m_encodingIndex++;
		}
		else if ('o' == currentByte && m_encodingIndex == 4){
			m_encodingIndex++;
		} 
		else if ('d' == currentByte && m_encodingIndex == 5){
			m_encodingIndex++;
		} 
		else if ('i' == currentByte && m_encodingIndex == 6){
			m_encodingIndex++;
		}
		else if ('n' == currentByte && m_encodingIndex == 7){
			m_encodingIndex++;
		} 
		else if ('g' == currentByte && m_encodingIndex == 8){
			m_encodingIndex++;
		}
		else if ('=' == currentByte && m_encodingIndex == 9){
			m_encodingIndex++;
		}
		else if (('"' == currentByte || '\'' == currentByte) && m_encodingIndex == 10){
			m_encodingIndex++;
		}
		else if (m_encodingIndex == 11){
			if ('"' == currentByte || '\'' == currentByte){
				// Either quote kind closes the value; the collected text becomes m_encoding, and
				// true ends the caller's read loop.
				m_encoding = m_encodingBuffer.toString();
				return true;
			} else {
				m_encodingBuffer.append(currentByte);
			}
		} 
		else {
			// Reset and go again.
			m_encodingIndex = 0;
		}

		// not found as yet
		return false;
	}
}
