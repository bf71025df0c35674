package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * XDTUntypedAtomic.java
 *
 * <p><code>XDTUntypedAtomic</code> represents the XDT UnTypedAtomic datatype.</p>
 */
public class XDTUntypedAtomic extends XDTAnyAtomicType {

  /**
   * Creates a new <code>XDTUntypedAtomic</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   */
  public XDTUntypedAtomic(SchemaComponent schemaComponent) {
    super(schemaComponent);
  } // end of XDTUntypedAtomic()

  /**
   * Creates a new <code>XDTUntypedAtomic</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @param type an <code>XDTUntypedAtomic</code> value
   */
  protected XDTUntypedAtomic(SchemaComponent schemaComponent, XDTUntypedAtomic type) {
    super(schemaComponent, type);
  } // end of XDTUntypedAtomic()

  /**
   * Creates a copy of this facet for the given schema component.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @return a <code>ValidationFacet</code> value
   */
  public ValidationFacet copy(SchemaComponent schemaComponent) {
    // Returns a new instance for the given component, so the source is left as it is.
    return new XDTUntypedAtomic(schemaComponent, this);
  } // end of copy()
  
  /**
   * Get the type ID
   * 
   * @return ID for this type
   */
  public int getDataType(){
    // Overrides the parent's 3 so that getName() picks a different entry in DataTypes.NAMES.
    return 4;
  }
} // end of class XDTUntypedAtomic
