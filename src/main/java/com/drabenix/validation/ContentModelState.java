/*
 * Holds the per-element state created by ContentModel.newContext, exposing a processing-model code
 * and the current element scope.
 */
package com.drabenix.validation;

public interface ContentModelState
{
  public int getProcessingModel();
  
  public Element getCurrentScope();
}
