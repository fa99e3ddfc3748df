/*
 * Base for workbench-window action delegates that act on one OpenEdge resource. The window comes
 * from init and the selection from selectionChanged. The resource is the first element of a
 * structured selection, falling back to the active editor's input. selectionChanged enables the
 * action only if isOEResourceSelected accepts that resource, and subclasses may override that
 * check. dispose drops both references.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public abstract class OEResourceAction implements IWorkbenchWindowActionDelegate {

    /**
     * Set by init. While it is null, getEditor returns null and the editor fallback cannot find a
     * resource.
     */
    protected IWorkbenchWindow window = null;

    /**
     * Any ISelection is stored, but only a StructuredSelection is read for a resource.
     */
    protected ISelection selection = null;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    @Override
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     * org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Stored before the check because isOEResourceSelected ignores its argument and reads this
        // field through internalGetResource.
        this.selection = selection;
        boolean enabled = isOEResourceSelected(selection);
        action.setEnabled(enabled);
    }

    /*
     * Override in subclasses to implement specific behavior. Default behavior is that an item is
     * enabled if a selection exists, else a text editor is open and its input element is a file in
     * an open project.
     */
    protected boolean isOEResourceSelected(ISelection selection) {
        // Starts enabled and is only ever switched off, so any failing check below disables the
        // action. For example, a derived file carrying GeneratedABL becomes false at the generated
        // check, and later checks cannot set it back to true.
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
                // A resource counts as generated only if it has the GeneratedABL persistent
                // property and is also derived. Either one alone leaves it enabled.
                if (resource.getPersistentProperty(new QualifiedName("com.daltelin.pdt.text",
                        "GeneratedABL")) != null) {
                    if (resource.isDerived()) {
                        enabled = false;
                    }
                }
            } catch (CoreException e) {
                // If the property cannot be read, the error is logged and the generated check is
                // skipped, keeping the current result.
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }
            // A resource that the OpenEdge model maps to no project disables the action.
            IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel()
                    .getOpenEdgeProject(resource);
            if (oeproject == null) {
                enabled = false;
            }
        } else {
            // Reached when there is no resource or it is not accessible. Enabled stays true
            // whenever the active editor's input adapts to a resource, without the generated or
            // OpenEdge-project checks applied above.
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

    public void dispose() {
        window = null;
        selection = null;
    }

    /**
     * Runs the same lookup as the enablement check, fresh on each call, so the result follows the
     * current selection and active editor.
     */
    protected IResource getResource() {
        return internalGetResource();
    }

    // Returns the current editor
    protected IEditorPart getEditor() {
        if (window != null) {
            return window.getActivePage().getActiveEditor();
        }
        return null;
    }

    /**
     * Adapts the first element of a StructuredSelection to IResource. If that gives nothing (an
     * empty selection, a non-adaptable element or another selection type), the active editor's
     * input is adapted instead. The result is null if both fail.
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
        return resource;
    }
}
