package com.drabenix.xml.parser.common;

import com.drabenix.error.TLException;
import com.drabenix.parser.nodes.AttributeMetaNode;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.NodeOutputSequence;
import com.drabenix.xml.io.OutputSequence;

/***
 *
 * Holds the special and normal attributes for each element as well as all they
 * needed information.
 *
 */
public class Attributes {
  /** Number of attributes */
  protected int m_count = 0;

  /** Stores qnames of the attributes */
  private QName[] m_names;

  /** Stores prefixes, if any, of the attributes */
  private CharArrayReference[] m_prefixes;

  /** Stores local names of the attributes */
  private CharArrayReference[] m_localNames;

  /** Stores depth of the attributes relative to the document root */
  private int[] m_depths;

  /** Stores values of the atrributes */
  private CharArrayReference[] m_values;

  /** Stores quote types of the attribute values */
  private char[] m_quoteTypes;

  /**
   * Created lazily by getTypeAnnotation. A null slot means the attribute has no annotation yet,
   * and isNamespace and isSpecial read that as false.
   */
  private TypeAnnotation[] m_typeAnnotations;

  /**
   * This array is to maintain the line number of the element that the
   * attributes belong to or the line number of the attribute's name.
   */
  private int[] m_lineNumbers;

  /**
   * This array is to maintain the offset of the element that the attributes
   * belong to.
   */
  private int[] m_lineOffsets;

  /**
   * In order to perform well formedness checks (and for other reasons) we need
   * to look up if a certain name is already present so that we know that we
   * have a conflict. The attributes should be kept in order otherwise since
   * they are indices into other arrays
   */
  private final BitVector m_unique;

  /**
   * One node is reused for every attribute written by store(NodeOutputSequence), so it is
   * overwritten on each iteration.
   */
  private AttributeMetaNode m_attributeMetaNode;

  protected static final int DEFAULT_INITIAL_SIZE = 16;

  /**
   * Used in bindTo as the prefix of a namespace entry that has a stored prefix, and as the whole
   * name of one that has none.
   */
  protected static final CharString XMLNS = new CharString("xmlns");

  /**
   * Constructor
   */
  public Attributes() {
    this(DEFAULT_INITIAL_SIZE);
  }

  /**
   * Constructor
   * 
   * @param initSize
   *          initial number of attributes
   */
  public Attributes(int initSize) {
    // allocate arrays to hold information about the attributes
    m_names = new QName[initSize];
    m_prefixes = new CharArrayReference[initSize];
    m_values = new CharArrayReference[initSize];
    m_depths = new int[initSize];
    m_localNames = new CharArrayReference[initSize];
    m_quoteTypes = new char[initSize];
    m_typeAnnotations = new TypeAnnotation[initSize];
    m_lineNumbers = new int[initSize];
    m_lineOffsets = new int[initSize];
    m_unique = new BitVector();
  }

  /**
   * Gets the number of attributes in this object
   * 
   * @return an int containing the number of attributes
   */
  public final int getLength() {
    return (m_count);
  }

  /**
   * Gets an attribute prefix from the list
   * 
   * @param index
   *          the index value to look up
   * @return a CharArrayReference containing the attribute prefix
   */
  public final CharArrayReference getPrefix(final int index) {
    assert index >= 0 && index < m_count : "Attributes::getPrefix(): index is out of bounds.";
    return (m_prefixes[index]);
  }

  /**
   * Gets an attribute local name from the list.
   * <p>
   * 
   * 
   * @param index
   *          the index value to look up
   * @return a CharArrayReference containing the attribute local name
   * @see #getQName
   */
  public final CharArrayReference getLocalName(final int index) {
    assert index >= 0 && index < m_count : "Attributes::getLocalName(): index is out of bounds.";
    return (m_localNames[index]);
  }

  /**
   * Gets an attribute qname from the list.
   * <p>
   * 
   * 
   * @param index
   *          the index value to look up
   * @return a QName containing the qname the attribute
   * @see #getLocalName
   */
  public final QName getQName(final int index) {
    assert index >= 0 && index < m_count : "Attributes::getQName(): index is out of bounds.";
    return (m_names[index]);
  }

  /**
   * Gets an attribute depth from the list
   * 
   * @param index
   *          the index value to look up
   * @return an int containing the depth the attribute
   */
  public final int getDepth(final int index) {
    assert index >= 0 && index < m_count : "Attributes::getDepth(): index is out of bounds.";
    return (m_depths[index]);
  }

  /**
   * Gets an attribute value from the list
   * 
   * @param index
   *          the index value to look up
   * @return a CharArrayReference containing the attribute value
   */
  public final CharArrayReference getValue(final int index) {
    assert index >= 0 && index < m_count : "Attributes::getValue(): index is out of bounds.";
    return (m_values[index]);
  }

  /**
   * Gets the quote type of an attribute value from the list
   * 
   * @param index
   *          the index value to look up
   * @return a char containing the quote type associated with the attribute
   *         value
   */
  public final char getQuoteValue(final int index) {
    assert index >= 0 && index < m_count : "Attributes::getQuoteValue(): index is out of bounds.";
    return (m_quoteTypes[index]);
  }

  /**
   * Gets the line number of an attribute having a given index value.
   * 
   * @param index
   *          the index value
   * 
   * @return line number of such an attribute.
   * @see #getLineOffset
   */
  public final int getLineNumber(final int index) {
    assert index >= 0 && index < m_count : "Attributes::getQuoteValue(): index is out of bounds.";
    return (m_lineNumbers[index]);
  }

  /**
   * Gets the offset of an attribute having a given index value.
   * 
   * @param index
   *          the index value
   * 
   * @return offset of such an attribute.
   * @see #getLineNumber
   */
  public final int getLineOffset(final int index) {
    assert index >= 0 && index < m_count : "Attributes::getQuoteValue(): index is out of bounds.";
    return (m_lineOffsets[index]);
  }

  /**
   * Gets the quote type for an attribute value associated with a given QName
   * 
   * @param qName
   *          the QName to look up
   * @return a char containing the quote type associated with the attribute
   *         value
   */
  public char getQuoteValue(final QName qName) {
    // Double quote is returned when no attribute has this name, so a missing attribute cannot be
    // told apart from one quoted with double quotes.
    char qValue = '"';
    final int qNri = qName.getUniqueId();

    // Matching is by QName unique id, so every slot below m_count must have a name. The add
    // overloads taking only a local name leave m_names unset until setQName fills the slot; an
    // unset slot throws NullPointerException here.
    for (int i = 0; i < m_count; i++) {
      if (m_names[i].getUniqueId() == qNri) {
        qValue = m_quoteTypes[i];
        break;
      }
    }
    return qValue;
  }

  /**
   * Returns the index in the list where a QName is present
   * 
   * @param name
   *          the QName to look up
   * @return an int containing the index in the list
   */
  public int getIndex(final QName name) {
    // -1 means the name is absent. The first match wins, which is the only one when every name
    // went through setQName.
    int result = -1;
    final int nri = name.getUniqueId();

    for (int i = 0; i < m_count; i++) {
      if (m_names[i].getUniqueId() == nri) {
        result = i;
        break;
      }
    }

    return result;
  }

  /**
   * Gets an attribute value for a given QName
   * 
   * @param qName
   *          the QName to look up
   * @return a CharArrayReference containing the attribute value
   * @see #getValueSafe
   */
  public CharArrayReference getValue(final QName qName) {
    CharArrayReference ret = null;
    // Returns null when no attribute has this id.
    final int nri = qName.getUniqueId();

    for (int i = 0; i < m_count; i++) {
      if (m_names[i].getUniqueId() == nri) {
        ret = m_values[i];
        break;
      }
    }

    return ret;
  }

  /**
   * Gets an attribute value for a given QName
   * 
   * @param qName
   *          the name to look up
   * @return a CharArrayReference containing the attribute value
   * @see #getValue
   */
  public CharArrayReference getValueSafe(final QName qName) {
    // Unlike getValue(QName), matching uses QName.equals rather than the unique id. Returns null
    // when absent.
    CharArrayReference ret = null;

    for (int i = 0; i < m_count; i++) {
      if (m_names[i].equals(qName)) {
        ret = m_values[i];
        break;
      }
    }

    return ret;
  }

  /**
   * On first access a default annotation of BasicTypes.XS_ANY_SIMPLE_TYPE is created and kept in
   * the slot. Later calls return the same object, and the attribute no longer reads as
   * unannotated.
   */
  public final TypeAnnotation getTypeAnnotation(final int index) {
    assert index >= 0 && index < m_count : "Attributes::getTypeAnnotation(): index is out of bounds.";
    if (m_typeAnnotations[index] == null) {
      // Set the default schema type
      m_typeAnnotations[index] = new TypeAnnotation();
      m_typeAnnotations[index]
          .setSchemaType(BasicTypes.XS_ANY_SIMPLE_TYPE);
    }

    return m_typeAnnotations[index];
  }

  /**
   * An absent name gives index -1. That trips the assertion, or with assertions off throws
   * ArrayIndexOutOfBoundsException.
   */
  public final TypeAnnotation getTypeAnnotation(final QName qName) {
    return getTypeAnnotation(getIndex(qName));
  }

  /***
   * Set an attribute's QName
   * 
   * @param index
   *          an index of the attribute whose name is being set
   * @param qName
   *          QName of an attribute
   * @return true on success and false on failure (in case an attribute with
   *         thesame qname exists in the list)
   */
  public boolean setQName(final int index, final QName qName) {
    assert index >= 0 && index < m_count : "Attributes::setQName(): index is out of bounds.";

    boolean wellFormed;

    // add the name to check for well-formedness
    final int uid = qName.getUniqueId();

    // Duplicates are detected per list: the bit set holds the ids passed here since the last
    // clear. On a duplicate the slot keeps its previous name and false is returned. Names stored
    // through the QName overload of add are not recorded in the bit set.
    if (m_unique.test(uid)) {
      wellFormed = false; // not well-formed
    } else {
      m_unique.set(uid);
      m_names[index] = qName;
      wellFormed = true; // well-formed
    }

    return wellFormed;
  }

  /**
   * Add an attribute to the list. If the names of the elements in the list
   * exceed the size of the arrays holding the information about the attributes,
   * then these arrays are reallocated according to the growth rate
   * 
   * @param prefix
   *          the prefix part of the attribute's qname
   * @param localName
   *          the local name part of the attribute's qname
   * @param value
   *          the value part of the attribute
   * @param depth
   *          the depth of the attribute relative to the document root
   * @param quoteType
   *          the quote type used for the value of the attribute
   */
  public void add(final CharArrayReference prefix,
      final CharArrayReference localName, final CharArrayReference value,
      final int depth, final char quoteType) {
    // Only prefix, value, local name, depth and quote are written. The name, annotation and line
    // slots keep what the slot already held: after clear that is null, 0, or the reset annotation.
    assert value != null : "Attributes::add(): value is null.";

    // ensure that there is enough capacity in our attribute lists
    ensureCapacity();
    // append the information about the new attribute to lists
    m_prefixes[m_count] = prefix;
    m_values[m_count] = value;
    m_localNames[m_count] = localName;
    m_depths[m_count] = depth;
    m_quoteTypes[m_count] = quoteType;

    // update the number of attributes in the element
    m_count++;
  }

  /**
   * The caller's annotation object is stored as given, and clear will later reset it. Line and
   * offset slots are not written.
   */
  public void add(final CharArrayReference prefix, final QName name,
      final CharArrayReference value, final int depth,
      final TypeAnnotation typeAnnotation, final char quoteType) {
    assert value != null : "Attributes::add(): value is null.";

    // ensure that there is enough capacity in our attribute lists
    ensureCapacity();
    // append the information about the new attribute to lists
    m_prefixes[m_count] = prefix;
    m_names[m_count] = name;
    m_localNames[m_count] = name.getLocalName();
    m_values[m_count] = value;
    m_depths[m_count] = depth;
    m_quoteTypes[m_count] = quoteType;
    m_typeAnnotations[m_count] = typeAnnotation;

    // update the number of attributes in the element
    m_count++;
  }

  /**
   * Add an attribute to the list. If the names of the elements in the list
   * exceed the size of the arrays holding the information about the attributes,
   * then these arrays are reallocated according to the growth rate
   * 
   * @param prefix
   *          the prefix part of the attribute's qname
   * @param localName
   *          the local name part of the attribute's qname
   * @param value
   *          the value part of the attribute
   * @param depth
   *          the depth of the attribute relative to the document root
   * @param quoteType
   *          the quote type used for the value of the attribute
   * @param isNamespace
   *          true if the attribute is a namespace declaration
   */
  public void add(final CharArrayReference prefix,
      final CharArrayReference localName, final CharArrayReference value,
      final int depth, final char quoteType, final boolean isNamespace) {
    // -1 marks an unknown line and offset.
    this.add(prefix, localName, value, depth, quoteType, isNamespace, -1, -1);
  }

  public void add(final CharArrayReference prefix,
      final CharArrayReference localName, final CharArrayReference value,
      final int depth, final char quoteType, final boolean isNamespace,
      final int line, final int offset) {
    assert value != null : "Attributes::add(): value is null.";

    // ensure that there is enough capacity in our attribute lists
    ensureCapacity();
    // append the information about the new attribute to lists
    m_prefixes[m_count] = prefix;
    m_localNames[m_count] = localName;
    m_values[m_count] = value;
    m_depths[m_count] = depth;
    m_quoteTypes[m_count] = quoteType;
    m_lineNumbers[m_count] = line;
    m_lineOffsets[m_count] = offset;

    // update the number of attributes in the element
    m_count++;
    // This must follow the increment, because getTypeAnnotation asserts index < m_count and
    // creates the annotation on demand.
    if (isNamespace) {
      getTypeAnnotation(m_count - 1).makeNamespaceAttribute();
    }
  }

  /**
   * Clears up all the attributes from the list
   */
  public void clear() {
    // Every value must be non-null, since release() is called on each one. The add overloads
    // enforce this by assertion.
    for (int i = 0; i < m_count; i++) {
      // set the references to null and release the memory (for reuse)
      m_localNames[i] = null;
      m_prefixes[i] = null;
      m_values[i].release();
      m_values[i] = null;
      m_depths[i] = 0;
      m_names[i] = null;
      m_lineNumbers[i] = 0;
      m_lineOffsets[i] = 0;
      // Annotations are reset and kept rather than dropped, so the objects are reused. After clear
      // the slot holds a default annotation, not null.
      if (m_typeAnnotations[i] != null) {
        m_typeAnnotations[i].reset(); // set defaults
        m_typeAnnotations[i].setSchemaType(BasicTypes.XS_ANY_SIMPLE_TYPE);
      }
    }

    // clear the unique names
    m_unique.clear();

    // reset to store new attributes starting from the 0 position
    m_count = 0;
  }

  /**
   * Determines if an attribute at the given index is a namespace
   * 
   * @param index
   *          the index of the attribute
   * @return a true if the attribute is a namespace.
   */
  public boolean isNamespace(final int index) {
    // an attribute without a type annotation is not a namespace;
    // otherwise the type annotation tells
    return (m_typeAnnotations[index] != null)
        && m_typeAnnotations[index].isNamespaceAttribute();
  }

  /**
   * Determines if an attribute at the given index is a special attribute
   * (either xsi:* or namespace)
   * 
   * @param index
   *          the index of the attribute
   * @return a true if the attribute is special.
   */
  public final boolean isSpecial(final int index) {
    return (m_typeAnnotations[index] != null)
        && m_typeAnnotations[index].isSpecialAttribute();
  }

  /**
   * Determines if all attributes in the list are special
   * (either xsi:* or namespace)
   * 
   * @return a true if all the attributes are special.
   */
  public final boolean isSpecial() {
    // Returns true for an empty list, since no attribute fails the test.
    for (int i = 0; i < m_count; i++) {
      if ((m_typeAnnotations[i] == null)
          || !m_typeAnnotations[i].isSpecialAttribute()) {
        return false; // found a non specical attribute
      }
    }
    return true;
  }

  /**
   * Stores all the attributes onto the output sequence
   * 
   * @param outputSequence
   *          the output sequence to store the nodes onto
   * @param nodeId
   *          the node ID to use for the first attribute
   * @return integer next free node ID
   * @throws TLException
   *           Signals that a TreeLocator exception has occurred
   */
  public final int store(final OutputSequence outputSequence,
      final int nodeId) throws TLException {
    assert outputSequence != null : "Attributes::store(): outputSequence is null.";

    // set a temporary node ID to store a namespace or an attribute
    int tmpNodeId = nodeId;

    // for each of the attributes in the element
    for (int attrIndex = 0; attrIndex < m_count; attrIndex++) {
      // Check if it is a namespace, if so then store it as a namespace rather than attribute
      if (isNamespace(attrIndex)) {
        outputSequence.storeNamespace(tmpNodeId, m_prefixes[attrIndex],
            m_values[attrIndex], m_depths[attrIndex], null, true);
      } else {
        // store it into the output sequence as an attribute
        outputSequence.storeAttribute(tmpNodeId, m_prefixes[attrIndex],
            m_names[attrIndex], m_values[attrIndex], m_depths[attrIndex],
            m_typeAnnotations[attrIndex], null, true);
      }
      // Each attribute or namespace takes one node id, so ids run consecutively from nodeId. For
      // example, nodeId 10 with 3 attributes uses 10, 11 and 12 and returns 13. With no attributes
      // nodeId is returned unchanged.
      tmpNodeId++;
    }

    return (tmpNodeId);
  }

  /**
   * Stores all the attributes onto the output sequence with the depth delta
   * 
   * @param outputSequence
   *          the output sequence to store the nodes onto
   * @param nodeId
   *          the node ID to use for the first attribute
   * @param depthDelta
   *          integer value to add to depth
   * @return integer next free node ID
   * @throws TLException
   *           Signals that a TreeLocator exception has occurred
   */
  public final int store(final OutputSequence outputSequence,
      final int nodeId, final int depthDelta) throws TLException {
    assert outputSequence != null : "Attributes::store(): outputSequence is null.";

    // set a temporary node ID to store a namespace or an attribute
    int tmpNodeId = nodeId;

    // for each of the attributes in the element
    for (int attrIndex = 0; attrIndex < m_count; attrIndex++) {
      // Check if it is a namespace, if so then store it as a namespace rather than attribute
      if (isNamespace(attrIndex)) {
        // Depth is shifted by depthDelta; for example, stored depth 2 with delta 3 is written as
        // 5.
        outputSequence.storeNamespace(tmpNodeId, m_prefixes[attrIndex],
            m_values[attrIndex], m_depths[attrIndex] + depthDelta, null, true);
      } else {
        // store it into the output sequence as an attribute
        outputSequence.storeAttribute(tmpNodeId, m_prefixes[attrIndex],
            m_names[attrIndex], m_values[attrIndex], m_depths[attrIndex]
                + depthDelta, m_typeAnnotations[attrIndex], null, true);
      }
      tmpNodeId++;
    }

    return (tmpNodeId);
  }

  /**
   * Internal binds an attribute to an attributeMetaNode. All of the annotations
   * in the metanode are set to their default values.
   * 
   * @param index
   *          the index of the attribute
   * @param attributeMetaNode
   *          the attributeMetaNode to bind to
   */
  public final void bindTo(final int index,
      final AttributeMetaNode attributeMetaNode) {
    assert index >= 0 && index < m_count : "Attributes::bindTo(): index is out of bounds.";
    assert attributeMetaNode != null : "Attributes::bindTo(): attributeMetaNode is null.";

    if (isNamespace(index)) {
      attributeMetaNode.setPrefix(null);

      // For a namespace, the stored prefix becomes the local name and xmlns becomes the prefix, so
      // xmlns:p gives prefix xmlns and local name p. With no stored prefix the name is xmlns alone
      // and the prefix stays null.
      final CharArrayReference prefix = m_prefixes[index];
      QName qname;
      if (prefix != null) {
        qname = new QName(CharArrayReference.NULL_REFERENCE, prefix);
      } else {
        qname = new QName(null, Attributes.XMLNS);
      }
      attributeMetaNode.setPrefix(prefix != null ? Attributes.XMLNS : null);
      attributeMetaNode.setQName(qname);
      attributeMetaNode.setQuoteType(m_quoteTypes[index]);
      attributeMetaNode.setValue(m_values[index]);
      attributeMetaNode.setDepth(m_depths[index]);
      // The node tree needs to be able to tell that this is a namespace
      attributeMetaNode.setTypeAnnotation(m_typeAnnotations[index]);
      // Whitespace is cleared because the same meta node is reused across attributes and must not
      // carry values over from the previous one.
      attributeMetaNode.setWhiteSpaceAfterEquals(null);
      attributeMetaNode.setWhiteSpaceBeforeEquals(null);
      attributeMetaNode.setWhiteSpaceBeforeName(null);
      attributeMetaNode.setIsComplete(true);
    } else {
      // bind the attribute annotations to the attribute
      attributeMetaNode.setPrefix(m_prefixes[index]);
      attributeMetaNode.setQName(m_names[index]);
      attributeMetaNode.setQuoteType(m_quoteTypes[index]);
      attributeMetaNode.setValue(m_values[index]);
      attributeMetaNode.setDepth(m_depths[index]);
      attributeMetaNode.setTypeAnnotation(m_typeAnnotations[index]);
      attributeMetaNode.setWhiteSpaceAfterEquals(null);
      attributeMetaNode.setWhiteSpaceBeforeEquals(null);
      attributeMetaNode.setWhiteSpaceBeforeName(null);
      attributeMetaNode.setIsComplete(true);
    }
  }

  /**
   * Stores all the attributes onto the NodeOutputSequence
   * 
   * @param nodeOutputSequence
   *          the output sequence to use to store the attributeMetaNodes
   * @throws TLException
   *           Signals that a TreeLocator exception has occurred
   */
  public final void store(final NodeOutputSequence nodeOutputSequence)
      throws TLException {
    assert nodeOutputSequence != null : "Attributes::store(): nodeOutputSequence is null.";

    // reuse the same attributeMetaNode to store the attributes
    if (m_attributeMetaNode == null) {
      // Created once and reused. Receivers of storeNamespace and storeAttribute get the same
      // object, rebound on the next iteration, so they must copy anything they keep.
      m_attributeMetaNode = new AttributeMetaNode();
    }

    // for each of the attributes in the element
    for (int attrIndex = 0; attrIndex < m_count; attrIndex++) {
      if (isNamespace(attrIndex)) {
        // bind the attribute annotations to the attribute
        bindTo(attrIndex, m_attributeMetaNode);
        // Wrire the namespace onto the output
        nodeOutputSequence.storeNamespace(m_attributeMetaNode);
      } else {
        bindTo(attrIndex, m_attributeMetaNode);

        // write the node out onto the output
        nodeOutputSequence.storeAttribute(m_attributeMetaNode);
      }
    }
  }

  /***
   * Reallocate the arrays which contain information about all the attributes
   * 
   * @param oldSize
   *          old size of the arrays
   * @param growth
   *          desired new size of the arrays
   */
  protected void reallocate(final int oldSize, final int growth) {
    // name information
    final QName[] tmpNames = new QName[growth];
    // All nine arrays are parallel and indexed by attribute position, so every one must be grown
    // here. A new per-attribute array needs adding here, in the constructor, and in clear where it
    // holds references.
    System.arraycopy(m_names, 0, tmpNames, 0, oldSize);
    m_names = tmpNames;

    // prefix information
    final CharArrayReference[] tmpPrefixes = new CharArrayReference[growth];
    System.arraycopy(m_prefixes, 0, tmpPrefixes, 0, oldSize);
    m_prefixes = tmpPrefixes;

    // value information
    final CharArrayReference[] tmpValues = new CharArrayReference[growth];
    System.arraycopy(m_values, 0, tmpValues, 0, oldSize);
    m_values = tmpValues;

    // depth information
    final int[] tmpDepths = new int[growth];
    System.arraycopy(m_depths, 0, tmpDepths, 0, oldSize);
    m_depths = tmpDepths;

    // local name information
    final CharArrayReference[] tmpLocalNames = new CharArrayReference[growth];
    System.arraycopy(m_localNames, 0, tmpLocalNames, 0, oldSize);
    m_localNames = tmpLocalNames;

    // quote type information
    final char[] tmpQuoteTypes = new char[growth];
    System.arraycopy(m_quoteTypes, 0, tmpQuoteTypes, 0, oldSize);
    m_quoteTypes = tmpQuoteTypes;

    final TypeAnnotation[] tmpTypeAnnotations = new TypeAnnotation[growth];
    System.arraycopy(m_typeAnnotations, 0, tmpTypeAnnotations, 0, oldSize);
    m_typeAnnotations = tmpTypeAnnotations;

    // line number information
    final int[] tmpLineNumbers = new int[growth];
    System.arraycopy(m_lineNumbers, 0, tmpLineNumbers, 0, oldSize);
    m_lineNumbers = tmpLineNumbers;

    // offset information
    final int[] tmpOffset = new int[growth];
    System.arraycopy(m_lineOffsets, 0, tmpOffset, 0, oldSize);
    m_lineOffsets = tmpOffset;
  }

  /***
   * Checks if capacity guarded by end of m_names array is at maximum
   */
  private void ensureCapacity() {
    // Grows one slot early: the arrays are doubled when the write would fill the last slot. For
    // example, capacity 16 doubles to 32 as the 16th attribute is added. The initial size must be
    // 1 or more, since doubling 0 stays 0.
    if ((m_count + 1) >= m_names.length) {
      final int oldSize = m_names.length;
      final int newSize = oldSize << 1; /* Double size */
      reallocate(oldSize, newSize);
    }
  }

}
