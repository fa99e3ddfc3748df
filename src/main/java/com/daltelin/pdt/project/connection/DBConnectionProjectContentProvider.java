/*
 * Gives a structured viewer the references of a DBConnectionProjectModel input; any other input
 * yields an empty array.
 */
package com.daltelin.pdt.project.connection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Shows a {@link DBConnectionProjectModel}.
 */
public class DBConnectionProjectContentProvider implements IStructuredContentProvider
{
	public Object[] getElements(Object input)
	{
		return input instanceof DBConnectionProjectModel ? ((DBConnectionProjectModel) input).getElements() : new Object[0];
	}
}
