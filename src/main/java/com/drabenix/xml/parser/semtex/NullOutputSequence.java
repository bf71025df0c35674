/*
 * Provides an OutputSequence that discards everything it is given: every store method, identify,
 * notify and setComplete have empty bodies, and the name table is null. The constructor is
 * private, so the one instance created when the class loads, handed out by getInstance, is the
 * only instance. It lets a caller satisfy an OutputSequence parameter while dropping all of the
 * output.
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
import com.drabenix.xml.types.TypedValue;

/**
 * A NullOutputSequence is an output sequence implementation which does nothing
 * with the data which is produced.
 *
 */
public class NullOutputSequence implements OutputSequence
{
    /**
     * Constructor.
     */
    private NullOutputSequence()
    {
    }

    /**
     * Interface InformationProvider implementation
     *
     */
    public void identify (CharArrayReference documentURI)
                        throws TLException
    { }
    

    /**
     * Interface Logger implementation
     *
     */
    public void notify( Priority priority
                      , TLException exception )
    { }
    

    /**
     * Storage of "static" document metadata.
     *
     */
    public final QNameTable getNameTable()
    {
        // Returns null rather than an empty table, so any caller that looks names up through this
        // sink has to check for null first.
        return null;
    }

    //
    // Interface OutputSequence implementation
    //
    public final void storeDocument (CharArrayReference documentURI)
    { }

    /**
     * Namespace declarations are dropped. Unlike the same methods in SemtexOutputSequence, none of
     * these store methods declare TLException, so they throw no checked exception.
     */
    public final void storeNamespace (int              nodeId
                                    , CharArrayReference namespacePrefix
                                    , CharArrayReference namespaceURI
                                    , int              depth
                                    , AttributeMarkup  attributeMarkup
                                    , boolean          isComplete )
    { }

    
    /**
     * The attribute name, value, type annotation and markup are all ignored; nothing is added
     * anywhere.
     */
    public final void storeAttribute (int              nodeId
                                    , CharArrayReference    namespacePrefix
                                    , QName            attributeName
                                    , CharArrayReference    attributeValue
                                    , int              depth
                                    , TypeAnnotation   annotation
                                    , AttributeMarkup  attributeMarkup
                                    , boolean          isComplete )
    { }

    /**
     * The byte array and its offset and length are never read, so any range passed in is accepted
     * without bounds checks.
     */
    public void storeBinary (int              nodeId
                           , CharArrayReference    contentType
                           , byte []          data
                           , int              offset
                           , int              length
                           , int              depth
                           , boolean          isComplete)
    { }
    
    public final void storeCData (int         nodeId
                                , CharArrayReference data
                                , int         depth
                                , boolean     isComplete )
    { }

    public final void storeComment (int         nodeId
                                  , CharArrayReference data
                                  , int         depth
                                  , boolean     isComplete )
    { }

    public final void storeElement (int    nodeId
                                  , CharArrayReference namespacePrefix
                                  , QName   qName
                                  , int             depth
                                  , ElementAnnotation annotation
                                  , boolean         isNil )
    { }

    /**
     * Processing instructions are dropped, including the whitespace between target and data.
     */
    public final void storePI (int         nodeId
                             , CharArrayReference target
                             , CharArrayReference data
                             , int         depth
                             , CharArrayReference whiteSpace
                             , boolean     isComplete )
    { }

    public final void storeText (int         nodeId
                               , CharArrayReference data
                               , int         depth
                               , boolean     isComplete )
    { }

    public final void storeWhiteSpace (int         nodeId
                                     , CharArrayReference data
                                     , int         depth
                                     , boolean     isComplete )
    { }

    /**
     * The parsed version, encoding and standalone references and the original text are all
     * discarded.
     */
    public final void storeXMLDeclaration (int      nodeId,
                                     CharArrayReference version,
                                     CharArrayReference encoding,
                                     CharArrayReference standalone,
                                     CharArrayReference original)
    { }

    /**
     * The doctype name, external id, internal declarations and markup are ignored.
     */
    public final void storeDocTypeDeclaration (int      nodeId,
                                         CharArrayReference name,
                                         CharArrayReference externalId,
                                         CharArrayReference declarations,
                                         DocTypeMarkup   markup,
                                         boolean         isComplete)
    { }

    /**
     * Typed values are dropped, the same as every node kind above.
     */
    public final void storeTypedValue(TypedValue typedValue)
    { }
    
    /**
     * Does nothing, so it can be called any number of times and in any order relative to the store
     * methods.
     */
    public final void setComplete()
    { }

    /**
     * Fetch an instance of this class.
     */
    public static NullOutputSequence getInstance()
    {
        // Returns the same object on every call. The class has no fields apart from INSTANCE, so
        // one object serves every caller.
        return (INSTANCE);
    }


    /**
     * Created eagerly when the class is initialised, before getInstance is first called.
     */
    static private final NullOutputSequence INSTANCE = new NullOutputSequence();
}
