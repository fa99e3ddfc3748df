/*
 * Stand-in for org.eclipse.ui.views.navigator.ResourceSorter, which Eclipse 4.30 no longer ships.
 * It holds only the members that the project's code calls: the NAME criterion and the sorting of
 * resources by name or by type.
 */
package org.eclipse.ui.views.navigator;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts resources by name, or by type (folders before files, then by file extension) and then name.
 */
public class ResourceSorter extends ViewerSorter {

	/** Sort by name */
	public static final int NAME = 1;

	/** Sort by type, then by name */
	public static final int TYPE = 2;

	private int criteria;

	/**
	 * Creates a sorter with the given criterion, NAME or TYPE.
	 * @param criteria the sort criterion
	 */
	public ResourceSorter(int criteria) {
		this.criteria = criteria;
	}

	/**
	 * Returns the sort criterion.
	 * @return NAME or TYPE
	 */
	public int getCriteria() {
		return criteria;
	}

	@Override
	public int category(Object element) {
		// Containers (projects, folders) come before files.
		if (element instanceof IResource && ((IResource) element).getType() == IResource.FILE) {
			return 1;
		}
		return 0;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int cat = category(e1) - category(e2);
		if (cat != 0) {
			return cat;
		}
		if (criteria == TYPE && e1 instanceof IResource && e2 instanceof IResource) {
			String x1 = ((IResource) e1).getFileExtension();
			String x2 = ((IResource) e2).getFileExtension();
			int c = (x1 == null ? "" : x1).compareToIgnoreCase(x2 == null ? "" : x2); //$NON-NLS-1$ //$NON-NLS-2$
			if (c != 0) {
				return c;
			}
		}
		return super.compare(viewer, e1, e2);
	}
}
