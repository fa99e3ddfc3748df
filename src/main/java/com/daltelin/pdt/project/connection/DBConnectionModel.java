package com.daltelin.pdt.project.connection;

import com.daltelin.pdt.project.OEProjectPlugin;

/**
 * The connection profiles a table shows: the workspace's, or the given ones.
 */
public class DBConnectionModel
{
	private final DatabaseConnectionReference[] elements;

	public DBConnectionModel()
	{
		this(references(OEProjectPlugin.getDefault().getDatabaseConnectionManager().getDatabaseConnectionProfiles()));
	}

	public DBConnectionModel(DatabaseConnectionReference[] elements)
	{
		this.elements = elements;
	}

	static DatabaseConnectionReference[] references(DatabaseConnectionProfile[] profiles)
	{
		DatabaseConnectionReference[] references = new DatabaseConnectionReference[profiles.length];
		for (int i = 0; i < profiles.length; i++)
			references[i] = new DatabaseConnectionReference(profiles[i]);
		return references;
	}

	public DatabaseConnectionReference[] getElements()
	{
		return elements;
	}

	/**
	 * The text of a column for an element (see {@link DatabaseConnectionProfile#getValue(int)}).
	 */
	public String getValue(Object element, int column)
	{
		return element instanceof DatabaseConnectionReference ? ((DatabaseConnectionReference) element).getConnectionProfile().getValue(column) : ""; //$NON-NLS-1$
	}
}
