/*
 * A generic type parameter of a type or method. IPCCodeObjectList registers its class.
 */
package com.daltelin.pdt.core.codedom;

/**
 * A type parameter.
 */
public class TypeParameter extends CodeObject {
}
