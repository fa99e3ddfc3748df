/*
 * Labels the rows of the outline filter selection table with the filters' names.
 */
package com.daltelin.pdt.text.views.outline;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label provider showing an outline filter by its name.
 */
public class OutlineFilterSelectionLabelProvider extends LabelProvider
{
	@Override
	public String getText(Object element)
	{
		if (element instanceof IOutlineFilter)
			return ((IOutlineFilter) element).getName();
		return super.getText(element);
	}
}
