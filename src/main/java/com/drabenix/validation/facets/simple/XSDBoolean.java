package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;

/**
 * XSDBoolean.java
 *
 * <p><code>XSDBoolean</code> represents the XML Schema Boolean type.</p>
 */
public final class XSDBoolean extends XDTAnyAtomicType {

  /** XSDBoolean class ID */
  public static final int CLASS = 14;

  // TRUE string values
  private static final CharString TRUE1  = new CharString("true");
  private static final CharString TRUE2  = new CharString("1");

  // FALSE string values
  private static final CharString FALSE1 = new CharString("false");
  private static final CharString FALSE2 = new CharString("0");

  /**
   * Constructor.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   */
  public XSDBoolean(SchemaComponent schemaComponent) {
    super(schemaComponent);
  } // end of XSDBoolean()


  /**
   * Creates a new <code>XSDBoolean</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @param type an <code>XSDBoolean</code> value
   */
  public XSDBoolean(SchemaComponent schemaComponent, XSDBoolean type) {
    super(schemaComponent, type);
  } // end of XSDBoolean()


  /**
   * Returns the XSDBoolean class ID.
   *
   * @return a <code>int</code> value
   */
  public int getClassId() {
    return CLASS;
  } // end of getClassId()


  /**
   * Validates that 'value' is one of "true", "false", "1" or "0".
   *
   * @param context a <code>ValidationContext</code> value
   * @param value a <code>CharArrayReference</code> value
   * @param ta a <code>TypeAnnotation</code> value
   * @param recordMetrics flag to indicate if errors should be reported
   * @return a <code>boolean</code> value
   * @exception ValidationException
   */
  protected boolean validateType(ValidationContext context, CharArrayReference value,
	TypeAnnotation ta, boolean recordMetrics) throws ValidationException {

    assert (value != null) : "XSDBoolean::validate(): value is null.";

    boolean valid = false;
    int size = value.length();
    // A length check comes before each equals(), so a value is only compared with the literal of
    // the same length. For example, a 4-character value is tested against "true" only.
    if (size != 0) {

      // check for FALSE
      if (size == 5) {
        // The value is compared exactly as passed, with no whitespace normalization, unlike
        // parse().
        if (value.equals(FALSE1)) {
	      valid = true;
	    }
      }

      // check for TRUE
      else if (size == 4) {
        if (value.equals(TRUE1)) {
	      valid = true;
	    }
      }

      // check for TRUE / FALSE short
      else if (size == 1) {
        // Of the one-character values, only "0" and "1" are accepted. Any other length fails,
        // leaving valid false.
        if ((value.equals(FALSE2) || value.equals(TRUE2))) {
	      valid = true;
        }
      }
    } // end of if (length != 0)

    if (!valid) {
      // The error is recorded only on request. The return value reports the result either way.
      if (recordMetrics) {
        context.error( ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
      }
    }
    return valid;
  } // end of validate()

  /**
   * Normalize and parse the value string to produce a new xsd:boolean Object
   *
   * @param value
   *          The string to parse
   * @param defaultValue
   *          <code>true</code> if the default value for boolean should be
   *          true, otherwise <code>false</code>
   * @return a java.lang.Boolean value that maps to the string
   */
  public static Boolean parse(CharArrayReference value, boolean defaultValue) {
    // Kept outside the try block so that finally can release it.
    CharArrayReference normalized = null;

    try {

      Boolean returnObject = null;
      // defaultValue is used only when value is null. A non-null value that is not one of the four
      // literals returns null.
      if (value != null) {
        // Normalization lets surrounding whitespace, for example " true ", still parse as TRUE.
        normalized = Strings.normalize(value);
        int size = normalized.length();
        if (size == 5) {
          if (normalized.equals(FALSE1)) {
            returnObject = Boolean.FALSE;
          }
        } else if (size == 4) {
          if (normalized.equals(TRUE1)) {
            returnObject = Boolean.TRUE;
          }
        } else if (size == 1) {
          if (normalized.equals(FALSE2)) {
            returnObject = Boolean.FALSE;
          } else if (normalized.equals(TRUE2)) {
            returnObject = Boolean.TRUE;
          }
        }
      } else {
        returnObject = (defaultValue == true) ? Boolean.TRUE : Boolean.FALSE;
      }
      return returnObject;
    } finally {
      // The normalized copy is released on every path, including when an exception is thrown. It
      // is released only if it was created.
      if (normalized != null) {
        normalized.release();
        normalized = null;
      }
    }
  } // end of parse()


  /**
   * Merges the given facet if it is one of the facets allowed for this type.
   *
   * @param context a <code>ValidationContext</code> value
   * @param facet a <code>ValidationFacet</code> value
   * @param inheritFromBase a <code>boolean</code> value
   * @return a <code>boolean</code> value
   * @exception ValidationException
   */
  public boolean merge(ValidationContext context, ValidationFacet facet, boolean inheritFromBase) throws ValidationException {
	// Only the facet with class ID 70 can be merged. All others return false without an error.
	switch ( facet.getClassId()) {
      case PatternFacet.CLASS:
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
    return new XSDBoolean(schemaComponent, this);
  } // end of copy()
  
  /**
   * Get the type ID
   * 
   * @return ID for this type
   */
  public int getDataType(){
    return 12;
  }
  
  /**
   * Returns the white space handling mode, which is the same whether or not
   * the value comes from a DTD.
   */
   protected int getWhiteSpace(boolean fromDTD){
     // Fixed mode, unlike XSDAnySimpleType, where the mode depends on fromDTD.
     return WhiteSpaceFacet.COLLAPSE;
   }  
} // end of class XSDBoolean
