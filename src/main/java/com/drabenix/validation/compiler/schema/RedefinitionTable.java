/*
 * Symbol table built from another table's name table and schema context, which also keeps that
 * other table reachable through getSymbols.
 */
package com.drabenix.validation.compiler.schema;

public class RedefinitionTable extends SchemaSymbolTable {

    /**
     * @param schemaSymbolTable
     */
    public RedefinitionTable(SchemaSymbolTable schemaSymbolTable) {
        super(schemaSymbolTable.getNameTable(), schemaSymbolTable.m_schemaContext);

        m_schemaSymbolTable = schemaSymbolTable;
    }

    /**
     * @return
     */
    public final SchemaSymbolTable getSymbols() {
        return (m_schemaSymbolTable);
    }

    private final SchemaSymbolTable m_schemaSymbolTable;
}
