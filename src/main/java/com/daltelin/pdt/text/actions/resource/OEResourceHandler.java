/*
 * Command-handler version of the resource enablement rules in OEResourceAction, working on the
 * selection and activeWorkbenchWindow fields inherited from OEBaseHandler. When the selection
 * changes, the handler's enabled state is set from isOEResourceSelected. The resource lookup also
 * replaces a text selection with a structured selection of the resolved resource. After any
 * lookup, the shared selection field may therefore hold a different object than the base class
 * set.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.action.OEBaseHandler;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;

public abstract class OEResourceHandler extends OEBaseHandler {

    /*
     * Override in subclasses to implement specific behavior. Default behavior is that an item is
     * enabled if a selection exists, else a text editor is open and its input element is a file in
     * an open project.
     */
    @Override
    protected void selectionChanged() {
        // The argument is the inherited field itself, and the check reads that field again through
        // internalGetResource.
        setEnabled(isOEResourceSelected(selection));
    }

    protected boolean isOEResourceSelected(ISelection selection) {
        // Starts enabled and only ever turns false. Any one failing check below disables the
        // handler, whatever the other checks find.
        boolean enabled = true;
        IResource resource = internalGetResource();
        if (resource != null && resource.isAccessible()) {
            if (resource instanceof IProject) {
                IProject project = (IProject)resource;
                if (!project.isAccessible()) {
                    enabled = false;
                }
            }
            // disabled source menu if resource is derived and has GeneratedABL property
            try {
                // Disables only when the GeneratedABL persistent property is present and the
                // resource is also derived.
                if (resource.getPersistentProperty(new QualifiedName("com.daltelin.pdt.text",
                        "GeneratedABL")) != null) {
                    if (resource.isDerived()) {
                        enabled = false;
                    }
                }
            } catch (CoreException e) {
                // A property read failure is logged and leaves the current result unchanged.
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }
            // A resource outside any OpenEdge project disables the handler.
            IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel()
                    .getOpenEdgeProject(resource);
            if (oeproject == null) {
                enabled = false;
            }
        } else {
            // When the resource is missing or inaccessible, an active editor whose input adapts to
            // a resource keeps the handler enabled, without the checks above.
            IEditorPart editor = getEditor();
            if (editor != null) {
                resource = editor.getEditorInput().getAdapter(IResource.class);
                if (resource == null) {
                    enabled = false;
                }
            } else {
                enabled = false;
            }
        }

        return enabled;
    }

    // Returns the current editor
    protected IEditorPart getEditor() {
        // Uses the inherited window field. When it is null, no editor and no editor fallback are
        // available.
        if (activeWorkbenchWindow != null) {
            return activeWorkbenchWindow.getActivePage().getActiveEditor();
        }
        return null;
    }

    /**
     * Tries the first element of a StructuredSelection adapted to IResource, then the active
     * editor's input, and returns null if both fail.
     */
    private IResource internalGetResource() {
        IResource resource = null;
        if (selection instanceof StructuredSelection) {
            Object element = ((StructuredSelection)selection).getFirstElement();
            if (element instanceof IAdaptable) {
                resource = ((IAdaptable)element).getAdapter(IResource.class);
            }
        }
        if (resource == null) {
            IEditorPart editorPart = getEditor();
            if (editorPart != null) {
                resource = editorPart.getEditorInput().getAdapter(IResource.class);
            }
        }
        
        // Replace a text selection with a structured selection of the resource
        if (selection instanceof ITextSelection && resource != null) {
            selection = new StructuredSelection(resource);
        }
        
        return resource;
    }

    /**
     * Each call repeats the lookup and may perform the text-selection replacement as a side
     * effect.
     */
    protected IResource getResource() {
        return internalGetResource();
    }
    
}
