/*
 * The entry point method of a program. IPCCodeObjectList registers its class.
 */
package com.daltelin.pdt.core.codedom;

/**
 * The entry point method of a program.
 */
public class EntryPointMethod extends MemberMethod {
}
