/*
 * Holds a text node's character value, depth, unique ID and completeness, and through
 * CastableMetaNode lets that value be cast to another schema type.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.common.UniqueId;

public class TextMetaNode
	extends CastableMetaNode  {

	private CharArrayReference m_value;
	private boolean m_isCompleteB;

//---- <constructors> ---------------------------------------------------------

	public TextMetaNode() {
	}

	public TextMetaNode(CharArrayReference a_value,
		int a_depth,
		UniqueId a_uniqueId,
		boolean a_isCompleteB) {

		super(a_depth, a_uniqueId);
		m_value = a_value;
		m_isCompleteB = a_isCompleteB;
	}

//---- </constructors> --------------------------------------------------------

	public CharArrayReference getValue() {
		// cast attaches this value to the source TypedValue before coercing it.
		return m_value;
	}

	public void setValue(CharArrayReference a_value) {
		m_value = a_value;
	}

	public boolean isComplete() {
		return m_isCompleteB;
	}

	public void setIsComplete(boolean a_isCompleteB) {
		m_isCompleteB = a_isCompleteB;
	}

}
