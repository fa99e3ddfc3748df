package com.daltelin.pdt.project.util;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkingSet;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.builder.CleanBuildTargetTask;
import com.daltelin.pdt.project.builder.CompileUnit;
import com.daltelin.pdt.project.builder.ResourceBuildTarget;

/**
 * Build helpers: which resources the build compiles (those in the PROPATH's source folders and
 * not excluded), full and clean builds as jobs, r-code removal, and the working set built
 * automatically.
 */
public class OEBuildUtil
{
	private static IWorkingSet workingSet;

	private static boolean workingSetAutoBuild;

	public static IWorkingSet getWorkingSet()
	{
		return workingSet;
	}

	public static void setWorkingSet(IWorkingSet set)
	{
		workingSet = set;
	}

	public static boolean isWorkingSetAutoChecked()
	{
		return workingSetAutoBuild;
	}

	public static void setWorkingSetAutoBuild(boolean autoBuild)
	{
		workingSetAutoBuild = autoBuild;
	}

	/**
	 * The workspace path of a source entry ("@{ROOT}" is the project).
	 */
	private static IPath sourcePath(PropathEntry entry, IProject project)
	{
		return "@{ROOT}".equals(entry.getPath()) ? project.getFullPath() : new Path(entry.getPath()); //$NON-NLS-1$
	}

	/**
	 * The source entry of the project the resource lies in, or null.
	 */
	private static PropathEntry getSourceEntry(IResource resource, IProject project)
	{
		OEProject oeproject = OEProject.getOEProject(project);
		if (oeproject == null) return null;
		for (PropathEntry entry : oeproject.getPropathHandler().getPropathEntriesByKind("src")) //$NON-NLS-1$
		{
			if (sourcePath(entry, project).isPrefixOf(resource.getFullPath())) return entry;
		}
		return null;
	}

	/**
	 * True when the file lies in a source folder of the project, excluded from the build or not.
	 */
	public static boolean isSourceTabEntry(IFile file, IProject project)
	{
		return getSourceEntry(file, project) != null;
	}

	public static boolean isSourceTabEntry(IFolder folder, IProject project)
	{
		return getSourceEntry(folder, project) != null;
	}

	/**
	 * True when the file lies in a source folder of the project and is excluded from the build.
	 */
	public static boolean isExcluded(IFile file, IProject project)
	{
		PropathEntry entry = getSourceEntry(file, project);
		return entry != null && entry.getExcludedEntry() != null && entry.getExcludedEntry().isExcluded(file.getFullPath().toString());
	}

	/**
	 * True when the file has no r-code or changed after it was compiled.
	 */
	public static boolean isCompilationRequired(IFile file, IProject project)
	{
		CompileUnit unit = new CompileUnit(file);
		unit.setCompileType(CompileUnit.BUILD_SOURCE);
		return unit.isCompilationRequired();
	}

	/**
	 * Drops the files whose r-code would be the same file as that of one kept before them (the
	 * same path below their source folders).
	 */
	public static void removeDuplicateRelativePaths(IOpenEdgeProject project, Set<IFile> files)
	{
		Set<IPath> seen = new HashSet<IPath>();
		for (Iterator<IFile> it = files.iterator(); it.hasNext();)
		{
			IFile file = it.next();
			if (!seen.add(OEProjectUtil.getResourceSourcePath(file).removeFileExtension())) it.remove();
		}
	}

	/**
	 * Deletes the r-code of the compilable files in the resource that lie below the source entry
	 * path (a workspace path).
	 */
	public static void removeRcode(IResource resource, String propathEntryPath)
	{
		IPath entry = new Path(propathEntryPath.replace(File.separatorChar, '/'));
		try
		{
			resource.accept(r -> {
				if (r instanceof IFile && OEProjectUtil.isCompilable(r) && entry.isPrefixOf(r.getFullPath()))
					new CleanBuildTargetTask(new ResourceBuildTarget((IFile) r)).execute(null);
				return r instanceof IContainer;
			});
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, OEProjectPlugin.PLUGIN_ID);
		}
	}

	/**
	 * Schedules a full build of the project.
	 */
	public static void fullBuildJob(final IOpenEdgeProject project)
	{
		Job job = new Job("Building " + project.getProject().getName()) //$NON-NLS-1$
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				try
				{
					project.getProject().build(IncrementalProjectBuilder.FULL_BUILD, monitor);
					return Status.OK_STATUS;
				}
				catch (CoreException e)
				{
					return e.getStatus();
				}
			}
		};
		job.setRule(project.getProject().getWorkspace().getRuleFactory().buildRule());
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Schedules a clean build of the projects: clean, then full build.
	 */
	public static void cleanBuildProjects(final List<IOpenEdgeProject> projects)
	{
		Job job = new Job("Clean build") //$NON-NLS-1$
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				try
				{
					for (IOpenEdgeProject project : projects)
					{
						project.getProject().build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
						project.getProject().build(IncrementalProjectBuilder.FULL_BUILD, monitor);
					}
					return Status.OK_STATUS;
				}
				catch (CoreException e)
				{
					return e.getStatus();
				}
			}
		};
		job.setRule(projects.isEmpty() ? null : projects.get(0).getProject().getWorkspace().getRuleFactory().buildRule());
		job.setUser(true);
		job.schedule();
	}
}
