package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
import com.drabenix.util.xml.DataTypes;

/**
 * A typed (parsed) simple value of one basic type, which is also its own
 * lexical form.
 * <p>
 * Instances are mutable and shared (a validation context keeps one per type):
 * {@link #attach(CharArrayReference)} copies and parses a new lexical form and
 * never throws; a lexical form that is not valid for the type leaves a value
 * that compares with nothing. Whoever keeps a value takes a
 * {@link #copyValue(boolean)}.
 * <p>
 * {@link #compare(TypedValue)} and {@link #hashCode()} go by value, so that
 * "1.0" and "1" are the same decimal; {@link #equals(Object)} goes by the
 * characters, as for every CharArrayReference.
 */
public abstract class TypedValue implements CharArrayReference
{
	private static final char[]	NO_CHARS = new char[0];

	/** The basic type id (index in DataTypes.NAMES). */
	private final int			m_typeId;

	/** The lexical form. */
	private char[]				m_chars = NO_CHARS;

	/** True when no lexical form is attached. */
	private boolean				m_isEmpty = true;

	/** True when the attached lexical form is valid for the type. */
	private boolean				m_isValid;

	/**
	 * Creates an empty value.
	 *
	 * @param typeId the basic type id
	 */
	protected TypedValue( int typeId )
	{
		m_typeId = typeId;
	}

	/**
	 * Parses a lexical form into the value. Called by attach with the
	 * characters attached; must not throw.
	 *
	 * @param lexical the lexical form
	 * @return true if the lexical form is valid for the type
	 */
	protected abstract boolean parse( String lexical );

	/**
	 * Compares the parsed value with another valid value.
	 *
	 * @param other a non-empty, valid value
	 * @return negative, zero or positive as this value is less than, equal to
	 *         or greater than other
	 * @throws TLException if the values cannot be compared
	 */
	protected abstract int compareValue( TypedValue other ) throws TLException;

	/**
	 * @return a hash code of the parsed value, equal for values that compare
	 *         as equal
	 */
	protected abstract int valueHashCode();

	/**
	 * Attaches a new lexical form; the characters are copied and parsed. A
	 * null reference empties the value.
	 *
	 * @param lexical the lexical form, may be null
	 */
	public void attach( CharArrayReference lexical )
	{
		if ( lexical == null )
		{
			makeEmpty();
			return;
		}

		int length = lexical.length();
		char[] chars = new char[length];

		for ( int i = 0; i < length; i++ )
			chars[i] = lexical.charAt( i );
		m_chars = chars;
		m_isEmpty = false;
		m_isValid = parse( new String( chars ));
	}

	/**
	 * Takes the value of another typed value, converted to this type through
	 * its lexical form.
	 *
	 * @param source the value to convert
	 * @throws TLException if the lexical form of source is not valid for this
	 *         type
	 */
	public void coerceFrom( TypedValue source ) throws TLException
	{
		if ( source == null || source.isEmpty())
		{
			makeEmpty();
			return;
		}

		attach( source );
		if ( !m_isValid )
			throw new TLException( "err:FORG0001", "The value {0} cannot be cast to {1}",
				new Object[] { source.toString(), typeName( m_typeId ) } );
	}

	/**
	 * Compares two values of comparable types.
	 *
	 * @param other the value to compare with
	 * @return negative, zero or positive as this value is less than, equal to
	 *         or greater than other
	 * @throws TLException if either value is empty or not valid, or if the
	 *         values are not comparable (different kinds of value, or an order
	 *         that is undetermined)
	 */
	public int compare( TypedValue other ) throws TLException
	{
		if ( other == null || m_isEmpty || other.m_isEmpty || !m_isValid || !other.m_isValid )
			throw incomparable( other );
		return compareValue( other );
	}

	/**
	 * Returns an independent copy, that keeps its value when this one is
	 * attached to another lexical form.
	 *
	 * @param permanent true when the copy is kept for good
	 * @return the copy
	 */
	public TypedValue copyValue( boolean permanent )
	{
		TypedValue copy = TypedValueFactory.typedValueFor( m_typeId );

		if ( !m_isEmpty )
			copy.attach( this );
		return copy;
	}

	/**
	 * @return the basic type id of the value
	 */
	public int getTypeId()
	{
		return m_typeId;
	}

	/**
	 * @return true if no lexical form is attached
	 */
	public boolean isEmpty()
	{
		return m_isEmpty;
	}

	/**
	 * Detaches the lexical form.
	 */
	public void makeEmpty()
	{
		m_chars = NO_CHARS;
		m_isEmpty = true;
		m_isValid = false;
	}

	/**
	 * @return true if a lexical form is attached and valid for the type
	 */
	protected final boolean isValidValue()
	{
		return !m_isEmpty && m_isValid;
	}

	/**
	 * Builds the exception thrown when two values cannot be compared.
	 *
	 * @param other the other value
	 * @return the exception
	 */
	protected final TLException incomparable( TypedValue other )
	{
		return new TLException( "err:XPTY0004", "The values {0} and {1} cannot be compared",
			new Object[] { toString(), String.valueOf( other ) } );
	}

	/**
	 * @param typeId a basic type id
	 * @return the name of the type, or the id when it has none
	 */
	static String typeName( int typeId )
	{
		if ( typeId >= 0 && typeId < DataTypes.NAMES.length && DataTypes.NAMES[typeId].length() > 0 )
			return DataTypes.NAMES[typeId].toString();
		return String.valueOf( typeId );
	}

	/**
	 * Value-based hash code: values that compare as equal have the same hash.
	 */
	public int hashCode()
	{
		return isValidValue() ? valueHashCode() : toString().hashCode();
	}

	/**
	 * Equality of the characters, as for every CharArrayReference.
	 */
	public boolean equals( Object other )
	{
		if ( other == this )
			return true;
		return other instanceof CharArrayReference
			&& Strings.equalsSubsequence( this, 0, m_chars.length, (CharArrayReference)other );
	}

	/**
	 * @return the lexical form
	 */
	public String toString()
	{
		return new String( m_chars );
	}

	//
	// CharArrayReference over the lexical form
	//

	public char charAt( int index )
	{
		if ( index < 0 || index >= m_chars.length )
			throw new IndexOutOfBoundsException( index );
		return m_chars[index];
	}

	public int length()
	{
		return m_chars.length;
	}

	public int getLength()
	{
		return m_chars.length;
	}

	public char[] getArray()
	{
		return m_chars;
	}

	public int getOffset()
	{
		return 0;
	}

	public CharArrayReference getSubSequence( int start, int end )
	{
		if ( start < 0 || end > m_chars.length || start > end )
			throw new IndexOutOfBoundsException( "[" + start + ", " + end + ")" );
		return new CharString( m_chars, start, end - start );
	}

	public void release()
	{
		// attach replaces the array, so nothing is shared that could be recycled
	}

	/**
	 * Removes the leading and trailing XML whitespace of a lexical form (the
	 * collapse of the types that are not strings).
	 *
	 * @param lexical the lexical form
	 * @return the trimmed form
	 */
	protected static String trim( String lexical )
	{
		int start = 0;
		int end = lexical.length();

		while ( start < end && CharacterClasses.isWhitespace( lexical.charAt( start )))
			start++;
		while ( end > start && CharacterClasses.isWhitespace( lexical.charAt( end - 1 )))
			end--;
		return lexical.substring( start, end );
	}
}
