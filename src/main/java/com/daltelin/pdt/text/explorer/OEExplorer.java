/*
 * Navigator view that keeps ResourceNavigator's user interface but installs its own content
 * provider, built with a reference to this view, and attaches a help context to the viewer
 * control.
 */
package com.daltelin.pdt.text.explorer;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.navigator.ResourceNavigator;

public class OEExplorer extends ResourceNavigator {
	/** The view ID */
	public static final String VIEW_ID = "com.daltelin.pdt.text.explorer.OEExplorer";
	/** Project Explorer view ID */
	public static final String PROJECTEXPLORER_VIEW_ID = "org.eclipse.ui.navigator.ProjectExplorer";

	/**
	 * Created with the view, so getContentProvider returns the same instance each time.
	 */
	private OEExplorerContentProvider contentProvider = new OEExplorerContentProvider(
			this);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.views.navigator.ResourceNavigator#createPartControl(org
	 * .eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Must run first: it creates the viewer used below, and the content provider set
		// afterwards replaces the one the superclass installed.
		super.createPartControl(parent);
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(getViewer().getControl(),
						"com.daltelin.pdt.text.OEExplorer");

		TreeViewer tv = getTreeViewer();

		tv.setContentProvider(getContentProvider());
	}

	/**
	 * Subclasses can override this to supply a different provider.
	 */
	protected IStructuredContentProvider getContentProvider() {
		return contentProvider;
	}
}
