package com.drabenix.parser.entity;

/**
 * Represents an unparsed general entity.
 */
public class UnparsedGeneralEntity extends GeneralEntity {
  /**
   * Constructor for an unparsed general entity.
   * 
   * @param name the name of the entity
   * @param value the value of the entity
   */
  public UnparsedGeneralEntity(String name, String value) {
    super(name, value);
  }

  /**
   * This class represents an unparsed general entity.
   * 
   * @return false indicating the entity is un-parsed
   * @see com.drabenix.parser.Entity#isParsed()
   */
  public boolean isParsed() {
    return false;
  }
}
