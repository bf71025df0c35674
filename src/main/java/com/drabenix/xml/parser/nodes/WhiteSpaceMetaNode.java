/*
 * Holds one run of whitespace as a character reference plus a flag for whether the run is
 * complete, on top of the depth and unique id handed to the base class. Either field can be
 * replaced through its setter after construction.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.common.UniqueId;

public class WhiteSpaceMetaNode
    extends BaseMetaNode
    implements CharacterBasedMetaNode
{
    private CharArrayReference m_value;
    private boolean m_isCompleteB;
    
    /**
     * Leaves the value null and the completeness flag false, so a caller using this constructor
     * has to call the setters before the node is read.
     */
    public WhiteSpaceMetaNode()
    {
    }
    
    public WhiteSpaceMetaNode( CharArrayReference a_value, int a_depth
                             , UniqueId a_uniqueId, boolean a_isCompleteB )
    {
        super( a_depth, a_uniqueId );
        
        m_value       = a_value;
        m_isCompleteB = a_isCompleteB;
        
        return;
    }
    
    public CharArrayReference getValue()
    {
        return m_value;
    }
    
    public void setValue( CharArrayReference a_value )
    {
        m_value = a_value;
        
        return;
    }
    
    public boolean isComplete()
    {
        return m_isCompleteB;
    }
    
    public void setIsComplete( boolean a_isCompleteB )
    {
        m_isCompleteB = a_isCompleteB;
        
        return;
    }
}
