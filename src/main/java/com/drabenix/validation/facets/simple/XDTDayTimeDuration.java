package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * XDTDayTimeDuration.java
 *
 * <p><code>XDTDayTimeDuration</code> represents the dayTimeDuration dataType.</p>
 */
public class XDTDayTimeDuration extends XSDDuration {

  /**
   * Creates a new <code>XDTDayTimeDuration</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   */
  public XDTDayTimeDuration(SchemaComponent schemaComponent) {
    super(schemaComponent);
  } // end of XDTDayTimeDuration()

  /**
   * Creates a new <code>XDTDayTimeDuration</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @param type an <code>XDTDayTimeDuration</code> value
   */
  protected XDTDayTimeDuration(SchemaComponent schemaComponent, XDTDayTimeDuration type) {
    super(schemaComponent, type);
  } // end of XDTDayTimeDuration()

  /**
   * Creates a copy of this facet for the given schema component.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @return a <code>ValidationFacet</code> value
   */
  public ValidationFacet copy(SchemaComponent schemaComponent) {
    // Returns a new instance for the given component, so the source is left as it is.
    return new XDTDayTimeDuration(schemaComponent, this);
  } // end of copy()

  /**
   * Get the type ID
   *
   * @return ID for this type
   */
  public int getDataType() {
    // Type ID shared by getName(), which uses it as an index into DataTypes.NAMES.
    return 16;
  }

  /**
   * Checks if the component is supported by the current duration
   *
   * @param component an <code>int</code> value
   * @return a <code>boolean</code> value
   */
  protected boolean isComponentSupported(int component) {
    // components 1 and 2 are the year/month parts, which are not allowed here
    switch (component) {
      case 1:
        return false;
      case 2:
        return false;
      default:
        return true;
    }
  } // end of isComponentSupported()
} // end of class XDTDayTimeDuration
