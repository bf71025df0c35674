/*
 * Defines the compiled model that validates an element's children. newContext creates the
 * per-element state; accept processes one child qualified name against that state within a scope;
 * complete checks the state at the end. find gathers matching nodes for a name into a collection.
 * ComplexSchemaComponent.defaultValue uses newContext followed directly by complete.
 */
package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;

import java.util.Collection;

public interface ContentModel
{
  void accept
  (
    ValidationContext     context, 
    SchemaComponent scope, 
    ContentModelState     state, 
    QName                 qname 
  ) 
  throws ValidationException;

  ContentModelState newContext();
  
  boolean find
  (
    Collection            nodes, 
    QName                 qname, 
    SchemaComponent       op
  );
  
  void complete
  (
    ValidationContext     context, 
    SchemaComponent       op, 
    ContentModelState     state
  ) 
  throws ValidationException;

}
