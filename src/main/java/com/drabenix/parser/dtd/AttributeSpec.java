/*
 * Holds the attribute definitions of one attribute-list declaration in a growable array of
 * reusable item slots, read by index. A caller adds either a complete item or an empty slot that
 * it fills through the index-checked setters. clear releases every reference held by the used
 * items and resets the count, but keeps the item objects, so later adds reuse them.
 */
package com.drabenix.parser.dtd;

import com.drabenix.util.CharArrayReference;

/**
 * DTD attribute specifications.
 */
public class AttributeSpec {
	/**
	 * Slots beyond m_numberOfItems may hold items left from before a clear, and add reuses them.
	 */
	private AttributeSpecItem[] m_items;
	private int m_numberOfItems = 0;
	private static final int DEFAULT_INITIAL_SIZE = 16;
	
	private static final class AttributeSpecItem {
		public CharArrayReference m_name;
		public int m_type;
		public CharArrayReference m_typeAdditional; //Enumeration list or Notation
		public int m_decl;
		public CharArrayReference m_declAdditional; //Fixed or Implied
	};
	
	{
		// Starts with 16 empty slots; each growth adds 16 more.
		m_items = new AttributeSpecItem[DEFAULT_INITIAL_SIZE];
	}
	
	/**
	 * The array grows one slot early: with 16 slots, the add made while 15 items are held enlarges
	 * it to 32. A reused slot keeps its old type and declaration ints, since clear nulls only the
	 * references.
	 */
	public void add() {
		// Determine if there is capacity or an array grow is necessary.
		if((m_numberOfItems + 1) >= m_items.length) {
			AttributeSpecItem[] tempArray 
				= new AttributeSpecItem[(m_items.length + DEFAULT_INITIAL_SIZE)];
			System.arraycopy(m_items, 0, tempArray, 0, m_items.length);
			m_items = tempArray;
		}
		if(m_items[m_numberOfItems] == null) {
			m_items[m_numberOfItems] = new AttributeSpecItem();
		}
		++m_numberOfItems;
	}
		
	public void add (
		CharArrayReference    a_name,
		int		      a_type, 
		CharArrayReference    a_typeAdditional, 
		int                   a_decl,
		CharArrayReference    a_declAdditional
	)
	{
		// Determine if there is capacity or an array grow is necessary.
		if((m_numberOfItems + 1) >= m_items.length) {
			AttributeSpecItem[] tempArray 
				= new AttributeSpecItem[(m_items.length + DEFAULT_INITIAL_SIZE)];
			System.arraycopy(m_items, 0, tempArray, 0, m_items.length);
			m_items = tempArray;
		}
		// A slot left by an earlier clear is reused instead of allocating a new item.
		AttributeSpecItem item 
			= (m_items[m_numberOfItems] != null) 
				? m_items[m_numberOfItems] : new AttributeSpecItem();
		item.m_name 		    = a_name;
		item.m_type 		    = a_type; 
		item.m_typeAdditional   = a_typeAdditional; 
		item.m_decl 	  	    = a_decl;
		item.m_declAdditional   = a_declAdditional;
		m_items[m_numberOfItems] = item;
		++m_numberOfItems;
	}

	public final int getNumberOfAttributes() {
		return m_numberOfItems;
	}

	public final CharArrayReference getName(int index) {
		return m_items[index].m_name;
	}

	public final int getType(int index) {
		return m_items[index].m_type;
	}

	public final CharArrayReference getTypeInformation(int index) {
		return m_items[index].m_typeAdditional;
	}

	public final int getDeclaration(int index) {
		return m_items[index].m_decl;
	}

	public final CharArrayReference getDeclarationInfo(int index) {
		return m_items[index].m_declAdditional;
	}

	/**
	 * The spec owns the references passed to it: each non-null one is released and nulled here.
	 */
	public final void clear() {
		// Release the references held by the used items
		final int iLength = m_numberOfItems;
		AttributeSpecItem item;
		for(int i = 0; i < iLength; ++i) {
			item = m_items[i];
			CharArrayReference temp;
			if((temp = item.m_name) != null) {
				temp.release();
				item.m_name = null;
			}
			if((temp = item.m_typeAdditional) != null) {
				temp.release();
				item.m_typeAdditional = null;
			}
			if((temp = item.m_declAdditional) != null) {
				temp.release();
				item.m_declAdditional = null;
			}
		}
		// Only the count is reset; the array and its item objects stay allocated.
		m_numberOfItems = 0;
	}
	
	// === Property Setters ================================
	public void setName (int index, final CharArrayReference name) {
		// The index check applies only when assertions are enabled; an index at or past the count
		// otherwise writes to an item that add has not made active.
		assert index >= 0 
			&& index < m_numberOfItems 
			: "AttributeSpec::setName(): index out of range.";
		assert name != null 
			: "AttributeSpec::setName(): name is null.";
		m_items[index].m_name = name;
	}

	public void setType(int index, int type) {
		assert index >= 0 
			&& index < m_numberOfItems 
			: "AttributeSpec::setName(): index out of range.";
		m_items[index].m_type = type;
	}

	public void setTypeAdditional(
		int index,
		final CharArrayReference typeAdditional) {
		assert index >= 0 
			&& index < m_numberOfItems 
			: "AttributeSpec::setName(): index out of range.";
		m_items[index].m_typeAdditional = typeAdditional;
	}

	public void setDecl(int index, int decl) {
		assert index >= 0 
			&& index < m_numberOfItems 
			: "AttributeSpec::setName(): index out of range.";
		m_items[index].m_decl = decl;
	}

	public void setDeclAdditional(
		int index,
		final CharArrayReference declAdditional) {
		assert index >= 0 
			&& index < m_numberOfItems 
			: "AttributeSpec::setName(): index out of range.";
		m_items[index].m_declAdditional = declAdditional;
	}
}
