/*
 * Base for components that refer to another component by name within a ValidationDocument. The
 * content model, attribute model and validation facet are fixed to null, and their setters ignore
 * input. Constraints gather instead in a ConstrainingFacet built for each instance.
 */
package com.drabenix.validation;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;

public abstract class SchemaComponentRef extends SchemaComponent
{
  protected final ValidationDocument m_validationDocument;
  protected final ConstrainingFacet m_constrainingFacet;
  
  public SchemaComponentRef(ValidationDocument validationDocument, QName name)
  {
    super(name);
    m_validationDocument = validationDocument;
    // The facet receives this before any subclass constructor body runs, for example before
    // Restriction sets m_isSimple.
    m_constrainingFacet = new ConstrainingFacet(this);
  }
  
  public final ContentModel getContentModel()
  {
    return null;
  }

  public final AttributeModel getAttributeModel()
  {
    return null;
  }

  public final void setContentModel(ContentModel model)
  {
  }
  
  public final void setAttributeModel(AttributeModel table)
  {
  }

  public final ValidationFacet getValidationFacet()
  {
    return null;
  }

  public final void setValidationFacet(ValidationFacet facet)
  {
  }
  
  /**
   * Overloads rather than overrides SchemaComponent.validateSemantics, which takes a context, a
   * value and an annotation; this one does nothing.
   */
  public void validateSemantics(CharSequence value)
  {
  }
}
