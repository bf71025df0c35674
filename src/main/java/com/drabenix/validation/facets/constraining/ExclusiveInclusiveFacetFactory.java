/*
 * Maps XML Schema built-in type names to the builders that create min and max, exclusive and
 * inclusive facets for them. One shared instance is built when the class initializes. Its
 * constructor fills a HashMap in which sixteen numeric types share a single NumericBuilder and
 * nine date, time and duration types each get their own builder. getFacet then looks up a base
 * type by QName and returns null for any type not in the map.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.KeywordTable;
import com.drabenix.validation.facets.builder.DateBuilder;
import com.drabenix.validation.facets.builder.DateTimeBuilder;
import com.drabenix.validation.facets.builder.DurationBuilder;
import com.drabenix.validation.facets.builder.ExclusiveInclusiveFacetBuilder;
import com.drabenix.validation.facets.builder.GDayBuilder;
import com.drabenix.validation.facets.builder.GMonthBuilder;
import com.drabenix.validation.facets.builder.GMonthDayBuilder;
import com.drabenix.validation.facets.builder.GYearBuilder;
import com.drabenix.validation.facets.builder.GYearMonthBuilder;
import com.drabenix.validation.facets.builder.NumericBuilder;
import com.drabenix.validation.facets.builder.TimeBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory class for creating MinExclusive, MaxExclusive, MaxInclusive,
 * and MinInclusive restriction facets
 */
public class ExclusiveInclusiveFacetFactory
{
    private Map m_factoryLookupMap;

    /**
     * Equals the number of date, time and duration entries that loadMap puts.
     */
    private static int NUMBER_OF_ALLOWED_DATE_TYPES = 9;

    private static final ExclusiveInclusiveFacetFactory m_thisInstance =
        new ExclusiveInclusiveFacetFactory();

    /**
     * The XML Schema namespace name, as a string.
     */
    public static final String DEFAULT_SCHEMA_NAMESPACEURI_STRING =
        "http://www.w3.org/2001/XMLSchema";

    /**
     * Instance field initializers run before the constructor body, so this builder is already set
     * when loadMap stores it for the numeric types.
     */
    private ExclusiveInclusiveFacetBuilder m_numericBuilder =
        new NumericBuilder();


    private ExclusiveInclusiveFacetFactory()
    {
        loadMap();
    }

    public static ExclusiveInclusiveFacetFactory getInstance()
    {
        return m_thisInstance;
    }

    /**
     * The lookup uses QName's equals and hashCode through HashMap.get. A type with no entry,
     * including null, yields null, so callers must handle a null builder.
     */
    public ExclusiveInclusiveFacetBuilder getFacet(QName argBaseType)
    {
        ExclusiveInclusiveFacetBuilder toReturn = null;
        try
        {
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
        // The map is raw: keys are QNames and values are builders, which getFacet casts back.
        m_factoryLookupMap = new HashMap();
        QName[] numericTypes = {KeywordTable.DECIMAL, KeywordTable.FLOAT, KeywordTable.DOUBLE, KeywordTable.INTEGER,
            KeywordTable.NON_POSITIVE_INTEGER, KeywordTable.NEGATIVE_INTEGER, KeywordTable.LONG, KeywordTable.INT,
            KeywordTable.SHORT, KeywordTable.BYTE, KeywordTable.NON_NEGATIVE_INTEGER, KeywordTable.UNSIGNED_LONG,
            KeywordTable.UNSIGNED_INT, KeywordTable.UNSIGNED_SHORT, KeywordTable.UNSIGNED_BYTE,
            KeywordTable.POSITIVE_INTEGER};
        for (int i = 0; i < numericTypes.length; i++)
        {
            m_factoryLookupMap.put(numericTypes[i], m_numericBuilder);
        }
        m_factoryLookupMap.put(KeywordTable.DATETIME, new DateTimeBuilder());
        m_factoryLookupMap.put(KeywordTable.DATE, new DateBuilder());
        m_factoryLookupMap.put(KeywordTable.TIME, new TimeBuilder());
        m_factoryLookupMap.put(KeywordTable.DURATION, new DurationBuilder());
        m_factoryLookupMap.put(KeywordTable.GYEAR, new GYearBuilder());
        m_factoryLookupMap.put(KeywordTable.GYEARMONTH, new GYearMonthBuilder());
        m_factoryLookupMap.put(KeywordTable.GMONTH, new GMonthBuilder());
        m_factoryLookupMap.put(KeywordTable.GMONTHDAY, new GMonthDayBuilder());
        m_factoryLookupMap.put(KeywordTable.GDAY, new GDayBuilder());
    }
}
