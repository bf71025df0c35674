package com.drabenix.validation.compiler.dtd;

import com.drabenix.parser.Entity;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.Notation;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SymbolTable;
import com.drabenix.validation.ValidationContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The symbol table of a compiled DTD. Besides the element and attribute
 * declarations it keeps the notations and the general entities, and registers
 * the entities with each validation context. All element declarations of a DTD
 * are global, so an element is found whatever the scope of the lookup.
 */
class DTDSymbolTable extends SymbolTable
{
    /** Notations by name. */
    private final Map m_notations;

    /** General entities by name, in declaration order. */
    private final Map m_entities;

    /**
     * @param nameTable the name table of the document
     */
    DTDSymbolTable(QNameTable nameTable)
    {
        super(nameTable);
        m_notations = new HashMap();
        m_entities = new LinkedHashMap();
    }

    /**
     * Adds a notation declaration.
     *
     * @param notation the notation
     */
    void addNotation(Notation notation)
    {
        m_notations.put(notation.getName(), notation);
    }

    /**
     * Adds a general entity. The first declaration of a name binds; later ones
     * are ignored.
     *
     * @param entity the entity
     */
    void addEntity(Entity entity)
    {
        if (!m_entities.containsKey(entity.getName()))
        {
            m_entities.put(entity.getName(), entity);
        }
    }

    /**
     * Marks the context as DTD based and registers the general entities, which
     * ENTITY and ENTITIES attribute values are checked against.
     */
    public void initContext(ValidationContext context)
    {
        context.markIsDTDBased(true);
        Iterator entities = m_entities.values().iterator();
        while (entities.hasNext())
        {
            context.addEntity((Entity)entities.next());
        }
    }

    /**
     * Gets the declaration of an element; the scope is ignored, since every
     * element declaration of a DTD is global.
     */
    public Element getElement(QName qname, SchemaComponent scope)
    {
        return super.getElement(qname, null);
    }

    /**
     * Gets a declared notation.
     */
    public Notation getNotation(QName name)
    {
        return (Notation)m_notations.get(name);
    }
}
