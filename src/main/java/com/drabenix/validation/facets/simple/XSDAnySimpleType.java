package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;

/**
 * <p>XSDAnySimpleType represents the XML Schema "anySimpleType".</p>
 */
public class XSDAnySimpleType extends XSDAnyType  {

  /** XSDAnySimpleType class ID */
  public static final int CLASS = 0;

  /**
   * Constructor.
   *
   * @param owner XML Schema component.
   */
  public XSDAnySimpleType(SchemaComponent owner) {
    super(owner);
  } // end of XSDAnySimpleType ()


  /**
   * Constructor.
   *
   * @param schemaComponent SchemaComponent reference.
   * @param facet XSDAnySimpleType to copy.
   */
  protected XSDAnySimpleType(SchemaComponent schemaComponent, XSDAnySimpleType facet) {
    super(schemaComponent, facet);
  } // end of XSDAnySimpleType ()


  /**
   * Validate that 'value' complies with the XSDAnySimpleType class.
   *
   * @param context ValidationContext reference.
   * @param value value to be validated.
   * @param ta TypeAnnotation to be filled up with the value portion.
   * @param issueExceptions <code>boolean</code> flag to indicate if errors should
   * be reported.
   * @return <code>true</code> if the 'value' complies.
   * @exception ValidationException
   */
  protected boolean validateType(ValidationContext context, CharArrayReference value,
	TypeAnnotation ta, boolean issueExceptions) throws ValidationException {

    // Every non-null value passes. No error is reported and ta is left untouched, whatever
    // issueExceptions is.
    assert (value != null) : "XSDAnySimpleType::validate(): value is null.";

    // All are OK
    return true;
  } // end of validateType()


  /**
   * Returns the XSDAnySimpleType class ID.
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
	return new XSDAnySimpleType(schemaComponent, this);
  } // end of copy()


  /**
   * Resolves this facet; nothing needs resolving here.
   *
   * @param context a <code>ValidationContext</code> value
   * @param doc a <code>ValidationDocument</code> value
   * @return a <code>ValidationFacet</code> value
   * @exception ValidationException
   */
  public ValidationFacet resolve(ValidationContext context, ValidationDocument doc) throws ValidationException {
    // Nothing is left to resolve, so the same instance is returned and no copy is made.
    return this;
  } // end of resolve()

  /**
   * Get the type ID
   * 
   * @return ID for this type
   */
  public int getDataType(){
    // Used as an index into DataTypes.NAMES by getName(), so it must stay within that array.
    return 2;
  }
  /**
   * Returns the white space handling mode, which depends on whether the
   * value comes from a DTD.
   */
   protected int getWhiteSpace(boolean fromDTD){
     // The only type-level rule here is the DTD distinction. Subclasses such as XSDBoolean
     // override this to ignore fromDTD.
     return fromDTD ? WhiteSpaceFacet.REPLACE : WhiteSpaceFacet.COLLAPSE;
   }
} // end of class XSDAnySimpleType
