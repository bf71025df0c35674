package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.facets.UnionFacet;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * Representation of a simple-type union interface. Union types are represented
 * by a lightweight wrapper class that is not itself a type but a reference to
 * the types that it contains. <p><b>WARNING:</b>  Union object <em>must</em> be
 * resolved before it can be used by a validator in order to have the correct
 * facet restrictions applied.
 */
public class Union extends SchemaComponent
{
    /**
     * {@inheritDoc} 
     */
    public boolean hasSimpleContent()
    {
        return true;
    }

    /**
     * Returns the XML Schema component class id for this component.
     */    
    public final int getClassId()
    {
        return CLASS;
    }

    /**
     * {@inheritDoc} 
     */
    public final ContentModel getContentModel()
    {
        return null;
    }

    /**
     * {@inheritDoc} 
     */
    public final AttributeModel getAttributeModel()
    {
        return null;
    }

    /**
     * {@inheritDoc} 
     */
    public final void setContentModel(ContentModel model)
    {
    }

    /**
     * {@inheritDoc} 
     */
    public final void setAttributeModel(AttributeModel model)
    {
    }
    
    /**
     * Resolves the type references by converting caller-types to "canonical"
     * types. After resolution, any facet restrictions from referenced types
     * will have been resolved and the restrictions set on this type.
     */
    public SchemaComponent resolve(ValidationContext context)
        throws ValidationException
    {
        if (!isResolved())
        {
            // Marked resolved before the members are resolved. If a member's resolution leads back
            // to this union, that call returns this union at once instead of recursing. At that
            // point the union has no merged facet yet.
            setIsResolved(true);                        
            UnionFacet unionFacet = new UnionFacet(this);            
            for (int i = 0; i < m_count; i++)
            {
                // Each member is replaced by its resolved component, so isDerivedFrom, isBaseOf
                // and toString see resolved members afterwards.
                SchemaComponent sc = m_memberTypes[i].resolve(context);
                m_memberTypes[i] = sc;
                int classId = sc.getClassId();                
                // Member types must be simple types (4) or primitives (80)
                if (classId != 4 && classId != 80)
                    context.error(
                        SchemaComponentConstraint.invalidUnionType(toString(), sc.toString()));
                if (sc.testOption(FINAL_UNION))
                    context.error(
                        SchemaComponentConstraint.simpleTypeUnionFinal(toString(), sc.toString()));
                ValidationFacet vf = sc.getValidationFacet();
                // Members without a facet add no restriction and are skipped.
                if (vf != null)
                    unionFacet.merge(context, vf, false);
            }
            // Set only after every member has been merged. An error thrown by context.error inside
            // the loop leaves the union marked resolved but without this facet.
            setValidationFacet(unionFacet);
            return this;
        }
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public final CharArrayReference defaultValue(ValidationContext context)
    {
        return null;
    }

    /**
     * {@inheritDoc} 
     */
    public boolean isDerivedFrom(SchemaComponent sc)
    {
        boolean isDerived = false;
        int i = 0;
        // Stops at the first member that reports derivation. An empty union is never derived from
        // anything.
        for (; !isDerived && i < m_count; i++)
            isDerived = m_memberTypes[i].isDerivedFrom(sc);
        return isDerived;        
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDerivedFrom(int componentType, QName baseName)
    {
        boolean isDerived = false;
        int i = 0;
        for (; !isDerived && i < m_count; i++)
            isDerived = m_memberTypes[i].isDerivedFrom(componentType, baseName);
        return isDerived;        
    }

    /**
     * Adds a type to this union.
     */
    public final void add(SchemaComponent type)
    {
        ensureCapacity();
        m_memberTypes[m_count] = type;
        m_count++;        
    }

    /**
     * Gets the number of member types contained in this union.
     */
    public final int getCount()
    {
        return m_count;
    }

    /**
     * Returns true if the argument SchemaComponent is derived from any member
     * type of this union.
     */
    public final boolean isBaseOf(SchemaComponent base)
    {
        boolean contains = false;
        int i = 0;
        // True when the argument derives from at least one member. Always false for a union with
        // no members.
        for (; !contains && i < m_count; i++)
            contains = base.isDerivedFrom(m_memberTypes[i]);
        return contains;        
    }    

    /**
     * {@inheritDoc} 
     */
    public String toString()
    {
        UnsyncStringBuffer buffer = new UnsyncStringBuffer();
        buffer.append("union("); //$NON-NLS-1$
        for (int i = 0; i < m_count; i++)
        {
            buffer.append(m_memberTypes[i].toString());
            buffer.append('|');
        }
        // Removes the '|' written after the last member, so members A and B print as "union(A|B)".
        if (m_count > 0)
            buffer.deleteLastChar();
        buffer.append(')');
        return buffer.toString();
    }    
    
    /**
     * Ensures that there is enough space in the array to accommodate another
     * type.
     */
    private void ensureCapacity()
    {
        // Grows when the next add would fill the array, so one slot always stays free. With 4
        // slots and 3 members, the fourth add doubles the array to 8 before storing.
        if (m_count + 1 >= m_memberTypes.length)
        {
            SchemaComponent[] temp = m_memberTypes;
            m_memberTypes = new SchemaComponent[temp.length << 1];
            System.arraycopy(temp, 0, m_memberTypes, 0, temp.length);
        }
    }
    
    private SchemaComponent[] m_memberTypes;
    private int m_count;
    
    public static final int CLASS = 90;
    private static final int DEFAULT_INITIAL_SIZE = 4;
    
    {
        m_memberTypes = new SchemaComponent[DEFAULT_INITIAL_SIZE];
        m_count = 0;
    }
}
