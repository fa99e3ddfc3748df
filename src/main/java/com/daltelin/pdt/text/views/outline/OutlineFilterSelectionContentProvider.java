/*
 * Feeds the outline filter selection table: its input is the array of contributed filters.
 */
package com.daltelin.pdt.text.views.outline;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider listing the outline filters of an {@link IOutlineFilter} array.
 */
public class OutlineFilterSelectionContentProvider implements IStructuredContentProvider
{
	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof IOutlineFilter[])
			return (IOutlineFilter[]) inputElement;
		return new Object[0];
	}

	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}
}
