/*
 * Supplies the children of an Eclipse project explorer tree: workspace resources come from the
 * workbench provider, and under each open OpenEdge project a libraries node and an assemblies node
 * are put ahead of them. The two per-project maps fill lazily when a project is expanded, and also
 * change on preference, propath, assembly and resource-delta events; every such change ends in an
 * asyncExec refresh or label update on the viewer's display thread. The viewer is captured in
 * inputChanged and nulled in dispose, so UI work happens only between those calls. In the
 * navigator pipeline, customize merges this provider's children into the accumulated set. It also
 * keeps the build-working-set-automatically command handler in step with the view's working set
 * filter and with workspace auto-build.
 */
package com.daltelin.pdt.text.explorer;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.OEEvent;
import com.daltelin.pdt.core.OEExternal;
import com.daltelin.pdt.core.OEListener;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.project.IAssemblyChangeListener;
import com.daltelin.pdt.project.IAssemblyChangedEvent;
import com.daltelin.pdt.project.IOpenEdgeModel;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IPropathChangeListener;
import com.daltelin.pdt.project.IPropathChangedEvent;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.builder.CompileUnit;
import com.daltelin.pdt.project.util.OEBuildUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.actions.resource.BuildWSAutomaticallyHandler;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ResourceWorkingSetFilter;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.handlers.HandlerProxy;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.IPipelinedTreeContentProvider;
import org.eclipse.ui.navigator.PipelinedShapeModification;
import org.eclipse.ui.navigator.PipelinedViewerUpdate;

/**
 * Registers itself for OE events and preference changes on construction, and for propath and
 * assembly events each time a project is expanded; dispose must run to unregister all of them.
 */
public class OEExplorerContentProvider extends WorkbenchContentProvider implements
		IPropathChangeListener, IPropertyChangeListener, IAssemblyChangeListener,
		OEListener, IPipelinedTreeContentProvider
{
	/**
	 * Mirrors of the two preferences; addLibraries and addAssemblies consult them, and existing
	 * map entries are dropped only in propertyChange.
	 */
	private boolean showLibraries = false;
	private boolean showAssemblies = false;
	/**
	 * An entry exists only if showLibraries was true when the project was added, and it holds
	 * state released through dispose in removeLibraries and dispose.
	 */
	private Map<IProject,ProjectLibraries> projectLibraries = new HashMap<IProject,ProjectLibraries>();
	/**
	 * An entry is created only for a project with at least one assembly reference.
	 */
	private Map<IProject,ProjectAssemblies> projectAssemblies = new HashMap<IProject,ProjectAssemblies>();
	private final IOpenEdgeModel openedgeModel;
	
	/**
	 * Read once at construction and consumed at most once by setWSAutoAction.
	 */
	private boolean isBuildWSAutoEnabled = OEBuildUtil.isWorkingSetAutoChecked();
	/**
	 * Every UI helper checks this before scheduling work, because dispose sets it to null.
	 */
	private TreeViewer viewTreeViewer;
	/**
	 * Assigned only when a working set filter is found, so it keeps the previous value otherwise.
	 */
	private IWorkingSet workingSet;

	public OEExplorerContentProvider()
	{
		OEExternal.getDefault().addOEListener(this);
		showLibraries = OEPreferences.isTrue("PLInResourceTree");
		// Assemblies are shown only on Windows, whatever the preference says.
		showAssemblies = OEPreferences.isTrue("AssembliesInResourceTree")
		                 && PlatformUtil.isWindowsPlatform();
		OEPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		openedgeModel = OEProjectPlugin.getDefault().getOpenEdgeModel();
	}
	
	/**
	 * The explorer argument is only checked for null and is not stored.
	 */
	public OEExplorerContentProvider(OEExplorer explorer)
	{
		this();
		if (explorer == null)
			throw new IllegalArgumentException("explorer tree view must not be null");
	}
	
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The cast makes any viewer that is not a TreeViewer fail here.
		viewTreeViewer = (TreeViewer)viewer;
		super.inputChanged(viewer, oldInput, newInput);
		// The handler state is recomputed on the first input (old input null) and whenever the
		// input actually changes.
		if (oldInput==null || !oldInput.equals(newInput))
		{
			updateBuildWorkingSetAutoAction();
		}
	}
	
	/**
	 * The superclass applies the standard resource updates first; the loop then looks only at the
	 * delta's direct children, which it casts to IProject. One child can match several branches,
	 * for example an added project is both expanded and checked for the OPEN flag.
	 */
	@Override
	protected void processDelta(IResourceDelta delta)
	{
		super.processDelta(delta);

		IResourceDelta[] changed = delta.getAffectedChildren();
		for (int i = 0; i < changed.length; i++)
		{
			// Refresh affected project if opened or closed
			if ((changed[i].getFlags() & IResourceDelta.OPEN) != 0)
			{
				// With the OPEN flag set, accessibility tells an opened project apart from a
				// closed one.
				if (changed[i].getResource().isAccessible())
				{
					addProject((IProject)changed[i].getResource());
					refreshTree(changed[i].getResource());
				}
				else
				{
					removeProject((IProject)changed[i].getResource());
					refreshTree(changed[i].getResource());
				}
			}

			// Expand project upon add
			if ((changed[i].getKind() & IResourceDelta.ADDED) != 0)
			{
				expandProject((IProject)changed[i].getResource());
			}

			// Remove libraries and assemblies if project is removed
			if ((changed[i].getKind() & IResourceDelta.REMOVED) != 0)
			{
				removeProject((IProject)changed[i].getResource());
				refreshTree(changed[i].getResource());
			}
		}
	}

	/**
	 * Expansion is deferred to the UI thread, and the runnable reads the viewer field again
	 * because dispose may have cleared it by the time it runs.
	 */
	protected void expandProject(final IProject project)
	{
		if (viewTreeViewer != null)
		{
			final Display display = viewTreeViewer.getTree().getDisplay();
			if (display != null)
			{
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						TreeViewer t = viewTreeViewer;
						if (t != null && !t.getTree().isDisposed())
						{
							t.expandToLevel(project, 1);
						}
					}
				});
			}
		}
	}

	/**
	 * Only OpenEdge projects get nodes; syncExec blocks the caller until both maps are updated on
	 * the UI thread, and when called from getChildren on that thread the runnable runs at once.
	 */
	protected void addProject(final IProject project)
	{
		if (isOpenEdgeElement(project) && viewTreeViewer != null)
		{
			final Display display = viewTreeViewer.getTree().getDisplay();
			if (display != null)
			{
				display.syncExec(new Runnable()
				{
					public void run()
					{
						addLibraries(project);
						addAssemblies(project);
					}
				});
			}
		}
	}
	
	private void removeProject(IProject project)
	{
		removeLibraries(project);
		removeAssemblies(project);
	}
	
	/**
	 * The libraries node is disposed before its entry is removed; a project with no entry is a
	 * no-op.
	 */
	private void removeLibraries(IProject project)
	{
		if (projectLibraries.containsKey(project))
		{
			ProjectLibraries plib = projectLibraries.get(project);
			plib.dispose();
		}

		projectLibraries.remove(project);
	}
	
	private void removeAssemblies(IProject project)
	{
		projectAssemblies.remove(project);
	}

	/**
	 * Non-project elements go straight to the superclass, while closed projects and projects the
	 * model does not know get an empty array. The libraries node is prepended first and the
	 * assemblies node ahead of it, so resources [a, b] with both nodes present become [libraries,
	 * a, b] and then [assemblies, libraries, a, b].
	 */
	@Override
	public Object[] getChildren(Object element)
	{
		Object[] children = new Object[0];

		if (element instanceof IProject)
		{
		    IProject project = (IProject)element;
			if (project.isAccessible())
			{
			    OEProject oeproject = (OEProject)openedgeModel.getOpenEdgeProject(project);
			    if (oeproject != null)
			    {
			    	children = super.getChildren(element);
			    	// Listeners are registered every time a project is expanded; dispose removes
			    	// them for every project in the workspace.
			    	oeproject.getOEProjectPropathHandler().addPropathChangeListener(this);
			    	if (PlatformUtil.isWindowsPlatform())
			    	{
			    		oeproject.getAssemblyManager().addAssemblyChangeListener(this);
			    	}
			    	// Nodes are created lazily here, on first expansion, so the map lookups below
			    	// find them.
			    	addProject(project);
			    	
					if (projectLibraries.containsKey(element))
					{
						Object[] allChildren= new Object[children.length + 1];
						System.arraycopy(children, 0, allChildren, 1, children.length);
						allChildren[0]= projectLibraries.get(element);
						children= allChildren;
					}
					
					if (projectAssemblies.containsKey(element))
					{
						Object[] allChildren= new Object[children.length + 1];
						System.arraycopy(children, 0, allChildren, 1, children.length);
						allChildren[0]= projectAssemblies.get(element);
						children= allChildren;
					}
			    }
			}
		}
		else
		{
			children = super.getChildren(element);
		}

		return children;
	}
	
	/**
	 * Plain files and anything outside the OpenEdge model report no children; projects always
	 * report true so an expander shows even when only library nodes could appear.
	 */
	@Override
	public boolean hasChildren(Object element)
	{
		// Only applicable elements and project level children 
		if (isOpenEdgeElement(element))
		{
			// Non-resource elements reaching here are the library and assembly node types accepted
			// by isOpenEdgeElement.
			if (!(element instanceof IResource))
			{	// Virtual folder 
				return true;
			}
			IResource resource = (IResource)element;
			if (resource.getType() == IResource.PROJECT)
			{	// If project return true for possible propath librarys
				return true;
			}
			if (resource.getType() == IResource.FOLDER)
			{	// else let the content provider find out
				return super.hasChildren(resource);
			}
		}

		return false;
	}
	
	/**
	 * Adds compile object resource and parents to refresh list
	 * @param compileObject object that just compiled
	 */
	private void refreshOnCompile(Object compileObject)
	{
		if (compileObject!=null)
		{
			IResource resource = null;
			if (compileObject instanceof CompileUnit)
			{
				resource = ((CompileUnit)compileObject).getFile();
			}
			else if (compileObject instanceof IResource)
			{
				resource = (IResource)compileObject;
			}
			if (resource != null)
			{
				List<IResource> updateObjects = new ArrayList<IResource>();
				updateObjects.add(resource);
				updateObjects.addAll(getParents(resource));
				updateGroup(updateObjects);
			}
		}
	}

	/**
	 * Each resource gets its own asyncExec, so the updates run one by one on the UI thread.
	 */
	private void updateGroup(List<IResource> resourceList)
	{
		Iterator<IResource> iter = resourceList.iterator();
		
		while (iter.hasNext())
		{
			updateTree(iter.next());
		}
	}
	
	/**
	 * Simply walk up parent line and return it
	 */
	private List<IResource> getParents(IResource resource)
	{
		List<IResource> newParents = new ArrayList<IResource>();
		
		if (resource!=null)
		{
			IResource parent = resource.getParent();
			if (parent != null && parent.getType()!=IResource.ROOT)
			{
				newParents.add(parent);
				newParents.addAll(getParents(parent));
			}
		}
		return newParents;
	}

	/**
	 * Rebuilds the children of the node and updates their labels; updateTree below only redraws
	 * one element's label and icon.
	 */
	private void refreshTree(final Object treenode)
	{
		if (viewTreeViewer != null)
		{
			Display display = viewTreeViewer.getTree().getDisplay();
			if (display != null)
			{
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						if(viewTreeViewer != null 
							&& (!viewTreeViewer.getTree().isDisposed()))
							viewTreeViewer.refresh(treenode, true);
					}
				});
			}
		}
	}
	
	private void updateTree(final Object treenode)
	{
		if (viewTreeViewer != null)
		{
			Display display = viewTreeViewer.getTree().getDisplay();
			if (display != null)
			{
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						if(viewTreeViewer != null 
						&& (!viewTreeViewer.getTree().isDisposed()))
							viewTreeViewer.update(treenode, null);
					}
				});
			}
		}
	}

	/**
	 * Clearing the viewer first makes runnables that are still queued skip their work.
	 * Registrations are not tracked per project, so listener removal walks every workspace project
	 * the model knows, removing the assembly listener on any platform.
	 */
	public void dispose()
	{
		viewTreeViewer = null;
		OEExternal.getDefault().removeOEListener(this);
		OEPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		// Keys are copied to an array before the loop so the map is not walked while the libraries
		// are disposed.
		IProject[] projects = projectLibraries.keySet().toArray(new IProject[projectLibraries.keySet().size()]);
		for (int i = 0; i < projects.length; i++)
		{
			ProjectLibraries libraries = projectLibraries.get(projects[i]);
			libraries.dispose();
		}
		IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < allProjects.length; i++)
		{
			OEProject oeproject = (OEProject)openedgeModel.getOpenEdgeProject(allProjects[i]);
			if (oeproject != null)
			{
				oeproject.getOEProjectPropathHandler().removePropathChangeListener(this);
				oeproject.getAssemblyManager().removeAssemblyChangeListener(this);
			}
		}			
		super.dispose();
	}

	/**
	 * Only the two tree preferences trigger work; both flags are re-read, and for every open
	 * project with the nature each kind of node is added or removed to match, and then the project
	 * is refreshed.
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		if (event.getProperty().equals("PLInResourceTree")
			|| (event.getProperty().equals("AssembliesInResourceTree")))
		{
			showLibraries = OEPreferences.isTrue("PLInResourceTree");
			// As in the constructor, this value is limited to the Windows platform.
			showAssemblies = OEPreferences.isTrue("AssembliesInResourceTree")
			                 && PlatformUtil.isWindowsPlatform();
			final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			try
			{
    			for (int i = 0; i < projects.length; i++)
    			{
    				IProject project = projects[i];
    				if (project.isAccessible())
    				{
				        // hasNature may throw CoreException; the catch sits outside the loop, so
				        // one failure skips the remaining projects.
				        if (project.hasNature("com.daltelin.pdt.text.progressNature"))
				        {
				            if (showLibraries)
				            {
				            	addLibraries(project);
				            }
				            else
				            {
				            	removeLibraries(project);
				            }
							if (showAssemblies)
							{
								addAssemblies(project);
							}
							else
							{
								removeAssemblies(project);
							}
				            refreshTree(projects[i]);
				        }
    				}
    			}
			}
			catch (CoreException e)
			{
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			}
		}

	}

	/**
	 * No-op when assemblies are hidden or the project already has a node; a project with zero
	 * assembly references gets none.
	 */
	private void addAssemblies(IProject project)
	{
		if (showAssemblies  && !projectAssemblies.containsKey(project))
		{
			IOpenEdgeProject oeproject = openedgeModel.getOpenEdgeProject(project);
			if (oeproject != null && oeproject.getAssemblyReferences().length > 0)
			{
				ProjectAssemblies assemblies = new ProjectAssemblies(oeproject);
				projectAssemblies.put(project, assemblies);
			}
		}
	}

	/**
	 * Unlike assemblies, a libraries node is created whatever the project's propath contains.
	 */
	private void addLibraries(IProject project)
	{
		if (showLibraries && !projectLibraries.containsKey(project))
		{
			ProjectLibraries libraries = new ProjectLibraries(project);
			projectLibraries.put(project, libraries);
		}
	}
	
	/**
	 * Three cases: with no node yet, one is tried and the project refreshed; if the event lists
	 * zero assemblies, the node is dropped and the project refreshed; otherwise only the
	 * assemblies node is refreshed.
	 */
	public void assembliesChanged(IAssemblyChangedEvent event)
	{
		if (showAssemblies)
		{
			IProject project = event.getOEProject().getProject();
			if (project.isAccessible())
			{
				if (!projectAssemblies.containsKey(project))
				{
					addAssemblies(project);
					refreshTree(project);
				}
				else if (event.getAssembles().length == 0)
				{
					removeAssemblies(project);
					refreshTree(project);
				}
				else
				{
					refreshTree(projectAssemblies.get(project));
				}
			}
		}
	}

	/**
	 * A newly created libraries node needs a project refresh to appear; an existing one is
	 * refreshed on its own. Events without a project are ignored.
	 */
	public void propathChanged(IPropathChangedEvent event)
	{
		if (showLibraries)
		{
			IProject project = null;
			IOpenEdgeProject oeProject = event.getOEProject();
			if (oeProject != null)
			{
				project = oeProject.getProject();
			}
			if (project != null && project.isAccessible())
			{
				if (!projectLibraries.containsKey(project))
				{
					addLibraries(project);
					refreshTree(project);
				}
				else
				{
					refreshTree(projectLibraries.get(project));
				}
			}
		}
	}

	/**
	 * Every event type other than the compile case is ignored.
	 */
	public void handleEvent(OEEvent event)
	{
		int type = event.getEventType();

		switch (type)
		{
			// resource compiled
			case 33:
				refreshOnCompile(event.getEventSource());
				break;

		}
	}

	/**
	 * Returns true if element is in Progress model
	 */
	private boolean isOpenEdgeElement(Object element)
	{
		if (element instanceof IResource)
		{
			if(openedgeModel.getOpenEdgeProject((IResource)element) != null)
				return true;
			else
				return false;
		}
		else if ((element instanceof ProjectLibraries)
				|| (element instanceof ProjectAssemblies)
				|| (element instanceof ProcedureLibrary)
				|| (element instanceof LibraryDirectory)
				|| (element instanceof LibraryFile))
			return true;

		return false;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.INavigatorContentProvider#init(org.eclipse.ui.navigator.ICommonContentExtensionSite)
	 */
	public void init(ICommonContentExtensionSite aConfig)
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.INavigatorContentProvider#restoreState(org.eclipse.ui.IMemento)
	 */
	public void restoreState(IMemento aMemento)
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.INavigatorContentProvider#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento aMemento)
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#getPipelinedChildren(java.lang.Object, java.util.Set)
	 */
	public void getPipelinedChildren(Object aParent, Set theCurrentChildren)
	{
		// getChildren may create library and assembly nodes here as a side effect before the
		// merge.
		customize(getChildren(aParent), theCurrentChildren);		 
	}	

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#getPipelinedElements(java.lang.Object, java.util.Set)
	 */
	public void getPipelinedElements(Object anInput, Set theCurrentElements)
	{
		// The handler state is recomputed every time the top-level elements are requested.
		updateBuildWorkingSetAutoAction();
		customize(getElements(anInput), theCurrentElements);
	}
	
	/**
	 * This method is used to update the BuildWorkingSetAutomatically handler based on
	 * working set selected in progress explorer. 
	 */
	private void updateBuildWorkingSetAutoAction() {

		setWorkingset();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription description = workspace.getDescription();

		// Get the handler
		ICommandService service = PlatformUI.getWorkbench()
				.getAdapter(ICommandService.class);
		Command command = service.getCommand("com.daltelin.pdt.text.actions.resource.BuildWSAutomatically");
		IHandlerService hservice = PlatformUI.getWorkbench()
				.getAdapter(IHandlerService.class);
		Object obj = hservice.getCurrentState().getVariable(
				"legacy::handler::" + command.getId()); //$NON-NLS-1$
		if (obj instanceof List<?>) {
			// The variable's list is cast unchecked to handler activations.
			List<IHandlerActivation> list = (List<IHandlerActivation>) obj;
			IHandlerActivation handlerActivation = null;
			for (IHandlerActivation iHandlerActivation : list) {
				if (iHandlerActivation
						.getCommandId()
						.equals("com.daltelin.pdt.text.actions.resource.BuildWSAutomatically")) {
					handlerActivation = iHandlerActivation;
					break;
				}
			}
			if (command != null && handlerActivation != null) {
				if (handlerActivation.getHandler() instanceof HandlerProxy) {
					HandlerProxy handler = (HandlerProxy) handlerActivation
							.getHandler();
					BuildWSAutomaticallyHandler wsHandler = (BuildWSAutomaticallyHandler) handler.getHandler();
					if (handler != null) {
						if (workingSet != null) {
							setWSAutoAction(description, wsHandler);
						} else if (workingSet == null) {
							if (wsHandler != null) {
								wsHandler.setChecked(false);
								wsHandler.setEnabled(false);
							}
							OEBuildUtil.setWorkingSetAutoBuild(false);
						}

					}
				}
			}

		}

	}
	
	/**
	 * The two branches are exact opposites on workspace auto-build. With it off, the action is
	 * enabled and a pending working-set auto build from construction is resumed once; with it on,
	 * the action is disabled and unchecked and working-set auto build is turned off.
	 */
	private void setWSAutoAction( IWorkspaceDescription description, final BuildWSAutomaticallyHandler action)
	{
		if (!description.isAutoBuilding())	{
			if(action != null) 
				action.setEnabled(true); 
			// A working-set auto build that was on when this provider was made is turned back on,
			// and a full build starts in the background.
			if (isBuildWSAutoEnabled) {
				// The flag is cleared so later calls start no further build.
				isBuildWSAutoEnabled = false;
				OEBuildUtil.setWorkingSetAutoBuild(true);
				if(action != null)
					action.setChecked(true);
				// Sets the build manager's working-set flag before the full workspace build; a
				// build failure is logged and the job still reports OK.
				Job buildJob = new Job("Full Build Job") {
					protected IStatus run(IProgressMonitor monitor) {
						OEProjectPlugin.getDefault().getBuildManager()
								.setWSAutoBuild(true);
						try {
							ResourcesPlugin.getWorkspace().build(
									IncrementalProjectBuilder.FULL_BUILD,
									monitor);
						} catch (CoreException e) {
							OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
						}
						return Status.OK_STATUS;
					}
				};
				buildJob.schedule();
			}
		}
		else if(description.isAutoBuilding()) {
			if(action != null) {
				action.setEnabled(false);
				action.setChecked(false); }
			OEBuildUtil.setWorkingSetAutoBuild(false);
		}	
	}
	
	/**
	 * Uses the first ResourceWorkingSetFilter on a CommonViewer and passes its working set on to
	 * OEBuildUtil.
	 */
	private void setWorkingset() {
		if (viewTreeViewer instanceof CommonViewer) {
			CommonViewer commonViewer = (CommonViewer) viewTreeViewer;
			if (commonViewer != null) {
				// Get all filters that are installed...
				ViewerFilter[] filters = commonViewer.getFilters();
				for (ViewerFilter viewerFilter : filters) {
					if (viewerFilter instanceof ResourceWorkingSetFilter) {
						// Get the current working set...
						ResourceWorkingSetFilter resourceWorkingSetFilter = (ResourceWorkingSetFilter) viewerFilter;
						workingSet = resourceWorkingSetFilter.getWorkingSet();
						OEBuildUtil.setWorkingSet(workingSet);
						break;// filter found...
					}
				}
			}
		}
	}

	/**
	 * Customize the set of children, remove the non-OpenEdge
	 * @param children the currently set of children
	 * @param theCurrentChildren The accumulative set of children; as siblings perform customization, the accumulate changes
	 * are reflected in this set - could be viewed as a fold() 
	 */
	private void customize(Object[] children, Set<Object> theCurrentChildren)
	{
		
		List elementList = Arrays.asList(children);
		Object element = null;
		for(Iterator<Object> iter = theCurrentChildren.iterator();iter.hasNext();)
		{
			element = iter.next();
			IAdaptable resource = null;
			
    		if(element instanceof IAdaptable)
    		{
    			resource = (IAdaptable) element;
    		}
    		
    		if(resource!=null)
    		{
    			int i = elementList.indexOf(resource);
    			if(i>=0)	 {				
    				children[i]=null;
    			}			
    		}
		}
		
		for (Object elementItem : children) {
			if (isOpenEdgeElement(elementItem))
			{
				theCurrentChildren.add(elementItem);
			}
			else
			{
				if (elementItem instanceof IProject) {
					theCurrentChildren.add(elementItem);
				}
				else
					theCurrentChildren.remove(elementItem);				
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#getPipelinedParent(java.lang.Object, java.lang.Object)
	 */
	public Object getPipelinedParent(Object anObject, Object aSuggestedParent)
	{
		// The parent a library node or an assemblies node reports is its project.
		if(anObject instanceof IResource)
			return ((IResource)anObject).getParent();
		else if(anObject instanceof ProjectLibraries)
		{
			Object o = ((ProjectLibraries)anObject).getProject();
			return o;
		}
		else if (anObject instanceof ProjectAssemblies)
		{
			return ((ProjectAssemblies)anObject).getOEProject().getProject();
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#interceptAdd(org.eclipse.ui.navigator.PipelinedShapeModification)
	 */
	public PipelinedShapeModification interceptAdd(
			PipelinedShapeModification anAddModification)
	{
		// we dont intercept add messages
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#interceptRemove(org.eclipse.ui.navigator.PipelinedShapeModification)
	 */
	public PipelinedShapeModification interceptRemove(
			PipelinedShapeModification aRemoveModification)
	{
		// we dont intercept removes
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#interceptRefresh(org.eclipse.ui.navigator.PipelinedViewerUpdate)
	 */
	public boolean interceptRefresh(
			PipelinedViewerUpdate aRefreshSynchronization)
	{
		// Returning false means this provider changes nothing in a refresh or update passing
		// through the pipeline.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#interceptUpdate(org.eclipse.ui.navigator.PipelinedViewerUpdate)
	 */
	public boolean interceptUpdate(PipelinedViewerUpdate anUpdateSynchronization)
	{
		return false;
	}

}
