/*
 * An event of a CodeDOM type.
 */
package com.daltelin.pdt.core.codedom;

/**
 * An event. BaseABLCodeDom builds it empty; subclasses fill it in.
 */
public class MemberEvent extends CodeObject {
}
