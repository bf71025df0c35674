/*
 * Maps DTD attribute type keywords to integer ids through a static table, and defines the
 * occurrence and special-case codes used with them.
 */
package com.drabenix.parser.dtd;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

import java.util.HashMap;

/** DTD type constants. */
public final class DTDTypes {

    //
    // Constants
    //

    // attribute types

	public static final CharString CDATA   = new CharString("CDATA");
    public static final CharString ID      = new CharString("ID");
    public static final CharString IDREF   = new CharString("IDREF");
    public static final CharString IDREFS  = new CharString("IDREFS");
    public static final CharString ENTITY  = new CharString("ENTITY");
    public static final CharString ENTITIES = new CharString("ENTITIES");
    public static final CharString NMTOKEN  = new CharString("NMTOKEN");
    public static final CharString NMTOKENS = new CharString("NMTOKENS");


	// Special cases
    public static final int ENUMERATION  = -1;
    /**
     * Enumerated and notation types use negative codes, which the table never returns.
     */
    public static final int NOTATION     = -2;
    public static final int ID_CDATA     = 0x0001;
    
    // Simple types
    public static final int ID_ID        = 0x001e;
    public static final int ID_IDREF     = 0x001f;
    public static final int ID_IDREFS    = 0x0020;
    public static final int ID_ENTITY    = 0x0016;
    public static final int ID_ENTITIES  = 0x0015;
    public static final int ID_NMTOKEN   = 0x0028;
    public static final int ID_NMTOKENS  = 0x0029;
    
    // Attribute occurrence declarations.
    public static final int FIXED = 0x0001;
    /**
     * Occurrence codes form their own range of 1 to 4, which overlaps the type ids; FIXED and
     * ID_CDATA are both 1.
     */
    public static final int REQUIRED = 0x0002;
    public static final int IMPLIED = 0x0003;
    public static final int DEFAULT = 0x0004;

    //
    // Data
    //

    private static final HashMap TYPES = new HashMap(8);
    
    // Initialize types table.
    static {
        // Each keyword is the key of its id, so the table holds eight entries.
        TYPES.put(CDATA,    new Integer(ID_CDATA));
        TYPES.put(ID,       new Integer(ID_ID));
        TYPES.put(IDREF,    new Integer(ID_IDREF));
        TYPES.put(IDREFS,   new Integer(ID_IDREFS));
        TYPES.put(ENTITY,   new Integer(ID_ENTITY));
        TYPES.put(ENTITIES, new Integer(ID_ENTITIES));
        TYPES.put(NMTOKEN,  new Integer(ID_NMTOKEN));
        TYPES.put(NMTOKENS, new Integer(ID_NMTOKENS));
    }

    // get type id
    public static final int getTypeId(final CharArrayReference name) {
        // Unknown names return 0; for example, IDREF gives 0x001f and FOO gives 0. A match needs
        // the argument's equals and hashCode to agree with CharString's.
        final Integer type = (Integer)TYPES.get(name);
        return type != null ? type.intValue() : 0x0000;
    }

} // class DTDTypes
