package com.drabenix.validation;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * Provides basic definitions for the XML Schema Instance Namespace.
 */
public interface XSI
{
    /**
     * The XML Schema Instance namespace URI name. Defined in Schema, Part 0.
     */    
    CharArrayReference URI =
        new CharString("http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$
        
    /**
     * The local name for the XSI namespace nil attribute. The nil attribute
     * indicates that an element has no value but has meaningful information
     * in its attributes.
     */
    String NIL_LOCAL_NAME = "nil"; //$NON-NLS-1$
    
    /**
     * The local name for the XSI namespace type attribute. The type attribute
     * indicates that an element is being used in place of the the type in its
     * declaration.
     */
    String TYPE_LOCAL_NAME = "type"; //$NON-NLS-1$
    
    /**
     * The local name for the XSI namespaces schema location attribute.
     * Indicates the locations of namespace schema documents.
     */
    String SCHEMA_LOCATION_LOCAL_NAME = "schemaLocation"; //$NON-NLS-1$
    
    /**
     * The local name for the XSI namespaces schema location attribute.
     * Indicates the location of a no-namespace schema document.
     */
    String NO_NAMESPACE_SCHEMA_LOCATION_LOCAL_NAME =
        "noNamespaceSchemaLocation"; //$NON-NLS-1$    
}
