package com.daltelin.pdt.project.builder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import com.daltelin.core.runtime.IAVMClient;
import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;

/**
 * Compiles one {@link CompileUnit} in the runtime of its project. The runtime gets the command
 * "Compile" of the scope {@link #COMPILER_SCOPE} with the parameters
 * {@code source|file to compile|save-into folder|compile type|preprocess file} (the file to compile
 * is the temporary copy when the unit has one, the save-into folder is empty when no r-code is
 * kept, the preprocess file, where the preprocessed source goes, empty when none is asked for) and
 * answers one line per message, {@code type|row|column|number|file|text}, where type is 1 error,
 * 2 warning, 3 preprocessor (see {@link CompilerMessage.MessageType}).
 */
public class CompileJob
{
	public static final String COMPILER_SCOPE = "com.daltelin.pdt.project.compiler.scope"; //$NON-NLS-1$

	private final CompileUnit compileUnit;

	public CompileJob(CompileUnit compileUnit)
	{
		this.compileUnit = compileUnit;
	}

	/**
	 * Runs the compile and stores its result in the unit.
	 *
	 * @return OK when the runtime compiled the unit (with or without messages), an error when no
	 *         runtime runs or the compile did not complete, CANCEL when interrupted
	 */
	public IStatus compile(IProgressMonitor monitor) throws CoreException
	{
		IOpenEdgeProject project = compileUnit.getOpenEdgeProject();
		IAVMClient runtime = project == null ? null : project.getRuntime();
		try
		{
			// a runtime that the program is starting is waited for
			if (runtime != null && !runtime.isConnected()) Job.getJobManager().join(runtime, monitor);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return Status.CANCEL_STATUS;
		}
		// a running runtime that is busy takes the compile in its turn
		if (runtime == null || !runtime.isConnected())
		{
			return new Status(IStatus.ERROR, OEProjectPlugin.PLUGIN_ID, "The runtime is not available"); //$NON-NLS-1$
		}
		ProgressCommand command = new ProgressCommand("Compile", getParameters(), COMPILER_SCOPE); //$NON-NLS-1$
		runtime.runProgressCommand(command);
		try
		{
			command.waitforResult();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return Status.CANCEL_STATUS;
		}
		if (command.getCompletionStatus() != ProgressCommand.STATUS_COMPLETE)
			return new Status(IStatus.ERROR, OEProjectPlugin.PLUGIN_ID, "The compile did not complete: " + command.getResult()); //$NON-NLS-1$
		CompilerResult result = new CompilerResult();
		ICompilerMessage[] messages = parseMessages(command.getResult(), compileUnit.getFile().getLocation(), compileUnit.getTempFileName());
		result.setCompilerMessages(messages);
		compileUnit.setCompileResult(result);
		boolean ok = true;
		for (ICompilerMessage message : messages)
		{
			if (message.getMessageType() == CompilerMessage.MessageType.ERROR) ok = false;
		}
		compileUnit.setBuildOK(ok);
		return Status.OK_STATUS;
	}

	private String getParameters()
	{
		IPath source = compileUnit.getFile().getLocation();
		IPath toCompile = compileUnit.getTempFileName() != null ? compileUnit.getTempFileName() : source;
		String saveInto = ""; //$NON-NLS-1$
		if (compileUnit.isSaveRCode())
		{
			IPath dir = compileUnit.getSaveIntoDir() != null ? compileUnit.getSaveIntoDir()
					: compileUnit.getBuildTarget().getRCodeLocation().removeLastSegments(1);
			saveInto = dir.toOSString();
		}
		return source.toOSString() + "|" + toCompile.toOSString() + "|" + saveInto + "|" + compileUnit.getCompileType() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "|" + (compileUnit.isPreprocessFlag() ? compileUnit.getPreprocessFile() : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Reads the runtime's answer; lines that do not have six fields are skipped, a message
	 * without a file or in the temporary copy belongs to the source.
	 */
	static ICompilerMessage[] parseMessages(String result, IPath source, IPath temp)
	{
		List<ICompilerMessage> messages = new ArrayList<ICompilerMessage>();
		if (result == null) return new ICompilerMessage[0];
		for (String line : result.split("\\r?\\n")) //$NON-NLS-1$
		{
			String[] fields = line.split("\\|", 6); //$NON-NLS-1$
			if (fields.length < 6) continue;
			CompilerMessage message = new CompilerMessage();
			int type = toInt(fields[0]);
			CompilerMessage.MessageType messageType = CompilerMessage.MessageType.UNKNOWN;
			for (CompilerMessage.MessageType t : CompilerMessage.MessageType.values())
			{
				if (t.value() == type) messageType = t;
			}
			message.setMessageType(messageType);
			message.setSeverity(messageType == CompilerMessage.MessageType.ERROR ? 2 : messageType == CompilerMessage.MessageType.WARNING ? 1 : 0);
			message.setMessageLine(toInt(fields[1]));
			message.setMessageColumn(toInt(fields[2]));
			message.setMessageNumber(toInt(fields[3]));
			IPath file = fields[4].length() == 0 ? source : new Path(fields[4]);
			message.setFileName(file.equals(temp) ? source : file);
			message.setMessage(fields[5]);
			messages.add(message);
		}
		return messages.toArray(new ICompilerMessage[messages.size()]);
	}

	private static int toInt(String text)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}
}
