package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SymbolTable;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.model.particle.Particle;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>RelaxNGSymbolTable</code> contains all of the <em><b>symbolic references</b></em>
 * for RelaxNG documents.  To assure that the references are fully 
 * resolved prior to completing compilation, the <code>compile</code> method
 * of this table must be called.
 * 
 * 
 */
public class RelaxNGSymbolTable extends SymbolTable implements Relaxed {

    /**
     * Set for class id 99. A later start component replaces an earlier one.
     */
    private SchemaComponent m_start;

    /**
     * Keyed by the name given to enterDefinition. A second component under the same name replaces
     * the first.
     */
    private final Map m_definitions;

    /**
     * Non-null only between enterDefinition and exitDefinition. Definitions do not nest, because
     * exit sets null rather than restoring the previous name.
     */
    private CharArrayReference m_inDefinition;

    /**
     * Creates a new RelaxNG symbol table.
     * 
     * @param nameTable
     *            the name table used by the compiler.
     */
    public RelaxNGSymbolTable(final QNameTable nameTable) {
        super(nameTable);

        m_definitions = new HashMap();
    }

    // ---------------------- Definition support methods ----------------------

    /**
     * Associates a component with this symbol table.
     * 
     * <p>
     * Components of class id <code>1</code> are stored under the current
     * definition name, or added to the table when outside a definition;
     * components of class id <code>99</code> become the start component.
     * 
     * @param validationContext
     *            the <code>ValidationContext</code>to be used for validation.
     * @param component
     *            the component to be associated.
     */
    public final void associate(final ValidationContext validationContext,
            final SchemaComponent component) {
        assert component != null : "RelaxNGSymbolTable::associate(): schemaComponent is null.";
        assert component.getClassId() == 1
                || component.getClassId() == 99 : "RelaxNGSymbolTable::associate(): schemaComponent is not of a recognized type.";

        final int classId = component.getClassId();

        // With assertions disabled, components of any other class id are silently ignored.
        if (classId == 1) {
            if (m_inDefinition != null) {
                m_definitions.put(m_inDefinition, component);
            } else {
                // Outside a definition: register with the symbol table directly.

                add(component, null);
            }
        } else if (classId == 99) {
            m_start = component;
        }
    }

    public final void associate(final ValidationContext validationContext,
            final Particle particle) {
        // Nothing to do here
    }

    public final void name(final QName name) {
        // Nothing to do here
    }

    /**
     * Compiles this symbol table.
     * 
     * <p>
     * After the parent class has compiled, the start component, if any, is
     * resolved and added to the table.
     * 
     * @param validationContext
     *            the <code>ValidationContext</code> to be used for the
     *            compilation.
     * 
     * @throws ValidationException
     *             when the compilation process produces a fatal condition.
     */
    public final void compile(final ValidationContext validationContext)
            throws ValidationException {
        // The start component is resolved only after the parent has compiled, so it is added last.
        super.compile(validationContext);

        if (m_start != null) {
            // If no definition matches, resolve may return the same component.
            m_start = m_start.resolve(validationContext);
            add(m_start, null);
        }
    }

    public final void enterDefinition(final CharArrayReference name) {
        m_inDefinition = name;
    }

    public final void exitDefinition() {
        m_inDefinition = null;
    }

    public final Element getDefinition(final QName name) {
        // Returns null when nothing is stored under the local name; the namespace plays no part in
        // the lookup.
        return (Element) m_definitions.get(name.getLocalName());
    }

}
