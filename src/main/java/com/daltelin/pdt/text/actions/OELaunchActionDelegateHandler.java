/*
 * Command handler for Run Web. selectionChanged narrows the superclass's enablement to compilable
 * resources that are neither linked nor classes. execute forwards a resource selection to a
 * RunWebHandler through a new event that carries the resource, and otherwise runs the active
 * editor's runweb action. getResource, getEditor and the selection field come from
 * OEResourceHandler.
 */
package com.daltelin.pdt.text.actions;

import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.actions.resource.OEResourceHandler;
import com.daltelin.pdt.text.actions.resource.RunResource;
import com.daltelin.pdt.text.actions.resource.RunWebResource;
import com.daltelin.pdt.text.command.RunWebHandler;
import com.daltelin.pdt.text.editor.IActionRegistry;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class OELaunchActionDelegateHandler extends OEResourceHandler {

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.actions.resource.OEResourceHandler#selectionChanged()
	 */
	public void selectionChanged()
	{
		super.selectionChanged();
        // The handler is narrowed further only when it is already enabled; these checks never
        // enable it.
        if (isEnabled())
        {
            IResource resource = getResource();
            boolean enabled = resource != null && OEProjectUtil.isCompilable(resource) && ! resource.isLinked();
            
            // Unlike the pulldown delegate, the class check applies regardless of any action id.
            // Example: a compilable, unlinked class file ends up disabled.
            if(resource != null && OEProjectUtil.isClass(resource) )
                enabled = false;

            setEnabled(enabled);
        }
	}
	
    private boolean isResourceSelection(ISelection selection)
    {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;      
            Object selectedResource = structuredSelection.getFirstElement();  
            // Only the first element is tested, so a selection counts as a resource selection if
            // its first element is a resource, whatever the others are.
            if (selectedResource instanceof IResource )return true;  
        }
        return false;
    }
    
    protected IAction getEditorAction(String action)
    {
        IEditorPart editor = getEditor();
        
        IActionRegistry actionProvider = null;
        
        if (editor == null)
        {
            return null;
        }
        
        actionProvider = editor.getAdapter(IActionRegistry.class);
        
        if (actionProvider != null)
        {
            // The id is looked up unchanged in the editor's IActionRegistry adapter, and the
            // result is null when the editor has no adapter or no such action.
            IAction editorAction = actionProvider.getAction(action);
            if (editorAction != null)
            {
                return editorAction;
            }
        }
        return null;
        
    }

    protected IWorkbenchWindowActionDelegate getWebAction()
    {
        IResource resource = getResource();
        if (resource != null)
        {
            RunWebResource webAction = new RunWebResource();
            webAction.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
            return webAction;
        }
        return null;
    }

    protected IWorkbenchWindowActionDelegate getResourceAction(String action)
    {
        // Only a concrete StructuredSelection whose first element is a file yields a delegate, and
        // the id string picks RunWebResource or RunResource.
        if (selection != null && selection instanceof StructuredSelection)
        {
            Object element = ((StructuredSelection)selection).getFirstElement();
            if (element instanceof IFile) {
                if (action.equals("com.daltelin.pdt.text.editor.actions.runweb")) {
                    return new RunWebResource();
                }
                else if (action.equals("com.daltelin.pdt.text.editor.actions.rungui")) {
                    return new RunResource();
                }
            }
        }
        return null;
    }
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (isResourceSelection(selection))
		{
	        // The new event keeps the original command, trigger and application context and
	        // replaces only the parameters. Here the parameters are a single entry keyed by
	        // IResource.class that holds the current resource, which may be null.
	        Map<Class<IResource>, Object> parameters = new HashMap<Class<IResource>, Object>();
	        parameters.put(IResource.class, getResource());
	        RunWebHandler webHandler = new RunWebHandler();
	        webHandler.execute(new ExecutionEvent(event.getCommand(), parameters, event.getTrigger(), event.getApplicationContext()));
	        
		}
		else 
		{
		    // Without a resource selection, the active editor's runweb action runs only if it
		    // exists and is enabled; otherwise the call does nothing.
		    IAction editorAction = getEditorAction("com.daltelin.pdt.text.editor.actions.runweb");
		    if (editorAction != null && editorAction.isEnabled())
		    {
		        editorAction.run();
		    }
		}
		return null;
	}
}
