package com.drabenix.xml.parser;

/**
 * This exception indicates that the encoding for an XML document is not
 * supported.
 */
public class InvalidEncodingException extends RuntimeException {
    //
    // definitions
    //
    /**
     * If the actual encoding is not known, use this value.
     */
    public static final String UNKNOWN_ENCODING = "unknown";

    /**
     * The 'expected' declared encoding.
     */
    private final String m_expected;

    /**
     * The 'actual' encoding of the XML document.
     */
    private final String m_actual;

    /**
     * Constructor; the actual encoding is set to UNKNOWN_ENCODING.
     *
     * @param expectedEncoding the 'expected' declared encoding.
     */
    public InvalidEncodingException(String expectedEncoding) {
        // The actual encoding is therefore never null when only the expected encoding is known.
        this(expectedEncoding, UNKNOWN_ENCODING);
    }  // InvalidEncodingException(String)

    /**
     * Constructor
     *
     * @param expectedEncoding the 'expected' declared encoding.
     * @param actualEncoding the 'actual' encoding of the XML document.
     */
    public InvalidEncodingException(String expectedEncoding, String actualEncoding) {
        // Neither value is checked, so the two-argument form can store null. This is a
        // RuntimeException, so callers need not declare it.
        m_expected = expectedEncoding;
        m_actual = actualEncoding;
    }  // InvalidEncodingException(String, String)

    /**
     * Get the 'expected' declared encoding.
     *
     * @return the 'expected' declared encoding.
     */
    public final String getExpectedEncoding() {
        return m_expected;
    }  // getExpectedEncoding()

    /**
     * Get the 'actual' encoding of the XML document.
     *
     * @return the 'actual' encoding of the XML document.
     */
    public final String getActualEncoding() {
        return m_actual;
    }  // getActualEncoding()
}  // InvalidEncodingException
