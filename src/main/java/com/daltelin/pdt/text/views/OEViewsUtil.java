package com.daltelin.pdt.text.views;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Tree actions shared by the views.
 */
public class OEViewsUtil {

	private OEViewsUtil() {
	}

	/**
	 * Collapses the selected nodes of the tree, with all the levels under them.
	 *
	 * @param viewer the tree
	 */
	public static void performCollapse(TreeViewer viewer) {
		for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
			viewer.collapseToLevel(element, AbstractTreeViewer.ALL_LEVELS);
		}
	}

	/**
	 * Expands the selected nodes of the tree, with all the levels under them.
	 *
	 * @param viewer the tree
	 */
	public static void performExpand(TreeViewer viewer) {
		for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
			viewer.expandToLevel(element, AbstractTreeViewer.ALL_LEVELS);
		}
	}
}
