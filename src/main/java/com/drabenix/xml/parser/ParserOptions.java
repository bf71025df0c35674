package com.drabenix.xml.parser;

import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;

/**
 * Parser options.
 */
public interface ParserOptions {
    /**
     * How to track line numbers.
     *    <code>true</code>  always track line numbers.
     *    <code>false</code> never track line numbers.
     */
    public static final QName TRACK_LINE_NUMBERS = new QName(null, new CharString("track-line-numbers"));

    /**
     * How to process the xmlspace value.
     *    <code>XMLSPACE_PRESERVE</code>  preserve xmlspace.
     *    <code>XMLSPACE_STRIP</code> strip xmlspace.
     */
    public static final QName XMLSPACE = new QName(null, new CharString("xmlspace"));
    /**
     * These are the values for XMLSPACE. DefaultParserContext returns null for that option, so a
     * context must supply one for either to apply.
     */
    public static final CharString XMLSPACE_PRESERVE = new CharString("preserve");
    public static final CharString XMLSPACE_STRIP = new CharString("strip");
}
