/*
 * A background job (a system job, not shown to the user) that runs a Runnable.
 */
package com.daltelin.pdt.core.runtime;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs a Runnable as a system job.
 */
public class BgJob extends Job
{
	private final Runnable runnable;

	public BgJob(String name, Runnable runnable)
	{
		super(name);
		this.runnable = runnable;
		setSystem(true);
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
