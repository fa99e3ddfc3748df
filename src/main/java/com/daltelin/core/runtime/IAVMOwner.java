/*
 * What owns a runtime (AVM): a project or the shared runtime of the workspace. It gives the
 * runtime, the PROPATH and the databases that code of the owner runs against.
 */
package com.daltelin.core.runtime;

import com.daltelin.core.metadata.ICodeModel;

/**
 * Owner of a runtime client.
 */
public interface IAVMOwner
{
	/**
	 * @return the owner's name, under which its runtime is registered
	 */
	String getName();

	/**
	 * @return the owner's runtime, or null when none runs
	 */
	IAVMClient getRuntime();

	IPropath getPropath();

	/**
	 * @return the model of the classes and procedures of the owner's sources and libraries
	 */
	ICodeModel getCodeModel();

	/**
	 * @return true when the owner connects databases
	 */
	boolean hasDatabases();

	/**
	 * Connects the owner's databases in its runtime.
	 */
	void startDatabases();

	/**
	 * @return the schemas of the owner's databases
	 */
	IDatabaseSchemaReference[] getDatabaseSchemaReferences();
}
