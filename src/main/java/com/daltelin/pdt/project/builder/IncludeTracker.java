package com.daltelin.pdt.project.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.util.OEProjectUtil;

/**
 * Include tracker that records the include references of the parsed sources of a project: the
 * sources of a project are read when its references are first asked for, and a source again when
 * the builder sees it change. Problems are refreshed before each build as the dummy tracker does.
 */
public class IncludeTracker extends DummyIncludeTracker
{
	/** The sources that use each include file. */
	private final Map<IResource, Set<IResource>> references = new HashMap<IResource, Set<IResource>>();

	private final Set<IProject> trackedProjects = new HashSet<IProject>();

	@Override
	public synchronized void removeAll(IResource resource)
	{
		for (Set<IResource> users : references.values())
			users.remove(resource);
	}

	@Override
	public synchronized IResource[] getReferences(IResource resource)
	{
		initializeSourceDependencyTracking(resource);
		Set<IResource> users = references.get(resource);
		return users == null ? new IResource[0] : users.toArray(new IResource[users.size()]);
	}

	/**
	 * Reads the sources of the resource's project, once.
	 */
	@Override
	public synchronized void initializeSourceDependencyTracking(IResource resource)
	{
		if (!trackedProjects.add(resource.getProject())) return;
		try
		{
			resource.getProject().accept(r -> {
				if (r instanceof IFile && OEProjectUtil.isCompilable(r)) updateResourceDependencies(r);
				return true;
			});
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, OEProjectPlugin.PLUGIN_ID);
		}
	}

	/**
	 * Records the include files that the source references, in place of those recorded before.
	 */
	@Override
	public synchronized void updateResourceDependencies(IResource resource)
	{
		removeAll(resource);
		OEProject oeproject = OEProject.getOEProject(resource.getProject());
		if (oeproject == null || resource.getLocation() == null) return;
		// includes expanded, so that the includes of the include files are met too
		ICompilationUnit cu = ASTManager.getASTManager().createAST(resource.getLocation().toFile(),
				new PropathASTContext(oeproject.getPropath()), new NullProgressMonitor(), 1);
		if (cu == null) return;
		// every include reference of the tree: those of an include file hang below its reference
		List<IncludeReference> includes = new ArrayList<IncludeReference>();
		cu.accept(new ASTVisitor()
		{
			@Override
			public boolean visit(IncludeReference include)
			{
				includes.add(include);
				return true;
			}
		});
		for (IncludeReference include : includes)
		{
			IPath location = oeproject.getPropath().search(include.getFileName(), false);
			IFile file = location == null ? null : ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(location);
			if (file == null) continue;
			Set<IResource> users = references.get(file);
			if (users == null) references.put(file, users = new HashSet<IResource>());
			users.add(resource);
		}
	}
}
