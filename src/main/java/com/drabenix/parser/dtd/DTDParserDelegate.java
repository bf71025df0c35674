package com.drabenix.parser.dtd;

import com.drabenix.util.CharArrayReference;

/**
 * Receives the events of a DTD parse. Entity declarations come in two forms: an internal one
 * carrying a literal value, and an external one carrying public and system identifiers. For
 * general entities, notation is set only when the entity names a notation. Every method may throw
 * any Exception, which the caller must handle.
 */
public interface DTDParserDelegate {
    // === events ==========================================================
    
    /** Start document. */
    void startDocument() throws Exception;

    /** End document. */
    void endDocument() throws Exception;

    /**
     * A processing instruction.
     *
     * @param target The target.
     * @param data The data.
     */
    void processingInstruction(CharArrayReference target, CharArrayReference data) throws Exception;
    
    /**
     * A comment.
     *
     * @param data The comment data.
     */
    void comment(CharArrayReference data) throws Exception;

    /**
     * The xml declaration.
     *
     * @param version The version.
     * @param encoding The encoding.
     * @param standalone The standalone.
     */
    void xmlDeclaration(
    	CharArrayReference version, 
    	CharArrayReference encoding, 
    	CharArrayReference standalone) throws Exception;

    /**
     * An element declaration.
     *
     * @param name
     * @param contentSpec
     */
    void elementDeclaration(
    	CharArrayReference name,
    	ContentSpec contentSpec) throws Exception;
        
    /**
     * An attribute list declaration.
     *
     * @param elementName The element name.
     * @param attributes The attribute specifications.
     */
 	void attributeList(
    	CharArrayReference elementName,  
    	AttributeSpec attributes) throws Exception;

    /**
     * A notation declaration.
     *
     * @param name
     * @param isPublic
     * @param publicId
     * @param systemLiteral
     */
    void notationDeclaration(
        CharArrayReference name,
        boolean isPublic,
        CharArrayReference publicId,
        CharArrayReference systemLiteral) throws Exception;
    
    /**
     * A parameter entity declaration with an external allocation.
     *
     * @param entity
     * @param publicId
     * @param systemLiteral
     */
	void parameterEntityDeclaration(
		CharArrayReference entity,
		CharArrayReference publicId,
		CharArrayReference systemLiteral)
		throws Exception;

    /**
     * A parameter entity declaration with an internal allocation.
     *
     * @param entity
     * @param value
     */
	void parameterEntityDeclaration(
		CharArrayReference entity,
		CharArrayReference value)
		throws Exception;
     
    /**
     * A EntityDecl with an external allocation.
     *
     * @param entity
     * @param publicId
     * @param systemLiteral
     * @param notation
     */
     void generalEntityDeclaration(
        CharArrayReference entity,
        CharArrayReference publicId,
        CharArrayReference systemLiteral,
        CharArrayReference notation) throws Exception;
    
    /**
     * A EntityDecl with an internal allocation.
     *
     * @param entity
     * @param value
     */
    void generalEntityDeclaration(
    	CharArrayReference entity,
    	CharArrayReference value) throws Exception;

} // interface DTDParserDelegate
