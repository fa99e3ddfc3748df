/*
 * Removes progressMarker markers from the selected resources. When the selection is not a
 * non-empty structured selection, it uses the active editor's file instead. Each resource is
 * walked with a visitor that deletes the markers on every file it reaches, so selecting a folder
 * or project clears its whole subtree.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * Action delegate to clear error markers based on a selected resource.
 */
public class ClearErrors extends OEProjectResourceAction {

	@Override
	public void run(IAction action) {
		// Empty or non-structured selections fall back to the editor; elements in the selection
		// that are not resources are skipped.
		if (selection instanceof StructuredSelection && !selection.isEmpty()) {
			Iterator i = ((StructuredSelection) selection).iterator();
			while (i.hasNext()) {
				Object selection = i.next();
				if (selection instanceof IResource) {
					IResource resource = (IResource) selection;
					try {
						// A failure on one element is logged, and the loop goes on with the next
						// one.
						resource.accept(getVisitor());
					} catch (CoreException ce) {
						OECommonServicesPlugin.log(ce, "com.daltelin.pdt.text");
					}
				}
			}
		} else {
			IEditorPart editorPart = this.getEditor();
			if (editorPart != null) {
				// An editor input with no workspace resource gives null, and nothing is cleared.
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
	}

	private IResourceVisitor getVisitor() {
		IResourceVisitor visitor = new IResourceVisitor() {
			public boolean visit(IResource resource) throws CoreException {
				// A project returns true whether or not it is an open project with the progress
				// nature, and folders return true as well, so the walk always goes on into
				// members.
				if (resource.getType() == IResource.PROJECT) {
					IProject project = (IProject) resource;
					if (project.isAccessible() && project.hasNature("com.daltelin.pdt.text.progressNature"))
						return true;
				} else if (resource.getType() == IResource.FILE) {
					// Passing true also removes subtypes of the marker type; DEPTH_ZERO limits
					// this to the file itself, and returning false ends the walk at the file.
					resource.deleteMarkers("com.daltelin.pdt.text.progressMarker", true, IResource.DEPTH_ZERO);
					return false;
				}
				return true;
			}
		};
		return visitor;
	}
}
