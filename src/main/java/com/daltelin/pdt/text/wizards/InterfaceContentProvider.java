package com.daltelin.pdt.text.wizards;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Lists the interfaces chosen on a class or interface wizard page; the input is the collection
 * of their type infos.
 */
public class InterfaceContentProvider implements IStructuredContentProvider
{
	@Override
	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof Collection)
		{
			return ((Collection<?>) inputElement).toArray();
		}
		return new Object[0];
	}
}
