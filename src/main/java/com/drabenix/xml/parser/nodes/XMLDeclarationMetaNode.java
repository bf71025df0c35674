/*
 * Records an XML declaration's version, encoding and standalone values together with the layout
 * around them: the quote character of each value, the whitespace before each pseudo-attribute, the
 * whitespace on both sides of each "=", and the whitespace before the closing tag. The three short
 * constructors all delegate to the full one. Each fills in a single space before every value,
 * leaves the equals spacing and closing-tag spacing null, and uses double quotes unless quote
 * characters are passed in. Every other member is a plain getter or setter, except setDepth, which
 * refuses any change.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * An <code>XMLDeclarationMetaNode</code> is a specialized
 * {@link com.drabenix.xml.parser.nodes.BaseMetaNode} that stores the node item(s) and
 * spacing for an xml declaration.
 */
public class XMLDeclarationMetaNode
    extends BaseMetaNode
{
    // The fields for the declarations themselves...
    private CharArrayReference m_whiteSpaceBeforeVersionData;
    /**
     * Each value field pairs with the whitespace field just above it. A value is null whenever no
     * constructor argument or setter supplied it, as with the no-argument constructor.
     */
    private CharArrayReference m_versionData;
    private CharArrayReference m_whiteSpaceBeforeEncodingData;
    private CharArrayReference m_encodingData;
    private CharArrayReference m_whiteSpaceBeforeStandAloneData;
    private CharArrayReference m_standAloneData;
    /**
     * Always null after any of the three short constructors; only the full constructor or the
     * setter fills it.
     */
    private CharArrayReference m_whiteSpaceBeforeClosingTag;
    
    // The fields for the spacing around the "=" signs in the declarations...
    private CharArrayReference m_whiteSpaceBeforeVersionEquals;
    /**
     * The six equals-spacing fields are null after any short constructor, so code that reads them
     * has to accept null as well as empty or real whitespace.
     */
    private CharArrayReference m_whiteSpaceAfterVersionEquals;
    private CharArrayReference m_whiteSpaceBeforeEncodingEquals;
    private CharArrayReference m_whiteSpaceAfterEncodingEquals;
    private CharArrayReference m_whiteSpaceBeforeStandAloneEquals;
    private CharArrayReference m_whiteSpaceAfterStandAloneEquals;
    
    // The fields for the quoting types in the declarations...
    private char m_versionQuoteType;
    /**
     * Quote characters are stored exactly as given, with no check that they are a single or double
     * quote.
     */
    private char m_encodingQuoteType;
    private char m_standAloneQuoteType;
    
    /**
     * Builds a declaration with no values at all: getVersionData returns null, while
     * getWhiteSpaceBeforeVersion returns a one-character " " and getVersionQuoteType returns '"'.
     */
    public XMLDeclarationMetaNode()
    {
        // Argument order for the full constructor, traced: position 1 is the whitespace before
        // version, 2 the version value, 3 and 4 the spacing before and after "=", 5 the quote.
        // Positions 6 to 10 repeat this for encoding, 11 to 15 repeat it for standalone, and 16 is
        // the whitespace before the closing tag.
        this( new CharString(" "), null, null, null, '"'
            , new CharString(" "), null, null, null, '"'
            , new CharString(" "), null, null, null, '"', null );
    }
    
    /**
     * Each of the three positions gets its own new CharString(" ") rather than one shared
     * instance, so the whitespace references are separate objects.
     */
    public XMLDeclarationMetaNode( CharArrayReference a_versionReference
                                 , CharArrayReference a_encodingReference
                                 , CharArrayReference a_standAloneReference )
    {
        this( new CharString(" "), a_versionReference, null, null
            , '"', new CharString(" "), a_encodingReference
            , null, null, '"', new CharString(" ")
            , a_standAloneReference, null, null, '"', null );
    }
    
    /**
     * Same as the three-value form, except the caller picks the quote character for each value
     * instead of getting '"'.
     */
    public XMLDeclarationMetaNode( CharArrayReference a_versionReference, char a_versionQuoteType
                                 , CharArrayReference a_encodingReference, char a_encodingQuoteType
                                 , CharArrayReference a_standAloneReference, char a_standAloneQuoteType )
    {
        this( new CharString(" "), a_versionReference, null, null, a_versionQuoteType
            , new CharString(" "), a_encodingReference, null, null, a_encodingQuoteType
            , new CharString(" "), a_standAloneReference, null, null, a_standAloneQuoteType, null );
    }
    
    /**
     * Stores every reference as passed, without copying and without null checks. Because no
     * super(...) call is written, Java runs the base class's no-argument constructor, so no depth
     * or unique id is supplied here.
     */
    public XMLDeclarationMetaNode( CharArrayReference a_whiteSpaceBeforeVersionData, CharArrayReference a_versionData
                                 , CharArrayReference a_whiteSpaceBeforeVersionEquals, CharArrayReference a_whiteSpaceAfterVersionEquals, char a_versionQuoteType
                                 , CharArrayReference a_whiteSpaceBeforeEncodingData, CharArrayReference a_encodingData
                                 , CharArrayReference a_whiteSpaceBeforeEncodingEquals, CharArrayReference a_whiteSpaceAfterEncodingEquals, char a_encodingQuoteType
                                 , CharArrayReference a_whiteSpaceBeforeStandAloneData, CharArrayReference a_standAloneData
                                 , CharArrayReference a_whiteSpaceBeforeStandAloneEquals, CharArrayReference a_whiteSpaceAfterStandAloneEquals, char a_standAloneQuoteType
                                 , CharArrayReference a_whiteSpaceBeforeClosingTag )
    {
        m_whiteSpaceBeforeVersionData = a_whiteSpaceBeforeVersionData;
        m_versionData                 = a_versionData;
        m_whiteSpaceBeforeVersionEquals = a_whiteSpaceBeforeVersionEquals;
        m_whiteSpaceAfterVersionEquals  = a_whiteSpaceAfterVersionEquals;
        m_versionQuoteType              = a_versionQuoteType;
        
        m_whiteSpaceBeforeEncodingData = a_whiteSpaceBeforeEncodingData;
        m_encodingData                 = a_encodingData;
        m_whiteSpaceBeforeEncodingEquals = a_whiteSpaceBeforeEncodingEquals;
        m_whiteSpaceAfterEncodingEquals  = a_whiteSpaceAfterEncodingEquals;
        m_encodingQuoteType              = a_encodingQuoteType;
        
        m_whiteSpaceBeforeStandAloneData = a_whiteSpaceBeforeStandAloneData;
        m_standAloneData                 = a_standAloneData;
        m_whiteSpaceBeforeStandAloneEquals = a_whiteSpaceBeforeStandAloneEquals;
        m_whiteSpaceAfterStandAloneEquals  = a_whiteSpaceAfterStandAloneEquals;
        m_standAloneQuoteType              = a_standAloneQuoteType;
        
        m_whiteSpaceBeforeClosingTag = a_whiteSpaceBeforeClosingTag;
        
        return;
    }
    
    public CharArrayReference getVersionData()
    {
        return m_versionData;
    }
    
    /**
     * Replaces only the value; the version's quote type and the spacing around it stay as they
     * were.
     */
    public void setVersionData( CharArrayReference a_versionData )
    {
        m_versionData = a_versionData;
        return;
    }
    
    public CharArrayReference getEncodingData()
    {
        return m_encodingData;
    }
    
    public void setEncodingData( CharArrayReference a_encodingData )
    {
        m_encodingData = a_encodingData;
        return;
    }
    
    public CharArrayReference getStandAloneData()
    {
        return m_standAloneData;
    }
    
    public void setStandAloneData( CharArrayReference a_standAloneData )
    {
        m_standAloneData = a_standAloneData;
        return;
    }
    
    public char getVersionQuoteType()
    {
        return m_versionQuoteType;
    }
    
    public void setVersionQuoteType( char a_versionQuoteType )
    {
        m_versionQuoteType = a_versionQuoteType;
        return;
    }
    
    public char getEncodingQuoteType()
    {
        return m_encodingQuoteType;
    }
    
    public void setEncodingQuoteType( char a_encodingQuoteType )
    {
        m_encodingQuoteType = a_encodingQuoteType;
        return;
    }
    
    public char getStandAloneQuoteType()
    {
        return m_standAloneQuoteType;
    }
    
    public void setStandAloneQuoteType( char a_standAloneQuoteType )
    {
        m_standAloneQuoteType = a_standAloneQuoteType;
        return;
    }
    
    /**
     * The getter and setter names drop the "Data" suffix of the field they use,
     * m_whiteSpaceBeforeVersionData; the encoding and standalone pairs follow the same pattern.
     */
    public CharArrayReference getWhiteSpaceBeforeVersion()
    {
        return m_whiteSpaceBeforeVersionData;
    }
    
    public void setWhiteSpaceBeforeVersion( CharArrayReference a_whiteSpaceBeforeVersion )
    {
        m_whiteSpaceBeforeVersionData = a_whiteSpaceBeforeVersion;
        
        return;
    }
    
    public CharArrayReference getWhiteSpaceBeforeEncoding()
    {
        return m_whiteSpaceBeforeEncodingData;
    }
    
    public void setWhiteSpaceBeforeEncoding( CharArrayReference a_whiteSpaceBeforeEncoding )
    {
        m_whiteSpaceBeforeEncodingData = a_whiteSpaceBeforeEncoding;
        
        return;
    }
    
    public CharArrayReference getWhiteSpaceBeforeStandAlone()
    {
        return m_whiteSpaceBeforeStandAloneData;
    }
    
    public void setWhiteSpaceBeforeStandAlone( CharArrayReference a_whiteSpaceBeforeStandAlone )
    {
        m_whiteSpaceBeforeStandAloneData = a_whiteSpaceBeforeStandAlone;
        
        return;
    }
    
    /**
     * May return null, since only the full constructor or the setter below ever sets this field.
     */
    public CharArrayReference getWhiteSpaceBeforeClosingTag()
    {
        return m_whiteSpaceBeforeClosingTag;
    }
    
    public void setWhiteSpaceBeforeClosingTag( CharArrayReference a_whiteSpaceBeforeClosingTag )
    {
        m_whiteSpaceBeforeClosingTag = a_whiteSpaceBeforeClosingTag;
        
        return;
    }
    
    public CharArrayReference getWhiteSpaceBeforeVersionEquals()
    {
        return m_whiteSpaceBeforeVersionEquals;
    }
    
    public void setWhiteSpaceBeforeVersionEquals( CharArrayReference a_whiteSpaceBeforeVersionEquals )
    {
        m_whiteSpaceBeforeVersionEquals = a_whiteSpaceBeforeVersionEquals;
        
        return;
    }
    
    public CharArrayReference getWhiteSpaceAfterVersionEquals()
    {
        return m_whiteSpaceAfterVersionEquals;
    }
    
    public void setWhiteSpaceAfterVersionEquals( CharArrayReference a_whiteSpaceAfterVersionEquals )
    {
        m_whiteSpaceAfterVersionEquals = a_whiteSpaceAfterVersionEquals;
        
        return;
    }
    
    public CharArrayReference getWhiteSpaceBeforeEncodingEquals()
    {
        return m_whiteSpaceBeforeEncodingEquals;
    }
    
    public void setWhiteSpaceBeforeEncodingEquals( CharArrayReference a_whiteSpaceBeforeEncodingEquals )
    {
        m_whiteSpaceBeforeEncodingEquals = a_whiteSpaceBeforeEncodingEquals;
        
        return;
    }
    
    public CharArrayReference getWhiteSpaceAfterEncodingEquals()
    {
        return m_whiteSpaceAfterEncodingEquals;
    }
    
    public void setWhiteSpaceAfterEncodingEquals( CharArrayReference a_whiteSpaceAfterEncodingEquals )
    {
        m_whiteSpaceAfterEncodingEquals = a_whiteSpaceAfterEncodingEquals;
        
        return;
    }
    
    public CharArrayReference getWhiteSpaceBeforeStandAloneEquals()
    {
        return m_whiteSpaceBeforeStandAloneEquals;
    }
    
    public void setWhiteSpaceBeforeStandAloneEquals( CharArrayReference a_whiteSpaceBeforeStandAloneEquals )
    {
        m_whiteSpaceBeforeStandAloneEquals = a_whiteSpaceBeforeStandAloneEquals;
        
        return;
    }
    
    public CharArrayReference getWhiteSpaceAfterStandAloneEquals()
    {
        return m_whiteSpaceAfterStandAloneEquals;
    }
    
    public void setWhiteSpaceAfterStandAloneEquals( CharArrayReference a_whiteSpaceAfterStandAloneEquals )
    {
        m_whiteSpaceAfterStandAloneEquals = a_whiteSpaceAfterStandAloneEquals;
        
        return;
    }
    
    /**
     * When assertions are enabled, any call fails with an AssertionError. When they are disabled,
     * the call returns and leaves the depth held by the base class unchanged.
     */
    public void setDepth( int a_depth )
    {
        assert false : "Unable to set the depth for XMLDeclarations as they are always -1";
    }
}
