package com.drabenix.xml.io;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;

/**
 * Receives notation declarations.
 */
public interface NotationListener {
    /* Methods */

    /**
     * The notation declaration.
     */
    public void notationDeclaration(QName name, 
    								boolean system, 
    								CharArrayReference id, 
    								CharArrayReference location);
}
