package com.drabenix.util;

/**
 *  A boolean holder whose value can be changed, used to return a flag through a parameter.
 */
public class MutableBoolean {

    /** The value. */
    private boolean m_value;

    /**
     *  Creates a holder of false.
     */
    public MutableBoolean() {}

    /**
     *  @param value  the new value
     */
    public void setBooleanValue(boolean value) {
        m_value = value;
    }

    /**
     *  @return  the value
     */
    public boolean booleanValue() {
        return m_value;
    }
}
