/*
 * An index of a table.
 */
package com.daltelin.pdt.core.ast.model;

import java.util.List;

/**
 * An index declaration.
 */
public interface IIndex extends ISymbolDeclaration
{
	boolean isPrimary();

	boolean isUnique();

	boolean isWordIndex();

	boolean isAbbreviated();

	boolean isAscending();

	boolean isActive();

	/** @return the index columns, in order */
	List getColumnList();

	/** @return the table the index belongs to */
	ITable getTable();
}
