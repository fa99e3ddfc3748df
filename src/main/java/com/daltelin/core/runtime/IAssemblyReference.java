/*
 * A .NET assembly that a project references.
 */
package com.daltelin.core.runtime;

/**
 * Reference to an assembly.
 */
public interface IAssemblyReference
{
	/**
	 * @return the full (strong) name, or null when only a partial name is known
	 */
	String getFullName();

	/**
	 * @return the short name shown to the user
	 */
	String getPartialName();
}
