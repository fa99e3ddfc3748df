/*
 * A preprocessor directive (&GLOBAL-DEFINE, &SCOPED-DEFINE, &IF ...) kept as a statement.
 */
package com.daltelin.pdt.core.ast;

/**
 * A preprocessor statement node.
 */
public class PreprocessorStatement extends Statement
{
	private static final long serialVersionUID = 1L;
}
