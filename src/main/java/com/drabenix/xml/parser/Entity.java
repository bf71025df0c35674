package com.drabenix.xml.parser;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.io.CharacterIterator;

/**
 * Entity is a public interface used to represent an XML entity.
 */
public interface Entity extends com.drabenix.parser.Entity {
    /**
     * Whether the entity is a general entity.
     *
     * @return true if the Entity is a general entity
     */
    boolean isGeneral();

    /**
     * Whether the entity is a parameter entity.
     *
     * @return true if the Entity is a parameter entity
     */
    boolean isParameter();

    /**
     * Whether the entity is external.
     * false is returned if the entity is internal.
     * @return true if the Entity is an external entity
     */
    boolean isExternal();

    /**
     * Whether the entity is final.
     *
     * @return true if the Entity is a final entity
     */
    boolean isFinal();

    /**
     * Whether the entity is parsed.
     *
     * @return true if the Entity is a parsed entity
     */
    boolean isParsed();

    /**
     * Get the name of the Entity.
     * @return a CharArrayReference to the name of the Entity
     */
    CharArrayReference getName();

    /**
     * Get the value of the entity as a character iterator.
     * @param context the parser context.
     * @param captureNodes whether to capture nodes of the value.
     * @return a CharacterIterator over the value of the entity.
     * @exception TLException error occurred during processing
     */
    CharacterIterator getValue(com.drabenix.parser.ParserContext context, boolean captureNodes) throws TLException;
    
    
     /**
     * Gets the value of this entity.
     * @param errorListener an ErrorListener to which to report errors or warnings.
     * @param parserContext the parser context.
     * @param offset
     * @param length
     * @param captureNodes whether to capture nodes of the value.
     * @return CharArrayReference containing the entity's value.
     * @exception TLException thrown on error.
     */
    CharArrayReference getValue(com.drabenix.parser.ErrorListener errorListener, com.drabenix.parser.ParserContext parserContext, int offset, int length, boolean captureNodes) throws TLException;

    /**
     * Indicates whether the entity is built-in.
     * 
     * @return        true if the entity is built-in.
     */
    boolean isBuiltIn();

    /**
     * Indicates whether the entity is resolved.
     * 
     * @return        true if the entity is resolved.
     */
    boolean isResolved();
    
    /**
     * Indicates whether the entity was included as XML markup.
     * 
     * @return        true if the entity was included as XML markup.
     */
    boolean isIncludedAsMarkup();

    /**
     * Indicates whether the entity is part of the external DTD subset.
     * 
     * @return        true if the entity is part of the external DTD subset.
     */
    boolean isFromExternalSubset();
} // Entity
