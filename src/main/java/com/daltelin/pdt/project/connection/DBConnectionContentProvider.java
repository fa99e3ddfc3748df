/*
 * Feeds a structured viewer the connection references of a DBConnectionModel input, and nothing
 * for any other input.
 */
package com.daltelin.pdt.project.connection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Shows a {@link DBConnectionModel}.
 */
public class DBConnectionContentProvider implements IStructuredContentProvider
{
	public Object[] getElements(Object input)
	{
		return input instanceof DBConnectionModel ? ((DBConnectionModel) input).getElements() : new Object[0];
	}
}
