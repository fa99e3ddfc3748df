/*
 * Gathers the files to build into a path-sorted set and compiles them in one pass through
 * CompileJobManager. A full build, or a pending workspace request, walks the whole project and
 * forces compilation. An incremental build walks the resource delta, keeping the include tracker
 * current and adding the users of changed includes. Clean deletes all compile markers of the
 * project and the r-code of each compilable file.
 */
package com.daltelin.pdt.project.builder;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;

import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.util.OEBuildUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;

/**
 * The ABL project builder ({@link #BUILDER_ID}): compiles the changed sources of the project's
 * source folders through the runtime, keeps their r-code and marks their compile problems; a
 * changed include file rebuilds the sources that use it. Clean removes the markers and the r-code.
 */
public class OEBuilder extends IncrementalProjectBuilder
{
	public static final String BUILDER_ID = "com.daltelin.pdt.project.oebuilder"; //$NON-NLS-1$

	/**
	 * Persistent property of an include file: the source (project relative) to compile it with.
	 */
	public static final QualifiedName DEFAULT_SOURCE = new QualifiedName(OEProjectPlugin.PLUGIN_ID, "defaultSource"); //$NON-NLS-1$

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException
	{
		final IProject project = getProject();
		final Set<IFile> files = new TreeSet<IFile>(new BuildResourceComparator(project));
		// With FULL_BUILD the || short-circuits, so a pending request is not consumed and makes
		// the following build full as well.
		boolean full = kind == FULL_BUILD || OEProjectPlugin.getDefault().getBuildManager().takeWSAutoBuild();
		IResourceDelta delta = full ? null : getDelta(project);
		// getDelta can also return null when no earlier build state exists; that case walks the
		// whole project but still compiles with BUILD_SOURCE, since full is false.
		if (delta == null)
		{
			project.accept(resource -> {
				if (resource instanceof IFile && isBuildable((IFile) resource)) files.add((IFile) resource);
				return true;
			});
		}
		else
		{
			final IIncludeTracker tracker = OEProjectPlugin.getDefault().getIncludeTracker();
			delta.accept(d -> {
				IResource resource = d.getResource();
				// A removed file is dropped as a user from every include's set.
				if (resource instanceof IFile && d.getKind() == IResourceDelta.REMOVED) tracker.removeAll(resource);
				if (resource instanceof IFile && d.getKind() != IResourceDelta.REMOVED)
				{
					IFile file = (IFile) resource;
					if (isBuildable(file)) files.add(file);
					// This source's include list is refreshed before any lookup below, so the
					// users found for an include reflect the current delta.
					if (OEProjectUtil.isCompilable(file)) tracker.updateResourceDependencies(file);
					if (OEProjectUtil.isInclude(file))
					{
						for (IResource user : tracker.getReferences(file))
						{
							if (user instanceof IFile && isBuildable((IFile) user)) files.add((IFile) user);
						}
					}
				}
				return true;
			});
		}
		// buildResourceList saves r-code only when the compile type has the BUILD_SOURCE bit.
		CompileJobManager.buildResourceList(monitor, files, full ? CompileUnit.BUILD_FORCE_COMPILE : CompileUnit.BUILD_SOURCE);
		// Returning null asks for no deltas of other projects in the next build.
		return null;
	}

	private boolean isBuildable(IFile file)
	{
		return OEProjectUtil.isCompilable(file) && OEBuildUtil.isSourceTabEntry(file, getProject()) && !OEBuildUtil.isExcluded(file, getProject());
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException
	{
		// Markers go for every resource of the project, whatever its type; r-code goes only for
		// compilable files.
		getProject().deleteMarkers(BuildManager.PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
		getProject().accept(resource -> {
			if (resource instanceof IFile && OEProjectUtil.isCompilable(resource))
				new CleanBuildTargetTask(new ResourceBuildTarget((IFile) resource)).execute(monitor);
			return true;
		});
	}
}
