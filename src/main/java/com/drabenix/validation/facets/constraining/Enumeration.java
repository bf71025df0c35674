package com.drabenix.validation.facets.constraining;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

/**
 * Values are stored in lexical form and converted to typed values on first validate.
 * m_literalValue keeps the '|'-joined lexical form for messages.
 */
public class Enumeration extends RestrictionFacet
{
    public static final int CLASS = 61;

    private int m_count;

    private CharArrayReference[] m_values;

    private UnsyncStringBuffer m_literalValue;

    private boolean m_isResolved;

    private static final CharArrayReference NAME = new CharString("enumeration");

    private static final int DEFAULT_INITIAL_SIZE = 8;

    //
    //
    // Constructors
    //
    //
    static Class classEnumeration;

    public Enumeration(SchemaComponent schemaComponent)
    {
        super(schemaComponent);

        m_values = new CharArrayReference[DEFAULT_INITIAL_SIZE];
        m_count = 0;
        m_literalValue = new UnsyncStringBuffer();
        m_isResolved = false;
    }

    public Enumeration(SchemaComponent schemaComponent, CharArrayReference list, char delimiterChar)
    {
        this(schemaComponent);

        int size = list.length();
        // Example: "a,,b" with ',' adds "a", an empty value and "b". A trailing delimiter adds
        // nothing, because start then equals size.
        int start = 0, end = list.indexOf(delimiterChar);

        while (end >= 0)
        {
            add(Strings.trim(list.getSubSequence(start, end)));
            start = end + 1;
            end = list.indexOf(delimiterChar, start);
        }

        if (start < size)
        {
            add(Strings.trim(list.getSubSequence(start, size)));
        }
    }

    protected Enumeration(SchemaComponent schemaComponent, Enumeration enumerationFacet)
    {
        super(schemaComponent);

        // The copy starts unresolved and re-adds every value, so it converts them against its own
        // schema component's basic type.
        m_values = new CharArrayReference[enumerationFacet.m_values.length];
        m_literalValue = new UnsyncStringBuffer();
        m_isResolved = false;

        for (int i = 0; i < enumerationFacet.m_count; i++)
        {
            add(enumerationFacet.m_values[i]);
        }
    }

    //
    //
    // Public Interface Methods
    //
    //
    /**
     * Checks the typed value of {@code annotation} against the enumerated values of this {@code Enumeration}.
     *
     * @param vc the validation context that receives the error, or null to throw it.
     * @param inputNode the lexical value, used in the error message.
     * @param annotation the type annotation holding the typed value to be validated.
     * @exception ValidationException thrown if the value matches no enumerated value and {@code vc} is null.
     */

    public void validate(ValidationContext vc, CharArrayReference inputNode, TypeAnnotation annotation) throws ValidationException
    {
        assert annotation != null : "Enumeration::validate(): typeAnnotation is null.";

        // Any add clears m_isResolved, so newly added values are converted before comparison.
        if (!m_isResolved)
        {
            ensureResolved();
        }

        TypedValue typedValue = annotation.getTypedValue();
        for (int i = 0; i < m_count; i++)
        {
            // This cast relies on ensureResolved having converted every entry.
            TypedValue value = (TypedValue) m_values[i];
            try
            {
                if (value.compare(typedValue) == 0)
                {
                    return;
                }
            }
            catch (TLException e)
            {}
        }

        ValidationException exception =
            ValidationConstraint.invalidEnumeration(
                inputNode != null ? inputNode.toString() : "{absent}", m_literalValue.toString());

        // With a context the error is reported and the method returns normally; without one it is
        // thrown.
        if (vc != null)
        {
            vc.error(exception);
        }
        else
        {
            throw exception;
        }
    }

    public boolean merge(ValidationContext vc, ValidationFacet f, boolean baseIsRoot) throws ValidationException
    {
        assert f != null : "Enumeration::merge(): facet is null.";

        switch (f.getClassId())
        {
            case Enumeration.CLASS:
                Enumeration derivedFacet = (Enumeration) f;
                // When the base is the root, every incoming value must already be in this list.
                // Values that are not are reported, then the incoming values replace the list.
                // Otherwise the incoming values are appended.
                if (baseIsRoot)
                {
                    for (int i = 0; i < derivedFacet.m_count; i++)
                    {
                        CharArrayReference enumeratedValue = derivedFacet.m_values[i];
                        boolean isValidEnumeration = false;

                        for (int j = 0; j < m_count; j++)
                        {
                            if (enumeratedValue.equals(m_values[j]))
                            {
                                isValidEnumeration = true;
                                break;
                            }
                        }

                        if (!isValidEnumeration)
                        {
                            vc.error(
                                SchemaComponentConstraint.enumerationValidRestriction(
                                    enumeratedValue.toString(), getSchemaComponent().toString()));
                        }
                    }

                    // Clearing both the count and the literal lets the next add start the literal
                    // without a leading separator.
                    m_count = 0;
                    m_literalValue.clear();
                }

                add(derivedFacet.m_count, derivedFacet.m_values);
                return true;

            default:
                return false;
        }
    }

    public ValidationFacet copy(SchemaComponent sc)
    {
        return new Enumeration(sc, this);
    }

    //
    //
    // Accessor Methods
    //
    //
    /**
     * Returns the integer identifier for the subclass of the ValidationFacet interface
     * that this object implements.
     *
     * @return the value for CLASS..
     */
    public int getClassId()
    {
        return CLASS;
    }

    /**
     * Returns the name of the Enumeration facet, i.e., {@code "enumeration"}.
     *
     * @return "enumeration".
     */
    public final CharArrayReference getName()
    {
        return NAME;
    }

    /**
     * Returns a human-readable string that describes the enumerated values regulated by this Enumeration.
     *
     * @return a human-readable string that describes the enumerated values regulated by this Enumeration.
     */
    public String toString()
    {
        return m_literalValue.toString();
    }

    //
    //
    // Data Structure Interface Methods
    //
    //
    /**
     * Appends the input value to the end of the list of enumerated values.
     *
     * @param value the parameter to be added to the enumeration list.
     */

    public void add(CharArrayReference value)
    {
        ensureCapacity();
        // Adding resets m_isResolved, so the next validate converts every entry again, including
        // those already converted.
        m_values[m_count] = value.copy(true);
        m_isResolved = false;
        ++m_count;

        // A separator goes before every value except the first: adding "a" then "b" gives "a|b".
        if (m_count > 1)
        {
            m_literalValue.append('|');
        }

        m_literalValue.append(value);
    }

    /**
     * Appends the first <code>length</code> values in the input array to the list of enumerated values.
     *
     * @param length the number of values in the array to be copied into this object.
     * @param values the enumerated values.
     */

    public void add(int length, CharArrayReference[] values)
    {
        assert length >= 0 : "Enumeration::add(): count less than zero.";
        assert values != null : "Enumeration::add(): values is null.";

        for (int i = 0; i < length; i++)
        {
            add(values[i].copy(true));
        }
    }

    public final int getSize()
    {
        return m_count;
    }

    public final CharArrayReference getEnumeratedValue(int i)
    {
        assert (i >= 0 && i < m_count) : "Enumeration::getEnumeratedValue(): index out of bounds.";

        return m_values[i];
    }

    //
    //
    // Private Methods
    //
    //
    private void ensureCapacity()
    {
        if (m_count >= m_values.length)
        {
            // Growth is a fixed 8 slots per step: 8, 16, 24 and so on.
            CharArrayReference[] newList = new CharArrayReference[m_values.length + DEFAULT_INITIAL_SIZE];
            System.arraycopy(m_values, 0, newList, 0, m_values.length);
            m_values = newList;
        }
    }

    private void ensureResolved()
    {
        // Every entry is converted in place using the schema component's basic type before the
        // list is marked resolved.
        synchronized (m_values)
        {
            int type = getSchemaComponent().getBasicType();
            for (int i = 0; i < m_count; i++)
            {
                m_values[i] = TypedValueFactory.typedValueFor(type, m_values[i]);
            }

            m_isResolved = true;
        }
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
