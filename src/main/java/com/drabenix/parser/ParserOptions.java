package com.drabenix.parser;

import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;

/**
 * Options that may be set and passed to the <code>XMLParser</code> through
 * its parser context (<code>ParserContext</code>).
 */
public interface ParserOptions
{
	/**
	 * Option to track line numbers. If this option is associated with a
	 * null value, line number tracking will not be enabled. If this option
	 * is associated with <code>XSBoolean.TRUE</code>, line number tracking
	 * will be enabled.
	 */
	QName TRACK_LINE_NUMBERS = new QName( 
		null
		, new CharString("track-line-numbers")
		);

	/**
	 * Option to map xml:space attribute values, either XMLSPACE_PRESERVE or
	 * XMLSPACE_STRIP.
	 */
	QName XMLSPACE = new QName(null, new CharString("xmlspace"));
	/**
	 * Values for the XMLSPACE option. DefaultParserContext returns null for XMLSPACE, so neither
	 * is selected there.
	 */
	CharString XMLSPACE_PRESERVE = new CharString("preserve");
	CharString XMLSPACE_STRIP = new CharString("strip");
}
