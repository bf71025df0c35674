/*
 * Holds one element's attributes in parallel arrays indexed 0 to m_count - 1; the add overloads
 * fill them and clear empties them for reuse. setQName attaches names and uses a bit set of QName
 * unique ids to reject duplicates, and lookups by QName then scan linearly. Type annotations are
 * created on demand and mark namespace and special attributes. The store methods pass every
 * attribute to an output sequence in index order with consecutive ids, either field by field or
 * through one reused AttributeMetaNode.
 */
package com.drabenix.parser.common;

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

public class Attributes {
  /**
   * Number of attributes held; after each add every array has at least m_count + 1 slots.
   */
  protected int m_count;

  private QName[] m_names;
  private CharArrayReference[] m_prefixes;
  private CharArrayReference[] m_localNames;
  private CharArrayReference[] m_values;
  private int[] m_depths;
  private char[] m_quoteTypes;
  private TypeAnnotation[] m_typeAnnotations;
  private int[] m_lineNumbers;
  private int[] m_lineOffsets;
  /**
   * Unique ids of the names accepted by setQName since the last clear; names given to add are not
   * recorded here.
   */
  private final BitVector m_unique;
  /**
   * Created on the first NodeOutputSequence store and rebound for every attribute after that.
   */
  private AttributeMetaNode m_attributeMetaNode;

  protected static final int DEFAULT_INITIAL_SIZE = 16;

  /**
   * bindTo uses this as the local name of a default namespace declaration and as the prefix of a
   * prefixed one.
   */
  protected static final CharString XMLNS = new CharString("xmlns");
  
  public Attributes() {
    this(DEFAULT_INITIAL_SIZE);
  }

  /**
   * All nine arrays start at initialSize and are grown together by ensureCapacity.
   */
  public Attributes(final int initialSize) {
    m_count = 0;
    m_names = new QName[initialSize];
    m_prefixes = new CharArrayReference[initialSize];
    m_values = new CharArrayReference[initialSize];
    m_depths = new int[initialSize];
    m_localNames = new CharArrayReference[initialSize];
    m_quoteTypes = new char[initialSize];
    m_typeAnnotations = new TypeAnnotation[initialSize];
    m_lineNumbers = new int[initialSize];
    m_lineOffsets = new int[initialSize];
    m_unique = new BitVector();
  }

  public final int getLength() {
    return m_count;
  }

  public final CharArrayReference getPrefix(final int index) {
    // The bounds assertions here and below run only with assertions enabled; otherwise an index
    // from m_count up to the array length reads an unused or cleared slot.
    assert (index >= 0 && index < m_count) :
           "Attributes::getPrefix(): " + "index is out of bounds.";

    return m_prefixes[index];
  }

  public final CharArrayReference getLocalName(final int index) {
    assert (index >= 0 && index < m_count) :
           "Attributes::getLocalName(): " + "index is out of bounds.";

    return m_localNames[index];
  }

  public final QName getQName(final int index) {
    assert (index >= 0 && index < m_count) :
           "Attributes::getQName(): " + "index is out of bounds.";

    return m_names[index];
  }

  public final int getDepth(final int index) {
    assert (index >= 0 && index < m_count) :
           "Attributes::getDepth(): " + "index is out of bounds.";

    return m_depths[index];
  }

  public final CharArrayReference getValue(final int index) {
    assert (index >= 0 && index < m_count) :
           "Attributes::getValue(): " + "index is out of bounds.";

    return m_values[index];
  }

  public final char getQuoteValue(final int index) {
    assert (index >= 0 && index < m_count) :
           "Attributes::getQuoteValue(): " + "index is out of bounds.";

    return m_quoteTypes[index];
  }

  public final int getLineNumber(final int index) {
    assert (index >= 0 && index < m_count) :
           "Attributes::getQuoteValue(): " + "index is out of bounds.";

    return m_lineNumbers[index];
  }

  public final int getLineOffset(final int index) {
    assert (index >= 0 && index < m_count) :
           "Attributes::getQuoteValue(): " + "index is out of bounds.";

    return m_lineOffsets[index];
  }

  /**
   * Linear scan by unique id; an absent name gives a double quote.
   */
  public char getQuoteValue(final QName name) {
    char quote = '"';
    final int uniqueId = name.getUniqueId();

    // m_names[i] is set only by the QName add overload or setQName, so every attribute needs a
    // name before any search by QName.
    for (int i = 0; i < m_count; i++) {
      if (m_names[i].getUniqueId() == uniqueId) {
        quote = m_quoteTypes[i];
        break;
      }
    }

    return quote;
  }

  public int getIndex(final QName name) {
    // Stays -1 when no attribute has this name's unique id.
    int index = -1;
    final int uniqueId = name.getUniqueId();

    for (int i = 0; i < m_count; i++) {
      if (m_names[i].getUniqueId() == uniqueId) {
        index = i;
        break;
      }
    }
    return index;
  }

  public CharArrayReference getValue(final QName name) {
    // null means the name is absent, because add never stores a null value.
    CharArrayReference value = null;
    final int uniqueId = name.getUniqueId();

    for (int i = 0; i < m_count; i++) {
      if (m_names[i].getUniqueId() == uniqueId) {
        value = m_values[i];
        break;
      }
    }
    return value;
  }

  public CharArrayReference getValueSafe(final QName name) {
    CharArrayReference value = null;

    // Same search as getValue(QName), but entries are matched with QName.equals instead of the
    // unique id.
    for (int i = 0; i < m_count; i++) {
      if (m_names[i].equals(name)) {
        value = m_values[i];
        break;
      }
    }
    return value;
  }

  public final TypeAnnotation getTypeAnnotation(final int index) {
    assert (index >= 0 && index < m_count) :
           "Attributes::getTypeAnnotation(): " + "index is out of bounds.";

    // Initialize type annotation if necessary.
    if (m_typeAnnotations[index] == null) {
      // The new annotation stays in the slot and starts as BasicTypes.XS_ANY_SIMPLE_TYPE; later
      // calls, isNamespace and isSpecial all see it.
      m_typeAnnotations[index] = new TypeAnnotation();
      m_typeAnnotations[index].setSchemaType(BasicTypes.XS_ANY_SIMPLE_TYPE);
    }

    return m_typeAnnotations[index];
  }

  public final TypeAnnotation getTypeAnnotation(final QName name) {
    // The name must be present: getIndex's -1 fails the assertion, or indexes the array at -1 when
    // assertions are off.
    return getTypeAnnotation(getIndex(name));
  }

  public boolean setQName(final int index, final QName name) {
    assert (index >= 0 && index < m_count) :
           "Attributes::setQName(): " + "index is out of bounds.";

    boolean isUnique = false;
    final int uniqueId = name.getUniqueId();

    // If the name's unique id was already accepted since the last clear, this returns false and
    // leaves the slot unchanged, so a repeated attribute name is detected.
    if (!m_unique.test(uniqueId)) {
      m_unique.set(uniqueId);
      m_names[index] = name;
      isUnique = true;
    }
    return isUnique;
  }

  public void add(
    final CharArrayReference prefix,
    final CharArrayReference localName,
    final CharArrayReference value,
    final int depth,
    final char quoteType) {
    assert (value != null) : "Attributes::add(): value is null.";

    ensureCapacity();

    // This overload sets no name, annotation or line fields; a slot reused after clear keeps its
    // reset annotation and zeroed line fields.
    m_prefixes[m_count] = prefix;
    m_values[m_count] = value;
    m_localNames[m_count] = localName;
    m_depths[m_count] = depth;
    m_quoteTypes[m_count] = quoteType;

    m_count++;
  }

  public void add(
    final CharArrayReference prefix,
    final QName name,
    final CharArrayReference value,
    final int depth,
    final TypeAnnotation typeAnnotation,
    final char quoteType) {
    assert (value != null) : "Attributes::add(): value is null.";

    ensureCapacity();

    m_prefixes[m_count] = prefix;
    m_names[m_count] = name;
    // The local name is taken from the QName, and the given annotation replaces any annotation
    // left in the reused slot.
    m_localNames[m_count] = name.getLocalName();
    m_values[m_count] = value;
    m_depths[m_count] = depth;
    m_quoteTypes[m_count] = quoteType;
    m_typeAnnotations[m_count] = typeAnnotation;

    m_count++;
  }

  public void add(
    final CharArrayReference prefix,
    final CharArrayReference localName,
    final CharArrayReference value,
    final int depth,
    final char quoteType,
    final boolean namespace) {
    // Both line fields are stored as -1.
    add(prefix, localName, value, depth, quoteType, namespace, -1, -1);
  }

  public void add(
    final CharArrayReference prefix,
    final CharArrayReference localName,
    final CharArrayReference value,
    final int depth,
    final char quoteType,
    final boolean namespace,
    final int lineNumber,
    final int lineOffset) {
    assert (value != null) : "Attributes::add(): value is null.";

    ensureCapacity();

    m_prefixes[m_count] = prefix;
    m_localNames[m_count] = localName;
    m_values[m_count] = value;
    m_depths[m_count] = depth;
    m_quoteTypes[m_count] = quoteType;
    m_lineNumbers[m_count] = lineNumber;
    m_lineOffsets[m_count] = lineOffset;
    m_count++;

    // getTypeAnnotation creates the annotation if it is missing, so the namespace flag always has
    // a target; m_count - 1 is the slot just filled.
    if (namespace) {
      getTypeAnnotation(m_count - 1).makeNamespaceAttribute();
    }
  }

  /** Clears this attribute list. */
  public void clear() {
    // add asserts each value is non-null, so release() can be called on every one. Annotations are
    // reset rather than dropped, so their objects are reused.
    for (int i = 0; i < m_count; i++) {
      m_localNames[i] = null;
      m_prefixes[i] = null;
      m_values[i].release();
      m_values[i] = null;
      m_depths[i] = 0;
      m_names[i] = null;
      m_lineNumbers[i] = 0;
      m_lineOffsets[i] = 0;

      if (m_typeAnnotations[i] != null) {
        m_typeAnnotations[i].reset();
        m_typeAnnotations[i].setSchemaType(BasicTypes.XS_ANY_SIMPLE_TYPE);
      }
    }

    // Clearing the id set lets setQName accept the same names for the next element.
    m_unique.clear();
    m_count = 0;
  }

  /** Return true if the indexed attribute is a namespace. */
  public boolean isNamespace(final int index) {
    // This reads the slot directly instead of calling getTypeAnnotation, so no annotation is
    // created here.
    return m_typeAnnotations[index] != null
	&& m_typeAnnotations[index].isNamespaceAttribute();
  }


  /**
   * Returns true if the attribute at index <code>index</code>
   * is annotated as a special attribute.
   */
  public final boolean isSpecial(final int index) {
    return m_typeAnnotations[index] != null
	&& m_typeAnnotations[index].isSpecialAttribute();
  }

  /**
   * Returns true if all of the attributes are special.
   */
  public final boolean isSpecial() {
    // Returns true for an empty list, since no attribute fails the check.
    for (int i = 0; i < m_count; i++) {
      if (m_typeAnnotations[i] == null
	|| !m_typeAnnotations[i].isSpecialAttribute()) {
	return false;
      }
    }

    return true;
  }

  public final int store(
    final OutputSequence outputSequence,
    final int startingId)
    throws TLException {
    assert (outputSequence != null) :
           "Attributes::store(): " + "outputSequence is null.";

    // Ids run on from startingId, and the next free id is returned: startingId 10 with three
    // attributes uses 10, 11 and 12 and returns 13.
    int attributeId = startingId;

    for (int i = 0; i < m_count; i++) {
      if (isNamespace(i)) {
        // Namespace attributes are stored without a name or type annotation.
        outputSequence.storeNamespace(
          attributeId,
          m_prefixes[i],
          m_values[i],
          m_depths[i],
          null,
          true);
      } else {
        outputSequence.storeAttribute(
          attributeId,
          m_prefixes[i],
          m_names[i],
          m_values[i],
          m_depths[i],
          m_typeAnnotations[i],
          null,
          true);
      }

      attributeId++;
    }

    return attributeId;
  }

  public final int store(
    final OutputSequence outputSequence,
    final int startingId,
    final int depth)
    throws TLException {
    assert (outputSequence != null) :
           "Attributes::store(): " + "outputSequence is null.";

    int attributeId = startingId;

    for (int i = 0; i < m_count; i++) {
      if (isNamespace(i)) {
        // Each stored depth is shifted by depth, so a stored 1 with depth 3 becomes 4.
        outputSequence.storeNamespace(
          attributeId,
          m_prefixes[i],
          m_values[i],
          m_depths[i] + depth,
          null,
          true);
      } else {
        outputSequence.storeAttribute(
          attributeId,
          m_prefixes[i],
          m_names[i],
          m_values[i],
          m_depths[i] + depth,
          m_typeAnnotations[i],
          null,
          true);
      }

      attributeId++;
    }

    return attributeId;
  }

  public final void bindTo(
    final int index,
    final AttributeMetaNode metaNode) {
    assert (index >= 0 && index < m_count) :
           "Attributes::bindTo(): " + "index is out of bounds.";
    assert (metaNode != null) :
           "Attributes::bindTo(): " + "metaNode is null.";
    
    // A prefixed declaration is named by its prefix in the NULL_REFERENCE namespace and gets
    // 'xmlns' as its meta prefix. A default declaration is named 'xmlns' with a null namespace and
    // no prefix.
    if (isNamespace(index)) {
      metaNode.setPrefix(null);
      
      QName qName;
      CharArrayReference prefix = m_prefixes[index];
      if (prefix != null) {
        qName = new QName(CharArrayReference.NULL_REFERENCE, prefix);
      } else {
        qName = new QName(null, XMLNS);
      }
      
      metaNode.setPrefix( (prefix != null) ? XMLNS : null);
      
      metaNode.setQName(qName);
      metaNode.setQuoteType(m_quoteTypes[index]);
      metaNode.setValue(m_values[index]);
      metaNode.setDepth(m_depths[index]);
      metaNode.setTypeAnnotation(m_typeAnnotations[index]);
      // Every field is written on each call because the node is reused, so nothing from the
      // previously bound attribute carries over; the node id is left to the caller.
      metaNode.setWhiteSpaceAfterEquals(null);
      metaNode.setWhiteSpaceBeforeEquals(null);
      metaNode.setWhiteSpaceBeforeName(null);
      metaNode.setIsComplete(true);
    } else {
      metaNode.setPrefix(m_prefixes[index]);
      metaNode.setQName(m_names[index]);
      metaNode.setQuoteType(m_quoteTypes[index]);
      metaNode.setValue(m_values[index]);
      metaNode.setDepth(m_depths[index]);
      metaNode.setTypeAnnotation(m_typeAnnotations[index]);
      metaNode.setWhiteSpaceAfterEquals(null);
      metaNode.setWhiteSpaceBeforeEquals(null);
      metaNode.setWhiteSpaceBeforeName(null);
      metaNode.setIsComplete(true);
    }
    
  }
  
  public final int store(
    final NodeOutputSequence outputSequence,
    final int startingId)
    throws TLException {
    assert (outputSequence != null) :
           "Attributes::store(): " + "nodeOutputSequence is null.";

    if (m_attributeMetaNode == null) {
      m_attributeMetaNode = new AttributeMetaNode();
    }
    int attributeId = startingId;

    for (int i = 0; i < m_count; i++) {
      // The id is set here because bindTo does not touch it.
      m_attributeMetaNode.setNodeId(attributeId);
      
      if (isNamespace(i)) {
        bindTo(i, m_attributeMetaNode);
        
        outputSequence.storeNamespace(m_attributeMetaNode);
      } else {
        bindTo(i, m_attributeMetaNode);
        
        outputSequence.storeAttribute(m_attributeMetaNode);
      }
      attributeId++;
    }

    return attributeId;
  }
  
  /**
   * Copies the first currentLength entries of each of the nine parallel arrays into arrays of
   * targetLength. A new per-attribute array must be added here too; otherwise it keeps its old
   * size and the next add past that size fails.
   */
  protected void reallocate(int currentLength, int targetLength) {
    QName[] newQNames = new QName[targetLength];
    System.arraycopy(m_names, 0, newQNames, 0, currentLength);
    m_names = newQNames;
    m_prefixes = reallocateImpl(m_prefixes, currentLength, targetLength);
    m_localNames = reallocateImpl(m_localNames, currentLength, targetLength);
    m_values = reallocateImpl(m_values, currentLength, targetLength);

    int[] newDepths = new int[targetLength];
    System.arraycopy(m_depths, 0, newDepths, 0, currentLength);
    m_depths = newDepths;

    char[] newQuoteTypes = new char[targetLength];
    System.arraycopy(m_quoteTypes, 0, newQuoteTypes, 0, currentLength);
    m_quoteTypes = newQuoteTypes;

    TypeAnnotation[] newTypeAnnotations = new TypeAnnotation[targetLength];
    System.arraycopy(m_typeAnnotations, 0, newTypeAnnotations, 0, currentLength);
    m_typeAnnotations = newTypeAnnotations;

    int[] newLineNumbers = new int[targetLength];
    System.arraycopy(m_lineNumbers, 0, newLineNumbers, 0, currentLength);
    m_lineNumbers = newLineNumbers;

    int[] newLineOffsets = new int[targetLength];
    System.arraycopy(m_lineOffsets, 0, newLineOffsets, 0, currentLength);
    m_lineOffsets = newLineOffsets;
  }

  private CharArrayReference[] reallocateImpl(CharArrayReference[] oldArray,
					    int currentLength,
					    int targetLength) {
    CharArrayReference[] newArray = new CharArrayReference[targetLength];
    System.arraycopy(oldArray, 0, newArray, 0, currentLength);
    return newArray;
  }

  private void ensureCapacity() {
    // Grows when fewer than two slots are free: with 16 slots and 15 attributes, the sixteenth add
    // first doubles the arrays to 32.
    if ((m_count + 1) >= m_names.length) {
      reallocate(m_names.length, (m_names.length << 1));
    }
  }
}
