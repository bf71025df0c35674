/*
 * Holds an ordered, growable list of attribute-related schema components and checks and walks
 * them. These are attributes, nested attribute groups and references to either. resolve replaces
 * each member with its resolved form, and a bit vector of name ids, shared with checkContainment,
 * reports and drops duplicate attributes and groups that contain this one. The inner Iterator
 * walks the members depth-first, descending into nested and referenced groups, with one value of
 * lookahead for hasNext. getWildcardModel folds this group's own wildcard together with those of
 * its nested and referenced groups.
 */
package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;

public class AttributeGroup extends SchemaComponent {
	// Methods
	public AttributeGroup() {
		super();
	}

	public AttributeGroup(QName name) {
		super(name);
	}

	public String toString() {
		return new StringBuffer("attributeGroup ").append(getName()).toString();
	}

	/**
	 * Accepts a redefinition when a direct member is a group with this same name, or else when
	 * AttributeModel.validateRestriction accepts this group as a restriction of the document's
	 * group of that name; otherwise the error goes to the context rather than being thrown.
	 */
	public void checkRedefinition(ValidationContext context) throws ValidationException {
		boolean valid = false;
		for (int i = 0; i < m_count; i++) {
			SchemaComponent component = m_components[i];
			if (component.getClassId() == CLASS) {
				if (component.getName().equals(getName())) {
					valid = true;
					break;
				}
			}
		}
		if (!valid) {
			// check to see whether or not this attribute group restricts the base attribute group
			AttributeGroup base = context.getValidationDocument().getAttributeGroup(getName());
			if (base != null) {
				// validate that each derived attribute is also valid from
				// the perspective of the base attribute group
				valid = AttributeModel.validateRestriction(context, base, this);
			}
		}

		if (!valid) {
			context.error(SchemaRepresentationConstraint.redefineTypeError(toString()));
		}
	}

	public final int getClassId() {
		return CLASS;
	}

	public final ContentModel getContentModel() {
		return null;
	}

	public final AttributeModel getAttributeModel() {
		return null;
	}

	/**
	 * Discards the given model without error, unlike setAttributeModel and defaultValue, which
	 * throw.
	 */
	public final void setContentModel(ContentModel contentModel) {
	}

	public final void setAttributeModel(AttributeModel attributeModel) {
		throw new java.lang.UnsupportedOperationException("attributeModel");
	}

	public final CharArrayReference defaultValue(ValidationContext context) {
		throw new java.lang.UnsupportedOperationException("AttributeGroup::defaultValue");
	}

	/**
	 * Each slot is overwritten with its resolved component before its class id is tested, so a
	 * reference is checked as the component it names. The bit vector of attribute name ids is also
	 * passed into checkContainment, so one duplicate check spans this group and its nested groups.
	 */
	public SchemaComponent resolve(ValidationContext context) throws ValidationException {
		BitVector attributes = new BitVector();
		for (int i = 0; i < m_count; i++) {
			// resolve
			m_components[i] = m_components[i].resolve(context);
			SchemaComponent component = m_components[i];
			if (component.getClassId() == CLASS) {
				if (checkContainment(context, this, (AttributeGroup) component, attributes)) {
					// Decrementing i keeps the loop on the element that shifted into the freed
					// slot: with members [a, b, c], removing b at i = 1 moves c to index 1, and
					// the loop's i++ brings i back to 1.
					remove(i--);
				}
			} else if (component.getClassId() == Attribute.CLASS) {
				QName name = component.getName();
				int uniqueId = name.getUniqueId();
				// A later attribute whose name id is already set is reported and dropped, so the
				// first one is kept.
				if (attributes.test(uniqueId)) {
					context.error(
						SchemaComponentConstraint.attributeGroupProperties(
							getName().toString(), name.toString()));
					remove(i--);
				} else {
					attributes.set(uniqueId);
				}
			}
		}
		setIsResolved(true);
		return this;
	}

	/**
	 * Stops at the first hit, searching nested groups recursively. Members with class id 2 are
	 * matched by comparing their QName with ==, and members with any other unlisted class id are
	 * skipped.
	 */
	public final boolean contains(QName name) {
		assert (name != null) : "AttributeGroup::contains(): name is null.";
		boolean contains = false;
		for (int i = 0; (!contains) && (i < m_count); i++) {
			SchemaComponent component = m_components[i];
			switch (component.getClassId()) {
				case 2 :
					contains = component.getName() == name;
					break;
				case AttributeGroup.CLASS :
					contains = ((AttributeGroup) component).contains(name);
					break;
				default :
					;  // nothing
			}
		}
		return contains;
	}

	/**
	 * Components of any other kind are ignored without error; insertion order is kept, and the
	 * Iterator follows it.
	 */
	public void add(SchemaComponent component) {
		// determine the type of schema component to be added
		int classId = component.getClassId();
		if (classId == Attribute.CLASS
			|| classId == AttributeGroup.CLASS
			|| classId == AttributeRef.CLASS
			|| classId == AttributeGroupRef.CLASS) {
			// ensure capacity
			ensureCapacity();
			// cache component
			m_components[m_count++] = component;
		}
	}

	public final Iterator getAttributes(ValidationContext context) {
		return new Iterator(context);
	}
	
	/**
	 * Starts from this group's own wildcard, which may be null, and merges in each nested or
	 * referenced group's wildcard. References are resolved here, and a null slot gets class id -1
	 * and is skipped.
	 */
	public WildcardModel getWildcardModel(ValidationContext context) throws ValidationException {
		WildcardModel wildcards = m_wildcard;
		for (int i = 0; i < m_count; i++) {
			SchemaComponent component = m_components[i];
			int componentClassId = -1;
			if (component != null) {
				componentClassId = component.getClassId();
			}
			if (componentClassId == CLASS) {
				assert (component instanceof AttributeGroup) : "AttributeGroup::getWildcardModel(): inconsistent class id. Expected AttributeGroup.";
				AttributeGroup group = (AttributeGroup) component;
				WildcardModel other = group.getWildcardModel(context);
				if (other != null) {
					wildcards = other.merge(context, wildcards);
				}
			} else if (componentClassId == AttributeGroupRef.CLASS) {
				assert (component instanceof AttributeGroupRef) : "AttributeGroup::getWildcardModel(): inconsistent class id. Expected AttributeGroupRef.";
				// resolve and check to see if a wildcard is specified
				AttributeGroup group = (AttributeGroup) component.resolve(context);
				if (group != null) {
					WildcardModel other = group.getWildcardModel(context);
					if (other != null) {
						wildcards = other.merge(context, wildcards);
					}
				}
			}
		}
		return wildcards;
	}
	
	public final void setWildcardModel(WildcardModel wildcard) {
		m_wildcard = wildcard;
	}

	/**
	 * Replaces only the first member matching both class id and name unique id. Returns the
	 * replaced member, or null when nothing matched and the list is unchanged.
	 */
	public SchemaComponent replace(int classId, QName name, SchemaComponent component) {		
		int nameId = name.getUniqueId();
		SchemaComponent replaced = null;
		for (int i = 0; i < m_count; i++) {
			int compareClassId = m_components[i].getClassId();
			if (compareClassId == classId) {
				int compareNameId = m_components[i].getName().getUniqueId();
				if (compareNameId == nameId) {
					replaced = m_components[i];
					m_components[i] = component;
					break;
				}
			}
		}
		return replaced;
	}
	
	/**
	 * Doubles the array once m_count + 1 reaches its length, so at least one trailing slot stays
	 * null. For example, at length 4, adding the fourth component (m_count 3) grows it to 8. The
	 * Iterator depends on that null to stop, since it bounds by array length rather than m_count.
	 */
	private void ensureCapacity() {
		// determine whether or not sufficient capacity exists
		if (m_count + 1 >= m_components.length) {
			// create backing array
			SchemaComponent[] components = new SchemaComponent[m_components.length << 1];
			// copy existing components into buffer
			System.arraycopy(m_components, 0, components, 0, m_components.length);
			// set component array to buffer
			m_components = components;
		}
	}

	/**
	 * Shifts the tail left by one; with m_count 3 and index 0, two elements move down.
	 */
	private void remove(int index) {
		assert (index >= 0 && index < m_count) : "AttributeGroup::remove(): index out of range.";
		int length = m_count - index - 1;
		System.arraycopy(m_components, index + 1, m_components, index, length);
		m_count--;
		// clear the stale trailing slot so iteration stops at the new end
		m_components[m_count] = null;
	}

	// returns true if the originator is contained within the given attribute
	// group, or if a duplicate attribute is found
	private boolean checkContainment(
		ValidationContext validationContext,
		AttributeGroup originator,
		AttributeGroup attributeGroup,
		BitVector bitVector)
		throws ValidationException {
		// Returns true when the originator turns up inside attributeGroup, or when an attribute's
		// name id is already in the shared bit vector. The originator case is a group containing
		// itself, reported as srcAttributeGroup. Because of the short-circuit ||, once contains is
		// true no further nested groups are descended, though attributes at this level are still
		// recorded.
		boolean contains = false;
		for (int i = 0; i < attributeGroup.m_count; i++) {
			SchemaComponent component = attributeGroup.m_components[i];
			if (component.getClassId() == CLASS) {
				if (component != originator) {
					contains =
						contains
							|| checkContainment(
								validationContext,
								originator,
								(AttributeGroup) component,
								bitVector);
				} else {
					contains = true;
					validationContext.error(
						SchemaRepresentationConstraint.srcAttributeGroup(
							originator.getName().toString()));
				}
			} else if (component.getClassId() == Attribute.CLASS) {
				QName name = component.getName();
				int uniqueId = name.getUniqueId();
				if (bitVector.test(uniqueId)) {
					contains = true;
					validationContext.error(
						SchemaComponentConstraint.attributeGroupProperties(
							getName().toString(), name.toString()));
				} else {
					bitVector.set(uniqueId);
				}
			}
		}
		return contains;
	}

	// inner classes
	public final class Iterator {
		// Constructors
		public Iterator(ValidationContext context) {
			m_validationContext = context;
			m_index = 0;
			m_iterator = null;
		}

		// Methods
		public final boolean hasNext() throws ValidationException {
			// Fills the lookahead slot, which the following next call returns first.
			if (m_next == null) {
				m_next = next();
			}
			return m_next != null;
		}

		public final Object next() throws ValidationException {
			Object value = null;
			if (m_next != null) {
				value = m_next;
				m_next = null;
			} else if (m_iterator != null) {
				// An exhausted child is dropped and the index advanced, then next recurses to
				// fetch from the following member.
				if (!m_iterator.hasNext()) {
					m_iterator = null;
					++m_index;
					value = next();
				} else {
					value = m_iterator.next();
					// The child is dropped as soon as it has nothing left, so the next call starts
					// on the following member.
					if (!m_iterator.hasNext()) {
						m_iterator = null;
						m_index++;
					}
				}
			} else {
				SchemaComponent component =
					m_index < m_components.length ? m_components[m_index] : null;
				// A null slot marks the end, because slots past m_count are kept null.
				if (component != null) {
					switch (m_components[m_index].getClassId()) {
						case 2 :
							// resolve component
							value =
								m_components[m_index].resolve(m_validationContext);
							m_index++;
							break;
						case 5 :
							value =
								m_components[m_index].resolve(m_validationContext);
							m_index++;
							break;
						case AttributeGroupRef.CLASS :
							// A reference whose name equals m_name is reported as
							// srcAttributeGroup but still expanded.
							if (m_name != null) {
								if (m_name.equals(
									m_components[m_index].getName())) {
									m_validationContext.error(
										SchemaRepresentationConstraint.srcAttributeGroup(
											m_name.toString()));
								}
							}
							AttributeGroup attributeGroup =
								(AttributeGroup) m_components[m_index].resolve(
									m_validationContext);
							assert (attributeGroup
								!= null) : "AttributeGroup.Iterator::next(): attributeGroup is null.";
							m_iterator = attributeGroup.getAttributes(m_validationContext);
							if (!m_iterator.hasNext()) {
								m_iterator = null;
								m_index++;
								value = next();
							} else {
								value = m_iterator.next();
								if (!m_iterator.hasNext()) {
									m_iterator = null;
									m_index++;
								}
							}
							break;
						case AttributeGroup.CLASS :
							m_iterator =
								((AttributeGroup) m_components[m_index]).getAttributes(
									m_validationContext);
							if (!m_iterator.hasNext()) {
								m_iterator = null;
								m_index++;
								value = next();
							} else {
								value = m_iterator.next();
								if (!m_iterator.hasNext()) {
									m_iterator = null;
									m_index++;
								}
							}
							break;
						// Any class id not listed here fails with a RuntimeException.
						default :
							throw new RuntimeException("Unknown component class");
					}
				}
			}
			return value;
		}

		public final void remove() {
		}

		/**
		 * Clears the lookahead too, so a value fetched by hasNext before reset is not returned
		 * afterwards.
		 */
		public final void reset() {
			m_iterator = null;
			m_index = 0;
			m_next = null;
		}
		// Members
		private final ValidationContext m_validationContext;
		/**
		 * Index into the outer group's member array.
		 */
		private int m_index;
		/**
		 * Child iterator over the nested or referenced group at m_index, or null when not inside
		 * one.
		 */
		private Iterator m_iterator;
		/**
		 * Lookahead value filled by hasNext, or null when none is pending.
		 */
		private Object m_next;
	}

	// Members
	private SchemaComponent[] m_components;
	/**
	 * Number of live members; slots from here to the array's end are null.
	 */
	private int m_count;
	private WildcardModel m_wildcard;

	// Constants
	public static final int CLASS = 7;
	private static final int DEFAULT_INITIAL_SIZE = 4;

	// Class initialization
	static Class attributeGroupClass;

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	};

	// Initialization
	{
		// Runs before either constructor body, so every group starts empty with room for four
		// members.
		m_components = new SchemaComponent[DEFAULT_INITIAL_SIZE];
		m_count = 0;
		m_wildcard = null;
	}
} // AttributeGroup
