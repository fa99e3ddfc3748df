package com.daltelin.pdt.project.builder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The result file of the Gradle ABL compile task (build/temp/compileAbl-result.json):
 *
 * <pre>
 * { "results": [ { "file": "src/a.p",
 *                  "messages": [ { "file": "src/inc/x.i", "row": 3, "column": 5,
 *                                  "number": 201, "type": "ERROR", "message": "…" } ] } ] }
 * </pre>
 *
 * File names are relative to the project or absolute; a message without "file" belongs to the
 * compiled file. Type is ERROR, WARNING or PREPROCESSOR (anything else reads as UNKNOWN). A
 * message in another file than the compiled one also marks the compiled file as failed.
 */
public class GradleCommandBuildResult
{
	/**
	 * A compiled file whose error lies in another file (an include).
	 */
	public static class ErrorFile
	{
		private final IFile mainFile;

		private final String errorFile;

		public ErrorFile(IFile mainFile, String errorFile)
		{
			this.mainFile = mainFile;
			this.errorFile = errorFile;
		}

		public IFile getMainFile()
		{
			return mainFile;
		}

		public String getErrorFile()
		{
			return errorFile;
		}
	}

	private final List<ICompilerMessage> messages = new ArrayList<ICompilerMessage>();

	private final List<ErrorFile> errorFiles = new ArrayList<ErrorFile>();

	public GradleCommandBuildResult(File resultFile, IProject project) throws CoreException
	{
		IPath location = project.getLocation();
		try (Reader reader = Files.newBufferedReader(resultFile.toPath(), StandardCharsets.UTF_8))
		{
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			JsonArray results = root.has("results") ? root.getAsJsonArray("results") : new JsonArray(); //$NON-NLS-1$ //$NON-NLS-2$
			for (JsonElement r : results)
			{
				JsonObject result = r.getAsJsonObject();
				String mainName = result.get("file").getAsString(); //$NON-NLS-1$
				IPath mainPath = absolute(location, mainName);
				boolean errorElsewhere = false;
				String otherFile = null;
				JsonArray list = result.has("messages") ? result.getAsJsonArray("messages") : new JsonArray(); //$NON-NLS-1$ //$NON-NLS-2$
				for (JsonElement m : list)
				{
					JsonObject json = m.getAsJsonObject();
					CompilerMessage message = new CompilerMessage();
					IPath path = json.has("file") ? absolute(location, json.get("file").getAsString()) : mainPath; //$NON-NLS-1$ //$NON-NLS-2$
					message.setFileName(path);
					message.setMessage(json.has("message") ? json.get("message").getAsString() : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					message.setMessageLine(json.has("row") ? json.get("row").getAsInt() : -1); //$NON-NLS-1$ //$NON-NLS-2$
					message.setMessageColumn(json.has("column") ? json.get("column").getAsInt() : -1); //$NON-NLS-1$ //$NON-NLS-2$
					message.setMessageNumber(json.has("number") ? json.get("number").getAsInt() : -1); //$NON-NLS-1$ //$NON-NLS-2$
					CompilerMessage.MessageType type = CompilerMessage.MessageType.UNKNOWN;
					if (json.has("type")) //$NON-NLS-1$
					{
						try
						{
							type = CompilerMessage.MessageType.valueOf(json.get("type").getAsString().toUpperCase()); //$NON-NLS-1$
						}
						catch (IllegalArgumentException e)
						{
							// unknown type name: UNKNOWN
						}
					}
					message.setMessageType(type);
					message.setSeverity(type == CompilerMessage.MessageType.ERROR ? 2 : type == CompilerMessage.MessageType.WARNING ? 1 : 0);
					messages.add(message);
					if (type == CompilerMessage.MessageType.ERROR && !path.equals(mainPath))
					{
						errorElsewhere = true;
						otherFile = path.toOSString();
					}
				}
				if (errorElsewhere)
				{
					IFile mainFile = project.getFile(mainPath.makeRelativeTo(location));
					errorFiles.add(new ErrorFile(mainFile, otherFile));
				}
			}
		}
		catch (IOException | RuntimeException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", "Unreadable " + resultFile + ": " + e.getMessage(), e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static IPath absolute(IPath location, String name)
	{
		IPath path = new Path(name);
		return path.isAbsolute() ? path : location.append(path);
	}

	public ICompilerMessage[] getCompilerMessages()
	{
		return messages.toArray(new ICompilerMessage[messages.size()]);
	}

	public List<ErrorFile> getErrorFiles()
	{
		return errorFiles;
	}
}
