/*
 * Stand-in for org.eclipse.ui.views.navigator.IResourceNavigator, which Eclipse 4.30 no longer
 * ships. It holds only the member that the project's code calls (the explorer's sorter).
 */
package org.eclipse.ui.views.navigator;

import org.eclipse.ui.IViewPart;

/**
 * A resource navigator view: a view part that shows the workspace resources in a tree.
 */
public interface IResourceNavigator extends IViewPart {

	/**
	 * Returns the sorter that orders the navigator's tree.
	 * @return the sorter
	 */
	ResourceSorter getSorter();
}
