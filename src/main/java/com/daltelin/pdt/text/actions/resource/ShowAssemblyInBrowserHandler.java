/*
 * Opens the object browser view on an assembly reference. Only the first selected element is used,
 * and only when it is an ILibraryInfo. The handler always returns null.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.action.OEBaseHandler;
import com.daltelin.pdt.text.objectbrowser.ObjectBrowserView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/***
 * 
 * Handler for Show Assembly in Browser action for assembly references
 * 
 */
public class ShowAssemblyInBrowserHandler extends OEBaseHandler {

	public ShowAssemblyInBrowserHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A selection of any other kind, or a first element that is not an ILibraryInfo, does
		// nothing.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection)selection;
			Object element = ssel.getFirstElement();
			if (element instanceof ILibraryInfo) {
				ILibraryInfo assembly = (ILibraryInfo)element;
				try {
					// showView opens the view or brings it forward; getActiveSiteChecked throws
					// ExecutionException when the event has no active site.
					IViewPart view = HandlerUtil.getActiveSiteChecked(event).getPage().showView(
							"com.daltelin.pdt.text.views.ClassBrowserView");
					if (view instanceof ObjectBrowserView) {
						ObjectBrowserView obView = (ObjectBrowserView)view;
						ISelection sel = new StructuredSelection(assembly);
						// The browse mode is set before the selection is applied to the view.
						obView.setBrowseMode(0);
						obView.setSelection(sel);
					}
				} catch (PartInitException e) {
					// A view that fails to open is only logged, so the user sees no message.
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
				}
			}
		}
		
		return null;
	}

	@Override
	protected void selectionChanged() {
		 
		
	}

}
