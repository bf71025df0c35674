package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;

/**
 * <p>XSDByte represents the "byte" datatype</p>
 */
public class XSDByte extends XSDLong {

  /** XSDByte class ID */
  public static final int CLASS = 15;

  /**
   * Creates a new <code>XSDByte</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   */
  public XSDByte(SchemaComponent schemaComponent) {
    super(schemaComponent);
  } // end of XSDByte()

  /**
   * Creates a new <code>XSDByte</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @param type an <code>XSDByte</code> value
   */
  protected XSDByte(SchemaComponent schemaComponent, XSDByte type) {
    super(schemaComponent, type);
  } // end of XSDByte()

  /**
   * Returns the XSDByte class ID.
   *
   * @return a <code>int</code> value
   */
  public int getClassId() {
    return CLASS;
  } // end of getClassId()


  /**
   * Creates a copy of this facet for the given schema component.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @return a <code>ValidationFacet</code> value
   */
  public ValidationFacet copy(SchemaComponent schemaComponent) {
    // Returns a new instance for the given component, so the source is left as it is.
    return new XSDByte(schemaComponent, this);
  } // end of copy();
  
  /**
   * Get the type ID
   * 
   * @return The type ID for this type
   */
  public int getDataType(){
    return 13;
  }  

  /**
   * Set an implicit limit of -128 to +127
   *
   * @param context Validation context.
   * @exception ValidationException if there is an error
   */
  protected void setLimits(ValidationContext context) throws ValidationException {

    // It is just a long, with a zero fraction and limits to -128...+127
    SchemaComponent sc = getSchemaComponent();

    // The byte range is enforced through ordinary facets merged onto the inherited long type.
    // Fraction digits are set to 0, so no decimals are allowed.
    merge(context, new FractionDigits(sc, 0), false);
    // Upper bound 127. The last argument, 13, matches this class's getDataType().
    merge(context, 
          new MaxInclusive(context, sc, new CharString("127"), null, 13),
          false);
    // Lower bound -128. Together with the upper bound, this gives the 256 values -128..127.
    merge(context,
          new MinInclusive(context, sc, new CharString("-128"), null, 13),
          false);
  } // end of setLimits()
} // end of class XSDByte
