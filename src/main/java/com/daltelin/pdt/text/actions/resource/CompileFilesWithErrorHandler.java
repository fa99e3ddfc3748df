/*
 * Compiles the files under the selected folders and projects that carry error markers.
 * selectionChanged rebuilds resourceSelected from the current selection and enables the handler.
 * execute relies on that list having been filled first. It gathers every progressMarker under
 * those resources and passes the markers to CompilerUtil, which keeps only error-severity markers
 * on files and compiles those files in a background job.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.action.OEBaseHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;

public class CompileFilesWithErrorHandler extends OEBaseHandler {

	
	private ArrayList<IResource> resourceSelected;
	private ArrayList<IMarker> markerList;
	
	public Object execute(ExecutionEvent arg0) throws ExecutionException {
		collectMarkersFromSelection();
		// markerList is rebuilt on each run, so markers from an earlier execution are never passed
		// again.
		CompilerUtil.compileMarkerResources(markerList.toArray(new IMarker[markerList.size()]));
		return null;
	}
	
	private void collectMarkersFromSelection() {
		markerList = new ArrayList<IMarker>();
		for(IResource resource : resourceSelected) {
			IMarker[] markers = getMarkersForResource(resource);
			for(IMarker element : markers) {
		        markerList.add(element);
			}
		}
	}
	
	private IMarker[] getMarkersForResource(IResource resource) {
		
		try {
            // The true argument includes marker subtypes. DEPTH_INFINITE picks up markers on every
            // file nested at any depth below a folder or project.
            return resource.findMarkers("com.daltelin.pdt.text.progressMarker", true, IResource.DEPTH_INFINITE);
        } catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			// On failure the error is logged and an empty array is returned, so that resource adds
			// nothing and the remaining resources are still scanned.
			return new IMarker[0];
		}
	}

	public void selectionChanged() {
		// The handler starts disabled each time and is enabled only when a folder or an accessible
		// project is found; files and other resource types never enable it.
		setEnabled(false);
		//We disable the context menu, unless something shows up
		resourceSelected = new ArrayList<IResource>();
		if(selection instanceof StructuredSelection) {
			if(selection.isEmpty()) {
				// Selection is empty, don't do anything
				return;
			}
			StructuredSelection structSelection = (StructuredSelection)selection;
			Iterator<StructuredSelection> i = structSelection.iterator();
			while(i.hasNext()) {
				Object selection = i.next();
				if(selection instanceof IResource) {
					IResource resource = (IResource)selection;
					if(resource.getType() == IResource.FOLDER){
						resourceSelected.add(resource);
						setEnabled(true);
					} else if(resource.getType() == IResource.PROJECT) {
						IProject project = (IProject) resource;
						if (project.isAccessible()) {
							resourceSelected.add(resource);
							setEnabled(true);
						} else {
							// One inaccessible project disables the handler and stops the scan,
							// even if earlier items had enabled it. Resources added before it stay
							// in the list.
							setEnabled(false);
							break;
						}
					}
				}
			}
		}
	}
	
}
