package com.drabenix.validation.facets;

/**
 * Symbolic constants for white space types.
 */
public final class WhiteSpace {

    /** No whitespace normalization. */
    public static final int PRESERVE = 1;
    /** Whitespace is substituted with a space character. */
    public static final int REPLACE  = 2;
    /** Whitespace is collapsed. */
    public static final int COLLAPSE = 3;

    /** Literal value. */
    private static final String PRESERVE_LITERAL = "preserve";
    /** Literal value. */
    private static final String REPLACE_LITERAL = "replace";
    /** Literal value. */
    private static final String COLLAPSE_LITERAL = "collapse";

} /* class WhiteSpace() */
