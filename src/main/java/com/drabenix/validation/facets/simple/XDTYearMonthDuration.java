package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * XDTYearMonthDuration.java
 *
 * <p><code>XDTYearMonthDuration</code> represents the yearMonthDuration dataType.</p>
 */
public class XDTYearMonthDuration extends XSDDuration {

  /**
   * Creates a new <code>XDTYearMonthDuration</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   */
  public XDTYearMonthDuration(SchemaComponent schemaComponent) {
    super(schemaComponent);
  } // end of XDTYearMonthDuration()

  /**
   * Creates a new <code>XDTYearMonthDuration</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @param type an <code>XDTYearMonthDuration</code> value
   */
  protected XDTYearMonthDuration(SchemaComponent schemaComponent, XDTYearMonthDuration type) {
    super(schemaComponent, type);
  } // end of XDTYearMonthDuration()

  /**
   * Creates a copy of this facet for the given schema component.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @return a <code>ValidationFacet</code> value
   */
  public ValidationFacet copy(SchemaComponent schemaComponent) {
    return new XDTYearMonthDuration(schemaComponent, this);
  } // end of copy()
  
  /**
   * Get the type ID
   * 
   * 
   * @return ID for this type
   */
  public int getDataType(){
    // Used as an index into DataTypes.NAMES by getName(), so it must stay within that array.
    return 55;
  }
  
  /**
   * Checks if the component is supported by the current duration
   *
   * @param component an <code>int</code> value
   * @return a <code>boolean</code> value
   */
  protected boolean isComponentSupported(int component) {
      // only components 1 and 2 (the year/month parts) are allowed here
      switch (component) {
        case 1:
          return true;
        case 2:
          return true;
      }
      return false;
    } // end of isComponentSupported()
} // end of class XDTYearMonthDuration
