/*
 * Defines a complex type and resolves its derivation from a base. resolve runs once per instance.
 * For an extension base, Extension.extend replaces the base, and the type is then checked for
 * extendability and simple-content rules and inherits content flags and the validation facet. For
 * a restriction base, it resolves the base, checks restrictability and element and text
 * compatibility, copies the base facet, merges the restriction's constraining facets, and
 * restricts the attribute model against the base's. A type with no base is given xs:anyType.
 * markSimpleContent and markComplexContent set the flags these checks read, so they matter before
 * resolve.
 */
package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.validation.facets.constraining.DigitsFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MinMaxFacet;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.model.ParticleModel;

public class ComplexType extends ComplexSchemaComponent
{
  public static final int CLASS = 3;
  /**
   * Printed by toString in place of a name for unnamed types.
   */
  private static final CharArrayReference ANONYMOUS = new CharString("anonymous");
  
  public ComplexType()
  {
    super();
  }

  public ComplexType(QName name)
  {
    super(name);
  }

  public ComplexType
  (
    QName name, 
    boolean isAbstract, 
    boolean isMixedContentAllowed, 
    	int finalSpec, 
    	int blockSpec 
  )
  {
    super(name, isAbstract, isMixedContentAllowed, finalSpec, blockSpec);
  }

  public String toString()
  {
    return 
    new StringBuffer("complexType ")
    .append(getName() != null ? (Object) getName() : (Object) ANONYMOUS)
    .toString();
  }

  public boolean hasSimpleContent()
  {
    return this.testOption(SIMPLE_CONTENT);
  }
  
  public void checkRedefinition
  (
    ValidationContext     context
  )
  throws ValidationException
  {
    // Reports a redefinition error unless the type is derived by restriction or extension and has
    // a base whose name equals this type's name.
    if
    (
      (!isDerivedByRestriction() &&  !isDerivedByExtension()) 
        ||
      (getBase() == null || !getBase().getName().equals(getName()))
    )
    {
      context.error(SchemaRepresentationConstraint.redefineTypeError(toString()));
    }
  }
	
  public final int getClassId()
  {
    return CLASS;
  }

  public SchemaComponent resolve(ValidationContext context) throws ValidationException
  {
    if (!isResolved())
    {
      // Marked resolved before any work, so a re-entrant call reached through a circular base
      // returns this at once instead of recursing.
      setIsResolved(true);
      if (getBase() != null)
      {
        boolean simpleBase = false;
      	final int baseType = getBase().getClassId();
        // Extension
      	if (baseType == Extension.CLASS)
      	{
            // Resolve base class
          ((Extension)getBase()).extend(context, this);
          
            // Save the basetype into a variable for class validity check
          final SchemaComponent schemaComp = getBase();
          // After extend, getBase() yields the resolved base; simpleBase holds only when its class
          // id equals SimpleType.CLASS.
          simpleBase = schemaComp.getClassId() == SimpleType.CLASS;

            // Check extendibility
          if (schemaComp.testOption(FINAL_EXTENSION))
          {
            context.error
            (
              SchemaComponentConstraint
                .nonExtendableComplexType(this.toString(), schemaComp.toString())
            );
          }
          
          this.addOption(DERIVED_BY_EXTENSION);
          
          if ( testOption(SIMPLE_CONTENT) )
          {
          	// Simple content cannot extend xs:anyType or a complex type that lacks simple content.
          	if ( schemaComp == BasicTypes.XS_ANY_TYPE || 
          			(schemaComp.getClassId() == CLASS && 
          					!schemaComp.testOption(SIMPLE_CONTENT)) )
          	{
          		context.error(SchemaRepresentationConstraint.simpleContentExtensionInvalid(
          				this.toString(), schemaComp.toString()));
          	}
          }
          
          // A simple base combined with complex content is reported as a source constraint error.
          if (simpleBase && isComplexContent())
          {
            context.error
            (
              SchemaRepresentationConstraint.srcCt1(toString())
            );
          }

          // Content permissions are only ever added: a base that allows elements or text makes
          // this type allow them too.
          if (schemaComp.testOption(ALLOWS_ELEMENTS))
          {
            this.addOption(ALLOWS_ELEMENTS);
          }
          if (schemaComp.testOption(ALLOWS_TEXT))
          {
            this.addOption(ALLOWS_TEXT);
          }
          // Extend validation facet
          ValidationFacet facet = schemaComp.getValidationFacet();
          // The base facet is copied with this type as owner and replaces any facet set earlier.
          if (facet != null)
          {
            setValidationFacet(facet.copy(this));
          }
      	}
        // Restriction
        else if (baseType == Restriction.CLASS)
        {
	          // Resolve base type
	        final SchemaComponent restriction = getBase();
	        // restriction keeps the unresolved Restriction component so its constraining facets
	        // can still be read after the base is replaced by its resolved type.
	        setBase(getBase().resolve(context));
	        final SchemaComponent schemaComp = getBase();
	        simpleBase = schemaComp.getClassId() == SimpleType.CLASS;
	        
	          // A simple base requires simple content, except for anyType
	        if (simpleBase && !isSimpleContent() && schemaComp != BasicTypes.XS_ANY_TYPE)
	        {
	          context.error
	          (
	          	SchemaComponentConstraint.restrictionSimpleType(getName() != null ? getName().toString() : toString(),
	          	schemaComp.getName().toString())
	          );
	        }
	        
	          // Check for restrictability
	        if (getBase().testOption(FINAL_RESTRICTION))
	        {
	          // The final-restriction case reuses the nonExtendableComplexType message.
	          context.error
	          (
                SchemaComponentConstraint.nonExtendableComplexType
	            (
	              toString(), 
	              schemaComp.toString()
	            )
	        	);
	        }
	        
	        addOption(DERIVED_BY_RESTRICTION);
	        
            final int compClass = schemaComp.getClassId();
	        // Element and text checks apply only to a complex base; a simple base goes straight to
	        // attribute merging.
	        if (compClass == CLASS)
          {
            // A base that neither allows elements nor has complex content cannot gain elements
            // through restriction.
            if (!schemaComp.testOption(ALLOWS_ELEMENTS) && !schemaComp.testOption(COMPLEX_CONTENT))
            {
              if (testOption(ALLOWS_ELEMENTS))
              {
                context.error
                (
                  SchemaComponentConstraint.elementsInDerivedSimpleType
                  (
                    schemaComp.toString(), 
                    toString()
                  )
                );
              }
            }
            else
          	{
                // The cast holds because compClass equals this class's id.
                ComplexType complexBase = (ComplexType)schemaComp;
          	  	ParticleModel baseModel = complexBase.getParticleModel();
                // When the derived type allows neither elements nor complex content, any base
                // particle model must be emptiable.
                if ( !testOption(ALLOWS_ELEMENTS) && !testOption(COMPLEX_CONTENT) )
          	  	{
          			if (baseModel != null && !baseModel.isEmptiable())
	            	{
                        context.error
    	            	(
    	            		SchemaComponentConstraint.baseContentNotEmptiable
                        (
                            schemaComp.toString(), 
                          	toString()
                        )
                      );
	            	}
	            }
          		else if (baseModel != null)
          		{
          			// A derived type without its own particle model inherits the base's; otherwise
          			// the base model validates that the derived model is a legal restriction of
          			// it.
          			ParticleModel model = getParticleModel();
  	            	if (model == null)
  	            	{
  	            		setParticleModel(baseModel);
  	            	}
  	            	else
  	            	{
                        baseModel.validateRestriction(context, model, this);
  	            	}
  	            }
	            else if (getParticleModel() != null)
	            {
	            		// The base has no particle model, so a particle model on the derived type
	            		// is reported as elements added to a type without them.
	            		context.error
	            		(
	            			SchemaComponentConstraint.elementsInDerivedSimpleType
	            			(
	            				schemaComp.toString(), 
                            	toString()
                            )
                        );
	            }
          	}
            // When both types allow text, the base's facet is copied and then narrowed by the
            // restriction's own facets.
            if (schemaComp.testOption(ALLOWS_TEXT))
            {
            	if (this.testOption(ALLOWS_TEXT))
            	{
            		final ValidationFacet baseFacet = schemaComp.getValidationFacet();
            		assert baseFacet != null : "ComplexType::resolve(): base facet of simple type is null.";
            		setValidationFacet(baseFacet.copy(this));
  
            		// In this branch the pre-resolve base was a Restriction, so its constraints
            		// are merged in a fixed order: pattern, enumeration, min/max, length, digits,
            		// each only when present.
            		if ( restriction.getClassId() == Restriction.CLASS )
            		{
              		    // Copy constraint facets from base type
              		final ConstrainingFacet constraints = ((Restriction)restriction).getConstraints();
              		PatternFacet patternFacet = constraints.getPatternFacet();
              		if ( patternFacet != null)
              		{
              			merge(context, patternFacet, true);
              		}
                    Enumeration enumeration = constraints.getEnumeration();
                    if ( enumeration != null)
                    {
                      merge(context, enumeration, true);
                    }
                    MinMaxFacet minMaxFacet = constraints.getMinMaxFacet();
                    if ( minMaxFacet != null)
                    {
                      merge(context, minMaxFacet, true);
                    }
                    LengthFacet lengthFacet = constraints.getLengthFacet();
                    if (lengthFacet != null)
                    {
                      merge(context, lengthFacet, true);
                    }
                    DigitsFacet digitsFacet = constraints.getDigitsFacet();
                    if ( digitsFacet != null )
                    {
                      merge(context, digitsFacet, true);
                    }
                  }
            	}
            }
            else if (this.testOption(ALLOWS_TEXT))
            {
              context.error
              (
                SchemaComponentConstraint.textNotAllowed(schemaComp.toString(), toString())
              );
            }
          }

	          // Merge the attribute models of the base and this type.
          final AttributeModel thisAttributeModel = getAttributeModel();
          final AttributeModel baseAttributeModel = getBase().getAttributeModel();
          
          // Nothing is done when neither side has an attribute model; otherwise both sides are
          // given a model before restricting.
          if (thisAttributeModel != null || baseAttributeModel != null)
          {
              // If this model is null, the outer test guarantees the base's is non-null, so
              // restrict always receives a model when the base is complex.
              if (thisAttributeModel == null)
              {
                setAttributeModel(new AttributeModel(this));
              }
              else if (baseAttributeModel == null && !simpleBase)
              {
    	          getBase().setAttributeModel(new AttributeModel(getBase()));
              }
	    
              // For a simple base only the derived model may be created, and no restriction check
              // is made.
              if (!simpleBase)
              {
                getAttributeModel().restrict(context, getBase().getAttributeModel());
              }
	      }
        }

        // Mark illegal circular model
        if (getBase().isDerivedFrom(this))
        {
          // A cycle is reported only when the base derives from this type and the lookup by this
          // type's name returns this very instance.
          if (getBase().find(3, getName()) == this)
          {
            context.error(SchemaComponentConstraint.circularComplexType(toString()));
          }
        }  
      }
      else
      {
        // A type without a base gets xs:anyType, so getBase() is non-null after resolution.
        setBase(BasicTypes.XS_ANY_TYPE);
      }
    }
    return this;
  }
  
  /**
   * Read by the simple-content checks in resolve, so these markers must be set before resolve
   * runs.
   */
  public final void markComplexContent()
  {
  	addOption(COMPLEX_CONTENT);
  }
  
  public final void markSimpleContent()
  {
  	addOption(SIMPLE_CONTENT);
  }
  
  public final boolean isSimpleContent()
  {
  	return testOption(SIMPLE_CONTENT);
  }
  
  public final boolean isComplexContent()
  {
  	return testOption(COMPLEX_CONTENT);
  }
}
