/*
 * A property of a CodeDOM type.
 */
package com.daltelin.pdt.core.codedom;

/**
 * A property. BaseABLCodeDom adds it empty; subclasses fill it in.
 */
public class MemberProperty extends CodeObject {
}
