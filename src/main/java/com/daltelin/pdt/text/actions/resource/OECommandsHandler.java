/*
 * Base for command handlers that need the workspace resource a command applies to. Each setEnabled
 * call with an evaluation context recomputes the stored resource. It takes the first element of
 * the "selection" variable if that is an IResource, else the resource adapted from the active
 * editor's input, else null. Subclasses read the result through getResource, and dispose clears
 * it. setEnabled here only records the resource and does not itself change enablement.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.text.OEPlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public abstract class OECommandsHandler extends AbstractHandler {

    /**
     * The resource found by the latest setEnabled call. It is null before the first call and after
     * dispose.
     */
    private IResource resource = null;

    @Override
    public void setEnabled(Object evaluationContext) {
        // A context that is not an IEvaluationContext leaves the previous resource unchanged.
        if (evaluationContext instanceof IEvaluationContext) {
            IEvaluationContext context = (IEvaluationContext)evaluationContext;
            Object objSelection = context.getVariable("selection");
            IResource newResource = null;
            if (objSelection instanceof IStructuredSelection) {
                IStructuredSelection selection = (IStructuredSelection)objSelection;
                // Only the first element counts, so a multi-element selection acts like its first
                // item. Non-resource elements are not adapted.
                Object objFirstElem = selection.getFirstElement();
                if (objFirstElem != null && objFirstElem instanceof IResource) {
                    newResource = (IResource)objFirstElem;
                }
            }
            if (newResource == null) {
                // try to get active editor's resource adaptable

                IEditorPart editor = null;
                IWorkbench workbench = OEPlugin.getDefault().getWorkbench();
                if (workbench != null) {
                    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                    if (window != null) {
                        IWorkbenchPage activePage = window.getActivePage();
                        if (activePage != null) {
                            editor = activePage.getActiveEditor();
                        }
                    }
                }

                if (editor != null) {
                    // An editor input that does not adapt to IResource leaves newResource null.
                    newResource = editor.getEditorInput().getAdapter(IResource.class);
                }

            }
            // Both branches assign, so a failed lookup clears any earlier resource instead of
            // keeping it.
            if (newResource != null) {
                // save new resource
                this.resource = newResource;
            } else {
                this.resource = null;
            }
        }
    }

    protected IResource getResource() {
        return resource;
    }
   
    public void dispose() {
        super.dispose();
        resource = null;
    }
}
