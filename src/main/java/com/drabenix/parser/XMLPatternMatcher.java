package com.drabenix.parser;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.StringPool;
import com.drabenix.util.UnsyncStringBuffer;

import java.io.IOException;

/**
 * This class provides matching functionality specific to XML documents on top of an
 * <code>XMLStream</code>.
 */

public abstract class XMLPatternMatcher
{
	// CONSTANTS

	// This constant defines the initial size of the string buffer used for matching tokens.
	private static final int INITIAL_BUFFER_SIZE = 128;

	// INSTANCE VARIABLES

	// This object is the stream from which characters are read.
	protected final XMLStream m_stream;

	// This object is a string buffer used to accumulate characters which make up tokens.  It is used
	// internally in methods such as <CODE>matchName</CODE>.
	protected final UnsyncStringBuffer m_stringBuffer1;

	// This object is a second string buffer available for accumulating characters which make up tokens.
	protected final UnsyncStringBuffer m_stringBuffer2;

	/**
	 * Names from matchName come from this pool. Public ids and system literals are copied out of
	 * the buffer instead.
	 */
	protected final StringPool m_stringPool;

	// Inner classes

	protected final class AbortException extends RuntimeException
	{
		// Its existence is sufficient.  It is simply a lightweight way to interrupt
		// processing in the case where there are too many errors to be reported or parsing otherwise cannot continue.
		public AbortException()
		{
		}
	}

	// CONSTRUCTORS

	/**
	 * @param stream a XMLStream object from which characters will be read.
	 */
	public XMLPatternMatcher( XMLStream stream )
	{
		m_stream = stream;
		m_stringBuffer1 = new UnsyncStringBuffer( INITIAL_BUFFER_SIZE );
		m_stringBuffer2 = new UnsyncStringBuffer( INITIAL_BUFFER_SIZE );
		m_stringPool = new StringPool();
	}

	// INSTANCE METHODS

	/**
	 * This method returns the next character from the stream.  Calling this method is equivalent
	 * to calling the method <CODE>getNextChar</CODE> on the XMLStream object associated with this parser.
	 *
	 * @throws IOException if an I/O error occurs while reading from the stream.
	 * @throws WellFormedException if the stream reports a well-formedness error.
	 */
	protected char getNextChar()
		throws IOException, WellFormedException
	{
		return m_stream.getNextChar();
	}


	/**
	 * The <CODE>pushBackChar</CODE> method pushes the most recently read character back into the
	 * stream so that it can be read again.
	 */
	protected void pushBackChar()
	{
		m_stream.pushBackChar();
	}


	/**
   * This method pushes the most recently consumed characters back into the input stream.
   */
	protected void pushBackChar( int length )
	{
		m_stream.pushBackChar( length );
	}


	/**
	 * This method throws the Abort Exception and thus interrupts parsing.
	 */
	protected void abort()
	{
		// Unchecked, so it passes through callers without throws clauses. It carries no message or
		// position.
		throw new AbortException();
	}


	/**
	 * The <CODE>matchName</CODE> method reads characters from the stream and builds a name token.
	 * This method can be used when it is known in advance that a name is to appear from the stream.
	 * If the name starts with a character which is not legal at the start of a name the method raises an error.
	 *
	 * @return a <CODE>CharArrayReference</CODE> String object which contains the characters which
	 *	make up the name.
	 * @throws IOException if an I/O error occurs while reading from the stream.
	 * @throws WellFormedException if there is an illegal sequence of characters.
	 */
	protected CharArrayReference matchName()
		throws IOException, WellFormedException
	{
		char character;

		// Leading whitespace is skipped, so callers need not consume it first.
		while ( CharacterClasses.isWhitespace( character = getNextChar() ) )
		{
			continue;
		}

		if ( !CharacterClasses.isLegalNameStart( character ) )
		{
			throw illegalCharacter( character );
		}

		// The loop reads one character past the name, which pushBackChar below returns to the
		// stream. For "root>" the name is "root" and '>' is read again next.
		while ( CharacterClasses.isNameCharacter( character ) )
		{
			m_stringBuffer1.append( character );
			character = getNextChar();
		}

		CharArrayReference tempString = m_stringPool.get( m_stringBuffer1 );
		// Cleared after each token so the buffer is empty for the next match.
		m_stringBuffer1.clear();
		pushBackChar();

		return tempString;
	}


	/**
   * The <CODE>matchPublicId</CODE> method reads characters from the stream which make up a public id
   * delimited by two single quotes or two double quotes.
   *
   * @return a <code>CharArrayReference</code> object which contains the characters which make up the public
   * id, without the delimiting quotes.
   *
   * @throws IOException if an I/O error occurs while reading from the stream.
   * @throws WellFormedException if there is an illegal character encountered in the input stream.
   */
	protected CharArrayReference matchPublicId()
		throws IOException, WellFormedException
	{
	  char character;

		while ( CharacterClasses.isWhitespace( character = getNextChar() ) )
		{
			continue;
		}

		if ( (character != '\'') && (character != '"') )
		{
			throw illegalCharacter( character );
		}

		char endQuote = character;

		character = getNextChar();

		// The closing quote must be the same kind as the opening one. Every character before it
		// must pass isPublicIdCharacter.
		while ( character != endQuote )
		{
			if ( !CharacterClasses.isPublicIdCharacter( character ) )
			{
				throw illegalCharacter( character );
			}
			else
			{
				m_stringBuffer1.append( character );
				character = getNextChar();
			}
		}

		CharArrayReference temporaryString = m_stringBuffer1.copy( false );
		m_stringBuffer1.clear();

		return temporaryString;
	}


	/**
	 * The <CODE>matchSystemLiteral</CODE> method reads characters from the stream which make up a system literal
	 * delimited by two single quotes or two double quotes.
	 *
	 * @return a <code>CharArrayReference</code> object which contains the characters which make up the system
	 * literal, without the delimiting quotes.
	 * @throws IOException if an I/O error occurs while reading from the stream.
	 * @throws WellFormedException if there is an illegal character encountered in the input stream.
	 */
	protected CharArrayReference matchSystemLiteral()
		throws IOException, WellFormedException
	{
	  char character;

		while ( CharacterClasses.isWhitespace( character = getNextChar() ) )
		{
			continue;
		}

		if ( (character != '\'') && (character != '"') )
		{
			throw illegalCharacter( character );
		}

		char endQuote = character;
		character = getNextChar();

		// Any character except the opening quote kind is accepted, so "x'y" yields x'y; the end of
		// the input is not.
		while ( character != endQuote )
		{
			if ( character == '\uffff' )
			{
				throw WellFormedException.unexpectedEndOfFile( m_stream.getLineNumber(), m_stream.getLineOffset() );
			}
			m_stringBuffer1.append( character );
			character = getNextChar();
		}

		CharArrayReference temporaryString = m_stringBuffer1.copy( false );
		m_stringBuffer1.clear();

		return temporaryString;
	}


	/**
	 * The <CODE>match</CODE> method matches a given string.  It will match the entire string
	 * or will generate an error.
	 *
	 * @param string the string which should be matched.
	 * @throws IOException if an I/O error occurs while reading from the stream.
	 * @throws WellFormedException if there is an illegal character encountered in the input stream.
	 */
	protected void match( CharSequence string )
		throws IOException, WellFormedException
	{
	  char character;
		int length = string.length();

		// Stops at the first mismatch. Characters already consumed are not pushed back.
		for ( int i = 0; i < length; i++ )
		{
			character = getNextChar();

			if ( character != string.charAt( i ) )
			{
				throw illegalCharacter( character );
			}
		}
	}


	/**
	 * The <CODE>match</CODE> method matches a given string.  It will match the entire string
	 * or will generate a syntax error.
	 *
	 * @param characterArray the array of characters that should be matched.
	 * @throws IOException if an I/O error occurs while reading from the stream.
	 * @throws WellFormedException if there is an illegal character encountered in the input stream.
	 */
	protected void match( char[] characterArray )
		throws IOException, WellFormedException
	{
	  char character;
		int length = characterArray.length;

		for ( int i = 0; i < length; i++ )
		{
			character = getNextChar();

			if ( character != characterArray[ i ] )
			{
				throw illegalCharacter( character );
			}
		}
	}


	/**
	 * This method creates an illegal character exception.  It supplies a line number and line offset to pin
	 * point the position in the stream where the error occurred.
	 *
	 * @param character the character which caused the error.
	 * @return the exception object that can be thrown to signal an error has occurred.
	 */
	protected final WellFormedException illegalCharacter( char character )
	{
		// The position is the stream's position when the exception is built, not where the token
		// began.
		return WellFormedException.illegalCharacter( character, m_stream.getLineNumber(), m_stream.getLineOffset() );
	}
}
