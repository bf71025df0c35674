package com.drabenix.parser;

import com.drabenix.error.TLException;

/**
 * An error met while reading the input or expanding entities: an encoding
 * that cannot be used, or a malformed reference inside an entity value.
 * Each factory builds a MessageFormat pattern with its arguments; the
 * located ones take the line and the column.
 */
public class ParserException extends TLException
{
	/**
	 * Creates a parser exception with a coded message pattern and its
	 * arguments.
	 *
	 * @param code the message code
	 * @param message a MessageFormat pattern
	 * @param args the pattern arguments
	 */
	public ParserException( String code, String message, Object[] args )
	{
		super( code, message, args );
	}

	/**
	 * The input does not match the encoding, or the encoding is not supported.
	 *
	 * @param encoding the name of the encoding
	 */
	public static ParserException encodingError( String encoding )
	{
		return new ParserException( "PE01", "The input cannot be read in the encoding \"{0}\".",
			new Object[] { encoding } );
	}

	/**
	 * An entity reference without its closing ';'.
	 */
	public static ParserException unterminatedEntity( int line, int column )
	{
		return create( "PE02", "Unterminated entity reference", line, column );
	}

	/**
	 * A parameter entity reference without a name.
	 */
	public static ParserException peReferenceError( int line, int column )
	{
		return create( "PE03", "Parameter entity reference without a name", line, column );
	}

	/**
	 * A character reference with a digit that is not valid in its base.
	 */
	public static ParserException invalidCharRefDigit( int line, int column )
	{
		return create( "PE04", "Invalid digit in character reference", line, column );
	}

	/**
	 * Builds an exception located at a line and column.
	 */
	private static ParserException create( String code, String message, int line, int column )
	{
		return new ParserException( code, message + " at line {0,number,#}, column {1,number,#}.",
			new Object[] { Integer.valueOf( line ), Integer.valueOf( column ) } );
	}
}
