package com.drabenix.xml.parser.entity;

import com.drabenix.xml.parser.Entity;

/**
 *  An Abstract class to make implementing an Entity easier. 
 *  Standard behavior for entities is defined.
 */
abstract class AbstractEntity implements Entity {

    public final boolean isFromExternalSubset() {
        return m_isFromExternalSubset;
    }

    /**
     * One-way switch: nothing in this class sets the flag back to false once it is marked.
     */
    public final void markAsExternalSubset() {
        m_isFromExternalSubset = true;
    }

    private boolean m_isFromExternalSubset;

}
