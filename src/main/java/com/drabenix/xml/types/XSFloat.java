package com.drabenix.xml.types;

/**
 * Typed value of float (IEEE single precision, with INF, -INF and NaN).
 */
public class XSFloat extends XSDouble
{
	/**
	 * Creates an empty value.
	 */
	public XSFloat()
	{
		super( 22 );
	}

	/**
	 * Rounds to single precision.
	 */
	protected double round( String literal )
	{
		return Float.parseFloat( literal );
	}
}
