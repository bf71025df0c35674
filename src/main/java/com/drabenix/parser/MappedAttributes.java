package com.drabenix.parser;

import com.drabenix.util.xml.QName;
import com.drabenix.parser.common.Attributes;

import java.util.HashMap;

/**
 * An Attributes list that can be indexed by a QName
 */
public class MappedAttributes 
	extends Attributes 
{
	private final HashMap m_attributeMap;

	/**
	 * Create an empty attribute list.
	 */
	public MappedAttributes() {
		m_attributeMap = new HashMap();
	}

	/**
	 * Create an empty attribute list with the given initial size.
	 */
	public MappedAttributes(int initialSize) {
		super(initialSize);
		m_attributeMap = new HashMap(initialSize);
	}

	/* (non-Javadoc)
	 * @see com.drabenix.parser.common.Attributes#setQName(int, com.drabenix.util.xml.QName)
	 */
	public boolean setQName(int index, QName name) {
		// The map is updated only when the name is unique.
		if (super.setQName(index, name)) {
			// Stores the value present now. A value set at index later is not seen by
			// getValueByQName until setQName runs again.
			m_attributeMap.put(name, getValue(index).toString());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Leaves allocated memory intact for reuse.
	 */
	public final void clear() {
		super.clear();
		// Both are cleared so lookups never return values from a previous list.
		m_attributeMap.clear();
	}

	/**
	 * Returns an attribute value whose name equals exactly a valid, unresolved
	 * XML QName.  The prefix of an attribute QName <bold>must</bold> have been
	 * resolved for this <code>getValueByQName</code> to be valid.
	 *
	 * @param qName qualified name (treated as if already mapped)
	 * @return value of attribute or <code>null</code> 
	 */
	public String getValueByQName(QName qName) {
		return (String) m_attributeMap.get(qName);
	}

} // class MappedAttributes
