package com.daltelin.pdt.text.actions;

/**
 * A runnable that holds a string result.
 */
class RunnableWithResult implements Runnable
{
	/**
	 * Set by subclasses or callers; the run method itself does nothing.
	 */
	String result;

	@Override
	public void run()
	{
	}
}
