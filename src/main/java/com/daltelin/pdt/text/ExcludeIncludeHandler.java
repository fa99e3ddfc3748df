/*
 * Implements a context-menu command that excludes selected files and folders from the build, or
 * includes them again, by editing the exclusion lists of the project's PROPATH source entries.
 * Whenever the selection changes or the menu item is refreshed, each selected resource is checked
 * against the current exclusions to decide whether the item is enabled and whether it reads as
 * exclude or include. On execution, resources are grouped by project and each one is edited in a
 * PropathContainer; excluded resources have their compiled output cleaned, and a changed PROPATH
 * is saved and then followed by a scheduled full build. The fields container, oeproject and
 * propathChanged carry state between these steps, so getPropathContents must run before any method
 * that reads them.
 */
package com.daltelin.pdt.text;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IPropathEntryChangeListener;
import com.daltelin.pdt.project.IPropathEntryChangedEvent;
import com.daltelin.pdt.project.IPropathHandler;
import com.daltelin.pdt.project.IPropathStorage;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.PropathExcludedEntry;
import com.daltelin.pdt.project.builder.CleanBuildTargetTask;
import com.daltelin.pdt.project.builder.ResourceBuildTarget;
import com.daltelin.pdt.project.properties.PropathContainer;
import com.daltelin.pdt.project.properties.PropathEntryChangedEvent;
import com.daltelin.pdt.project.util.OEBuildUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.actions.resource.OEResourceHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.menus.UIElement;

/**
 * Exclusion lists are single strings whose paths are joined by the '¦' character; a folder path
 * always ends in "/" and a file path does not, so "/P/src/lib/" excludes a folder and "/P/src/a.p"
 * excludes one file.
 */
public class ExcludeIncludeHandler extends OEResourceHandler
{
	/**
	 * Set to true by PropathEntryChangeListener and read by execute to decide whether to save the
	 * PROPATH and start a build.
	 */
	private boolean propathChanged;
	/**
	 * Replaced on every call to getPropathContents, so it always refers to the container loaded
	 * for the most recently looked-up project.
	 */
	private PropathContainer container;
	private IPropathEntryChangeListener propathEntryChangeListener  = new PropathEntryChangeListener();
	/**
	 * The OpenEdge project of the resource handled last; execute, the path helpers and
	 * updateProjectPropath all read it, so it must be set before they run.
	 */
	private OEProject oeproject;
		
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection ssel = (IStructuredSelection) selection;
			
			// The container holds one project's PROPATH at a time, so the resources are changed,
			// saved and rebuilt project by project.
			Set<IProject> projects = new LinkedHashSet<IProject>();
			// The LinkedHashSet drops duplicate projects while keeping the order in which they
			// first appear in the selection.
			for (Object element : ssel.toList())
			{
				if ((element instanceof IFile) || (element instanceof IFolder))
				{
					projects.add(((IResource) element).getProject());
				}
			}
			for (IProject project : projects)
			{
				Iterator selectionIterator = ssel.iterator();
				while (selectionIterator.hasNext())
				{
					Object element = selectionIterator.next();
					// Only resources of the current project are handled in this pass, so every
					// edit lands in the container loaded for that project.
					if (((element instanceof IFile) || (element instanceof IFolder))
						&& project.equals(((IResource) element).getProject()))
					{
						 Object trigger = event.getTrigger();
						 if (trigger instanceof Event) 
						 {
					        Event swt_event = (Event) trigger;
					        // The text of the menu item that fired the command decides whether the
					        // resource is excluded or included.
					        MenuItem action = (MenuItem)swt_event.widget;
					        excludeIncludeResource(action,element);
						 }
					}
				}
			
				if(propathChanged)
				{
					try
					{
						// The job runs later on another thread while the loop may already have
						// moved oeproject on to the next project, so the project is captured in a
						// final local here.
						final OEProject buildProject = oeproject;
						final Job buildJob = new Job("Full Build Job")
						{
							@Override
							protected IStatus run(IProgressMonitor monitor)
							{
								try
								{
									buildProject.getProject().build(IncrementalProjectBuilder.FULL_BUILD, monitor);
								}
								catch (CoreException e)
								{
									OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
									// Returning the exception's status makes the job end with the
									// failure instead of reporting success.
									return e.getStatus();
								}
								return org.eclipse.core.runtime.Status.OK_STATUS;
							}
						};
					 
						NullProgressMonitor monitor = new NullProgressMonitor();
						// The PROPATH is saved synchronously before the build job is scheduled, so
						// the build runs against the edited exclusion lists.
						updateProjectPropath(monitor);
					
						// start build.
						buildJob.setUser(true);
						buildJob.setPriority(Job.BUILD);
						buildJob.schedule();
					}
					catch (CoreException e)
					{
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
					}
				}
				// Called for every project, whether or not its PROPATH changed, after its
				// resources have been handled.
				container.removeReference(this);
			}
		}
		
		return null;
	}
	
	/**
	 * Loads the project's PROPATH into the container, registers the change listener and fires an
	 * entry-changed event on the container, which is what makes the listener set propathChanged.
	 * The comparison ignores case, so the label "Exclude from Build" set in updateElement matches
	 * "Exclude from build".
	 */
	private void excludeIncludeResource(MenuItem action, Object element)
	{
		IResource selectedResource = (IResource)element;
		oeproject = (OEProject) OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(selectedResource.getProject());
		List<PropathEntry> propathEntry = getPropathContents(oeproject);
		container.addChangeListener(propathEntryChangeListener);
		container.notifyEntryChanged(new PropathEntryChangedEvent(container));
		PropathEntry entry = getRootEntry(propathEntry);
		
		if(action.getText().equalsIgnoreCase("Exclude from build"))
		{
			excludeResource(entry, propathEntry, selectedResource);
		}
		else if(action.getText().equalsIgnoreCase("Include in build"))
		{
			includeResource(entry, propathEntry, selectedResource);
		}
	}
	
	/**
	 * With a root entry, the path is removed from the root's list, and updateSourceFolders then
	 * rewrites every other source entry from the shortened list. Without a root entry, the path is
	 * removed only from the source entries that contain it.
	 */
	private void includeResource(PropathEntry entry, List<PropathEntry> propathEntry, IResource selectedResource)
	{
		if(entry != null)
		{
			if(selectedResource instanceof IFolder)
			{
				entry.getExcludedEntry().removeEntries(selectedResource.getFullPath().toString()+"/");
			}
			else if(selectedResource instanceof IFile)
			{
				entry.getExcludedEntry().removeEntries(selectedResource.getFullPath().toString());
			}
			// The exclusion object is rebuilt from the edited string before it is set on the root
			// entry, and the root entry is marked modifiable.
			PropathExcludedEntry includedEntry = new PropathExcludedEntry(entry.getExcludedEntry().getExcludedEntryString());
			entry.setExcludedEntry(includedEntry);
			entry.setModifiable(true);
			updateSourceFolders(propathEntry,entry);
			
		}
		else
		{
			PropathExcludedEntry includedEntry = null;
			if(selectedResource instanceof IFolder)
			{
				includedEntry = new PropathExcludedEntry(selectedResource.getFullPath().toString()+"/");
			}
			else if(selectedResource instanceof IFile)
			{
				includedEntry = new PropathExcludedEntry(selectedResource.getFullPath().toString());
			}
			removeFrmSourceFolders(propathEntry,includedEntry);
		}
	}
	
	/**
	 * Builds the new exclusion string by appending the path to any existing root list. For
	 * example, "/P/src/a.p" plus folder /P/src/lib gives "/P/src/a.p¦/P/src/lib/". Without a root
	 * entry the buffer holds only the new path.
	 */
	private void excludeResource(PropathEntry entry, List<PropathEntry> propathEntry, IResource selectedResource)
	{
		StringBuffer oldBuffer = new StringBuffer();
		StringBuffer newbuffer = new StringBuffer();
		if(entry != null && entry.getExcludedEntry().getExcludedEntryString().length() != 0)
		{
			oldBuffer.append(entry.getExcludedEntry().getExcludedEntryString());	
			newbuffer.append(oldBuffer);
			newbuffer.append("¦");
		}
		if(selectedResource instanceof IFolder)
		{
			newbuffer.append(selectedResource.getFullPath().toString()+"/");
		}
		else if(selectedResource instanceof IFile)
		{
			newbuffer.append(selectedResource.getFullPath().toString());
		}
		PropathExcludedEntry excludedEntry = new PropathExcludedEntry(newbuffer.toString());
		
		if(entry != null)
		{
			entry.setExcludedEntry(excludedEntry);
			// Compiled output is cleaned right away, since the resource will not be rebuilt once
			// it is excluded.
			removeRCode(selectedResource);
			entry.setModifiable(true);
			updateSourceFolders(propathEntry,entry);
			
		}
		else if(entry == null)
		{
			// Output is cleaned only if at least one source folder contains the path and took the
			// exclusion; otherwise nothing is changed.
			if( addToSourceFolders(propathEntry, excludedEntry))
			{
				removeRCode(selectedResource);
				return;
			}	
		}
	}
	
	/**
	 * For a file, runs a clean task on its build target. For a folder, it recurses through every
	 * subfolder and cleans every file. A failed clean is logged and the remaining files are still
	 * processed; failing to list a folder's members stops work on that folder.
	 */
	private void removeRCode(IResource resource)
	{
		IResource members[] = null;
		if(resource instanceof IFile)
		{
			ResourceBuildTarget buildTarget = new ResourceBuildTarget((IFile)resource);
		    CleanBuildTargetTask cleanTask = new CleanBuildTargetTask(buildTarget);
		    try
		    {
		    	cleanTask.execute(new NullProgressMonitor());
		    }
		    catch (CoreException e)
		    {
		    	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		    } 
		}
		else if(resource instanceof IFolder)
		{
			try
			{
				members = ((IFolder) resource).members();
			} 
			catch (CoreException e)
			{
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
				return;
			}
			for(IResource member : members)
			{
				if(member instanceof IFile) 				
				{	
					ResourceBuildTarget buildTarget = new ResourceBuildTarget((IFile)member);
				    CleanBuildTargetTask cleanTask = new CleanBuildTargetTask(buildTarget);
				    try
				    {
				    	cleanTask.execute(new NullProgressMonitor());
				    }
				    catch (CoreException e)
				    {
				    	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
				    }
				}
				else if(member instanceof IFolder)
				{
					removeRCode(member);
				}
			}
		}
	}
	
	/**
	 * Offers the exclusion to every "src" entry and returns true if any of them took it. Each
	 * entry's folder is rebuilt as project path plus the source path without its first segment;
	 * for project /P and source path "@{ROOT}/src" that gives "/P/src".
	 */
	private boolean addToSourceFolders(List<PropathEntry> propathEntry,PropathExcludedEntry excludedEntry)
	{
		boolean test = false;
		boolean flag = false;
		for(int i=0; i<propathEntry.size();i++)
		{
			PropathEntry sourceEntry = null;
			if(propathEntry.get(i).getKind().equals("src"))
			{
				sourceEntry = propathEntry.get(i);
				String sourcePath = sourceEntry.getPath();
				String relativePath = new Path(sourcePath).removeFirstSegments(1).toString();
				String projPath = oeproject.getProject().getFullPath().toString();
				projPath = projPath.concat("/");
				projPath = projPath.concat(relativePath);
				test = addExcludedEntry(sourceEntry,projPath,excludedEntry.getExcludedEntryString());
				if(test == true)
				{
					flag = true;
				}	
			}
		}
		return flag;
	}
	
	private boolean addExcludedEntry(PropathEntry sourceEntry, String projPath, String excludedEntryList)
	{
		StringBuffer oldBuffer = new StringBuffer();
		StringBuffer newBuffer = new StringBuffer();
		boolean flag = false;
		// Only paths strictly inside the source folder are accepted; the "/" stops "/P/src" from
		// matching "/P/src2/a.p".
		if(excludedEntryList.startsWith(projPath+"/"))
		{
			flag = true;
		}
		// An existing list gets a '¦' separator before the new path; an empty list is replaced by
		// the path alone.
		if(flag == true && sourceEntry.getExcludedEntry().getExcludedEntryString().length() != 0)
		{
			
			oldBuffer.append(sourceEntry.getExcludedEntry().getExcludedEntryString());	
			newBuffer.append(oldBuffer);
			newBuffer.append("¦");
			newBuffer.append(excludedEntryList);
			sourceEntry.setExcludedEntry(new PropathExcludedEntry(newBuffer.toString()));
		}
		else if(flag == true && sourceEntry.getExcludedEntry().getExcludedEntryString().length() == 0)
		{
			sourceEntry.setExcludedEntry(new PropathExcludedEntry(excludedEntryList));
		}
		return flag;
	}
	
	private void removeFrmSourceFolders(List<PropathEntry> propathEntryList, PropathExcludedEntry excludedEntry)
	{
		for(PropathEntry propathEntry : propathEntryList)
		{
			PropathEntry sourceEntry = null;
			if(propathEntry.getKind().equals("src"))
			{
				// Skips the root entry, which is "@{ROOT}" for a non-shared runtime; for a shared
				// runtime it is the project's own OS path, and only entries under that path are
				// taken.
				if((!oeproject.getRuntime().isShared() && !propathEntry.getPath().equals("@{ROOT}")) ||
					(oeproject.getRuntime().isShared() && propathEntry.getPath().startsWith(oeproject.getProject().getFullPath().toOSString()) &&
					!propathEntry.getPath().equals(oeproject.getProject().getFullPath().toOSString())))
				{
					sourceEntry = propathEntry;
					String sourcePath = sourceEntry.getPath();
					String relativePath = new Path(sourcePath).removeFirstSegments(1).toString();
					String projPath = oeproject.getProject().getFullPath().toString();
					projPath = projPath.concat("/");
					projPath = projPath.concat(relativePath);
					removeExcludedEntry(sourceEntry,projPath,excludedEntry.getExcludedEntryString());	
				}
				
			}
		}
	}
	
	/**
	 * Removes the path only when it lies inside this source folder and the folder already has a
	 * non-empty exclusion list.
	 */
	private void removeExcludedEntry(PropathEntry sourceEntry, String projPath, String excludedEntry)
	{
		boolean flag = false;
		if(excludedEntry.startsWith(projPath+"/"))
		{
			flag = true;
		}
		if(flag == true)
		{
			if(sourceEntry != null && sourceEntry.getExcludedEntry().getExcludedEntryString() != null && sourceEntry.getExcludedEntry().getExcludedEntryString().length() != 0)
			{
				sourceEntry.getExcludedEntry().removeEntries(excludedEntry);
			}
		}
	}
	
	/**
	 * The root's list is the source of truth here: each non-root "src" entry's list is replaced
	 * outright by the root paths under that folder, so anything that entry held that the root
	 * lacks is dropped.
	 */
	private void updateSourceFolders(List<PropathEntry> propathEntryList, PropathEntry entry)
	{
		for(PropathEntry propathEntry : propathEntryList)
		{
			PropathEntry sourceEntry = null;
			if(propathEntry.getKind().equals("src"))
			{
				if(!isRootEntry(propathEntry))
				{
					sourceEntry = propathEntry;
					String sourcePath = sourceEntry.getPath();
					String relativePath = new Path(sourcePath).removeFirstSegments(1).toString();
					String projPath = oeproject.getProject().getFullPath().toString();
					projPath = projPath.concat("/");
					projPath = projPath.concat(relativePath);
					sourceEntry.setExcludedEntry(new PropathExcludedEntry(filterExcludedEntries(projPath,entry.getExcludedEntry().getExcludedEntryString())));
				}
			}
		}
	}
	
	/**
	 * Applies the same root rule as getRootEntry to a single entry.
	 */
	private boolean isRootEntry(PropathEntry entry)
	{
		if(!oeproject.getRuntime().isShared() && entry.getPath().equals("@{ROOT}"))
		{
			return true;
		}
		else if(oeproject.getRuntime().isShared() && entry.getPath().equals(oeproject.getProject().getFullPath().toOSString()))
		{
			return true;
		}
		return false;
		
	}
	
	/**
	 * Keeps only the paths under the given folder. For example, root "/P/src/a.p¦/P/lib/b.p" with
	 * path "/P/src" gives "/P/src/a.p"; with no match the result is "".
	 */
	private String filterExcludedEntries(String path, String rootExcludedEntry)
	{
		String[] excludedArray = rootExcludedEntry.split("\\"+"¦");
		boolean flag = false;
		StringBuffer buffer = new StringBuffer();
		for(String excluded : excludedArray)
		{
			if(excluded.startsWith(path+"/"))
			{
				buffer.append(excluded);
				buffer.append("¦");
				flag = true;
			}
		}
		// Drops the trailing separator that the loop appends after the last kept path.
		if(flag){buffer.deleteCharAt(buffer.length()-1);}
		return buffer.toString();
	}
	
	/**
	 * The loop does not stop at a match, so if several entries qualify the last one wins; null
	 * means the project has no root entry.
	 */
	private PropathEntry getRootEntry(List<PropathEntry> propathEntry)
	{
		PropathEntry rootEntry = null;
		for(int i=0 ; i<propathEntry.size(); i++)
		{
			if(propathEntry.get(i).getKind().equals("src"))
			{
				if(!oeproject.getRuntime().isShared() && propathEntry.get(i).getPath().equals("@{ROOT}"))
				{
					rootEntry = propathEntry.get(i);
				}
				else if(oeproject.getRuntime().isShared() && propathEntry.get(i).getPath().equals(oeproject.getProject().getFullPath().toOSString()))
				{
					rootEntry = propathEntry.get(i);
				}
			}
		}
		return rootEntry;
	}
	
	/**
	 * Sets the label as well as the enabled state. The item is enabled only if every selected
	 * element was classified the same way; an element that was skipped or gave no code leaves both
	 * lists shorter than the selection, which disables it. An empty selection makes both sizes 0,
	 * so the item shows "Exclude from Build" and is enabled.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void updateElement(UIElement element, Map parameters) 
	{
		int selectionCount = 0;
		List<Boolean> shouldExclude = new ArrayList<Boolean>();
		List<Boolean> shouldInclude = new ArrayList<Boolean>();
		
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection ssel = (IStructuredSelection) selection;
			selectionCount = ssel.size();
			Iterator selectionIterator = ssel.iterator();
			while (selectionIterator.hasNext())
			{
				Object ele = selectionIterator.next();
				if (ele instanceof IFile) 
				{
					IFile selectedFile = (IFile) ele;
					setFileProperty(shouldExclude, shouldInclude, selectedFile);
					
				}
				else if(ele instanceof IFolder)
				{
					IFolder selectedFolder = (IFolder)ele;
					setFolderProperty(shouldExclude, shouldInclude, selectedFolder);
				}
			}
			if(shouldExclude.size() == selectionCount)
			{
				// A false entry means some resource sits under an excluded folder or matches a
				// wildcard pattern, so neither action applies to it.
				if(shouldExclude.contains(false))
				{
					setEnabled(false);
				}
				else
				{
					element.setText("Exclude from Build");
					setEnabled(true);
				}
			}
			else if(shouldInclude.size() == selectionCount)
			{
				element.setText("Include in Build");
				setEnabled(true);
			}
			else
			{
				setEnabled(false);
				element.setText("Exclude from Build");
			}
		}
	}
	
	/**
	 * Uses the same classification as updateElement but only updates the enabled state, without
	 * touching the label.
	 */
	@Override
	protected void selectionChanged()
	{
		super.selectionChanged();
		int selectionCount = 0;
		List<Boolean> shouldExclude = new ArrayList<Boolean>();
		List<Boolean> shouldInclude = new ArrayList<Boolean>();
		
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection ssel = (IStructuredSelection) selection;
			selectionCount = ssel.size();
			Iterator selectionIterator = ssel.iterator();
			while (selectionIterator.hasNext())
			{
				Object ele = selectionIterator.next();
				if (ele instanceof IFile) 
				{
					IFile selectedFile = (IFile) ele;
					setFileProperty(shouldExclude, shouldInclude, selectedFile);		
				}
				else if(ele instanceof IFolder)
				{
					IFolder selectedFolder = (IFolder)ele;
					setFolderProperty(shouldExclude, shouldInclude, selectedFolder);	
				}
			}
			if(shouldExclude.size() == selectionCount)
			{
				if(shouldExclude.contains(false))
				{
					setEnabled(false);
				}
				else
				{
					setEnabled(true);
				}
			}
			else if(shouldInclude.size() == selectionCount)
			{
				setEnabled(true);
			}
			else
			{
				setEnabled(false);
			}
		}
	}

	/**
	 * Maps the classification code onto the two lists: 1 and 4 allow exclude, 2 allows include, 3
	 * and 5 add false to block exclude, and 0 adds nothing. Folders that are not source-tab
	 * entries disable the item directly.
	 */
	private void setFolderProperty(List<Boolean> shouldExclude,
			List<Boolean> shouldInclude, IFolder selectedFolder) {
		if(OEBuildUtil.isSourceTabEntry(selectedFolder, selectedFolder.getProject()))
		{
			oeproject = (OEProject) OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(selectedFolder.getProject());
			List<PropathEntry> propathEntry = getPropathContents(oeproject);
			String[] excludedArray = getExcludedEntryArray(getRootEntry(propathEntry),propathEntry);
			int flag = getFolderProperty(selectedFolder, excludedArray);
			if(flag == 1)
			{
				shouldExclude.add(true);
			}
			else if(flag == 2)
			{
				shouldInclude.add(true);
			}
			else if(flag == 3)
			{
				shouldExclude.add(false);
			}
			else if(flag == 4)
			{
				shouldExclude.add(true);
			}
			else if(flag == 5)
			{
				shouldExclude.add(false);
			}
			// The container is released as soon as the exclusion list has been read, since this
			// path only inspects the entries.
			container.removeReference(this);
		}
		else
		{
			setEnabled(false);
		}
		
	}

	/**
	 * Same mapping as setFolderProperty, but a file must also be compilable; otherwise the item is
	 * disabled.
	 */
	private void setFileProperty(List<Boolean> shouldExclude,
			List<Boolean> shouldInclude, IFile selectedFile) {
		if(OEProjectUtil.isCompilable(selectedFile) && OEBuildUtil.isSourceTabEntry(selectedFile, selectedFile.getProject()))
		{
			oeproject = (OEProject) OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(selectedFile.getProject());
			List<PropathEntry> propathEntryList = getPropathContents(oeproject);
			String[] excludedArray = getExcludedEntryArray(getRootEntry(propathEntryList), propathEntryList);
			int flag = getFileProperty(selectedFile, excludedArray);
			if(flag == 1)
			{
				shouldExclude.add(true);
			}
			else if(flag == 2)
			{
				shouldInclude.add(true);
			}
			else if(flag == 3)
			{
				shouldExclude.add(false);
			}
			else if(flag == 4)
			{
				shouldExclude.add(true);
			}
			else if(flag == 5)
			{
				shouldExclude.add(false);
			}
			container.removeReference(this);
		}
		else
		{
			setEnabled(false);
		}
	}
	
	/**
	 * Uses the root entry's list when one exists, and otherwise the lists of all source entries
	 * joined together. An empty list splits into [""], which the property methods read as "nothing
	 * excluded".
	 */
	private String[] getExcludedEntryArray(PropathEntry entry, List<PropathEntry> propathEntry)
	{
		String[] excludedArray;
		if(entry != null)
		{
			String excludedEntry = entry.getExcludedEntry().getExcludedEntryString();	
			excludedArray = excludedEntry.split("\\"+"¦");
		}
		else
		{
			String sourceExcluded = getSourceExcludedList(propathEntry);
			excludedArray = sourceExcluded.split("\\"+"¦");
		}
		
		return excludedArray;
	}
	
	/**
	 * Returns 5 for a wildcard match, 1 when nothing is excluded, 2 when the folder itself is
	 * excluded, 3 when an excluded entry is a prefix of it, and 4 otherwise. With ["/P/src/lib/"],
	 * /P/src/lib gives 2, /P/src/lib/sub gives 3, and /P/src/other gives 4.
	 */
	@SuppressWarnings("null")
	private int getFolderProperty(IFolder selectedFolder, String[] excludedArray)
	{
		int flag = 0;
		if(isPatternEntry(selectedFolder,excludedArray))
		{
			flag = 5;
			return flag;
		}
		else
		{
			for(int i=0;i<excludedArray.length;i++)
			{
				if(excludedArray[i].length() == 0 && excludedArray.length == 1)
				{
					flag = 1;
					break;
				}
				else if(excludedArray[i].equals(selectedFolder.getFullPath().toString()+"/"))
				{
					flag = 2;
				}
				else if((selectedFolder.getFullPath().toString()+"/").startsWith(excludedArray[i]))
				{
					flag = 3;
					return flag;
				}
				else
				{
					// Once an exact match is seen, later unrelated entries do not downgrade it to
					// 4; an earlier 4 is still upgraded by a later exact match, and a prefix hit
					// returns 3 at once.
					if(flag == 2)
					{
						continue;
					}
					else
					{
						flag = 4;
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * Works like getFolderProperty but compares the file path without a trailing "/"; with
	 * "/P/src/lib/" excluded, /P/src/lib/x.p gives 3.
	 */
	@SuppressWarnings("null")
	private int getFileProperty(IFile selectedFile,String[] excludedArray)
	{
		int flag = 0;
		if(isPatternEntry(selectedFile,excludedArray))
		{
			flag = 5;
			return flag;
		}
		else
		{
			for(int i=0;i<excludedArray.length;i++)
			{
				if(excludedArray[i].length() == 0 && excludedArray.length == 1)
				{
					flag = 1;
					break;
				}
				else if(excludedArray[i].equals(selectedFile.getFullPath().toString()))
				{
					flag = 2;
				}
				else if(selectedFile.getFullPath().toString().startsWith(excludedArray[i]))
				{
					flag = 3;
					return flag;
				}
				else
				{
					if(flag == 2)
					{
						continue;
					}
					else
					{
						flag = 4;
					}
				}
			}
		}
		return flag;
	}
	
	private boolean isPatternEntry(IResource selectedResource, String[] excludedArray)
	{
		for(String excludedEntry : excludedArray)
		{
			if(excludedEntry.contains("*") || excludedEntry.contains("?"))
			{
				excludedEntry = excludedEntry.replaceAll("\\\\", "\\\\\\\\");
				if(excludedEntry.contains("*"))
				{
					excludedEntry = excludedEntry.replaceAll("\\*", ".*");				
				}
				if (excludedEntry.contains("?"))
				{
					excludedEntry = excludedEntry.replaceAll("\\?",".?");
				}
				
				Pattern pattern = Pattern.compile(excludedEntry);
				Matcher matcher = pattern.matcher(selectedResource.getFullPath().toString());
				if(matcher.find())
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Skips empty lists so the joined string has no empty segments, then removes the final
	 * separator; no "src" entries, or only empty lists, give "".
	 */
	private String getSourceExcludedList(List<PropathEntry> propathEntry)
	{
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i<propathEntry.size();i++)
		{
			PropathEntry sourceEntry;
			if(propathEntry.get(i).getKind().equals("src"))
			{
				sourceEntry = propathEntry.get(i);
				if(sourceEntry.getExcludedEntry().getExcludedEntryString().length() != 0)
				{
					buffer.append(sourceEntry.getExcludedEntry().getExcludedEntryString());
					buffer.append("¦");
				}
			}
		}
		if(buffer.length() != 0)
		{
			buffer.deleteCharAt(buffer.length()-1);
		}
		return buffer.toString();
	}
	
	/**
	 * Loads the project's entries into the property-page container and keeps only the "src" ones;
	 * in a shared runtime only those under the project's OS path are kept. The other methods edit
	 * these entry objects in place, and updateProjectPropath saves the container's entry array.
	 */
	private List<PropathEntry> getPropathContents(OEProject oeProject)
	{
		container = PropathContainer.getInstance(PropathContainer.Type.PROPERTY_PAGE);
		IPropathHandler propathHandler = oeProject.getPropathHandler();
		
		if (propathHandler instanceof IPropathStorage)
		{
			// The storage is set only when the handler also implements IPropathStorage.
			container.setStorage((IPropathStorage)propathHandler);
		}
		
		container.initializePropathEntries(this, propathHandler.getPropathEntries());
		List<PropathEntry> tempEntries = container.getPropathEntries();
		List<PropathEntry> entries = new ArrayList<PropathEntry>();
		if(oeProject.getRuntime().isShared())
		{
			for(PropathEntry entry : tempEntries)
			{
				if(entry.getKind().equalsIgnoreCase("src") && entry.getPath().startsWith(oeProject.getProject().getFullPath().toOSString()))
				{
					entries.add(entry);
				}
			}
		}
		else
		{
			for(PropathEntry entry : tempEntries)
			{
				if(entry.getKind().equalsIgnoreCase("src"))
				{
					entries.add(entry);
				}
			}
		}
		return entries;		
	}
	
	/**
	 * Reacts to any entry-changed event regardless of its content.
	 */
	private class PropathEntryChangeListener implements IPropathEntryChangeListener
	{
		@Override
		public void entryChanged(IPropathEntryChangedEvent event)
		{
			propathChanged = true;
		}
	}
	
	/**
	 * A connected, shared runtime saves through the project's PROPATH handler; every other case
	 * saves through the OpenEdge project PROPATH handler. Failures are passed up to execute, which
	 * logs them and skips the build.
	 */
	private void updateProjectPropath(IProgressMonitor monitor) throws CoreException 
	{
		PropathEntry[] newEntries = container.getPropathEntryArray();
		if(oeproject.getRuntime().isConnected() && oeproject.getRuntime().isShared())
		{
			oeproject.getPropathHandler().setPropathEntries(newEntries);
			oeproject.getPropathHandler().savePropathFile(monitor);
		}
		else
		{
			oeproject.getOEProjectPropathHandler().setPropathEntries(newEntries);
			oeproject.getOEProjectPropathHandler().savePropathFile(monitor);
		}
	}

}
