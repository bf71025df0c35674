/*
 * Holds a node whose value is raw bytes, together with a qualified name, an offset and length into
 * that array, a content type and a completeness flag. Every constructor sets the offset to 0 and
 * marks the node incomplete. The byte array is stored by reference, so later changes to the
 * caller's array are seen here.
 */
package com.drabenix.parser.nodes;

import com.drabenix.parser.common.UniqueId;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;

/**
 *
 * Meta Node extending BaseMetaNode as this contains the value in the form of a byte array stream and not character stream.
 *
 */
public class BinaryMetaNode extends BaseMetaNode
{
	public BinaryMetaNode()
	{
		// The implicit superclass constructor has already set depth -1 and a null unique id.
		m_isComplete = false;
		m_value = null;
		m_offset = 0;
		m_length = 0;
		m_qName= null;
      m_fetchedNodeDef= null;
	}
	
	
	public BinaryMetaNode( int a_depth, byte[] a_value, UniqueId a_uniqueId )
	{
		// Passes a null name and length -1; the length is not derived from the array.
		this( null, a_depth, a_value, -1, a_uniqueId );
	}
	
	
	
	public BinaryMetaNode( QName a_qname, int a_depth, byte[] a_value, int a_length, UniqueId a_uniqueId )
	{
		super( a_depth, a_uniqueId );
		m_qName = a_qname;
		m_value = a_value;
		m_offset= 0;
		m_length= a_length;
		m_isComplete = false;
      m_fetchedNodeDef= null;
	}
   
   
   
   public void setFetchedNodeDef( Object nodeDef )
   {
      m_fetchedNodeDef= nodeDef;
   }
   

   public Object getFetchedNodeDef()
   {
      return m_fetchedNodeDef;
   }
   
	
	public byte[] getValue()
	{
		return m_value;
	}

	
	public void setValue( byte[] a_value )
	{
		m_value = a_value;
	}
	
	
	public QName getQName()
	{
		return m_qName;
	}

	
	public void setQName( QName a_qName )
	{
		m_qName = a_qName;
	}
	
	
	/**
	 * Offset and length are stored separately from the array, and nothing here checks that offset
	 * plus length stays within it.
	 */
	public int getOffset()
	{
		return m_offset;
	}
	
	public void setOffset( int a_offset )
	{
		m_offset = a_offset;
	}
	
	public int getLength()
	{
		return m_length;
	}

   /**
    * No constructor sets the content type, so it is null until setContentType is called.
    */
   public CharArrayReference getContentType() {
      return m_contentType;
   }

   public void setLength( int length ) {
      this.m_length = length;
   }


   public void setContentType( CharArrayReference argContentType ) {
      m_contentType= argContentType;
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
	private byte[] m_value;
	private int m_offset;
	private int m_length;
	private boolean m_isComplete;
   private CharArrayReference m_contentType;
   private Object m_fetchedNodeDef;
}
