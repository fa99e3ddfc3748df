package com.daltelin.pdt.project.builder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.OEPropertyStore;
import com.daltelin.pdt.project.ConfigurationVariablesUtil;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.util.OEProjectUtil;

/**
 * A source file to build and where its r-code goes.
 */
public class ResourceBuildTarget
{
	private final IFile file;

	public ResourceBuildTarget(IFile file)
	{
		this.file = file;
	}

	public IFile getFile()
	{
		return file;
	}

	public IOpenEdgeProject getOpenEdgeProject()
	{
		return OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(file);
	}

	/**
	 * The r-code file: in the build destination of the file's source folder, else in the
	 * project's r-code path (bld_rcodepath), else beside the source; the path below the source
	 * folder is kept (class packages) and the extension becomes "r".
	 */
	public IPath getRCodeLocation()
	{
		IPath relative = OEProjectUtil.getResourceSourcePath(file).removeFileExtension().addFileExtension("r"); //$NON-NLS-1$
		OEPropertyStore store = OEPropertyStore.getOEPropertyStore(file.getProject());
		String destination = null;
		OEProject oeproject = OEProject.getOEProject(file);
		if (oeproject != null)
		{
			for (PropathEntry entry : oeproject.getPropathHandler().getPropathEntriesByKind("src")) //$NON-NLS-1$
			{
				IPath source = "@{ROOT}".equals(entry.getPath()) ? file.getProject().getFullPath() : new Path(entry.getPath()); //$NON-NLS-1$
				if (source.isPrefixOf(file.getFullPath()) && entry.getBuildEntry() != null && !entry.getBuildEntry().isEmpty())
				{
					destination = entry.getBuildEntry().getPath();
					break;
				}
			}
		}
		if (destination == null || destination.length() == 0) destination = store.getProperty("bld_rcodepath"); //$NON-NLS-1$
		if (destination == null || destination.length() == 0)
		{
			return file.getLocation().removeFileExtension().addFileExtension("r"); //$NON-NLS-1$
		}
		IPath base = new Path(ConfigurationVariablesUtil.getResolvedPath(store, destination));
		if (!base.isAbsolute()) base = file.getProject().getLocation().append(base);
		return base.append(relative);
	}

	/**
	 * The r-code as a workspace file, or null when it lies outside the workspace.
	 */
	public IFile getRCodeResource()
	{
		return OEProjectUtil.findFileForLocation(file.getProject(), getRCodeLocation());
	}
}
