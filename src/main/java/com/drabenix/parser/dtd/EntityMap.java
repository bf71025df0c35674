package com.drabenix.parser.dtd;

import com.drabenix.xml.parser.entity.ParameterEntity;
import com.drabenix.util.CharArrayReference;

/** Interface for providing entities to the {@link DTDParser}. */
public interface EntityMap {

    // === converters ===================================================

        /** 
         * Returns a general entity referenced in the scope 
         * of a DOCTYPE declaration.
         *
         * @param name
         */
        CharArrayReference getGeneralEntity(CharArrayReference name);

        /**
         * Parameter entities are looked up separately from general entities, so one name can
         * resolve differently in each.
         */
        ParameterEntity getParameterEntity(CharArrayReference name);

}
