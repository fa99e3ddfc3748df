/*
 * A user job (shown with progress to the user) that runs a Runnable.
 */
package com.daltelin.pdt.core.runtime;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs a Runnable as a user job.
 */
public class FgJob extends Job
{
	private final Runnable runnable;

	public FgJob(String name, Runnable runnable)
	{
		super(name);
		this.runnable = runnable;
		setUser(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		try
		{
			runnable.run();
			return Status.OK_STATUS;
		}
		catch (RuntimeException e)
		{
			return new Status(IStatus.ERROR, OECommonServicesPlugin.PLUGIN_ID, getName(), e);
		}
	}
}
