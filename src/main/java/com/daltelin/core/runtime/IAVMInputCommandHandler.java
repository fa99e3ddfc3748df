/*
 * Handler of a command that a runtime sends to the IDE, registered under a numeric id.
 */
package com.daltelin.core.runtime;

/**
 * Handles a command that a runtime sends to the IDE.
 */
public interface IAVMInputCommandHandler
{
	/**
	 * Handles the command.
	 * 
	 * @param command the command text
	 * @return the answer sent back to the runtime, or null for none
	 */
	String handleCommand(String command);
}
