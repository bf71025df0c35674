/*
 * Narrows unsigned long to 0 to 4294967295, the 32-bit unsigned range, by merging fixed facets in
 * setLimits; XSDUnsignedShort and through it XSDUnsignedByte extend this class and replace those
 * limits.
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

public class XSDUnsignedInt extends XSDUnsignedLong {
   /**
    * Class id returned by getClassId, separate from the data type code 52.
    */
   public static final int CLASS = 53;

   public XSDUnsignedInt(SchemaComponent schemaComponent) {
      super(schemaComponent);
   }

   protected XSDUnsignedInt(SchemaComponent schemaComponent, XSDUnsignedInt copyFrom) {
      super(schemaComponent, copyFrom);
   }

   public int getClassId() {
      return CLASS;
   }

   public ValidationFacet copy(SchemaComponent schemaComponent) {
      return new XSDUnsignedInt(schemaComponent, this);
   }

   /**
    * Merges, with restrict false, no fraction digits, at most 10 total digits (4294967295 has
    * ten), a maximum of 4294967295 and a minimum of 0, passing data type code 52 to the bound
    * facets. It does not call super.setLimits.
    */
   protected void setLimits(ValidationContext validationContext) throws ValidationException {
      SchemaComponent schemaComponent = this.getSchemaComponent();
      this.merge(validationContext, new FractionDigits(schemaComponent, 0), false);
      this.merge(validationContext, new TotalDigits(schemaComponent, 10), false);
      this.merge(validationContext, new MaxInclusive(validationContext, schemaComponent, new CharString("4294967295"), null, 52), false);
      this.merge(validationContext, new MinInclusive(validationContext, schemaComponent, new CharString("0"), null, 52), false);
   }

   public int getDataType() {
      return 52;
   }
}
