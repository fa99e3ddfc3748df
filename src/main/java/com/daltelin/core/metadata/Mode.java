/*
 * The access keywords of generated code, indexed by the access mode numbers of AccessMode
 * (0 PRIVATE, 1 PACKAGE-PRIVATE, 2 PROTECTED, 3 PACKAGE-PROTECTED, 4 PUBLIC).
 */
package com.daltelin.core.metadata;

/**
 * Access keywords by mode number.
 */
public final class Mode
{
	public static final String[] ACESSORS = { "PRIVATE", "PACKAGE-PRIVATE", "PROTECTED", "PACKAGE-PROTECTED", "PUBLIC" };

	private Mode()
	{
	}
}
