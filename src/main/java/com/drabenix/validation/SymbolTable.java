package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Component store shared by the schema compilers and the validator. Every
 * component gets its index in the component list as unique id; the built-in
 * types sit at the indices of their basic type codes, and the added
 * components follow. Components are looked up by class id and name, either
 * globally (null scope) or in the scope of the component they were declared
 * in.
 *
 * @see com.drabenix.validation.compiler.schema.SchemaSymbolTable
 * @see com.drabenix.validation.compiler.relaxng.RelaxNGSymbolTable
 */
public class SymbolTable implements ValidationDocument
{

    //
    // Fields
    //

    /** The name table shared with the compilers and the parser. */
    protected QNameTable m_qNameTable;

    /** Components by unique id. */
    private final List m_components;

    /** Global components: class id to (name to component). */
    private final Map m_global;

    /** Local components: scope to (class id to (name to component)). */
    private final Map m_local;

    /** True once a compile reported an error. */
    private boolean m_containsErrors;



    //
    // Constructors
    //

    /**
     * Creates an empty table holding the built-in types.
     *
     * @param nameTable The name table of the document.
     */
    public SymbolTable(QNameTable nameTable)
    {
        m_qNameTable = nameTable;
        m_components = new ArrayList();
        m_global = new HashMap();
        m_local = new IdentityHashMap();

        // Built-in types occupy the indices of their basic type codes.
        BasicTypes basicTypes = BasicTypes.getInstance();
        int count = basicTypes.getCount();
        for (int id = 0; id < count; id++) {
            m_components.add(basicTypes.getBasicType(id));
        } // for
    } // <init>(QNameTable)



    //
    // SymbolTable methods
    //

    /**
     * Gets the name table.
     *
     * @return The name table.
     */
    public final QNameTable getNameTable()
    {
        return m_qNameTable;
    } // getNameTable():QNameTable

    /**
     * Adds a component, in global scope when scope is null, and gives it the
     * next unique id. A component of the same class and name in the same
     * scope is replaced in the lookup.
     *
     * @param component The component to add.
     * @param scope The declaring component, or null for global.
     */
    public void add(SchemaComponent component, SchemaComponent scope)
    {
        assert component != null : "SymbolTable::add(): component is null.";

        if (component.getUniqueId() < 0) {
            component.setUniqueId(m_components.size());
        } // if
        m_components.add(component);

        QName name = component.getName();
        if (name != null) {
            Map byClass;
            if (scope == null) {
                byClass = m_global;
            } // if
            else {
                byClass = (Map)m_local.get(scope);
                if (byClass == null) {
                    byClass = new HashMap();
                    m_local.put(scope, byClass);
                } // if
            } // else
            Integer classId = Integer.valueOf(component.getClassId());
            Map byName = (Map)byClass.get(classId);
            if (byName == null) {
                byName = new LinkedHashMap();
                byClass.put(classId, byName);
            } // if
            byName.put(name, component);
        } // if
    } // add(SchemaComponent,SchemaComponent)

    /**
     * Looks up a component by name and class id. In a local scope, the scope
     * and then its base chain are searched.
     *
     * @param name The component name.
     * @param classId The class id.
     * @param scope The declaring component, or null for global.
     * @return The component, or null.
     */
    public SchemaComponent getComponent(QName name, int classId, SchemaComponent scope)
    {
        if (name == null) {
            return null;
        } // if

        Integer key = Integer.valueOf(classId);
        if (scope == null) {
            Map byName = (Map)m_global.get(key);
            return byName != null ? (SchemaComponent)byName.get(name) : null;
        } // if

        for (SchemaComponent current = scope; current != null; current = current.getBase()) {
            Map byClass = (Map)m_local.get(current);
            Map byName = byClass != null ? (Map)byClass.get(key) : null;
            SchemaComponent component = byName != null ? (SchemaComponent)byName.get(name) : null;
            if (component != null) {
                return component;
            } // if
            if (current.getBase() == current) {
                break;
            } // if
        } // for
        return null;
    } // getComponent(QName,int,SchemaComponent):SchemaComponent

    /**
     * Resolves and then compiles every added component. Errors reported
     * meanwhile make containsErrors() true.
     *
     * @param context The validation context.
     * @throws ValidationException If an error is fatal.
     */
    public void compile(ValidationContext context) throws ValidationException
    {
        int errors = context.getErrorCount();
        int first = BasicTypes.getInstance().getCount();

        try {
            // Resolution first, so every reference is bound before content models compile.
            for (int i = first; i < m_components.size(); i++) {
                SchemaComponent component = (SchemaComponent)m_components.get(i);
                component.resolve(context);
            } // for
            for (int i = first; i < m_components.size(); i++) {
                SchemaComponent component = (SchemaComponent)m_components.get(i);
                component.compile(context, this, m_qNameTable);
            } // for
        } // try
        finally {
            if (context.getErrorCount() > errors) {
                m_containsErrors = true;
            } // if
        } // finally
    } // compile(ValidationContext)



    //
    // ValidationDocument methods
    //

    /** Nothing global to register for a plain table. */
    public void initContext(ValidationContext context)
    {
        // No entity or notation is declared at this level.
    } // initContext(ValidationContext)

    /** @see ValidationDocument#getElement(QName, SchemaComponent) */
    public Element getElement(QName qname, SchemaComponent scope)
    {
        return (Element)getComponent(qname, Element.CLASS, scope);
    } // getElement(QName,SchemaComponent):Element

    /** Global components of a class, by name. */
    public Map getAllComponents(int classId)
    {
        Map byName = (Map)m_global.get(Integer.valueOf(classId));
        return byName != null ? Collections.unmodifiableMap(byName) : Collections.EMPTY_MAP;
    } // getAllComponents(int):Map

    /** @see ValidationDocument#getAttribute(QName, SchemaComponent) */
    public Attribute getAttribute(QName qname, SchemaComponent scope)
    {
        return (Attribute)getComponent(qname, Attribute.CLASS, scope);
    } // getAttribute(QName,SchemaComponent):Attribute

    /**
     * A global simple or complex type, else a built-in type of that name.
     */
    public SchemaComponent getType(QName qname)
    {
        SchemaComponent type = getComponent(qname, 4, null);
        if (type == null) {
            type = getComponent(qname, ComplexType.CLASS, null);
        } // if
        if (type == null) {
            type = BasicTypes.getInstance().getBasicType(qname);
        } // if
        return type;
    } // getType(QName):SchemaComponent

    /** @see ValidationDocument#getAttributeGroup(QName) */
    public AttributeGroup getAttributeGroup(QName qname)
    {
        return (AttributeGroup)getComponent(qname, AttributeGroup.CLASS, null);
    } // getAttributeGroup(QName):AttributeGroup

    /** @see ValidationDocument#getQNameTable() */
    public QNameTable getQNameTable()
    {
        return m_qNameTable;
    } // getQNameTable():QNameTable

    /** @see ValidationDocument#containsErrors() */
    public boolean containsErrors()
    {
        return m_containsErrors;
    } // containsErrors():boolean

    /** A plain table declares no notation. */
    public Notation getNotation(QName name)
    {
        return null;
    } // getNotation(QName):Notation

    /**
     * The added components of a class, in order of addition. This table has
     * no imported documents, so recurse changes nothing.
     */
    public Iterator getComponents(int classId, boolean recurse)
    {
        List result = new ArrayList();
        for (int i = BasicTypes.getInstance().getCount(); i < m_components.size(); i++) {
            SchemaComponent component = (SchemaComponent)m_components.get(i);
            if (component.getClassId() == classId) {
                result.add(component);
            } // if
        } // for
        return result.iterator();
    } // getComponents(int,boolean):Iterator

    /** The component whose unique id is index, or null. */
    public SchemaComponent get(int index)
    {
        return (index >= 0 && index < m_components.size())
            ? (SchemaComponent)m_components.get(index) : null;
    } // get(int):SchemaComponent

    /** @see ValidationDocument#getComponentCount() */
    public int getComponentCount()
    {
        return m_components.size();
    } // getComponentCount():int

    /** A plain table has no substitution group. */
    public Iterator getSubstitutions(QName head)
    {
        return Collections.EMPTY_LIST.iterator();
    } // getSubstitutions(QName):Iterator

} // class SymbolTable
