package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * XDTAnyAtomicType.java
 *
 * <p><code>XDTAnyAtomicType</code> represents the XDT AnyAtomicType datatype.</p>
 */
public class XDTAnyAtomicType extends XSDAnySimpleType {

  /**
   * Creates a new <code>XDTAnyAtomicType</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   */
  public XDTAnyAtomicType(SchemaComponent schemaComponent) {
    super(schemaComponent);
  } // end of XDTAnyAtomicType()

  /**
   * Creates a new <code>XDTAnyAtomicType</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @param type an <code>XDTAnyAtomicType</code> value
   */
  protected XDTAnyAtomicType(SchemaComponent schemaComponent, XDTAnyAtomicType type) {
    // Copy constructor used by copy() to bind this type to another schema component.
    super(schemaComponent, type);
  } // end of XDTAnyAtomicType()

  /**
   * Creates a copy of this facet for the given schema component.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @return a <code>ValidationFacet</code> value
   */
  public ValidationFacet copy(SchemaComponent schemaComponent) {
    // Returns a new instance for the given component, so the source is left as it is.
    return new XDTAnyAtomicType(schemaComponent, this);
  } // end of copy()
  
  /**
   * Get the type ID
   * 
   * @return ID for this type
   */
  public int getDataType(){
    // Also picks the entry that getName() and getDataTypeName() read from DataTypes.NAMES.
    return 3;
  }
} // end of class XDTAnyAtomicType
