package com.drabenix.xml.parser.entity;

import com.drabenix.parser.Entity;
import com.drabenix.util.CharArrayReference;

/**
 * Adds entity lookup and the standalone flag to the base provider. Lookup takes the parameter flag
 * because general and parameter entities are named separately.
 */
public interface EntityProvider extends com.drabenix.parser.ErrorListener {

    /**
     * Retuns the information on the Entity specified by the given CharArrayReference
     *
     * @param name the name of the entity
     * @param isParameter is the entity a parameter entity
     * @return the information on the entity
     */
    public Entity retrieve(final CharArrayReference name,
                           boolean isParameter);

    /**
     * Returns whether is the resource is standalone or not
     *
     * @return Whether the resource is standalone or not
     */
    public boolean isStandalone();

}
