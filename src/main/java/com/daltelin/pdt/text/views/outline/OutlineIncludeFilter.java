/*
 * Hides any outline element equal to the string "Includes" and keeps everything else.
 */
package com.daltelin.pdt.text.views.outline;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * The <code>com.daltelin.pdt.text.views.outline.OutlineIncludeFilter</code> class
 * This class filters out the "Includes" element of the outline.  
 * 
 */
public class OutlineIncludeFilter extends ViewerFilter 
{

	/**
	 * @see ViewerFilter#select(Viewer, Object, Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) 
	{
		// An exact, case-sensitive match; any other string or node is kept.
		return !element.equals("Includes");
	}

}
