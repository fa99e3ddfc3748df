package com.daltelin.pdt.project;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

import com.daltelin.core.runtime.IAVMClient;
import com.daltelin.core.runtime.IAVMRuntimeConfiguration;
import com.daltelin.core.runtime.IAVMRuntimeListener;
import com.daltelin.core.runtime.ICommandScope;
import com.daltelin.core.runtime.IDatabaseSchemaReference;
import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.connection.DatabaseSchemaReference;

/**
 * The runtime (AVM) of an owner: a process of the owner's installed version (its character-mode
 * executable when the owner uses TTY, else its GUI executable) started in the owner's working
 * directory with the owner's startup parameters, DLC set to the install and OEA_PORT to the IDE's
 * runtime server port. Commands go to the process one a line on its standard input,
 * {@code type TAB command TAB scope TAB program TAB parameters}, and it answers each, in order,
 * with one line on its standard output, {@code status TAB result} (status as in
 * {@link ProgressCommand}); tab, newline and backslash are escaped as \t, \n and \\.
 */
public class RuntimePVM implements IAVMClient
{
	private final AbstractAVMOwner owner;

	private final boolean shared;

	private final List<IAVMRuntimeListener> listeners = new CopyOnWriteArrayList<IAVMRuntimeListener>();

	/** The commands for the running process; each process gets its own queue. */
	private volatile LinkedBlockingQueue<ProgressCommand> queue = new LinkedBlockingQueue<ProgressCommand>();

	private volatile Process process;

	private volatile boolean busy;

	private IDatabaseSchemaReference[] schemas;

	/**
	 * The scope of the runtime's database commands.
	 */
	public static final String DATABASE_SCOPE = "com.daltelin.pdt.project.database.scope"; //$NON-NLS-1$

	public RuntimePVM(AbstractAVMOwner owner, boolean shared)
	{
		this.owner = owner;
		this.shared = shared;
	}

	public String getName()
	{
		return owner.getName();
	}

	public boolean isShared()
	{
		return shared;
	}

	public boolean isConnected()
	{
		Process p = process;
		return p != null && p.isAlive();
	}

	/**
	 * True when the process runs and no command is waiting or running.
	 */
	public boolean isAvailable()
	{
		return isConnected() && !busy && queue.isEmpty();
	}

	public boolean isTTY()
	{
		return getConfiguration().useTTY();
	}

	public IAVMRuntimeConfiguration getConfiguration()
	{
		return owner.getConfiguration();
	}

	public Proversion getProversion()
	{
		return getConfiguration().getProversion();
	}

	/**
	 * Starts the process unless it runs or the configuration is not usable.
	 *
	 * @return true when the process runs
	 */
	public synchronized boolean start()
	{
		if (isConnected()) return true;
		IAVMRuntimeConfiguration configuration = getConfiguration();
		if (configuration.getConfigurationStatus().getSeverity() == IStatus.ERROR) return false;
		Proversion proversion = configuration.getProversion();
		List<String> command = new ArrayList<String>();
		command.add((configuration.useTTY() ? proversion.getTTYExecutable() : proversion.getWindowsExecutable()).toOSString());
		StringTokenizer tokens = new StringTokenizer(configuration.getStartupParameters());
		while (tokens.hasMoreTokens())
			command.add(tokens.nextToken());
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		IPath workdir = configuration.getWorkingDirectory();
		if (workdir != null) builder.directory(workdir.toFile());
		builder.environment().put("DLC", proversion.getDLC().toOSString()); //$NON-NLS-1$
		builder.environment().put("PROPATH", owner.getPropath().toRuntimeString()); //$NON-NLS-1$
		OECommonServicesPlugin core = OECommonServicesPlugin.getDefault();
		if (core != null && core.getRuntimeServer() != null)
			builder.environment().put("OEA_PORT", String.valueOf(core.getRuntimeServer().getServerPort())); //$NON-NLS-1$
		Process started;
		try
		{
			process = started = builder.start();
		}
		catch (IOException e)
		{
			OECommonServicesPlugin.log(e, OEProjectPlugin.PLUGIN_ID);
			return false;
		}
		LinkedBlockingQueue<ProgressCommand> commands = queue = new LinkedBlockingQueue<ProgressCommand>();
		busy = false;
		Thread worker = new Thread(() -> serve(started, commands), "Runtime " + getName()); //$NON-NLS-1$
		worker.setDaemon(true);
		worker.start();
		for (IAVMRuntimeListener listener : listeners)
			listener.runtimeStarted(this);
		owner.startDatabases();
		for (IAVMRuntimeListener listener : listeners)
			listener.runtimeAvailable(this);
		return true;
	}

	/**
	 * Ends the process; waiting commands are cancelled.
	 */
	public synchronized void stop()
	{
		Process p = process;
		process = null;
		schemas = null;
		if (p != null) p.destroy();
		cancel(queue);
		for (IAVMRuntimeListener listener : listeners)
			listener.runtimeStopped(this);
	}

	private static void cancel(LinkedBlockingQueue<ProgressCommand> commands)
	{
		ProgressCommand command;
		while ((command = commands.poll()) != null)
			finish(command, ProgressCommand.STATUS_CANCELLED, null);
	}

	/**
	 * Sends the commands of the process's queue to it and hands out its answers, until it ends;
	 * the command it was given and those still waiting are cancelled then.
	 */
	private void serve(Process p, LinkedBlockingQueue<ProgressCommand> commands)
	{
		ProgressCommand command = null;
		try (Writer in = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8);
				BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)))
		{
			while (p.isAlive())
			{
				// waits a while at a time, so that the serving of a stopped process ends
				if ((command = commands.poll(1, TimeUnit.SECONDS)) == null) continue;
				busy = true;
				command.setCompletionStatus(ProgressCommand.STATUS_RUNNING);
				ICommandScope scope = command.getScope() == null || OECommonServicesPlugin.getDefault() == null ? null
						: OECommonServicesPlugin.getDefault().getRuntimeManager().getCommandScope(command.getScope());
				in.write(command.getCommandType() + "\t" + escape(command.getCommand()) + "\t" + escape(command.getScope()) + "\t" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ escape(scope == null || scope.getProgramName() == null ? null : scope.getProgramName().toString()) + "\t" //$NON-NLS-1$
						+ escape(command.getParameters()) + "\n"); //$NON-NLS-1$
				in.flush();
				String answer = out.readLine();
				if (answer == null) break;
				int tab = answer.indexOf('\t');
				int status = ProgressCommand.STATUS_FAILED;
				try
				{
					status = Integer.parseInt(tab < 0 ? answer.trim() : answer.substring(0, tab).trim());
				}
				catch (NumberFormatException e)
				{
					// an answer without a status counts as failed
				}
				finish(command, status, tab < 0 ? "" : unescape(answer.substring(tab + 1))); //$NON-NLS-1$
				command = null;
				busy = false;
			}
		}
		catch (IOException e)
		{
			OECommonServicesPlugin.log(e, OEProjectPlugin.PLUGIN_ID);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		// the process is gone: it takes no command any more, and none is left waiting on it
		p.destroy();
		try
		{
			p.waitFor();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		if (command != null) finish(command, ProgressCommand.STATUS_CANCELLED, null);
		cancel(commands);
		if (process == p)
		{
			for (IAVMRuntimeListener listener : listeners)
				listener.runtimeShutdown(this);
		}
	}

	private static void finish(ProgressCommand command, int status, String result)
	{
		synchronized (command)
		{
			command.setResult(result);
			command.setCompletionStatus(status);
			command.notifyAll();
		}
	}

	private static String escape(String text)
	{
		if (text == null) return ""; //$NON-NLS-1$
		return text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	private static String unescape(String text)
	{
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length())
			{
				char n = text.charAt(++i);
				sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
			}
			else sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Queues the command; the process is started first when it does not run. Without a process
	 * the command is cancelled at once.
	 */
	public synchronized void runProgressCommand(ProgressCommand command)
	{
		if (!start())
		{
			finish(command, ProgressCommand.STATUS_CANCELLED, null);
			return;
		}
		queue.add(command);
		// a process that ended meanwhile cancels what it was still given
		if (!isConnected()) cancel(queue);
	}

	/**
	 * Connects the databases, one CONNECT per connection string.
	 */
	public void connectDatabases(String[] connections)
	{
		synchronized (this)
		{
			schemas = null;
		}
		for (String connection : connections)
			runProgressCommand(new ProgressCommand(0, "connect", connection)); //$NON-NLS-1$
	}

	/**
	 * The schemas of the connected databases, asked of the runtime once after each connect
	 * ("GetDatabaseSchemas" of the database scope, see {@link DatabaseSchemaReference}); none
	 * while no process runs.
	 */
	public IDatabaseSchemaReference[] getDatabaseSchemaReferences()
	{
		IDatabaseSchemaReference[] current;
		Process p;
		synchronized (this)
		{
			current = schemas;
			p = process;
		}
		if (current == null && isConnected())
		{
			ProgressCommand command = new ProgressCommand("GetDatabaseSchemas", "", DATABASE_SCOPE); //$NON-NLS-1$ //$NON-NLS-2$
			runProgressCommand(command);
			try
			{
				command.waitforResult();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return new IDatabaseSchemaReference[0];
			}
			current = DatabaseSchemaReference.parse(command.getResult());
			synchronized (this)
			{
				if (process == p) schemas = current;
			}
		}
		return current == null ? new IDatabaseSchemaReference[0] : current.clone();
	}

	public void bringToTop()
	{
		// a runtime without a window of the IDE has nothing to raise
	}

	public int getWindowThreadId()
	{
		return 0;
	}

	public void addAVMRuntimeListener(IAVMRuntimeListener listener)
	{
		listeners.add(listener);
	}

	public void removeAVMRuntimeListener(IAVMRuntimeListener listener)
	{
		listeners.remove(listener);
	}
}
