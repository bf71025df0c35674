/*
 * Base data shared by every meta node: depth, unique id, an int node id, a type annotation and an
 * opaque parent node definition. With no arguments, depth is BEFORE_ROOT_NODE (-1) and the unique
 * id is null. None of the setters checks its input.
 */
package com.drabenix.parser.nodes;

import com.drabenix.parser.common.UniqueId;
import com.drabenix.validation.TypeAnnotation;

public abstract class BaseMetaNode
{

	public BaseMetaNode()
	{
		this ( -1, null );
	}
	
	
	public BaseMetaNode( int a_depth, UniqueId a_uniqueId )
	{
		m_depth = a_depth;
		m_uniqueId = a_uniqueId;
	}
	
	/**
	 * @return An annotation of the type of this node.
	 */
	public TypeAnnotation getTypeAnnotation() {
		return m_typeAnnotation;
	}

	/**
	 * Sets this node's type annotation.
	 * @param typeAnnotation The new type annotation.
	 */
	public void setTypeAnnotation(TypeAnnotation typeAnnotation) {
		this.m_typeAnnotation = typeAnnotation;
	}	
	
	public void setDepth( int a_depth )
	{
		m_depth = a_depth;
	}
	
	public int getDepth()
	{
		return m_depth;
	}

	public UniqueId getUniqueId()
	{ 
		return m_uniqueId;
	}

	public void setUniqueId( UniqueId a_uniqueId )
	{
		m_uniqueId = a_uniqueId;
	}

	/**
	 * No constructor sets m_nodeId, so this returns 0 until setNodeId is called.
	 */
	public int getNodeId() {
		return m_nodeId;
	}

	public void setNodeId(int nodeId) {
		this.m_nodeId = nodeId;
	}

	
	public void setParentNodeDefinitionInCurrentContext( Object nodeDefinition )
	{
		m_parentNodeDefinitionInCurrentContext = nodeDefinition;
	}
      
      
	public Object getParentNodeDefinitionInCurrentContext()
	{
		return m_parentNodeDefinitionInCurrentContext;
	}
      

	/**
	 * Depth marking a node not yet placed under the root.
	 */
	public static int BEFORE_ROOT_NODE = -1;
   
	private UniqueId m_uniqueId;
	private int m_nodeId;
	/**
	 * Both constructors overwrite this initializer with their depth argument.
	 */
	private int m_depth = BEFORE_ROOT_NODE;
	
	private TypeAnnotation m_typeAnnotation;
	
   /**
    * Protected, so subclasses can read and write it directly without the setter.
    */
   protected Object m_parentNodeDefinitionInCurrentContext;

}
