/*
 * A worker thread of the Dispatcher: it takes work from the dispatcher's queue and runs it until
 * it takes the null entry by which the dispatcher releases an idle worker.
 */
package com.daltelin.core.util.threadpool;

import com.daltelin.core.util.FileErrorLogger;

/**
 * Worker of a {@link Dispatcher}.
 */
public class WorkerThread extends Thread
{
	private final Dispatcher dispatcher;

	public WorkerThread(ThreadGroup group, String name, Dispatcher dispatcher)
	{
		super(group, name);
		this.dispatcher = dispatcher;
		setDaemon(true);
	}

	@Override
	public void run()
	{
		while (!isInterrupted())
		{
			Work work = dispatcher.getWork();
			if (work == null) return; // released by the dispatcher, or interrupted
			try
			{
				work.execute();
			}
			catch (RuntimeException e)
			{
				// one failing work does not end the worker
				FileErrorLogger.log("Work failed in " + getName(), "com.daltelin.pdt.core", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
