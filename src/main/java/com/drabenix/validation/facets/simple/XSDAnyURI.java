package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxLength;
import com.drabenix.validation.facets.constraining.MinLength;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;
import com.drabenix.xml.types.XSAnyURI;

/**
 * XSDAnyURI.java
 *
 * <p>The <code>XSDAnyURI</code> type represents the XML Schema AnyURI type</p>
 */
public final class XSDAnyURI extends XSDAnySimpleType {

  /** XSDAnyURI class ID */
  public static final int CLASS = 12;


  /**
   * Creates a new <code>XSDAnyURI</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   */
  public XSDAnyURI(SchemaComponent schemaComponent) {
    super(schemaComponent);
  } // end of XSDAnyURI()

  /**
   * Creates a new <code>XSDAnyURI</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @param type an <code>XSDAnyURI</code> value
   */
  protected XSDAnyURI(SchemaComponent schemaComponent, XSDAnyURI type) {
    super(schemaComponent, type);
  } // end of XSDAnyURI()


  /**
   * Returns the AnyURI class ID.
   *
   * @return the AnyURI class ID.
   **/
  public final int getClassId() {
    return CLASS;
  } // end of getClassId()

  /**
   * Validate that 'value' complies with the XSDAnyURI class.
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

     assert (value != null) : "XSDAnyURI::validate(): value is null.";

     // The syntax check is delegated entirely to XSAnyURI.validate.
     boolean valid = XSAnyURI.validate(value);
     if (!valid) {
       // The error is recorded only on request. The return value reports the result either way.
       if (recordMetrics) {
         context.error( ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
       }
     }
     return valid;
   } // end of validate()


  public boolean merge(ValidationContext context, ValidationFacet facet, boolean inheritFromBase) throws ValidationException
  {
	// Facets with class IDs outside this list are refused by returning false, without reporting an
	// error.
	switch ( facet.getClassId())
	{
		case Enumeration.CLASS:
		case LengthFacet.CLASS:
		case MaxLength.CLASS:
		case MinLength.CLASS:
		case PatternFacet.CLASS:
		case WhiteSpaceFacet.CLASS:
			// Accepted facets go to the parent's merge, and its result is passed back unchanged.
			return super.merge(context, facet, inheritFromBase);
		default:
			return false;
	}
  } // end of merge()

  /**
   * Creates a copy of this facet for the given schema component.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @return a <code>ValidationFacet</code> value
   */
  public ValidationFacet copy(SchemaComponent schemaComponent) {
    // Returns a new instance for the given component, so the source is left as it is.
    return new XSDAnyURI(schemaComponent, this);
  } // end of copy()

  /**
   * Get the type ID
   * 
   * @return ID for this type
   */
  public int getDataType(){
    return 10;
  }
} // end of class XSDAnyURI
