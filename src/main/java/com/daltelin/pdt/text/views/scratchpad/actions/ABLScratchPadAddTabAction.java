/*
 * Adds a new scratch pad tab numbered one past the last existing tab, usable as a plain action or
 * as a workbench window delegate. The view is kept in a static field, so the no-argument delegate
 * constructor reuses whichever view the last one-argument constructor set.
 */
package com.daltelin.pdt.text.views.scratchpad.actions;

import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.views.scratchpad.ABLScratchPad;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ABLScratchPadAddTabAction extends Action implements IWorkbenchWindowActionDelegate {
	private static final String TAB = "Tab ";
	private static final String OPEN_NEW_TAB = "Open New Tab";
	private static ABLScratchPad view = null;
	
	public ABLScratchPadAddTabAction(ABLScratchPad view) {
		this.setView(view);
	}
	
	public ABLScratchPadAddTabAction() {
		this.view = this.getView();
	}
	
	private ABLScratchPad getView() {
		return view;
	}
	
	private void setView(ABLScratchPad view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		int tabNum = 0;
		view.getLastTabName();
		String tabName = view.getLastTabName();
		// Nothing is created when the view reports no last tab name.
		if(tabName != null) {
			// The last name must be a word, a space and an integer: "Tab 3" gives 4 and creates
			// "Tab 4" with "Shared AVM" selected; a name without that number makes the split index
			// or parseInt throw.
			tabNum = Integer.parseInt(tabName.split(" ")[1])+1;
			view.createNewTab(TAB + tabNum, "Shared AVM");
		}
	}
	
	@Override
	public String getText() {
		return OPEN_NEW_TAB;
	}
	
	@Override
	public String getToolTipText() {
		return OPEN_NEW_TAB;
	}
	
	@Override
	public ImageDescriptor getImageDescriptor() {
		return SharedImages.getImageDescriptor("icons/16/OpenNewTab.png"); //$NON-NLS-1$
	}
	
	@Override
	public void dispose() {
	}
	@Override
	public void init(IWorkbenchWindow window) {
	}
	/**
	 * Delegate entry point; the IAction argument is ignored.
	 */
	@Override
	public void run(IAction action) {
		run();
	}
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
