/*
 * The base of the CodeDOM statements.
 */
package com.daltelin.pdt.core.codedom;

/**
 * A statement of the CodeDOM.
 */
public abstract class CodeStatement extends CodeObject {
}
