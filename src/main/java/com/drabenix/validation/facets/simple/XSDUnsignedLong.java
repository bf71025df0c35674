/*
 * Narrows non-negative integers to 0 to 18446744073709551615, the 64-bit unsigned range, by
 * merging fixed facets in setLimits, and forbids a leading plus sign. XSDUnsignedInt,
 * XSDUnsignedShort and XSDUnsignedByte form a chain below it, each overriding setLimits with
 * tighter bounds.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.TotalDigits;

public class XSDUnsignedLong extends XSDNonNegativeInteger {
   /**
    * Class id returned by getClassId, separate from the data type code 53.
    */
   public static final int CLASS = 54;

   public XSDUnsignedLong(SchemaComponent schemaComponent) {
      super(schemaComponent);
   }

   protected XSDUnsignedLong(SchemaComponent schemaComponent, XSDUnsignedLong copyFrom) {
      super(schemaComponent, copyFrom);
   }

   public int getClassId() {
      return CLASS;
   }

   public ValidationFacet copy(SchemaComponent schemaComponent) {
      return new XSDUnsignedLong(schemaComponent, this);
   }

   public int getDataType() {
      return 53;
   }

   /**
    * Merges, with restrict false, no fraction digits, at most 20 total digits (the maximum has
    * twenty), a maximum of 18446744073709551615 and a minimum of 0, passing data type code 53 to
    * the bound facets.
    */
   protected void setLimits(ValidationContext validationContext) throws ValidationException {
      SchemaComponent schemaComponent = this.getSchemaComponent();
      this.merge(validationContext, new FractionDigits(schemaComponent, 0), false);
      this.merge(validationContext, new TotalDigits(schemaComponent, 20), false);
      // The bound is given as a string, since it exceeds the range of Java's signed long.
      this.merge(validationContext, new MaxInclusive(validationContext, schemaComponent, new CharString("18446744073709551615"), null, 53), false);
      this.merge(validationContext, new MinInclusive(validationContext, schemaComponent, new CharString("0"), null, 53), false);
   }

   /**
    * Answers false here; XSDUnsignedInt, XSDUnsignedShort and XSDUnsignedByte do not override it,
    * so they answer false too.
    */
   protected boolean allowsLeadingPlusSign() {
      return false;
   }
}
