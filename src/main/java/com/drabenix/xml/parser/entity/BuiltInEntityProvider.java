/*
 * Serves as one shared entity source that answers only general-entity lookups, taking them from
 * the global built-in map. Fatal and error reports are rethrown, while warning, info and debug
 * reports are dropped.
 */
package com.drabenix.xml.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.parser.Entity;
import com.drabenix.util.CharArrayReference;

/**
 *  Provides access to built in entities.
 */
public class BuiltInEntityProvider implements EntityProvider {

    private BuiltInEntityProvider() {
    }

    /**
     * Fatal and error reports both reach the caller by rethrowing the same exception.
     */
    public void fatal(TLException exception) throws TLException {
        throw exception;
    }

    public void error(TLException exception) throws TLException {
        throw exception;
    }

    /**
     * Lower-severity reports are discarded without effect.
     */
    public void warning(TLException exception) throws TLException {
    }

    public void info(TLException exception) throws TLException {
    }

    public void debug(TLException exception) throws TLException {
    }

    public boolean isStandalone() {
        return false;
    }

    public final com.drabenix.parser.Entity retrieve(CharArrayReference name,
                                                 boolean isParameterEntity) {
        // Parameter lookups always return null without consulting the map.
        if (isParameterEntity) {
            return null;
        }
        return EntityMap.GLOBAL.get(name);
    }

    public static BuiltInEntityProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Created once in the static initializer, and the private constructor prevents any other
     * instance.
     */
    private static final BuiltInEntityProvider INSTANCE;

    static {
        INSTANCE = new BuiltInEntityProvider();
    }

}
