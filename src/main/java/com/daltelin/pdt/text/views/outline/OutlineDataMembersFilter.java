package com.daltelin.pdt.text.views.outline;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter used to filter out top-level data member categories
 */
public class OutlineDataMembersFilter extends ViewerFilter {
	
	/**
	 * @see ViewerFilter#select(Viewer, Object, Object)
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Hides the TempTables, ProDataSets and Buffers categories; every other element, including
		// null, is shown.
		if (element != null) {
			if (element.equals("TempTables") //$NON-NLS-1$
			    || element.equals("ProDataSets") //$NON-NLS-1$
			    || element.equals("Buffers")) { //$NON-NLS-1$
				return false;
			}
		}
		
		return true;
	}

}
