/*
 * Narrows unsigned int to 0 to 65535, the 16-bit unsigned range, by merging fixed facets in
 * setLimits; XSDUnsignedByte extends it with tighter limits.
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

public class XSDUnsignedShort extends XSDUnsignedInt {
   /**
    * Class id returned by getClassId, separate from the data type code 54.
    */
   public static final int CLASS = 55;

   public XSDUnsignedShort(SchemaComponent schemaComponent) {
      super(schemaComponent);
   }

   protected XSDUnsignedShort(SchemaComponent schemaComponent, XSDUnsignedShort copyFrom) {
      super(schemaComponent, copyFrom);
   }

   public int getClassId() {
      return CLASS;
   }

   public ValidationFacet copy(SchemaComponent schemaComponent) {
      return new XSDUnsignedShort(schemaComponent, this);
   }

   public int getDataType() {
      return 54;
   }

   /**
    * Merges, with restrict false, no fraction digits, at most 5 total digits (65535 has five), a
    * maximum of 65535 and a minimum of 0, passing data type code 54 to the bound facets. It does
    * not call super.setLimits.
    */
   protected void setLimits(ValidationContext validationContext) throws ValidationException {
      SchemaComponent schemaComponent = this.getSchemaComponent();
      this.merge(validationContext, new FractionDigits(schemaComponent, 0), false);
      this.merge(validationContext, new TotalDigits(schemaComponent, 5), false);
      this.merge(validationContext, new MaxInclusive(validationContext, schemaComponent, new CharString("65535"), null, 54), false);
      this.merge(validationContext, new MinInclusive(validationContext, schemaComponent, new CharString("0"), null, 54), false);
   }
}
