/*
 * Runs an outside program in a thread of its own and collects the lines it writes, so that a
 * caller can poll for its end without blocking.
 */
package com.daltelin.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * A program run in the background: {@link #exec} starts it, {@link #isFinished()} tells when it
 * has ended, {@link #getStdout()} gives the lines of its standard output.
 */
public class ProcessExec
{
	private final List<String> stdout = Collections.synchronizedList(new ArrayList<String>());

	private boolean waitForOutputStreams;

	private String name = "ProcessExec"; //$NON-NLS-1$

	private volatile Thread thread;

	/**
	 * @param wait true to count the program as finished only once all of its output is read
	 */
	public void setWaitForOutputStreams(boolean wait)
	{
		waitForOutputStreams = wait;
	}

	/**
	 * @param name the name of the thread that runs the program
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Starts the program and returns at once.
	 * 
	 * @param command the program
	 * @param argument its one argument
	 * @param environment variables set for the program over this process's environment
	 */
	public void exec(String command, String argument, Properties environment)
	{
		ProcessBuilder builder = new ProcessBuilder(command, argument);
		for (String key : environment.stringPropertyNames())
		{
			builder.environment().put(key, environment.getProperty(key));
		}
		thread = new Thread(() -> run(builder), name);
		thread.setDaemon(true);
		thread.start();
	}

	private void run(ProcessBuilder builder)
	{
		try
		{
			Process process = builder.start();
			Thread errors = drain(process.getErrorStream(), null);
			Thread output = drain(process.getInputStream(), stdout);
			process.waitFor();
			if (waitForOutputStreams)
			{
				output.join();
				errors.join();
			}
		}
		catch (IOException e)
		{
			stdout.clear();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	private Thread drain(InputStream in, List<String> lines)
	{
		Thread t = new Thread(() -> {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in)))
			{
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					if (lines != null) lines.add(line);
				}
			}
			catch (IOException e)
			{
				// the program closed its output
			}
		}, name + " output"); //$NON-NLS-1$
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * @return true once the program has ended (or could not start), or when none was started
	 */
	public boolean isFinished()
	{
		Thread t = thread;
		return t == null || !t.isAlive();
	}

	/**
	 * @return the lines the program wrote to its standard output so far
	 */
	public List<String> getStdout()
	{
		synchronized (stdout)
		{
			return new ArrayList<String>(stdout);
		}
	}
}
