/*
 * What kind of word the grammar expects at the cursor, beside keywords: content assist turns each
 * kind into proposals of its own computers (expressions, types, schema names, programs ...).
 */
package com.daltelin.pdt.core.ast.analyze;

/**
 * Kinds of proposal categories found by the keyword search.
 */
public enum ProposalKind
{
	/** an expression: variables, fields, functions */
	EXPRESSION,
	/** the name of a symbol already defined */
	SYMBOL_NAME,
	/** a built-in data type */
	DATA_TYPE,
	/** a class or interface name */
	TYPE,
	/** a database table or field */
	SCHEMA,
	/** a program or internal procedure to run */
	PROGRAM_NAME,
	/** a new name that is being defined */
	NEW_NAME,
	/** a constant */
	CONSTANT,
	/** a widget name */
	WIDGET_NAME
}
