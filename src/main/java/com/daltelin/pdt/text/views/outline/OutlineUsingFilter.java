package com.daltelin.pdt.text.views.outline;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides the "USING Declarations" section title and lets every other element through, using
 * element.equals.
 */
public class OutlineUsingFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return !element.equals("USING Declarations");
	}

}
