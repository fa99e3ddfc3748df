/*
 * A unit of work that the thread-pool Dispatcher hands to one of its worker threads.
 */
package com.daltelin.core.util.threadpool;

/**
 * Work run by a worker thread of a {@link Dispatcher}.
 */
public interface Work
{
	/**
	 * Runs the work on a worker thread.
	 */
	void execute();
}
