/*
 * The IDE's side of a running runtime (AVM): the client that starts it, sends it commands and
 * tells listeners about its state. A project has one, or uses the shared one of the workspace.
 */
package com.daltelin.core.runtime;

import com.daltelin.pdt.platform.Proversion;

/**
 * A client of a runtime (AVM) process.
 */
public interface IAVMClient
{
	/**
	 * @return the name of the owner (the project name) under which the runtime is registered
	 */
	String getName();

	/**
	 * @return true for the runtime shared by the projects of the workspace
	 */
	boolean isShared();

	/**
	 * @return true when the runtime process runs and is connected to this client
	 */
	boolean isConnected();

	/**
	 * @return true when the runtime can take a command now
	 */
	boolean isAvailable();

	/**
	 * @return true when the runtime runs in character mode
	 */
	boolean isTTY();

	/**
	 * Sends a command to the runtime. The answer is set on the command.
	 */
	void runProgressCommand(ProgressCommand command);

	/**
	 * Brings the runtime's window to the front.
	 */
	void bringToTop();

	/**
	 * @return the id of the thread that owns the runtime's window
	 */
	int getWindowThreadId();

	IAVMRuntimeConfiguration getConfiguration();

	/**
	 * @return the installed version the runtime runs
	 */
	Proversion getProversion();

	/**
	 * Connects the databases, given by their connection parameters, in the runtime.
	 */
	void connectDatabases(String[] connections);

	/**
	 * @return the schemas of the databases connected in the runtime
	 */
	IDatabaseSchemaReference[] getDatabaseSchemaReferences();

	void addAVMRuntimeListener(IAVMRuntimeListener listener);

	void removeAVMRuntimeListener(IAVMRuntimeListener listener);
}
