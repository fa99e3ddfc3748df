/*
 * Keeps an editor's image decorated with the highest problem severity found on its file. The
 * constructor registers this object as a problem listener with the build manager, and dispose
 * removes it. In between, problemsChanged checks whether the editor's file is among the changed
 * resources; if it is, updateEditorImage reads the file's markers and maps the maximum severity to
 * the ERROR, WARNING or INFO flag. It then builds an OEElementImageDescriptor over the editor's
 * own base image and hands the resulting image to the editor on the UI thread. The editor is cast
 * to IProblemMarkerClient to obtain that base image.
 */
package com.daltelin.pdt.text.decorator;

import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.builder.ProblemListener;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class OEProblemMarkerUpdater implements ProblemListener {

    private IEditorPart editor;
    
    /**
     * Registration happens here, so each instance keeps receiving notifications until dispose is
     * called.
     */
    public OEProblemMarkerUpdater(IEditorPart editor) {
        this.editor = editor;
        OEProjectPlugin.getDefault().getBuildManager().addListener(this);
    }

    public void dispose() {
        OEProjectPlugin.getDefault().getBuildManager().removeListener(this);
        editor = null;
    }

    public void updateEditorImage(IResource resource) {
        
        int flags = 0;
        int problemType = 0;
        IMarker[] markers = new IMarker[0];
        
        // Create an OEElementImageDescriptor for the editor's base image
        OEElementImageDescriptor imageDescriptor = new OEElementImageDescriptor(this.getBaseImageDescriptor(resource), OEElementImageDescriptor.SMALL_SIZE, 0);
        
        
        // Get all the markers for this file and update 
        // the flags with the correct error level
        if (resource.isAccessible()) {
            try {
				// Finds markers of this type or its subtypes on the file itself only. On
				// CoreException, markers stays the empty array and no flag is set.
				markers = resource.findMarkers("com.daltelin.pdt.text.progressMarker", true, IResource.DEPTH_ZERO);
			} catch (CoreException e) {
			}
        }

        // Poll the markers on this file and assign
        // the largest problem as the value to show
        problemType = -1;  //Start with the lowest of all values
        // problemType starts at -1, below every IMarker severity (0 info, 1 warning, 2 error). A
        // file with no markers, or none carrying a severity, keeps -1 and falls to default with no
        // overlay; with severities 1 and 2 present, the result is 2 and ERROR is set.
        for (int i = 0; i < markers.length; i++) {
            Integer level = null;
            try {
                level = (Integer)markers[i].getAttribute(IMarker.SEVERITY);
                if (level != null && level.intValue() > problemType) {
                      problemType = level.intValue();
                }
            } catch (CoreException e) {
            }
        }
        
        switch (problemType) {
            case IMarker.SEVERITY_INFO:
                flags |= OEElementImageDescriptor.INFO;
                break;
            case IMarker.SEVERITY_WARNING:
                flags |= OEElementImageDescriptor.WARNING;
                break;
            case IMarker.SEVERITY_ERROR:
                flags |= OEElementImageDescriptor.ERROR;
                break;
            default:
                break;
        }
        
        imageDescriptor.setFlags(flags);
        // A new Image is created on every update.
        Image newImage = imageDescriptor.createImage();
        updateEditorImage(newImage);
    }

    private ImageDescriptor getBaseImageDescriptor(IResource resource) {
        return ((IProblemMarkerClient)editor).getImageDescriptor();
    }
    
    private void updateEditorImage(final Image newImage) {

        Shell shell = editor.getEditorSite().getShell();
        if (editor instanceof IProblemMarkerClient && shell != null && !shell.isDisposed()) {
            // syncExec runs the update on the display thread and blocks until it completes, since
            // SWT widgets may be used only on that thread; this lets the method be called from
            // another thread.
            shell.getDisplay().syncExec(new Runnable() {
                @Override
				public void run() {
                    ((IProblemMarkerClient)editor).updateImage(newImage);
                }
            });
        }        
    }

    @Override
	public void problemsChanged(IResource[] changedResources) {

        IResource resource = null;
        IEditorInput input = editor.getEditorInput();
 
        if (input instanceof FileEditorInput) {
            FileEditorInput fileinput = (FileEditorInput) input;
            resource = fileinput.getFile();
            if (resource != null) {
                // Every match triggers an update, so a resource listed twice causes two redraws.
                for (int i = 0; i < changedResources.length; i++) {
                    if (changedResources[i].equals(resource)) {
                        updateEditorImage(resource);
                    }
                }     
            }
        }
    }
}
