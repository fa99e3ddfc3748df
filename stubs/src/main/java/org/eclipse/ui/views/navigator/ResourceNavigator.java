/*
 * Stand-in for org.eclipse.ui.views.navigator.ResourceNavigator, which Eclipse 4.30 no longer
 * ships. It is a plain view that shows the workspace resources in a tree, with the members that
 * the project's explorer (OEExplorer) calls.
 */
package org.eclipse.ui.views.navigator;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that shows the workspace's projects, folders and files in a tree sorted by name.
 */
public class ResourceNavigator extends ViewPart implements IResourceNavigator {

	private TreeViewer viewer;

	private ResourceSorter sorter = new ResourceSorter(ResourceSorter.NAME);

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setUseHashlookup(true);
		viewer.setContentProvider(new WorkbenchContentProvider());
		viewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		viewer.setSorter(sorter);
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		getSite().setSelectionProvider(viewer);
	}

	/**
	 * Returns the viewer that shows the resources.
	 * @return the viewer
	 */
	public StructuredViewer getViewer() {
		return viewer;
	}

	/**
	 * Returns the tree viewer that shows the resources.
	 * @return the tree viewer
	 */
	public TreeViewer getTreeViewer() {
		return viewer;
	}

	@Override
	public ResourceSorter getSorter() {
		return sorter;
	}

	@Override
	public void setFocus() {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.getControl().setFocus();
		}
	}
}
