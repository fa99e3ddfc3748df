/*
 * Keeps one OEProject for each workspace project that is open and has the ABL nature, made the
 * first time a lookup asks for it. Lookups by resource, by name and over all projects all go
 * through getOpenEdgeProject(IProject), which checks the nature again on every call.
 * resourceChanged compares the map with the workspace: a new ABL project is added and announced as
 * created, and a closing, deleted or no longer ABL project is dropped and announced as deleted.
 */
package com.daltelin.pdt.project;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * The workspace's ABL projects (open projects with the nature {@link OEProject#NATURE_ID}): one
 * {@link OEProject} each, made on first use; listeners hear of projects that appear and leave.
 */
public class OEProjectManager implements IOpenEdgeModel, IResourceChangeListener
{
	/**
	 * Guarded by this object's monitor. The linked map keeps projects in the order of their first
	 * lookup.
	 */
	private final Map<IProject, OEProject> projects = new LinkedHashMap<IProject, OEProject>();

	/**
	 * Copy-on-write lets listeners be called outside the lock while others add or remove
	 * themselves.
	 */
	private final List<IOpenEdgeProjectListener> listeners = new CopyOnWriteArrayList<IOpenEdgeProjectListener>();

	public OEProjectManager()
	{
		// The listener is registered here, so dispose must be called to stop the events.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
				IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
	}

	public void dispose()
	{
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	}

	public IOpenEdgeModel getOpenEdgeModel()
	{
		return this;
	}

	public void addOpenEdgeProjectListener(IOpenEdgeProjectListener listener)
	{
		listeners.add(listener);
	}

	public void removeOpenEdgeProjectListener(IOpenEdgeProjectListener listener)
	{
		listeners.remove(listener);
	}

	private static boolean isOpenEdgeProject(IProject project)
	{
		try
		{
			// A CoreException from hasNature, as for a project that does not exist, counts as not
			// ABL.
			return project != null && project.isOpen() && project.hasNature(OEProject.NATURE_ID);
		}
		catch (CoreException e)
		{
			return false;
		}
	}

	public synchronized IOpenEdgeProject getOpenEdgeProject(IProject project)
	{
		if (!isOpenEdgeProject(project)) return null;
		OEProject oeproject = projects.get(project);
		if (oeproject == null)
		{
			oeproject = new OEProject(project);
			projects.put(project, oeproject);
		}
		return oeproject;
	}

	public IOpenEdgeProject getOpenEdgeProject(IResource resource)
	{
		return resource == null ? null : getOpenEdgeProject(resource.getProject());
	}

	public IOpenEdgeProject getOpenEdgeProject(String projectName)
	{
		if (projectName == null || projectName.length() == 0) return null;
		return getOpenEdgeProject(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
	}

	public IOpenEdgeProject[] getOpenEdgeProjects()
	{
		List<IOpenEdgeProject> result = new ArrayList<IOpenEdgeProject>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			IOpenEdgeProject oeproject = getOpenEdgeProject(project);
			if (oeproject != null) result.add(oeproject);
		}
		return result.toArray(new IOpenEdgeProject[result.size()]);
	}

	/**
	 * Drops the model of closed or deleted projects and tells the listeners; projects that open
	 * or gain the nature are announced as created.
	 */
	public void resourceChanged(IResourceChangeEvent event)
	{
		if (event.getType() != IResourceChangeEvent.POST_CHANGE)
		{
			// PRE_CLOSE and PRE_DELETE name the project itself and carry no delta, so the project
			// is dropped before it goes.
			if (event.getResource() instanceof IProject) removed((IProject) event.getResource());
			return;
		}
		if (event.getDelta() == null) return;
		for (IResourceDelta delta : event.getDelta().getAffectedChildren())
		{
			IProject project = (IProject) delta.getResource();
			boolean known;
			synchronized (this)
			{
				// Read before getOpenEdgeProject below, because that call adds the project to the
				// map.
				known = projects.containsKey(project);
			}
			if (isOpenEdgeProject(project))
			{
				if (!known)
				{
					// A project that another caller looked up before this event is already known,
					// so it is not announced.
					IOpenEdgeProject oeproject = getOpenEdgeProject(project);
					for (IOpenEdgeProjectListener listener : listeners)
						listener.projectCreated(oeproject);
				}
			}
			else if (known)
			{
				removed(project);
			}
		}
	}

	private void removed(IProject project)
	{
		OEProject oeproject;
		synchronized (this)
		{
			oeproject = projects.remove(project);
		}
		// Null when the project was never looked up or was removed already, so each entry is
		// announced as deleted at most once.
		if (oeproject == null) return;
		for (IOpenEdgeProjectListener listener : listeners)
			listener.projectDeleted(oeproject);
	}
}
