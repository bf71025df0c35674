/*
 * Narrows the unsigned short type to 0 to 255 by merging fixed facets into itself in setLimits;
 * validateType is not overridden here and comes from the superclass chain.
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

public class XSDUnsignedByte extends XSDUnsignedShort {
   /**
    * Class id returned by getClassId, separate from the data type code 51.
    */
   public static final int CLASS = 52;

   public XSDUnsignedByte(SchemaComponent schemaComponent) {
      super(schemaComponent);
   }

   protected XSDUnsignedByte(SchemaComponent schemaComponent, XSDUnsignedByte copyFrom) {
      super(schemaComponent, copyFrom);
   }

   public int getClassId() {
      return CLASS;
   }

   public ValidationFacet copy(SchemaComponent schemaComponent) {
      return new XSDUnsignedByte(schemaComponent, this);
   }

   /**
    * The same code 51 is passed to the bound facets built in setLimits.
    */
   public int getDataType() {
      return 51;
   }

   /**
    * Merges, with restrict false, no fraction digits, at most 3 total digits (255 has three), a
    * maximum of 255 and a minimum of 0. It does not call super.setLimits, so this method merges
    * only its own bounds, not the wider ones of XSDUnsignedShort.
    */
   protected void setLimits(ValidationContext validationContext) throws ValidationException {
      SchemaComponent schemaComponent = this.getSchemaComponent();
      this.merge(validationContext, new FractionDigits(schemaComponent, 0), false);
      this.merge(validationContext, new TotalDigits(schemaComponent, 3), false);
      this.merge(validationContext, new MaxInclusive(validationContext, schemaComponent, new CharString("255"), null, 51), false);
      this.merge(validationContext, new MinInclusive(validationContext, schemaComponent, new CharString("0"), null, 51), false);
   }
}
