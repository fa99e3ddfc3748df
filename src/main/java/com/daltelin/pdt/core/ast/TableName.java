/*
 * The name of a table (temp-table, buffer or database table, possibly db-qualified) where a
 * statement refers to one: the text of its child tokens joined, or its own text.
 */
package com.daltelin.pdt.core.ast;

/**
 * A table name node.
 */
public class TableName extends FileName
{
	private static final long serialVersionUID = 1L;
}
