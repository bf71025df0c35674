/*
 * Shared base for complex schema components. It keeps an attribute model, a particle model and a
 * compiled content model, and answers final and block questions by testing option bits. compile
 * must run before the content model is normally available. It compiles an anonymous base first,
 * then the attribute model, and finally builds the content model from the particle model when none
 * was set directly. defaultValue depends on that compiled content model.
 */
package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.model.ParticleModel;

public abstract class ComplexSchemaComponent extends SchemaComponent
{
  private AttributeModel m_attributeModel;
  private ParticleModel m_particleModel;
  /**
   * Built lazily by compile from m_particleModel unless set explicitly beforehand.
   */
  private ContentModel m_contentModel;
  
  public ComplexSchemaComponent()
  {
    super();
    setContentModel(null);
    setParticleModel(null);
  }

  public ComplexSchemaComponent(QName name)
  {
    super(name);
    setContentModel(null);
    setParticleModel(null);
  }

  public ComplexSchemaComponent
  (
    QName name, 
    boolean isAbstract, 
    boolean isMixedContentAllowed, 
    int finalSpec, 
    int blockSpec 
  )
  {
    super(name);
    // finalSpec and blockSpec are OR-ed into one option set; ABSTRACT and MIXED are added after it
    // so setOptions does not wipe them.
    this.setOptions(finalSpec | blockSpec);
    if (isAbstract)
    {
      // abstract
      this.addOption(ABSTRACT);
    }
    if (isMixedContentAllowed)
    {
      // mixed content
      this.addOption(MIXED);
    }
    setContentModel(null);
    setParticleModel(null);
  }
	
  /**
   * The three model fields are assigned by reference, so the new component shares the same model
   * objects with ct.
   */
  protected ComplexSchemaComponent(ComplexSchemaComponent ct)
  {
    super(ct);
    m_attributeModel = ct.m_attributeModel;
    m_contentModel = ct.m_contentModel;
    m_particleModel = ct.m_particleModel;
  }

	/**
	 * Emptiable when there is no particle model at all, or when the root particle's effective
	 * total minimum is zero.
	 */
	public boolean isEmptiable()
  {
    return m_particleModel == null || m_particleModel.getRoot().getEffectiveTotalMinimum() == 0;
  }
  
  public final ParticleModel getParticleModel()
  {
    return m_particleModel;
  }
  
  /**
   * ALLOWS_ELEMENTS is added even when the model is null; each of the three public constructors
   * calls this with null, so their instances end construction with that option set.
   */
  public final void setParticleModel(ParticleModel particleModel)
  {
    m_particleModel = particleModel;
    // element content
    this.addOption(ALLOWS_ELEMENTS);
  }
  
  public ContentModel getContentModel()
  {
    return m_contentModel;
  }
  
  public void setContentModel(ContentModel contentModel)
  {
  	m_contentModel = contentModel;
  }
  
  public AttributeModel getAttributeModel()
  {
  	return m_attributeModel;
  }
  
  public void setAttributeModel(AttributeModel attributeModel)
  {
  	m_attributeModel = attributeModel;
  }
    
  public void compile
  (
    ValidationContext context, 
    ValidationDocument document, 
    QNameTable qnameTable 
  )
  throws ValidationException
  {
    // Only an anonymous base is compiled here, before this component's own models.
    if (m_base != null && m_base.isAnonymous())
    {
      m_base.compile(context, document, qnameTable);
    }
    if (m_attributeModel != null)
    {
      m_attributeModel.compile(context);
    }
    // An existing content model is kept as it is, so a model set through setContentModel takes
    // priority over the particle model, and a second compile does not rebuild it.
    if (m_contentModel == null)
    {
      if (m_particleModel != null)
      {
        setContentModel(m_particleModel.compile(context, qnameTable));
      }
    }
  }
	
  /**
   * Requires a non-null content model, since newContext is called on it directly; it runs complete
   * on a fresh state, which can raise errors through the context, and the result is always null.
   */
  public CharArrayReference defaultValue(ValidationContext context) throws TLException
  {
  	ContentModel contentModel = this.getContentModel();
    ContentModelState state = contentModel.newContext();
    contentModel.complete(context, this, state);
  	
  	return null;
  }

  /**
   * Extendable and restrictable mean the matching FINAL flag is absent; the blocked tests mean the
   * matching BLOCK flag is present.
   */
  public final boolean isExtendable()
  {
    return !this.testOption(FINAL_EXTENSION);
  }

  public final boolean isRestrictable()
  {
    return !this.testOption(FINAL_RESTRICTION);
  }

  public final boolean isExtensionBlocked()
  {
    return this.testOption(BLOCK_EXTENSION);
  }

  public final boolean isRestrictionBlocked()
  {
    return this.testOption(BLOCK_RESTRICTION);
  }

  public final boolean isSubstitutionBlocked()
  {
    return this.testOption(BLOCK_SUBSTITUTION);
  }
}
