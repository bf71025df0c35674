package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.Entity;

/**
 * Receives entity declarations.
 */
public interface EntityListener {
    /* Declarations */

    /**
     * Called when an entity is declared.
     */
    public void entityDeclared(Entity entity) throws TLException;
}
