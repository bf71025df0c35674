package com.drabenix.validation;

import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;

import java.util.Iterator;
import java.util.Map;

/**
 * The Document interface represents all information necessary to begin
 * validating instances that conform to the document type. Any given document
 * implements a complete schema type system used to validate a document.
 * <p>
 * In addition to containing the document type, a Document instance may also
 * contain the current notation, ID, and key tables used while validating a
 * single instance conforming to the type.
 * 
 * @see ValidationContext
 */
public interface ValidationDocument
{
    /**
     * Validation Control:  Default.  Strict requires that the processor have
     * a schema for the matching element.
     */
    int STRICT = 0;  
    /**
     * Validation Control:  Turns off validation for matching element.
     */
    int SKIP = 1;
    /**
     * Validation Control:  Use a schema if found, otherwise proceed as if
     * there were no constraints on the containing element. 
     */
    int LAX = 2;

    /**
     * XML Namespace.
     */
    CharString XMLNS_NAME = new CharString("xmlns"); //$NON-NLS-1$

    /**
     * XML Schema Namespace URI.
     */    
    CharString XS_URI =
        new CharString("http://www.w3.org/2001/XMLSchema"); //$NON-NLS-1$
        
    /**
     * XML Schema Instance Namespace URI.
     */    
    CharString XSI_URI =
        new CharString("http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$
        
    /**
     * Initializes the validation context for this document. If any global
     * declarations must be made to the context, such as registering a set
     * of unparsed entities, this method should be overridden by
     * interface implementors.
     * 
     * @param context The validation context to initialize
     */
    void initContext(ValidationContext context);
       
    /**
     * Gets the schema qualified element with the specified name in the given
     * scope.
     * 
     * @param qname The qualified name of the element; must not be null
     * @param scope The scope for the element type lookup
     */
    Element getElement(QName qname,
                       SchemaComponent scope);

    /**
     * Gets a table of components of the specified class id.
     * 
     * @param classId The class id of the components to return
     */
    Map getAllComponents(int classId);
    
    /**
     * Gets the attribute instance for the given qualified name.
     * 
     * @param qname The qualified name of the attribute
     * @param scope The scope for the attribute lookup
     */
    Attribute getAttribute(QName qname,
                           SchemaComponent scope);
    
    /**
     * Gets the schema type for the given qualified name.
     */
    SchemaComponent getType(QName qname);

    /**
     * Gets the attribute group for the given qualified name.
     */
    AttributeGroup getAttributeGroup(QName qname);
    
    /**
     * Gets the QName table for this document.
     */
    QNameTable getQNameTable();
        
    /**
     * Returns true if the document contains errors.
     */
    boolean containsErrors();

    /**
     * Gets the notation with the specified name.
     * 
     * @param name The name of the notation to retrieve
     */
    Notation getNotation(QName name);

    /**
     * Gets an iterator of the schema components of a given type.
     * 
     * @param classId The required class id of the elements in the iterator
     * @param recurse Whether to return components in imports/includes as well
     * @return An iterator of the elements in this document
     */
    Iterator getComponents(int classId, boolean recurse);

    /**
     * Gets the n'th schema component in the list.
     * 
     * @param index The index of the component to retrieve
     */
    SchemaComponent get(int index);

    /**
     * Gets the length of the schema component list.
     */
    int getComponentCount();
    
    /**
     * Gets the substitutions for a given head element.
     * 
     * @param head The head element of the substitution group
     */
    Iterator getSubstitutions(QName head);
}
