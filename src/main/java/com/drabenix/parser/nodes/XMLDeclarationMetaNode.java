/*
 * Stores an XML declaration piece by piece, keeping the layout next to the values. For each of
 * version, encoding and standalone it holds the value, its quote character, the whitespace in
 * front of it and the whitespace on each side of its equals sign. It also holds the whitespace
 * before the closing. Every constructor leads into the sixteen-argument one, and setDepth is
 * overridden so the depth cannot be changed through it.
 */
package com.drabenix.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

public class XMLDeclarationMetaNode extends BaseMetaNode
{
   /**
    * These null defaults never survive construction, because each constructor reaches the full
    * one, which assigns every field here. Null can still arrive through that constructor's
    * arguments or through the setters.
    */
   private CharArrayReference m_whiteSpaceBeforeVersionData= null;
   private CharArrayReference m_versionData= null;
   private CharArrayReference m_whiteSpaceBeforeEncodingData= null;
   private CharArrayReference m_encodingData= null;
   private CharArrayReference m_whiteSpaceBeforeStandAloneData= null;
   private CharArrayReference m_standAloneData= null;
   private CharArrayReference m_whiteSpaceBeforeClosingTag= null;
   private CharArrayReference m_whiteSpaceBeforeVersionEquals= null;
   private CharArrayReference m_whiteSpaceAfterVersionEquals= null;
   private CharArrayReference m_whiteSpaceBeforeEncodingEquals= null;
   private CharArrayReference m_whiteSpaceAfterEncodingEquals= null;
   private CharArrayReference m_whiteSpaceBeforeStandAloneEquals= null;
   private CharArrayReference m_whiteSpaceAfterStandAloneEquals= null;
   
   /**
    * The double-quote defaults are likewise overwritten by the full constructor. Constructors
    * without quote arguments pass '"' explicitly, so a node built from them reports the double
    * quote until a quote setter changes it.
    */
   private char m_versionQuoteType='"';
   private char m_encodingQuoteType='"';
   private char m_standAloneQuoteType='"';

   /**
    * All values are null, along with the equals whitespace and the closing whitespace. The three
    * before-attribute slots each get a new single-space CharString, and all three quotes are '"'.
    * Because each call creates fresh strings, two nodes never share these whitespace objects.
    */
   public XMLDeclarationMetaNode()
   {
      this(new CharString(" "),null,null,null,'"',new CharString(" "),null,null,null,'"',new CharString(" "),null,null,null,'"',null);
   }

   /**
    * Passing version "1.0", encoding "UTF-8" and a null standalone still stores a single space
    * before each of the three pseudo-attributes, including standalone even though its value is
    * null. The equals whitespace and the closing whitespace stay null, and all quotes are '"'.
    */
   public XMLDeclarationMetaNode(CharArrayReference a_versionData, CharArrayReference a_encodingData, CharArrayReference a_standAloneData)
   {
      this(new CharString(" "),a_versionData,null,null,'"',
            new CharString(" "),a_encodingData,null,null,'"',
            new CharString(" "),a_standAloneData,null,null,'"',
            null);
   }

   /**
    * Applies the same whitespace defaults as the three-argument constructor but keeps the caller's
    * quote characters, so version can be stored as '\'' while encoding stays '"'.
    */
   public XMLDeclarationMetaNode(CharArrayReference a_versionData, char a_versionQuoteType, CharArrayReference a_encodingData, char a_encodingQuoteType, CharArrayReference a_standAloneData, char a_standAloneQuoteType)
   {
      this(new CharString(" "),a_versionData,null,null,a_versionQuoteType,
            new CharString(" "),a_encodingData,null,null,a_encodingQuoteType,
            new CharString(" "),a_standAloneData,null,null,a_standAloneQuoteType,
            null);
   }

   /**
    * The arguments come in three groups of five, one for each of version, encoding and standalone.
    * Each group is ordered as leading whitespace, value, whitespace before equals, whitespace
    * after equals, then quote. The closing whitespace comes last. No superclass constructor is
    * called explicitly, so only the implicit no-argument super() runs and no depth or id is
    * passed.
    */
   public XMLDeclarationMetaNode(CharArrayReference a_whiteSpaceBeforeVersionData, CharArrayReference a_versionData, CharArrayReference a_whiteSpaceBeforeVersionEquals, CharArrayReference a_whiteSpaceAfterVersionEquals, char a_versionQuoteType,
                                    CharArrayReference a_whiteSpaceBeforeEncodingData, CharArrayReference a_encodingData, CharArrayReference a_whiteSpaceBeforeEncodingEquals, CharArrayReference a_whiteSpaceAfterEncodingEquals, char a_encodingQuoteType,
                                    CharArrayReference a_whiteSpaceBeforeStandAloneData, CharArrayReference a_standAloneData, CharArrayReference a_whiteSpaceBeforeStandAloneEquals, CharArrayReference a_whiteSpaceAfterStandAloneEquals, char a_standAloneQuoteType,
                                    CharArrayReference a_whiteSpaceBeforeClosingTag)
   {
      m_whiteSpaceBeforeVersionData = a_whiteSpaceBeforeVersionData;
      m_versionData = a_versionData;
      m_whiteSpaceBeforeVersionEquals = a_whiteSpaceBeforeVersionEquals;
      m_whiteSpaceAfterVersionEquals = a_whiteSpaceAfterVersionEquals;
      m_versionQuoteType = a_versionQuoteType;
      
      m_whiteSpaceBeforeEncodingData = a_whiteSpaceBeforeEncodingData;
      m_encodingData = a_encodingData;
      m_whiteSpaceBeforeEncodingEquals = a_whiteSpaceBeforeEncodingEquals;
      m_whiteSpaceAfterEncodingEquals = a_whiteSpaceAfterEncodingEquals;
      m_encodingQuoteType = a_encodingQuoteType;
      
      m_whiteSpaceBeforeStandAloneData = a_whiteSpaceBeforeStandAloneData;
      m_standAloneData = a_standAloneData;
      m_whiteSpaceBeforeStandAloneEquals = a_whiteSpaceBeforeStandAloneEquals;
      m_whiteSpaceAfterStandAloneEquals = a_whiteSpaceAfterStandAloneEquals;
      m_standAloneQuoteType = a_standAloneQuoteType;
      
      m_whiteSpaceBeforeClosingTag = a_whiteSpaceBeforeClosingTag;
   }

   public CharArrayReference getVersionData()
   {
      return m_versionData;
   }

   public void setVersionData(CharArrayReference a_versionData)
   {
      m_versionData = a_versionData;
   }

   public CharArrayReference getEncodingData()
   {
      return m_encodingData;
   }

   public void setEncodingData(CharArrayReference a_encodingData)
   {
      m_encodingData = a_encodingData;
   }

   public CharArrayReference getStandAloneData()
   {
      return m_standAloneData;
   }

   public void setStandAloneData(CharArrayReference a_standAloneData)
   {
      m_standAloneData = a_standAloneData;
   }

   public char getVersionQuoteType()
   {
      return m_versionQuoteType;
   }

   public void setVersionQuoteType(char a_versionQuoteType)
   {
      m_versionQuoteType = a_versionQuoteType;
   }

   public char getEncodingQuoteType()
   {
      return m_encodingQuoteType;
   }

   public void setEncodingQuoteType(char a_encodingQuoteType)
   {
      m_encodingQuoteType = a_encodingQuoteType;
   }

   public char getStandAloneQuoteType()
   {
      return m_standAloneQuoteType;
   }

   public void setStandAloneQuoteType(char a_standAloneQuoteType)
   {
      m_standAloneQuoteType = a_standAloneQuoteType;
   }
   
   /**
    * These getters and setters drop the word Data from the field name; getWhiteSpaceBeforeVersion
    * reads the same field that the full constructor fills from its first argument.
    */
   public CharArrayReference getWhiteSpaceBeforeVersion()
   {
      return m_whiteSpaceBeforeVersionData;
   }

   public void setWhiteSpaceBeforeVersion(CharArrayReference a_whiteSpaceBeforeVersion)
   {
      m_whiteSpaceBeforeVersionData = a_whiteSpaceBeforeVersion;
   }

   public CharArrayReference getWhiteSpaceBeforeEncoding()
   {
      return m_whiteSpaceBeforeEncodingData;
   }

   public void setWhiteSpaceBeforeEncoding(CharArrayReference a_whiteSpaceBeforeEncoding)
   {
      m_whiteSpaceBeforeEncodingData = a_whiteSpaceBeforeEncoding;
   }

   public CharArrayReference getWhiteSpaceBeforeStandAlone()
   {
      return m_whiteSpaceBeforeStandAloneData;
   }

   public void setWhiteSpaceBeforeStandAlone(CharArrayReference a_whiteSpaceBeforeStandAlone)
   {
      m_whiteSpaceBeforeStandAloneData = a_whiteSpaceBeforeStandAlone;
   }

   /**
    * Null unless it was supplied to the full constructor or through this setter, because every
    * shorter constructor passes null for it.
    */
   public CharArrayReference getWhiteSpaceBeforeClosingTag()
   {
      return m_whiteSpaceBeforeClosingTag;
   }

   public void setWhiteSpaceBeforeClosingTag(CharArrayReference a_whiteSpaceBeforeClosingTag)
   {
      m_whiteSpaceBeforeClosingTag = a_whiteSpaceBeforeClosingTag;
   }


   /**
    * The before-equals and after-equals pairs are null after any constructor except the full one,
    * so they can be set only through that constructor or through these setters.
    */
   public CharArrayReference getWhiteSpaceBeforeVersionEquals()
   {
      return m_whiteSpaceBeforeVersionEquals;
   }

   public void setWhiteSpaceBeforeVersionEquals(CharArrayReference a_whiteSpaceBeforeVersionEquals)
   {
      m_whiteSpaceBeforeVersionEquals = a_whiteSpaceBeforeVersionEquals;
   }

   public CharArrayReference getWhiteSpaceAfterVersionEquals()
   {
      return m_whiteSpaceAfterVersionEquals;
   }

   public void setWhiteSpaceAfterVersionEquals(CharArrayReference a_whiteSpaceAfterVersionEquals)
   {
      m_whiteSpaceAfterVersionEquals = a_whiteSpaceAfterVersionEquals;
   }

   public CharArrayReference getWhiteSpaceBeforeEncodingEquals()
   {
      return m_whiteSpaceBeforeEncodingEquals;
   }

   public void setWhiteSpaceBeforeEncodingEquals(CharArrayReference a_whiteSpaceBeforeEncodingEquals)
   {
      m_whiteSpaceBeforeEncodingEquals = a_whiteSpaceBeforeEncodingEquals;
   }

   public CharArrayReference getWhiteSpaceAfterEncodingEquals()
   {
      return m_whiteSpaceAfterEncodingEquals;
   }

   public void setWhiteSpaceAfterEncodingEquals(CharArrayReference a_whiteSpaceAfterEncodingEquals)
   {
      m_whiteSpaceAfterEncodingEquals = a_whiteSpaceAfterEncodingEquals;
   }

   public CharArrayReference getWhiteSpaceBeforeStandAloneEquals()
   {
      return m_whiteSpaceBeforeStandAloneEquals;
   }

   public void setWhiteSpaceBeforeStandAloneEquals(CharArrayReference a_whiteSpaceBeforeStandAloneEquals)
   {
      m_whiteSpaceBeforeStandAloneEquals = a_whiteSpaceBeforeStandAloneEquals;
   }

public CharArrayReference getWhiteSpaceAfterStandAloneEquals()
   {
      return m_whiteSpaceAfterStandAloneEquals;
   }

   public void setWhiteSpaceAfterStandAloneEquals(CharArrayReference a_whiteSpaceAfterStandAloneEquals)
   {
      m_whiteSpaceAfterStandAloneEquals = a_whiteSpaceAfterStandAloneEquals;
   }
   
   /**
    * The assert fires only when assertions are enabled with -ea; otherwise the call returns
    * silently. In neither case does the inherited depth change, so generic code that sets depth on
    * every node either gets an AssertionError here or leaves this node's depth as it was.
    */
   public void setDepth(int a_depth)
   {
      assert (false) : "Unable to set the depth for XMLDeclarations as they are always -1";
   }

}
