package com.drabenix.parser;

import com.drabenix.error.TLException;

/**
 * A violation of an XML well-formedness constraint.  Each factory builds a
 * MessageFormat pattern whose arguments are the offending text, where there
 * is one, followed by the line and the column at which it was found.
 */
public class WellFormedException extends TLException
{
	/**
	 * Creates a well-formedness exception with a coded message pattern and
	 * its arguments.
	 *
	 * @param code the message code
	 * @param message a MessageFormat pattern
	 * @param args the pattern arguments
	 */
	public WellFormedException( String code, String message, Object[] args )
	{
		super( code, message, args );
	}

	/**
	 * The input ended inside a construct.
	 */
	public static WellFormedException unexpectedEndOfFile( int line, int column )
	{
		return create( "WF01", "Unexpected end of file", line, column );
	}

	/**
	 * A character that is not allowed where it was found.
	 */
	public static WellFormedException illegalCharacter( char character, int line, int column )
	{
		return create( "WF02", "Illegal character ''{0}''", String.valueOf( character ), line, column );
	}

	/**
	 * A sequence of characters that starts no known construct.
	 */
	public static WellFormedException illegalSequence( String sequence, int line, int column )
	{
		return create( "WF03", "Illegal sequence \"{0}\"", sequence, line, column );
	}

	/**
	 * A second document type declaration.
	 */
	public static WellFormedException docTypeAlreadyDeclared( int line, int column )
	{
		return create( "WF04", "The document type has already been declared", line, column );
	}

	/**
	 * A malformed entity reference.
	 */
	public static WellFormedException invalidEntity( int line, int column )
	{
		return create( "WF05", "Invalid entity reference", line, column );
	}

	/**
	 * A reference to an entity that was never declared.
	 */
	public static WellFormedException nonExistentEntity( String name, int line, int column )
	{
		return create( "WF06", "The entity \"{0}\" does not exist", name, line, column );
	}

	/**
	 * A reference to an undeclared notation.
	 */
	public static WellFormedException notationDoesNotExist( String name, int line, int column )
	{
		return create( "WF07", "The notation \"{0}\" does not exist", name, line, column );
	}

	/**
	 * An element type declared more than once.
	 */
	public static WellFormedException duplicateElement( String name, int line, int column )
	{
		return create( "WF08", "The element \"{0}\" is already declared", name, line, column );
	}

	/**
	 * A notation declared more than once.
	 */
	public static WellFormedException duplicateNotation( String name, int line, int column )
	{
		return create( "WF09", "The notation \"{0}\" is already declared", name, line, column );
	}

	/**
	 * A content model that mixes ',' and '|' in one group.
	 */
	public static WellFormedException mixedChoiceAndSequence( int line, int column )
	{
		return create( "WF10", "A content model group mixes choice ''|'' and sequence '',''", line, column );
	}

	/**
	 * An unknown attribute type.
	 */
	public static WellFormedException illegalType( String name, int line, int column )
	{
		return create( "WF11", "Illegal type \"{0}\"", name, line, column );
	}

	/**
	 * An attribute that the XML declaration does not allow.
	 */
	public static WellFormedException illegalXMLDeclarationAttribute( String name, int line, int column )
	{
		return create( "WF12", "Illegal XML declaration attribute \"{0}\"", name, line, column );
	}

	/**
	 * An XML declaration without its version.
	 */
	public static WellFormedException versionNotFound( int line, int column )
	{
		return create( "WF13", "The XML declaration has no version", line, column );
	}

	/**
	 * A character that is not allowed in the prolog.
	 */
	public static WellFormedException illegalCharacterInProlog( char character, int line, int column )
	{
		return create( "WF14", "Illegal character ''{0}'' in the prolog", String.valueOf( character ), line, column );
	}

	/**
	 * A malformed comment.
	 */
	public static WellFormedException illegalComment( int line, int column )
	{
		return create( "WF15", "Illegal comment", line, column );
	}

	/**
	 * A processing instruction target reserved for XML.
	 */
	public static WellFormedException illegalPITarget( int line, int column )
	{
		return create( "WF16", "Illegal processing instruction target", line, column );
	}

	/**
	 * A malformed entity reference, given by the text read so far.
	 */
	public static WellFormedException illegalEntity( String name, int line, int column )
	{
		return create( "WF17", "Illegal entity reference \"{0}\"", name, line, column );
	}

	/**
	 * A character reference that names no legal character.
	 */
	public static WellFormedException illegalCharacterEntity( String name )
	{
		return new WellFormedException( "WF18", "Illegal character reference \"&{0};\".", new Object[] { name } );
	}

	/**
	 * A reference to an undeclared entity.
	 */
	public static WellFormedException entityDeclared( String name )
	{
		return new WellFormedException( "WF19", "The entity \"{0}\" is not declared.", new Object[] { name } );
	}

	/**
	 * A reference to an undeclared entity from the value of another entity.
	 *
	 * @param originator the name of the entity whose value holds the reference
	 * @param name the name of the undeclared entity
	 */
	public static WellFormedException entityDeclaredOriginator( String originator, String name )
	{
		return new WellFormedException( "WF20", "The entity \"{1}\" referenced from entity \"{0}\" is not declared.",
			new Object[] { originator, name } );
	}

	/**
	 * An end tag whose name differs from the open element's.
	 *
	 * @param expected the name of the open element
	 * @param found the name in the end tag
	 */
	public static WellFormedException mismatchedEndTag( String expected, String found, int line, int column )
	{
		return new WellFormedException( "WF21", "The end tag \"{1}\" does not match the start tag \"{0}\"" + " at line {2,number,#}, column {3,number,#}.",
			new Object[] { expected, found, Integer.valueOf( line ), Integer.valueOf( column ) } );
	}

	/**
	 * An attribute given twice in one start tag.
	 */
	public static WellFormedException duplicateAttribute( String name, int line, int column )
	{
		return create( "WF22", "The attribute \"{0}\" is already specified", name, line, column );
	}

	/**
	 * A namespace prefix that is not bound to a namespace.
	 */
	public static WellFormedException unboundPrefix( String prefix, int line, int column )
	{
		return create( "WF23", "The prefix \"{0}\" is not bound to a namespace", prefix, line, column );
	}

	/**
	 * Builds an exception located at a line and column.
	 */
	private static WellFormedException create( String code, String message, int line, int column )
	{
		return new WellFormedException( code, message + LOCATION_NO_ARGUMENT,
			new Object[] { Integer.valueOf( line ), Integer.valueOf( column ) } );
	}

	/**
	 * Builds an exception about a piece of text, located at a line and column.
	 */
	private static WellFormedException create( String code, String message, String text, int line, int column )
	{
		return new WellFormedException( code, message + LOCATION_ONE_ARGUMENT,
			new Object[] { text, Integer.valueOf( line ), Integer.valueOf( column ) } );
	}

	/** Location suffix when line and column are arguments 0 and 1. */
	private static final String LOCATION_NO_ARGUMENT = " at line {0,number,#}, column {1,number,#}.";

	/** Location suffix when line and column are arguments 1 and 2. */
	private static final String LOCATION_ONE_ARGUMENT = " at line {1,number,#}, column {2,number,#}.";
}
