package com.drabenix.parser.dtd;

import com.drabenix.util.CharArrayReference;

/**
 * The {@link Declaration} class records information about the order
 * and relative locations of declarations in a document type definition. 
 */
class Declaration
{
	
	/**
	 * The declaration type for an entity declaration.
	 */
	public static final int               ENTITY = 1;
	
	/**
	 * The declaration type for a notation declaration.
	 */
	public static final int               NOTATION = 2;
	
	/**
	 * The declaration type for an element declaration.
	 */
	public static final int               ELEMENT = 3;
	
	/**
	 * The declaration type for an Attlist declaration.
	 */
	public static final int               ATTLIST = 4;

	/** declaration type. */
	private final int                           m_type;

	/** declaration name. */
	private final CharArrayReference                   m_name;

	/** line number */
	private final int                           m_lineNumber;

	/** line offset */
	private final int                           m_lineOffset;
	
	/// Constructor
	/**
	 * Constructs a Declaration.
	 * 
	 * @param a_type
	 * @param a_name
	 * @param a_lineNumber
	 * @param a_lineOffset
	 */
    public Declaration (
		int                           a_type,
		CharArrayReference            a_name,
		int                           a_lineNumber,
		int                           a_lineOffset) {

		// All fields are final and the name reference is stored as given. The type is not checked
		// against the four constants.
		m_type = a_type;
		m_name = a_name;
		m_lineNumber = a_lineNumber;
		m_lineOffset = a_lineOffset;
		
	}
    
    // getType
    /**
     * Gets the declaration type.  This will be one of the
     * types declared in this class.
     * 
     * @return The declaration type.
     */
    public final int getType() { return m_type; }
    
    // getName
    /**
     * Gets the declaration name.
     * 
     * @return The declaration name.
     */
    public final CharArrayReference getName() { return m_name; }
    
    // getLineNumber
    /**
     * Gets the line number the declaration occurs on in the DTD.
     * 
     * @return The line number of the declaration.
     */
    public final int getLineNumber() { return m_lineNumber; }
    
    // getLineOffset
    /**
     * Gets the offset of the declaration on the line.
     * 
     * @return The line offset.
     */
    public final int getLineOffset() { return m_lineOffset; }

} // class Declaration
