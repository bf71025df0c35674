/*
 * Base for facets that restrict the values of one schema component: it keeps the owning component
 * for error messages and gives subclasses defaults of no resolution step and no constraining
 * facet.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.xml.types.TypedValue;

abstract public class RestrictionFacet implements ValidationFacet {
    // instance data
    private SchemaComponent m_schemaComponent;

    public RestrictionFacet(SchemaComponent schemaComponent) {
        m_schemaComponent = schemaComponent;
    }

    public final void validate(TypedValue typedValue) throws TLException {
        // Forwards to the three-argument validate with no validation context and a fresh, empty
        // type annotation.
        validate(null, typedValue, new TypeAnnotation());
    }

    public ValidationFacet resolve(ValidationContext validationContext, ValidationDocument containingDocument) throws ValidationException {
        // Nothing to resolve, so the facet stands for itself.
        return this;
    }

    public final ConstrainingFacet getConstraining() {
        return null;
    }

    public final SchemaComponent getSchemaComponent() {
        return m_schemaComponent;
    }
    
    // constants
    protected static final CharArrayReference ABSENT = new CharString("{absent}");

}
