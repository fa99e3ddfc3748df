package com.daltelin.pdt.project.properties;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import com.daltelin.pdt.project.PropathEntry;

/**
 * Shows a list of PROPATH entries as a tree: each entry with its details beneath it.
 */
public class PropathContentProvider implements ITreeContentProvider
{
	public Object[] getElements(Object input)
	{
		return input instanceof List ? ((List<?>) input).toArray() : new Object[0];
	}

	public Object[] getChildren(Object element)
	{
		return element instanceof PropathEntry ? ((PropathEntry) element).getChildren() : new Object[0];
	}

	public Object getParent(Object element)
	{
		return null;
	}

	public boolean hasChildren(Object element)
	{
		return getChildren(element).length > 0;
	}
}
