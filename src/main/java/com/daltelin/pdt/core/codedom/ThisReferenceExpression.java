/*
 * THIS-OBJECT in a CodeDOM expression.
 */
package com.daltelin.pdt.core.codedom;

/**
 * A reference to the current object.
 */
public class ThisReferenceExpression extends CodeExpression {
}
