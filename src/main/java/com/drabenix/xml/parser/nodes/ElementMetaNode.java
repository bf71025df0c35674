/*
 * Holds an element's qualified name, prefix, nil flag and attribute count, plus an object that
 * callers can attach with setFetchedNodeDef.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.parser.common.UniqueId;

public class ElementMetaNode
	extends BaseMetaNode {

	private QName m_qName;
	private boolean m_isNillB;
	private CharArrayReference m_prefixString;
	/**
	 * Starts at zero and changes only through setAttributeSize; this class does not count
	 * attributes itself.
	 */
	private int m_numberOfAttributeChildren;
	/**
	 * Stored and returned exactly as given; this class never reads it.
	 */
	private Object m_fetchedNodeDef;

//---- <constructors> ---------------------------------------------------------

	public ElementMetaNode() {
	}

	public ElementMetaNode(QName a_qName,
		int a_depth,
		UniqueId a_uniqueId,
		CharArrayReference a_prefixString,
		boolean a_isNillB) {

		super(a_depth, a_uniqueId);
		m_qName = a_qName;
		m_prefixString = a_prefixString;
		m_isNillB = a_isNillB;
		m_numberOfAttributeChildren =0;
	}

//---- </constructors> --------------------------------------------------------

	public int getAttributeSize() {
		return m_numberOfAttributeChildren;
	}
	
	public QName getQName() {
		return m_qName;
	}
	
	public boolean isDocumentNode()
	{
		// Only depth 0 counts as the document node; any other depth, negative ones included, gives
		// false.
		return this.getDepth() == 0;
	}

	public void setQName(QName a_qName) {
		m_qName = a_qName;
	}

	public boolean isNill() {
		return m_isNillB;
	}

	public void setIsNill(boolean a_isNillB) {
		m_isNillB = a_isNillB;
	}

	public CharArrayReference getPrefix() {
		return m_prefixString;
	}

	public void setPrefix(CharArrayReference a_prefixString) {
		m_prefixString = a_prefixString;
	}

	public void setAttributeSize(int a_numberOfAttributeChildren) {
		m_numberOfAttributeChildren = a_numberOfAttributeChildren;
	}

	public Object getFetchedNodeDef() {
		return m_fetchedNodeDef;
	}

	public void setFetchedNodeDef(Object nodeDef) {
		m_fetchedNodeDef = nodeDef;
	}
}
