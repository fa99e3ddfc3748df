/*
 * Runs as a background job that restarts an owner's runtime by stopping it and starting it again
 * with the current configuration.
 */
package com.daltelin.pdt.project;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import com.daltelin.core.runtime.IAVMClient;
import com.daltelin.core.runtime.IAVMOwner;

/**
 * Restarts the runtime of an AVM owner, so that changed settings (databases, PROPATH, startup
 * parameters) take effect.
 */
public class RestartRuntimeJob extends Job
{
	private final IAVMOwner owner;

	public RestartRuntimeJob(IAVMOwner owner)
	{
		this(owner, "Restarting " + owner.getName()); //$NON-NLS-1$
	}

	public RestartRuntimeJob(IAVMOwner owner, String title)
	{
		super(title);
		this.owner = owner;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		IAVMClient runtime = owner.getRuntime();
		// Only a RuntimePVM is restarted; any other runtime is left alone and the job still
		// answers OK.
		if (runtime instanceof RuntimePVM)
		{
			((RuntimePVM) runtime).stop();
			// A failed start gives a warning, not an error.
			if (!((RuntimePVM) runtime).start())
				return new Status(IStatus.WARNING, OEProjectPlugin.PLUGIN_ID, "The runtime of " + owner.getName() + " could not be started"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return Status.OK_STATUS;
	}
}
