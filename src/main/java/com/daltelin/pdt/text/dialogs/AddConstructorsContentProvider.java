package com.daltelin.pdt.text.dialogs;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of the Add Constructors from Superclass tree: the superclass constructors given as the
 * input array, each a leaf.
 */
public class AddConstructorsContentProvider implements ITreeContentProvider
{
	@Override
	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof Object[])
		{
			return (Object[]) inputElement;
		}
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement)
	{
		return new Object[0];
	}

	@Override
	public Object getParent(Object element)
	{
		return null;
	}

	@Override
	public boolean hasChildren(Object element)
	{
		return false;
	}
}
