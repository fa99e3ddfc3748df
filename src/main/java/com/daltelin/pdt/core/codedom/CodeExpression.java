/*
 * The base of the CodeDOM expressions.
 */
package com.daltelin.pdt.core.codedom;

/**
 * An expression of the CodeDOM.
 */
public abstract class CodeExpression extends CodeObject {
}
