/*
 * Represents one parsed attribute: its qualified name, prefix and value, whether scanning of it is
 * complete, and an AttributeMarkup that stores the quote type and surrounding whitespace. The
 * whitespace and quote accessors forward to that markup object. The node creates it in its
 * constructor and never replaces it. The constructors chain from fewest to most arguments, so the
 * no-argument form ends with a null name, value, id and prefix, a single quote, depth -1 and the
 * default markup whitespace. The node definition slot is an opaque object that the node only
 * stores and returns.
 */
package com.drabenix.parser.nodes;

import com.drabenix.parser.common.UniqueId;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;

public class AttributeMetaNode extends CastableMetaNode
{
	public AttributeMetaNode ()
	{
		// Depth -1 is the same value as BaseMetaNode.BEFORE_ROOT_NODE.
		this ( null, null, null, null, '\'', -1, false );
	}
	
	public AttributeMetaNode( QName qName, CharArrayReference value, UniqueId uniqueId, CharArrayReference prefix, char quoteType, int depth, boolean isComplete )
	{
		// Fills in the shared single space before the name and NULL_REFERENCE on both sides of the
		// equals sign.
		this ( AttributeMarkup.SPACE, qName, CharArrayReference.NULL_REFERENCE, CharArrayReference.NULL_REFERENCE, value, uniqueId, prefix, quoteType, depth, isComplete );
	}


	public AttributeMetaNode ( CharArrayReference whiteSpaceBeforeName, QName qName, CharArrayReference whiteSpaceBeforeEquals, CharArrayReference whiteSpaceAfterEquals, CharArrayReference value, UniqueId uniqueId, CharArrayReference prefix, char quoteType, int depth, boolean isComplete )
	{
		super ( depth, uniqueId );
		m_qName = qName;
		m_prefix = prefix;
		m_value = value;
		m_isComplete = isComplete;
		// quoteType reaches AttributeMarkup through its constructor, so the assertion in
		// setQuoteType is not applied here.
		m_attributeMarkup = new AttributeMarkup ( quoteType, whiteSpaceBeforeName, whiteSpaceBeforeEquals, whiteSpaceAfterEquals );
	}
	
	public Object getFetchedNodeDef()
   {
      return m_fetchedAttributeNodeDef;
   }
   
   
   public void setFetchedNodeDef( Object nodeDef )
   {
      m_fetchedAttributeNodeDef = nodeDef;
   }

   
   /**
    * Returns the live markup object, so changes made through it show up in this node's whitespace
    * and quote getters.
    */
   public final AttributeMarkup getAttributeMarkup() {
      return m_attributeMarkup;
   }

   public CharArrayReference getWhiteSpaceBeforeName ()
	{
		return m_attributeMarkup.getWhiteSpaceBeforeName();
	}

	public void setWhiteSpaceBeforeName (CharArrayReference a_whiteSpaceBeforeName)
	{
		m_attributeMarkup.setWhiteSpaceBeforeName( a_whiteSpaceBeforeName );
	}


	public CharArrayReference getWhiteSpaceBeforeEquals ()
	{
		return m_attributeMarkup.getWhiteSpaceBeforeEquals();
	}

	public void setWhiteSpaceBeforeEquals (CharArrayReference a_whiteSpaceBeforeEquals)
	{
		m_attributeMarkup.setWhiteSpaceBeforeEquals( a_whiteSpaceBeforeEquals );
	}


	public CharArrayReference getWhiteSpaceAfterEquals ()
	{
		return m_attributeMarkup.getWhiteSpaceAfterEquals();
	}

	public void setWhiteSpaceAfterEquals (CharArrayReference a_whiteSpaceAfterEquals)
	{
		m_attributeMarkup.setWhiteSpaceAfterEquals( a_whiteSpaceAfterEquals );
	}

	
	public QName getQName()
	{
		return m_qName;
	}

	public void setQName( QName a_qName )
	{
		m_qName = a_qName;
	}


	public CharArrayReference getPrefix()
	{
		return m_prefix;
	}

	public void setPrefix( CharArrayReference a_prefix )
	{
		m_prefix = a_prefix;
	}


	public char getQuoteType ()
	{
		return m_attributeMarkup.getQuoteType();
	}

	public void setQuoteType ( char a_quoteType )
	{
		// When assertions are enabled, this rejects any character other than ' or ".
		m_attributeMarkup.setQuoteType ( a_quoteType );
	}


	public CharArrayReference getValue()
	{
		return m_value;
	}

	public void setValue( CharArrayReference a_value )
	{
		m_value = a_value;
	}
      
   public boolean isComplete()
	{
		return m_isComplete;
	}

	public void setIsComplete( boolean a_isComplete )
	{
		m_isComplete = a_isComplete;
	}   
	

	private QName m_qName;
	private CharArrayReference m_prefix;
	private CharArrayReference m_value;
	private boolean m_isComplete;
   
   private AttributeMarkup m_attributeMarkup;

   private Object m_fetchedAttributeNodeDef;

}
