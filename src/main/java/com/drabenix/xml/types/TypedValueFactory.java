package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;

/**
 * Creates the typed value that holds values of a basic type (ids as in
 * DataTypes.NAMES).
 */
public class TypedValueFactory
{
	private TypedValueFactory()
	{
	}

	/**
	 * Creates an empty typed value for a basic type.
	 *
	 * @param typeId the basic type id
	 * @return the new value
	 */
	public static TypedValue typedValueFor( int typeId )
	{
		switch ( typeId )
		{
			case 10:
				return new XSAnyURI();
			case 11:
				return new XSBase64Binary();
			case 12:
				return new XSBoolean();
			case 14:	// date
			case 15:	// dateTime
			case 23:	// gDay
			case 24:	// gMonth
			case 25:	// gMonthDay
			case 26:	// gYear
			case 27:	// gYearMonth
			case 49:	// time
				return new XSDateTime( typeId );
			case 16:	// dayTimeDuration
			case 19:	// duration
			case 55:	// yearMonthDuration
				return new XSDuration( typeId );
			case 13:	// byte
			case 17:	// decimal
			case 32:	// int
			case 33:	// integer
			case 35:	// long
			case 38:	// negativeInteger
			case 41:	// nonNegativeInteger
			case 42:	// nonPositiveInteger
			case 45:	// positiveInteger
			case 47:	// short
			case 51:	// unsignedByte
			case 52:	// unsignedInt
			case 53:	// unsignedLong
			case 54:	// unsignedShort
				return new XSDecimal( typeId );
			case 18:
				return new XSDouble();
			case 22:
				return new XSFloat();
			case 28:
				return new XSHexBinary();
			case 44:	// NOTATION
			case 46:	// QName
				return new XSQName( typeId );
			default:
				// the string, name, token and list types, and the untyped ones
				return new XSString( typeId );
		}
	}

	/**
	 * Creates a typed value for a basic type, attached to a lexical form.
	 *
	 * @param typeId the basic type id
	 * @param lexical the lexical form
	 * @return the new value
	 */
	public static TypedValue typedValueFor( int typeId, CharArrayReference lexical )
	{
		TypedValue value = typedValueFor( typeId );

		value.attach( lexical );
		return value;
	}
}
