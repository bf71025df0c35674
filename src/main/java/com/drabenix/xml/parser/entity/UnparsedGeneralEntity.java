package com.drabenix.xml.parser.entity;

/**
* UnparsedGeneralEntity
*/
public class UnparsedGeneralEntity extends GeneralEntity {
  /**
   * Create a general unparsed entity.
   * @param name The name of the unparsed entity
   * @param value The value of the unparsed entity
   */
  public UnparsedGeneralEntity(String name, String value) {
    super(name, value);
  }
  
  /**
   * Determine if the entity is parsed.
   * @return False. An unparsed entity is never parsed.
   */
  public boolean isParsed() { 
    return false; 
  }
}
