package com.daltelin.pdt.project.connection;

/**
 * A connection profile in a list where it can be checked (assigned to a project or chosen for
 * export).
 */
public class DatabaseConnectionReference
{
	private final DatabaseConnectionProfile connectionProfile;

	private boolean checked;

	public DatabaseConnectionReference(DatabaseConnectionProfile connectionProfile)
	{
		this.connectionProfile = connectionProfile;
	}

	public DatabaseConnectionProfile getConnectionProfile()
	{
		return connectionProfile;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}
