/*
 * The registry of the runtime (AVM) clients of the workspace, of the command scopes that
 * commands run in, and of the handlers of commands that a runtime sends back.
 */
package com.daltelin.core.runtime;

/**
 * Registry of runtime clients, command scopes and input command handlers.
 */
public interface IAVMRuntimeManager
{
	/**
	 * @return the runtime of the named project, or the shared runtime when the project uses it;
	 *         null when none is registered
	 */
	IAVMClient getAVMRuntime(String projectName);

	IAVMClient[] getAVMRuntimes();

	void addAVMRuntime(IAVMClient avmClient);

	void removeAVMRuntime(IAVMClient avmClient);

	void addScopeListener(ICommandScopeListener scopeListener);

	void removeScopeListener(ICommandScopeListener scopeListener);

	void registerScope(ICommandScope commandScope);

	void unregisterScope(ICommandScope commandScope);

	ICommandScope[] getCommandScopes();

	/**
	 * @return the scope of that name, or null
	 */
	ICommandScope getCommandScope(String scopeName);

	/**
	 * @return the handler of the input commands of that id, or null
	 */
	IAVMInputCommandHandler getCommandHandler(int key);

	void registerCommandHandler(int key, IAVMInputCommandHandler commandHandler);
}
