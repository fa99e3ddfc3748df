/*
 * Listener told when a command scope is registered or unregistered.
 */
package com.daltelin.core.runtime;

/**
 * Listens to the command scopes of the runtime manager.
 */
public interface ICommandScopeListener
{
	void scopeAdded(ICommandScope commandScope);

	void scopeRemoved(ICommandScope commandScope);
}
