package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * <p>XDTUntyped represents the Untyped datatype.
 *
 * @see com.drabenix.util.xml.DataTypes
 */
public class XDTUntyped extends XSDAnyType {

  /** XDTUntyped class ID */
  public static final int CLASS = 56;

  /**
   * Constructor.
   *
   * @param owner XML Schema component.
   */
  public XDTUntyped(SchemaComponent owner) {
    super(owner);
  } // end of XDTUntyped ()


  /**
   * Constructor.
   *
   * @param schemaComponent SchemaComponent reference.
   * @param facet XDTUntyped to copy.
   */
  protected XDTUntyped(SchemaComponent schemaComponent, XDTUntyped facet) {
    super(schemaComponent, facet);
  } // end of XDTUntyped ()


  /**
   * Validate that 'value' complies with the XDTUntyped class.
   *
   * @param context ValidationContext reference.
   * @param value value to be validated.
   * @param ta TypeAnnotation to be filled up with the value portion.
   * @param recordMetrics <code>boolean</code> flag to indicate if errors should
   * be reported.
   * @return <code>true</code> if the 'value' complies.
   * @exception ValidationException
   */
  protected boolean validateType(ValidationContext context, CharArrayReference value,
	TypeAnnotation ta, boolean recordMetrics) throws ValidationException {

    // Any non-null value is valid, and ta is not filled in. The assertion only runs with
    // assertions enabled; otherwise a null value also returns true.
    assert (value != null) : "XDTUntyped::validate(): value is null.";

    // all are OK
    return true;
  } // end of validateType()


  /**
   * Returns the XDTUntyped class ID.
   *
   * @return a <code>int</code> value
   */
  public int getClassId() {
	// The class ID (56) and the data type ID (5) are separate numbering schemes and need not
	// match.
	return CLASS;
  } // end of getClassId()


  /**
   * Creates a copy of this facet for the given schema component.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @return a <code>ValidationFacet</code> value
   */
  public ValidationFacet copy(SchemaComponent schemaComponent) {
	return new XDTUntyped(schemaComponent, this);
  } // end of copy()


  /**
   * Get the type ID
   *
   * @return ID for this type
   */
  public int getDataType() {
    // Used as an index into DataTypes.NAMES by getName(), so it must stay within that array.
    return 5;
  }

} // end of class XDTUntyped
