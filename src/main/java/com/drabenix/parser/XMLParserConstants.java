package com.drabenix.parser;

/**
 * The XML keywords that the DTD parser and the encoding-detecting streams
 * match character by character.
 */
public final class XMLParserConstants
{
	/** The reserved target of the XML declaration. */
	public static final char[] XML = "xml".toCharArray();

	/** The ELEMENT declaration keyword. */
	public static final char[] ELEMENT = "ELEMENT".toCharArray();

	/** The ENTITY declaration keyword. */
	public static final char[] ENTITY = "ENTITY".toCharArray();

	/** The ATTLIST declaration keyword. */
	public static final char[] ATTLIST = "ATTLIST".toCharArray();

	/** The NOTATION declaration keyword and attribute type. */
	public static final char[] NOTATION = "NOTATION".toCharArray();

	/** The EMPTY content specification. */
	public static final char[] EMPTY = "EMPTY".toCharArray();

	/** The ANY content specification. */
	public static final char[] ANY = "ANY".toCharArray();

	/** The PUBLIC external identifier keyword. */
	public static final char[] PUBLIC = "PUBLIC".toCharArray();

	/** The SYSTEM external identifier keyword. */
	public static final char[] SYSTEM = "SYSTEM".toCharArray();

	/** The #REQUIRED default declaration, without its '#'. */
	public static final char[] REQUIRED = "REQUIRED".toCharArray();

	/** The #IMPLIED default declaration, without its '#'. */
	public static final char[] IMPLIED = "IMPLIED".toCharArray();

	/** The #FIXED default declaration, without its '#'. */
	public static final char[] FIXED = "FIXED".toCharArray();

	private XMLParserConstants()
	{
	}
}
