/*
 * Provides an OutputSequence that ignores every node kind except attributes. storeAttribute copies
 * only the attributes whose type annotation marks them as defaults into an Attributes collection
 * supplied by the caller through setAttributes. That collection is the only state and must be set
 * before storeAttribute runs. The other store methods, identify, notify and setComplete are empty,
 * and the name table is null.
 */
package com.drabenix.xml.parser.semtex;

import com.drabenix.error.TLException;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.parser.markup.DocTypeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.parser.common.Attributes;
import com.drabenix.xml.types.TypedValue;

/**
 * Uses the implicit public no-argument constructor, so m_attributes starts out null until
 * setAttributes is called.
 */
public class SemtexOutputSequence
            implements OutputSequence
{
    //
    // Interface Logger implementation
    //

    public void notify( Priority priority
                      , TLException exception )
                 throws TLException
    { }
    

    //
    // Interface StaticStorage implementation
    //
    /**
     * Returns a <code>null</code> <code>QNameTable</code> object; the Semtex
     * Output Sequence does not keep track of QNames.
     */
    public final QNameTable getNameTable()
    {
        // Nothing to put in a name table here...
        return null;
    }

    
    //
    // Interface Identify implementation
    //
    /**
     * Does nothing.
     */
    public void identify (CharArrayReference documentURI)
                        throws TLException
    { }
    
    
    //
    // Interface OutputSequence implementation
    //

    public final void storeDocument (CharArrayReference documentURI)
    { }

    
    /**
     * Namespace declarations are not added to the attribute collection; only default attributes
     * reach it.
     */
    public void storeNamespace (int              nodeId
                              , CharArrayReference namespacePrefix
                              , CharArrayReference namespaceURI
                              , int              depth
                              , AttributeMarkup  attributeMarkup
                              , boolean          isComplete)
                         throws TLException
    {
    }

    
    /** 
     * Asserts that an <code>Attributes</code> object has been set and that the
     * annotation is not <code>null</code>; if the annotation marks the attribute
     * as a default attribute, the attribute is added to the attributes object.
     */
    public void storeAttribute (int              nodeId
                              , CharArrayReference    namespacePrefix
                              , QName            qName
                              , CharArrayReference    attributeValue
                              , int              depth
                              , TypeAnnotation   annotation
                              , AttributeMarkup  attributeMarkup
                              , boolean          isComplete)
                         throws TLException
    {
        // With assertions disabled, a missing setAttributes call surfaces as a
        // NullPointerException at the add call. This happens only for a default attribute;
        // non-default attributes still pass without error.
        assert m_attributes != null 
            : "SemtexOutputSequence::storeAttribute(): m_attributes is null.";
        // With assertions disabled, a null annotation throws a NullPointerException at the
        // isDefaultAttribute call instead.
        assert annotation != null 
            : "SemtexOutputSequence::storeAttribute(): annotation is null.";
        
        // The attribute is added with its prefix, name, value, depth and annotation unchanged and
        // a fixed '"' quote. nodeId, attributeMarkup and isComplete are not used.
        if(annotation.isDefaultAttribute())
        {
            // 
            // Add the default attribute to the list of attributes...
            // 
            m_attributes.add(namespacePrefix, qName, attributeValue, 
                             depth, annotation, '"');
        }
    }

    
    public void storeBinary (int              nodeId
                           , CharArrayReference    contentType
                           , byte []          data
                           , int              offset
                           , int              length
                           , int              depth
                           , boolean          isComplete)
                      throws TLException
    { }
    
    
    public void storeCData (int         nodeId
                          , CharArrayReference data
                          , int         depth
                          , boolean     isComplete)
                     throws TLException
    { }

    
    public void storeComment (int         nodeId
                            , CharArrayReference data
                            , int         depth
                            , boolean     isComplete)
                       throws TLException
    { }

    
    /**
     * Elements are ignored and m_attributes is not reset here, so the same collection keeps
     * receiving default attributes until setAttributes is called again.
     */
    public void storeElement (int    nodeId
                            , CharArrayReference namespacePrefix
                            , QName   qName
                            , int             depth
                            , ElementAnnotation annotation
                            , boolean         isNil)
                       throws TLException
    { }
    
    
    public void storePI (int         nodeId
                       , CharArrayReference target
                       , CharArrayReference data
                       , int         depth
                       , CharArrayReference whiteSpace 
                       , boolean     isComplete)
                  throws TLException
    { }

    
    public void storeText (int         nodeId
                         , CharArrayReference data
                         , int         depth
                         , boolean     isComplete)
                    throws TLException
    { }
    
    
    public void storeWhiteSpace (int         nodeId
                               , CharArrayReference data
                               , int         depth
                               , boolean     isComplete)
                    throws TLException
    { }

    
    public void storeXMLDeclaration (int            nodeId,
                                     CharArrayReference version,
                                     CharArrayReference encoding,
                                     CharArrayReference standalone,
                                     CharArrayReference original)
    throws TLException
    {
    }

    
    public void storeDocTypeDeclaration (int           nodeId,
                                         CharArrayReference name,
                                         CharArrayReference externalId,
                                         CharArrayReference declarations,
                                         DocTypeMarkup     markup,
                                         boolean           isComplete)
        throws TLException
    {
    }


    /**
     * Typed values are ignored; only storeAttribute does any work in this class.
     */
    public void storeTypedValue(TypedValue typedValue)
        throws TLException
    {
    // nop
    }
              
    
    /**
     * Does not clear or detach m_attributes, so a later storeAttribute call still adds to the same
     * collection.
     */
    public void setComplete()
            throws TLException
    {
    }
    
    
    /**
     * Assigns the passed-in attributes object to this object.
     */
    public void setAttributes(Attributes attributes)
    {
        // Keeps the caller's reference without copying, so default attributes are added directly
        // into the caller's object. Passing null makes the next storeAttribute call fail its
        // assertion.
        m_attributes = attributes;
    }
    
    
    /** An operand object that holds the collection of attribute objects. */
    private Attributes m_attributes;
}
