package com.daltelin.pdt.project.codeinfo.reader;

/**
 * How much of a parsed source a code reader puts into the code model.
 */
public enum BuildScope
{
	/**
	 * The whole container: its header and all its members.
	 */
	FULL
}
