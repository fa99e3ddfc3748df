/*
 * Listener told of the life-cycle of a runtime: started, initialized, available, stopped, shut down.
 */
package com.daltelin.core.runtime;

/**
 * Listens to the state of a runtime client.
 */
public interface IAVMRuntimeListener
{
	/** The runtime process has started. */
	void runtimeStarted(IAVMClient runtime);

	/** The runtime has connected and run its start-up. */
	void runtimeInitialized(IAVMClient runtime);

	/** The runtime can take commands. */
	void runtimeAvailable(IAVMClient runtime);

	/** The runtime process has ended. */
	void runtimeStopped(IAVMClient runtime);

	/** The runtime is being shut down. */
	void runtimeShutdown(IAVMClient runtime);
}
