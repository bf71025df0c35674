/*
 * A fixed table maps each basic type id to its local name, so the id is the array index and
 * NAMES[id] gives the name; ids 0 and 6 through 9 have empty names, and the valid ids run from 0
 * to 57. SchemaTypeFactory sizes its per-id cache from NAMES.length. Its types' toString() reads
 * the name from this table and falls back to the bare number for an id outside it. For example, id
 * 18 gives "double", while id 58 or -1 prints as the number itself.
 */
package com.drabenix.util.xml;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * Names of the basic data types, indexed by basic type id (the ids returned
 * by the facets' getDataType()).  Ids without a type have an empty name.
 */
public final class DataTypes
{
	/** The local name of each basic type, by id. */
	public static final CharArrayReference[]	NAMES = {
		/*  0 */ new CharString( "" ), new CharString( "anyType" ), new CharString( "anySimpleType" ), new CharString( "anyAtomicType" ), new CharString( "untypedAtomic" ),
		/*  5 */ new CharString( "untyped" ), new CharString( "" ), new CharString( "" ), new CharString( "" ), new CharString( "" ),
		/* 10 */ new CharString( "anyURI" ), new CharString( "base64Binary" ), new CharString( "boolean" ), new CharString( "byte" ), new CharString( "date" ),
		/* 15 */ new CharString( "dateTime" ), new CharString( "dayTimeDuration" ), new CharString( "decimal" ), new CharString( "double" ), new CharString( "duration" ),
		/* 20 */ new CharString( "ENTITIES" ), new CharString( "ENTITY" ), new CharString( "float" ), new CharString( "gDay" ), new CharString( "gMonth" ),
		/* 25 */ new CharString( "gMonthDay" ), new CharString( "gYear" ), new CharString( "gYearMonth" ), new CharString( "hexBinary" ), new CharString( "ID" ),
		/* 30 */ new CharString( "IDREF" ), new CharString( "IDREFS" ), new CharString( "int" ), new CharString( "integer" ), new CharString( "language" ),
		/* 35 */ new CharString( "long" ), new CharString( "Name" ), new CharString( "NCName" ), new CharString( "negativeInteger" ), new CharString( "NMTOKEN" ),
		/* 40 */ new CharString( "NMTOKENS" ), new CharString( "nonNegativeInteger" ), new CharString( "nonPositiveInteger" ), new CharString( "normalizedString" ), new CharString( "NOTATION" ),
		/* 45 */ new CharString( "positiveInteger" ), new CharString( "QName" ), new CharString( "short" ), new CharString( "string" ), new CharString( "time" ),
		/* 50 */ new CharString( "token" ), new CharString( "unsignedByte" ), new CharString( "unsignedInt" ), new CharString( "unsignedLong" ), new CharString( "unsignedShort" ),
		/* 55 */ new CharString( "yearMonthDuration" ), new CharString( "xpath" ), new CharString( "restrictedXPath" )
	};

	/**
	 * The private constructor means no instance can be made, since the class only carries the
	 * static NAMES table.
	 */
	private DataTypes()
	{
	}
}
