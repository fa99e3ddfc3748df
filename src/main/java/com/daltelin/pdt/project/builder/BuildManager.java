package com.daltelin.pdt.project.builder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;

/**
 * Tells the problem listeners which resources had their compile problem markers changed, and
 * holds whether the workspace is built automatically.
 */
public class BuildManager
{
	public static final String PROBLEM_MARKER = "com.daltelin.pdt.text.progressMarker"; //$NON-NLS-1$

	private final List<ProblemListener> listeners = new CopyOnWriteArrayList<ProblemListener>();

	private volatile boolean wsAutoBuild;

	public void addListener(ProblemListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(ProblemListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Asks that the next project build recompiles every file.
	 */
	public synchronized void setWSAutoBuild(boolean wsAutoBuild)
	{
		this.wsAutoBuild = wsAutoBuild;
	}

	/**
	 * Whether a build of every file was asked for; the request is used up.
	 */
	public synchronized boolean takeWSAutoBuild()
	{
		boolean requested = wsAutoBuild;
		wsAutoBuild = false;
		return requested;
	}

	/**
	 * Collects the resources whose problem markers the event adds, removes or changes and, when
	 * there are any, tells every listener once.
	 */
	public void updateProblems(IResourceChangeEvent event)
	{
		IMarkerDelta[] deltas = event.findMarkerDeltas(PROBLEM_MARKER, true);
		Set<IResource> changed = new LinkedHashSet<IResource>();
		for (IMarkerDelta delta : deltas)
		{
			changed.add(delta.getResource());
		}
		if (changed.isEmpty()) return;
		IResource[] resources = changed.toArray(new IResource[changed.size()]);
		for (ProblemListener listener : listeners)
			listener.problemsChanged(resources);
	}
}
