/*
 * A destructor of a CodeDOM type. IPCCodeObjectList registers its class.
 */
package com.daltelin.pdt.core.codedom;

/**
 * A destructor of a CodeDOM type.
 */
public class DOMDestructor extends MemberMethod {
}
