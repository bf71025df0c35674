/*
 * Turns a numeric data type id into a new simple-type validation facet bound to a given schema
 * component, and wraps Class.forName so that a missing class surfaces as an unchecked error.
 * getSimpleType is a single switch in which each recognised id constructs one facet class from the
 * simple package and returns it at once, so no instance is cached or shared between calls.
 * Unrecognised ids end in the default branch and, unless an assertion stops them, in a null
 * result.
 */
package com.drabenix.validation.facets;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.simple.XDTUntyped;
import com.drabenix.validation.facets.simple.XSDAnySimpleType;
import com.drabenix.validation.facets.simple.XSDAnyType;
import com.drabenix.validation.facets.simple.XSDAnyURI;
import com.drabenix.validation.facets.simple.XSDBase64Binary;
import com.drabenix.validation.facets.simple.XSDBoolean;
import com.drabenix.validation.facets.simple.XSDByte;
import com.drabenix.validation.facets.simple.XSDDate;
import com.drabenix.validation.facets.simple.XSDDateTime;
import com.drabenix.validation.facets.simple.XSDDecimal;
import com.drabenix.validation.facets.simple.XSDDouble;
import com.drabenix.validation.facets.simple.XSDDuration;
import com.drabenix.validation.facets.simple.XSDEntities;
import com.drabenix.validation.facets.simple.XSDEntity;
import com.drabenix.validation.facets.simple.XSDFloat;
import com.drabenix.validation.facets.simple.XSDGDay;
import com.drabenix.validation.facets.simple.XSDGMonth;
import com.drabenix.validation.facets.simple.XSDGMonthDay;
import com.drabenix.validation.facets.simple.XSDGYear;
import com.drabenix.validation.facets.simple.XSDGYearMonth;
import com.drabenix.validation.facets.simple.XSDHexBinary;
import com.drabenix.validation.facets.simple.XSDId;
import com.drabenix.validation.facets.simple.XSDIdRef;
import com.drabenix.validation.facets.simple.XSDIdRefs;
import com.drabenix.validation.facets.simple.XSDInt;
import com.drabenix.validation.facets.simple.XSDInteger;
import com.drabenix.validation.facets.simple.XSDLanguage;
import com.drabenix.validation.facets.simple.XSDLong;
import com.drabenix.validation.facets.simple.XSDNCName;
import com.drabenix.validation.facets.simple.XSDName;
import com.drabenix.validation.facets.simple.XSDNegativeInteger;
import com.drabenix.validation.facets.simple.XSDNmToken;
import com.drabenix.validation.facets.simple.XSDNmTokens;
import com.drabenix.validation.facets.simple.XSDNonNegativeInteger;
import com.drabenix.validation.facets.simple.XSDNonPositiveInteger;
import com.drabenix.validation.facets.simple.XSDNormalizedString;
import com.drabenix.validation.facets.simple.XSDNotation;
import com.drabenix.validation.facets.simple.XSDPositiveInteger;
import com.drabenix.validation.facets.simple.XSDQName;
import com.drabenix.validation.facets.simple.XSDShort;
import com.drabenix.validation.facets.simple.XSDString;
import com.drabenix.validation.facets.simple.XSDTime;
import com.drabenix.validation.facets.simple.XSDToken;
import com.drabenix.validation.facets.simple.XSDUnsignedByte;
import com.drabenix.validation.facets.simple.XSDUnsignedInt;
import com.drabenix.validation.facets.simple.XSDUnsignedLong;
import com.drabenix.validation.facets.simple.XSDUnsignedShort;

/**
 * Helper class for retrieving simple type facets.
 */
public final class SimpleTypes {

    /**
     * Retrieves a facet of the specified data type.
     * 
     * @param dataType numeric data type id
     * @param component schema component the facet belongs to
     */
    public static ValidationFacet getSimpleType(int dataType, SchemaComponent component) {        
        // Every case returns directly, so the order of the cases has no effect and nothing falls
        // through; for example getSimpleType(48, c) yields a fresh XSDString(c), and two calls
        // with 48 yield two distinct objects.
        switch (dataType) {
            
            // Id 2 comes before id 1 here; because each case returns, sorting them would not
            // change behaviour.
            case 2:
                return new XSDAnySimpleType(component);
                
            case 1:
                return new XSDAnyType(component);
                
            // From id 10 on, the ids rise with the alphabetical order of the class names; the
            // compiler rejects duplicate case labels, so each id maps to exactly one facet class.
            case 10:
                return new XSDAnyURI(component);
                
            case 11:
                return new XSDBase64Binary(component);
            
            case 12:
                return new XSDBoolean(component);
            
            case 13:
                return new XSDByte(component);    
                
            case 14:
                return new XSDDate(component);
            
            case 15:
                return new XSDDateTime(component);
                
            // Id 16 has no case, so it reaches the default branch like any unknown id; the
            // recognised ids are 1, 2, 5 and every value from 10 to 54 except 16.
            case 17:
                return new XSDDecimal(component);    
            
            case 18:
                return new XSDDouble(component);
            
            case 19:
                return new XSDDuration(component);
                
            case 20:
                return new XSDEntities(component);
            
            case 21:
                return new XSDEntity(component);
                
            case 22:
                return new XSDFloat(component);
                
            case 23:
                return new XSDGDay(component);
            
            // Id 25 is handled before 24; the two cases are independent, so their order only
            // affects reading.
            case 25:
                return new XSDGMonthDay(component);
                
            case 24:
                return new XSDGMonth(component);
                
            case 26:
                return new XSDGYear(component);
                
            case 27:
                return new XSDGYearMonth(component);
                
            case 28:
                return new XSDHexBinary(component);
                
            case 29:
                return new XSDId(component);
                
            case 30:
                return new XSDIdRef(component);
            
            case 31:
                return new XSDIdRefs(component);
                
            case 32:
                return new XSDInt(component);
                
            case 33:
                return new XSDInteger(component);
            
            case 34:
                return new XSDLanguage(component);
            
            case 35:
                return new XSDLong(component);
                
            case 36:
                return new XSDName(component);
            
            case 37:
                return new XSDNCName(component);
            
            case 38:
                return new XSDNegativeInteger(component);
            
            case 39:
                return new XSDNmToken(component);
                
            case 40:
                return new XSDNmTokens(component);
                
            case 41:
                return new XSDNonNegativeInteger(component);
            
            case 42:
                return new XSDNonPositiveInteger(component);
                
            case 43:
                return new XSDNormalizedString(component);
                
            case 44:
                return new XSDNotation(component);
                
            case 45:
                return new XSDPositiveInteger(component);
                
            case 46:
                return new XSDQName(component);
                
            case 47:
                return new XSDShort(component);
                
            case 48:
                return new XSDString(component);
                
            case 49:
                return new XSDTime(component);
                
            case 50:
                return new XSDToken(component);
                
            case 51:
                return new XSDUnsignedByte(component);
                
            case 52:
                return new XSDUnsignedInt(component);
                
            case 53:
                return new XSDUnsignedLong(component);
                
            case 54:
                return new XSDUnsignedShort(component);
                
            // Id 5 stands apart from the 10 to 54 run; ids 0, 3, 4 and 6 to 9 have no case.
            case 5:
                return new XDTUntyped(component);
                
            // The assert only fires when assertions are enabled in the JVM, for example with -ea,
            // and then throws AssertionError; otherwise execution leaves the switch and reaches
            // the null return below.
            default:
                assert false : "SimpleTypes::getSimpleType(): invalid data type.";
            
        }
        
        // Reached only from the default branch, since every other case returns; with assertions
        // disabled, an id outside the recognised set, such as getSimpleType(16, c) or
        // getSimpleType(0, c), gives the caller null.
        return null;
    }    

    /**
     * {@linkplain Class#forName(String) <code>Class.forName(String)</code>}
     * throws an exception if a class is not found; here all instances of
     * <code>ClassNotFound</code> are converted to <code>NoClassDefFound</code>
     * errors and are hence unchecked/runtime.
     * 
     * @param className fully qualified class name
     */
    static Class classForName(String className) {
        // Package-private, so only classes in this package call it; Class.forName loads and
        // initializes the named class through the class loader of this class.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cex) {
            // NoClassDefFoundError is unchecked, so callers need no throws clause; only the
            // message is carried over, and the ClassNotFoundException is not set as its cause.
            // Other failures of Class.forName, such as ExceptionInInitializerError or
            // LinkageError, are not caught here and propagate unchanged.
            throw new NoClassDefFoundError(cex.getMessage());
        }
    }

} /* class SimpleTypes() */
