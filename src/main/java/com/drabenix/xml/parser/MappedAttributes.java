package com.drabenix.xml.parser;

import com.drabenix.util.xml.QName;
import com.drabenix.xml.parser.common.Attributes;

import java.util.HashMap;

/**
 * MappedAttributes is a Attributes class that uses a HashMap
 * to allow look up of Attributes in a set of Attributes constant time. 
 */
public class MappedAttributes extends Attributes {
    /**
     * This maps each QName to its value. It is kept in step with the base list only through
     * setQName and clear.
     */
    private final HashMap m_attributeMap;

    /**
     * Create an empty Attributes object.
     */
    public MappedAttributes() {
        m_attributeMap = new HashMap();
    }

    /**
     * Create an Attributes object with an initial size
     * @param size initial size 
     */
    public MappedAttributes(int size) {
        super(size);
        m_attributeMap = new HashMap(size);
    }

    /**
     * Set the QName of the attribute at index and add the attribute value
     * to the HashMap.
     * @param index the position to place the QName.
     * @param name the QName of the attribute.
     * @return                 true if the attribute was added to the map.
     * @see Attributes
     * @see XMLParser
     */
    public boolean setQName(int index, QName name) {
        // The base method returns false when it sets the name, and only then is the map updated.
        // The value is read now, so it must be stored at index before this call.
        if (!super.setQName(index, name)) {
            m_attributeMap.put(name, getValue(index));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clear all Attributes and QNames.
     * @see Attributes
     * @see XMLParser
     */
    public final void clear() {
        super.clear();
        m_attributeMap.clear();
    }

    /**
     * Return the Attribute value by QName.
     * @param name the QName of the attribute.
     * @return The Attribute value associated with the QName.
     * @see Attributes
     * @see XMLParser
     */
    public String getValueByQName(QName name) {
        // Returns null for an unmapped name. The cast fails if the stored value is not a String.
        return (String) m_attributeMap.get(name);
    }
}
