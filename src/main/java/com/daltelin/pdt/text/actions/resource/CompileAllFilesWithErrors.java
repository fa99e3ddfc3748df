/*
 * Gathers every progressMarker marker, including subtypes, from the whole workspace tree and hands
 * the array to CompilerUtil.compileMarkerResources. The handler always returns null.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Handler to compile all 4GL resources with compilation errors.
 */
public class CompileAllFilesWithErrors extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workspace != null ) {
			IMarker[] markers = null;
			try {
				// DEPTH_INFINITE from the workspace root covers every project, folder and file,
				// open or closed alike as findMarkers allows.
				markers = workspace.getRoot().findMarkers("com.daltelin.pdt.text.progressMarker", true, IResource.DEPTH_INFINITE);
				
				CompilerUtil.compileMarkerResources(markers);
				
			} catch (CoreException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			}
		}
				
		return null;
	}
}
