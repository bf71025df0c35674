package com.drabenix.validation.facets.constraining;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.facets.builder.ExclusiveInclusiveFacetBuilder;
import com.drabenix.validation.facets.builder.NumericBuilder;

import java.util.Map;

/**
 * Factory class for creating MinExclusive, MaxExclusive, MaxInclusive,
 * and MinInclusive restriction facets
 */
public class ExclusiveInclusiveFacetFactory
{
    /**
     * Keyed by base-type QName. getFacet returns null for a type with no entry.
     */
    private Map m_factoryLookupMap;

    private static int NUMBER_OF_ALLOWED_DATE_TYPES = 9;

    /**
     * A single shared instance, created when the class is loaded.
     */
    private static final ExclusiveInclusiveFacetFactory m_thisInstance =
        new ExclusiveInclusiveFacetFactory();

    public static final String DEFAULT_SCHEMA_NAMESPACEURI_STRING =
        "http://www.w3.org/2001/XMLSchema";

    private ExclusiveInclusiveFacetBuilder m_numericBuilder =
        new NumericBuilder();


    private ExclusiveInclusiveFacetFactory()
    {
    }

    public static ExclusiveInclusiveFacetFactory getInstance()
    {
        return m_thisInstance;
    }

    public ExclusiveInclusiveFacetBuilder getFacet(QName argBaseType)
    {
        ExclusiveInclusiveFacetBuilder toReturn = null;
        try
        {
            // If the lookup throws NullPointerException or ClassCastException, the assertion fires
            // when assertions are enabled; otherwise the method returns null.
            toReturn =
                (ExclusiveInclusiveFacetBuilder)
                m_factoryLookupMap.get(
                    argBaseType);
        }
        catch (NullPointerException npe)
        {
            assert false : "simpletype requested does not support max or min exclusive restriction";
        }
        catch (ClassCastException cce)
        {
            assert false;
        }
        return toReturn;
    }

    private void loadMap()
    {
    }
}
