/*
 * A command that the IDE sends to a runtime (AVM) client: its name, parameters and scope, and,
 * once the runtime has answered, its result and completion status. Callers wait on the command
 * for the answer.
 */
package com.daltelin.core.runtime;

/**
 * A command for the runtime and its answer.
 * <p>
 * Completion status: 0 waiting, 4 running, 1 completed, 2 failed, 3 cancelled.
 */
public class ProgressCommand
{
	/** Not yet answered. */
	public static final int STATUS_WAITING = 0;

	/** Answered; the result is set. */
	public static final int STATUS_COMPLETE = 1;

	/** The runtime reported an error. */
	public static final int STATUS_FAILED = 2;

	/** Cancelled by the caller or the runtime went away. */
	public static final int STATUS_CANCELLED = 3;

	/** Taken by the runtime and running. */
	public static final int STATUS_RUNNING = 4;

	private final int commandType;

	private final String command;

	private final String parameters;

	private final String scope;

	private final boolean wait;

	private String result;

	private int completionStatus = STATUS_WAITING;

	private boolean resultUsesLongChar;

	private Runnable postExecuteRunnable;

	/**
	 * A command of the given scope.
	 */
	public ProgressCommand(String command, String parameters, String scope)
	{
		this(0, command, parameters, scope, true);
	}

	/**
	 * A command of the DEFAULT scope.
	 * 
	 * @param wait true when the runtime answers only once the command has finished
	 */
	public ProgressCommand(String command, String parameters, boolean wait)
	{
		this(0, command, parameters, "DEFAULT", wait); //$NON-NLS-1$
	}

	/**
	 * A command of the DEFAULT scope with a command type (0 run in the runtime's window, 1 launch
	 * beside it).
	 */
	public ProgressCommand(int commandType, String command, String parameters)
	{
		this(commandType, command, parameters, "DEFAULT", false); //$NON-NLS-1$
	}

	public ProgressCommand(int commandType, String command, String parameters, boolean wait)
	{
		this(commandType, command, parameters, "DEFAULT", wait); //$NON-NLS-1$
	}

	private ProgressCommand(int commandType, String command, String parameters, String scope, boolean wait)
	{
		this.commandType = commandType;
		this.command = command;
		this.parameters = parameters == null ? "" : parameters; //$NON-NLS-1$
		this.scope = scope;
		this.wait = wait;
	}

	public int getCommandType()
	{
		return commandType;
	}

	public String getCommand()
	{
		return command;
	}

	public String getParameters()
	{
		return parameters;
	}

	public String getScope()
	{
		return scope;
	}

	/**
	 * @return true when the runtime answers only once the command has finished
	 */
	public boolean isWait()
	{
		return wait;
	}

	/**
	 * @return the answer of the runtime, null until it is complete
	 */
	public synchronized String getResult()
	{
		return result;
	}

	/**
	 * Sets the answer, marks the command complete (unless cancelled), wakes the waiting callers
	 * and runs the post-execute runnable.
	 */
	public void setResult(String result)
	{
		Runnable post;
		synchronized (this)
		{
			this.result = result;
			if (completionStatus != STATUS_CANCELLED) completionStatus = STATUS_COMPLETE;
			post = postExecuteRunnable;
			notifyAll();
		}
		if (post != null) post.run();
	}

	public synchronized int getCompletionStatus()
	{
		return completionStatus;
	}

	public synchronized void setCompletionStatus(int completionStatus)
	{
		this.completionStatus = completionStatus;
	}

	/**
	 * @return true when the result holds wide text (the runtime's LONGCHAR)
	 */
	public boolean isResultUsesLongChar()
	{
		return resultUsesLongChar;
	}

	public void setResultUsesLongChar(boolean resultUsesLongChar)
	{
		this.resultUsesLongChar = resultUsesLongChar;
	}

	/**
	 * Sets the runnable run once the answer has come.
	 */
	public synchronized void setPostExecuteRunnable(Runnable postExecuteRunnable)
	{
		this.postExecuteRunnable = postExecuteRunnable;
	}

	/**
	 * Waits until the command is complete, failed or cancelled.
	 */
	public synchronized void waitforResult() throws InterruptedException
	{
		while (completionStatus == STATUS_WAITING || completionStatus == STATUS_RUNNING)
			wait();
	}

	/**
	 * Waits at most the given time until the command is complete, failed or cancelled.
	 */
	public synchronized void waitforResult(long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		long left = millis;
		while ((completionStatus == STATUS_WAITING || completionStatus == STATUS_RUNNING) && left > 0)
		{
			wait(left);
			left = end - System.currentTimeMillis();
		}
	}

	@Override
	public String toString()
	{
		return scope + ":" + command + " " + parameters; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
