package com.drabenix.xml.io;

public interface Marshalling {
    /* Constants */
    byte[] PROTOCOL_HEADER =
        {84, 73, 71, 69, 82, 76, 79, 71, 73, 67};

    /* XMLTree Node Id constants */

    /** The sequence address (this is a meta node). */
    public static final int SEQUENCE = -1;

    /** Nodetype modifier. */
    public static final int MASK_INCOMPLETE = 0x8000;

    /** The document node. */
    public static final int DOCUMENT = 9;

    /** The namespace node. */
    public static final int NAMESPACE = 13;

    /** The attribute node. */
    public static final int ATTRIBUTE = 2;

    /** The element node. */
    public static final int ELEMENT = 1;

    /** The text node. */
    public static final int TEXT = 3;

    /** The CDATA node. */
    public static final int CDATA = 4;

    /** The Processing Instruction node. */
    public static final int PROCESSING_INSTRUCTION = 7;

    /** The comment node. */
    public static final int COMMENT = 8;

    /** The binary node */
    public static final int BINARY = 18;

    /** The atomic value node. */
    public static final int ATOMIC_VALUE = 16;

    /** Utility name node. */
    public static final int NAME = 0x7FFD;

    /** Utility whitespace node. */
    public static final int WHITESPACE = 0x7FFC;

    /* Logging constants */

    /** The fatal log level. */
    public static final int FATAL = 0x7FFB;

    /** The error log level. */
    public static final int ERROR = 0x7FFA;

    /** The warning log level. */
    public static final int WARNING = 0x7FF9;

    /** The informational log level. */
    public static final int INFO = 0x7FF8;

    /** The trace log level. */
    public static final int TRACE = 0x7FF7;

    /** Segment delimiter */
    public static final int DELIMIT = 0x7FF6;

}
