package com.drabenix.xml.parser.entity;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.Entity;

/**
 *  An implementation of EntityMap specific to the XML parsing context.
 */
public class EntityMap extends java.util.HashMap {

    /** A global EntityMap for lookup of all the global entities.
     */
    public static final EntityMap GLOBAL;

    // static initializer
    static {
        // amp
        AMP = new BuiltInGeneralEntity("amp", "&");
        // lt
        LT = new BuiltInGeneralEntity("lt", "<");
        // gt
        GT = new BuiltInGeneralEntity("gt", ">");
        // quot
        QUOT = new BuiltInGeneralEntity("quot", "\"");
        // apos
        APOS = new BuiltInGeneralEntity("apos", "'");

        // This must come last: the constructor copies AMP through APOS in via initialize(), so
        // they must already be assigned.
        GLOBAL = new EntityMap();
    }

    /**
     *  Deafult constructor.
     */
    public EntityMap() {
        initialize();
    }

    /** Clears the entity map back to its initial state.
     */
    public final void clear() {
        // Clearing restores the five built-in entities rather than leaving the map empty.
        super.clear();
        initialize();
    }

    /** Returns the Entity associated with this name, or null if there
     *  isn't one.
     *
     *  @param  name    The name of the entity.
     *
     *  @return The entity associated with the name.
     */
    public final com.drabenix.parser.Entity get(final CharArrayReference name) {
        return (Entity)super.get(name);
    }

    /** Puts the entity into this map associated with the entity's name.
     *
     *  @param  entity  The entity to put into this map.
     *
     *  @return True if the entity was put into the map; false if an entity
     *                 with the given name already exists.
     */
    public final boolean put(final Entity entity) {
        assert entity != null : "EntityMap::put(): entity is null.";
        boolean result = false;
        // The first definition wins. A duplicate name is ignored and reported by returning false,
        // so a later declaration of a built-in name does not replace it.
        if (!containsKey(entity.getName())) {
            put(entity.getName(), entity);
            result = true;
        }
        return result;
    }

    /** Initializes this entity map adding the default entities.
     */
    private void initialize() {
        // The built-in entity instances are shared by every map.
        put(AMP.getName(), AMP);
        put(LT.getName(), LT);
        put(GT.getName(), GT);
        put(QUOT.getName(), QUOT);
        put(APOS.getName(), APOS);
    }

    private static final Entity AMP;
    private static final Entity LT;
    private static final Entity GT;
    private static final Entity QUOT;
    private static final Entity APOS;

}
