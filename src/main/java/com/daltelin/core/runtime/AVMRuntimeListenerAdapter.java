/*
 * An IAVMRuntimeListener whose methods do nothing, for listeners that need only some events.
 */
package com.daltelin.core.runtime;

/**
 * Empty implementation of {@link IAVMRuntimeListener}.
 */
public class AVMRuntimeListenerAdapter implements IAVMRuntimeListener
{
	public void runtimeStarted(IAVMClient runtime)
	{
	}

	public void runtimeInitialized(IAVMClient runtime)
	{
	}

	public void runtimeAvailable(IAVMClient runtime)
	{
	}

	public void runtimeStopped(IAVMClient runtime)
	{
	}

	public void runtimeShutdown(IAVMClient runtime)
	{
	}
}
