package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.DataTypes;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.facets.AbstractAtomicFacet;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * <p>XSDAnyType represents the XML Schema "anyType".</p>
 */
public class XSDAnyType extends AbstractAtomicFacet {

  /** XSDAnyType class ID */
  public static final int CLASS = 1;

  /**
   * Constructor.
   *
   * @param owner XML Schema component.
   */
  public XSDAnyType(SchemaComponent owner) {
    super(owner);
  } // end of XSDAnyType ()


  /**
   * Constructor.
   *
   * @param schemaComponent SchemaComponent reference.
   * @param facet XSDAnyType to copy.
   */
  protected XSDAnyType(SchemaComponent schemaComponent, XSDAnyType facet) {
    super(schemaComponent, facet);
  } // end of XSDAnyType ()


  /**
   * Validate that 'value' complies with the XSDAnyType class.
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

    // Root of the hierarchy: every non-null value is accepted and ta is not filled in.
    assert (value != null) : "XSDAnyType::validate(): value is null.";

    // all are OK
    return true;
  } // end of validateType()


  public int getClassId() {
	return CLASS;
  } // end of getClassId()


  /**
   * The new instance is bound to the given component, with this one as the source.
   */
  public ValidationFacet copy(SchemaComponent schemaComponent) {
	return new XSDAnyType(schemaComponent, this);
  } // end of copy()


  /**
   * Returns this instance unchanged, because there are no references to resolve.
   */
  public ValidationFacet resolve(ValidationContext context, ValidationDocument doc) throws ValidationException {
    return this;
  } // end of resolve()
  
  /**
   * Return the type name
   * 
   * @return The name of the DataType
   */
  public final CharArrayReference getName(){
    // Final, so subclasses change their name only by overriding getDataType(). That ID must be a
    // valid index into DataTypes.NAMES.
    return DataTypes.NAMES[getDataType()];
  }
  
  /**
   * Get the type ID
   * 
   * @return ID for this type
   */
  public int getDataType(){
    return 1;
  }
  
  /**
   * Return the type name
   * 
   * @return The name of the DataType
   */
  public final String getDataTypeName(){
    return DataTypes.NAMES[getDataType()].toString();
  }
} // end of class XSDAnyType
