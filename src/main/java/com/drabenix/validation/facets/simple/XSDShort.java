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

/**
 * <p>
 * <code>com.drabenix.validation.facets.simple.XSDShort</code> validates values of the XML Schema <code>short</code>
 * datatype.
 * </p>
 */
public class XSDShort extends XSDLong {

    /**
     * <p>
     * The integer returned by <code>ValidationFacet.getClassId()</code> for an instance of
     * <code>XSDShort</code>.
     * </p>
     */
    public static final int CLASS = 0x0030;

    /**
     * <p>
     * The name of <code>XSDShort</code>.
     * </p>
     */
    public static final CharString NAME = new CharString("short");

    /**
     * <p>
     * Constructs an <code>XSDShort</code> object.
     * </p>
     */
    public XSDShort(SchemaComponent schemaComponent) {

	super(schemaComponent);

    } // XSDShort(SchemaComponent)


    protected XSDShort(SchemaComponent schemaComponent, XSDShort temp) { super(schemaComponent, temp); }


    /**
     * <p>
     * Returns the integer that is return by <code>ValidationFacet.getClassId()</code>.
     * </p>
     */
    public int getClassId() {

	return XSDShort.CLASS;

    } // getClassId()


    public ValidationFacet copy(SchemaComponent schemaComponent) { return new XSDShort(schemaComponent, this); }


    public int getDataType() { return 47; }

    /**
     * Limits values to whole numbers from -32768 to 32767. totalDigits 5 matches the five digits
     * of 32767, yet "32768" still fails the maxInclusive bound. The code 47 passed to both bounds
     * equals getDataType().
     */
    protected void setLimits(ValidationContext validationContext) throws ValidationException {

	SchemaComponent schemaComponent = getSchemaComponent();

	merge(validationContext,
	      new FractionDigits(schemaComponent,
				 0),
	      false);
	merge(validationContext,
	      new TotalDigits(schemaComponent,
			      5),
	      false);
	merge(validationContext,
	      new MaxInclusive(validationContext,
			       schemaComponent,
			       new CharString("32767"),
			       null,
			       47),
	      false);
	merge(validationContext,
	      new MinInclusive(validationContext,
			       schemaComponent,
			       new CharString("-32768"),
			       null,
			       47),
	      false);
    }
} // XSDShort
