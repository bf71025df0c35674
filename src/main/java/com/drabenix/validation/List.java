/*
 * Models a list type: it has simple content only, no content or attribute model and no default
 * value. resolve checks the item type held as its base and reports each broken rule to the
 * ValidationContext. It then attaches a ListFacet built from the item type's facet.
 */
package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.facets.ListFacet;

public class List extends SchemaComponent
{
  public final static int CLASS = 80;

  public boolean hasSimpleContent()
  {
    return true;
  }

  public final int getClassId()
  {
    return CLASS;
  }

  /**
   * Always null, because the matching setters below ignore their argument, so a list never gains a
   * content or attribute model.
   */
  public final ContentModel getContentModel()
  {
    return null;
  }

  public final AttributeModel getAttributeModel()
  {
    return null;
  }

  public final void setContentModel(ContentModel contentModel)
  {
  }

  public final void setAttributeModel(AttributeModel attributeModel)
  {
  }
  
  public SchemaComponent resolve(ValidationContext context) throws ValidationException
  {
    if (!isResolved())
    {
      // Marked resolved before the work starts, so a second call, or a cycle through the base that
      // leads back here, returns at once.
      setIsResolved(true);
    
      SchemaComponent base = getBase();
    
      if (base == null)
      {
        // Without a base no facet is attached and the item checks are skipped.
        context.error(SchemaComponentConstraint.listMissingBase(toString()));
        return this;
      }
    
      base = base.resolve(context);
      setBase(base);
    
      int classId = base.getClassId();
    
      // the item type must be a simple type (class 4) or a union (class 90)
      if (classId != SimpleType.CLASS && classId != Union.CLASS)
        context.error(SchemaComponentConstraint.invalidListType(toString(), base.toString()));
    
      // Errors are reported through the context rather than thrown here, so all three checks run
      // and the ListFacet is still built even when one fails.
      if (base.testOption(SchemaComponent.FINAL_LIST))
        context.error(SchemaComponentConstraint.simpleTypeListFinal(toString(), base.toString()));
      
      if (classId == SimpleType.CLASS && ((SimpleType)base).isDerivedFromList())
        context.error(SchemaComponentConstraint.listItemTypeList(base.toString(), toString()));
      
      ListFacet facet = new ListFacet(this);
      facet.setValidationFacet(context, base.getValidationFacet());
      setValidationFacet(facet);
    }

    return this;
  }

  public final CharArrayReference defaultValue(ValidationContext context)
  {
    return null;
  }
  
  public String toString()
  {
    return "list of " + (m_base != null ? m_base.toString() : super.toString());
  }
}
