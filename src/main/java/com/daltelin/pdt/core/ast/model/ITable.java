/*
 * A table: a temp-table, a work-table or a database table.
 */
package com.daltelin.pdt.core.ast.model;

/**
 * A table declaration.
 */
public interface ITable extends ISymbolDeclaration
{
}
