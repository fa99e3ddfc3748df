package com.daltelin.pdt.project.builder;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.texteditor.ITextEditor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.util.OEProjectUtil;

/**
 * Compiles lists of files and turns their compiler messages into problem markers
 * ({@link BuildManager#PROBLEM_MARKER}): a file's old markers go, one marker per message comes;
 * an error in an include file is marked on the file compiled.
 */
public class CompileJobManager
{
	/**
	 * Compiles the files with the given compile type (flags of {@link CompileUnit}), saving
	 * r-code, and updates their markers.
	 *
	 * @return the number of files that failed to compile
	 */
	public static int buildResourceList(IProgressMonitor monitor, Set<IFile> files, int compileType) throws CoreException
	{
		SubMonitor sub = SubMonitor.convert(monitor, files.size());
		int failures = 0;
		for (IFile file : files)
		{
			if (sub.isCanceled()) break;
			sub.subTask(file.getFullPath().toString());
			CompileUnit unit = new CompileUnit(file);
			unit.setCompileType(compileType);
			unit.setSaveRCode((compileType & CompileUnit.BUILD_SOURCE) != 0);
			if (!unit.isCompilationRequired())
			{
				sub.worked(1);
				continue;
			}
			try
			{
				IStatus status = new CompileJob(unit).compile(sub.split(1));
				if (!status.isOK())
				{
					OECommonServicesPlugin.log(new CoreException(status), OEProjectPlugin.PLUGIN_ID);
					failures++;
					continue;
				}
				updateProblemMarkers(unit);
				if (!unit.getBuildOK()) failures++;
			}
			catch (CoreException e)
			{
				OECommonServicesPlugin.log(e, OEProjectPlugin.PLUGIN_ID);
				failures++;
			}
		}
		return failures;
	}

	/**
	 * Compiles the given files of a project and, for include files among them, the sources that
	 * use them.
	 */
	public static void computeAndcompileImpactedFiles(IProgressMonitor monitor, IProject project, Object[] resources) throws CoreException
	{
		Set<IFile> files = new LinkedHashSet<IFile>();
		IIncludeTracker tracker = OEProjectPlugin.getDefault().getIncludeTracker();
		for (Object resource : resources)
		{
			if (!(resource instanceof IFile) || !((IFile) resource).getProject().equals(project)) continue;
			IFile file = (IFile) resource;
			if (OEProjectUtil.isCompilable(file)) files.add(file);
			if (OEProjectUtil.isInclude(file))
			{
				for (IResource user : tracker.getReferences(file))
				{
					if (user instanceof IFile && OEProjectUtil.isCompilable(user)) files.add((IFile) user);
				}
			}
		}
		buildResourceList(monitor, files, CompileUnit.BUILD_FORCE_COMPILE);
	}

	/**
	 * Checks the syntax of the unit's file as the editor shows it (unsaved changes included),
	 * waiting for the result.
	 */
	public static void checkSyntax(CompileUnit unit, ITextEditor editor) throws CoreException
	{
		unit.setCompileType(unit.getCompileType() | CompileUnit.CHECK_SYNTAX);
		if (editor != null && editor.getDocumentProvider() != null)
			unit.setTempFileName(OEProjectUtil.createTempFile(unit.getFile(), editor.getDocumentProvider().getDocument(editor.getEditorInput())));
		IStatus status = new CompileJob(unit).compile(new NullProgressMonitor());
		if (status.getSeverity() == IStatus.ERROR) throw new CoreException(status);
	}

	/**
	 * Replaces the compile markers of the unit's file by markers for its messages.
	 */
	public static void updateProblemMarkers(CompileUnit unit) throws CoreException
	{
		IFile file = unit.getFile();
		file.deleteMarkers(BuildManager.PROBLEM_MARKER, true, IResource.DEPTH_ZERO);
		for (ICompilerMessage message : unit.getCompileMessages())
		{
			IMarker marker = file.createMarker(BuildManager.PROBLEM_MARKER);
			boolean inFile = message.getFileName() == null || message.getFileName().equals(file.getLocation());
			marker.setAttribute(IMarker.MESSAGE, inFile ? message.getFakeMessage()
					: message.getFakeMessage() + " (" + message.getFileName().toOSString() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			if (inFile && message.getMessageRow() > 0) marker.setAttribute(IMarker.LINE_NUMBER, message.getMessageRow());
			if (message.getMessageNumber() > 0) marker.setAttribute("promsg", String.valueOf(message.getMessageNumber())); //$NON-NLS-1$
			int severity = message.getMessageType() == CompilerMessage.MessageType.ERROR ? IMarker.SEVERITY_ERROR
					: message.getMessageType() == CompilerMessage.MessageType.PREPROCESSOR ? IMarker.SEVERITY_INFO : IMarker.SEVERITY_WARNING;
			marker.setAttribute(IMarker.SEVERITY, severity);
		}
	}
}
