/*
 * A constructor of a CodeDOM type. IPCCodeObjectList registers its class.
 */
package com.daltelin.pdt.core.codedom;

/**
 * A constructor of a CodeDOM type.
 */
public class DOMConstructor extends MemberMethod {
}
