/*
 * Command-handler form of clearing progressMarker markers. execute walks each resource in a
 * non-empty structured selection, or else the active editor's resource, with a visitor that
 * deletes the markers on every file it reaches. Folders and projects are walked down to their
 * files, and execute always returns null.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.util.Iterator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * Handler class to clear error markers based on a selected resource.
 */
public class ClearErrorsHandler extends OEProjectResourceHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Any other selection, including an empty one, falls back to the active editor; selected
		// elements that are not resources are ignored.
		if (selection instanceof StructuredSelection && !selection.isEmpty()) {
			Iterator i = ((StructuredSelection) selection).iterator();
			while (i.hasNext()) {
				Object selection = i.next();
				if (selection instanceof IResource) {
					IResource resource = (IResource) selection;
					try {
						// A failure on one element is logged, and the remaining elements are still
						// processed.
						resource.accept(getVisitor());
					} catch (CoreException ce) {
						OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text");
					}
				}
			}
		} else {
			IEditorPart editorPart = this.getEditor();
			if (editorPart != null) {
				// Inputs that do not adapt to a workspace resource give null, and then nothing is
				// cleared.
				IResource resource = editorPart.getEditorInput().getAdapter(IResource.class);
				try {
					if (resource != null) {
						resource.accept(getVisitor());
					}
				} catch (CoreException ce) {
					OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text");
				}
			}
		}
		return null;
	}

	private IResourceVisitor getVisitor() {
		IResourceVisitor visitor = new IResourceVisitor() {
			public boolean visit(IResource resource) throws CoreException {
				// Every project returns true, qualifying or not, and so do folders, so the walk
				// reaches all files below the selection.
				if (resource.getType() == IResource.PROJECT) {
					IProject project = (IProject) resource;
					if (project.isAccessible() && project.hasNature("com.daltelin.pdt.text.progressNature"))
						return true;
				} else if (resource.getType() == IResource.FILE) {
					// Passing true includes marker subtypes; DEPTH_ZERO limits deletion to this
					// file, and false stops the walk here.
					resource.deleteMarkers("com.daltelin.pdt.text.progressMarker", true, IResource.DEPTH_ZERO);
					return false;
				}
				return true;
			}
		};
		return visitor;
	}
}
