package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.objectbrowser.ObjectBrowserView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * Object contribution that opens the class browser view on the library selected in a viewer.
 */
public class ShowAssemblyInBrowser extends Action implements IObjectActionDelegate
{

	private ISelection selection;
	private IWorkbenchPart targetPart;
		
	public void setActivePart(IAction action, IWorkbenchPart targetPart) 
	{
		this.targetPart = targetPart;
	}

	public void run(IAction action) 
	{
		// Does nothing unless the first selected element is a library entry; other elements are
		// ignored silently.
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection ssel = (IStructuredSelection) selection;

			Object element = ssel.getFirstElement();
			if (element instanceof ILibraryInfo)
			{
				ILibraryInfo assembly = (ILibraryInfo)element;
	
				try
				{
					// showView opens the view if needed and brings it to the front; a failure to
					// create it is only logged.
					IViewPart view = targetPart.getSite().getPage().showView("com.daltelin.pdt.text.views.ClassBrowserView");
					if (view instanceof ObjectBrowserView)
					{
						ObjectBrowserView obView = (ObjectBrowserView)view;
						ISelection sel = new StructuredSelection(assembly);
						// Browse mode is set before the selection so the library is shown in that
						// mode.
						obView.setBrowseMode(0);
						obView.setSelection(sel);
					}
				}
				catch (PartInitException e)
				{
					OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
				} 

			}		
		}
	}

	public void selectionChanged(IAction action, ISelection selection) 
	{
		this.selection = selection;
	}
}
