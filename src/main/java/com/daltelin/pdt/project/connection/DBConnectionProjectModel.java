/*
 * Lists every workspace connection profile as a reference and checks those whose identifier
 * matches a profile the project, or the shared AVM, uses.
 */
package com.daltelin.pdt.project.connection;

import java.util.List;

import org.eclipse.core.resources.IProject;

import com.daltelin.pdt.project.OEProjectPlugin;

/**
 * The workspace's connection profiles, those an AVM owner uses checked: a project's (none when
 * the project is null) or, with no argument, the shared AVM's.
 */
public class DBConnectionProjectModel
{
	private final DatabaseConnectionReference[] elements;

	public DBConnectionProjectModel(IProject project)
	{
		DatabaseConnectionManager manager = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		// A null project skips the mapping lookup, so nothing is checked.
		elements = checked(manager, project == null ? null : manager.getProjectDBConnectionProfiles(project));
	}

	public DBConnectionProjectModel()
	{
		DatabaseConnectionManager manager = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		elements = checked(manager, manager.getSharedAVMDBConnectionProfiles());
	}

	private static DatabaseConnectionReference[] checked(DatabaseConnectionManager manager, List<DatabaseConnectionProfile> used)
	{
		// References are made fresh on each call, so checking them leaves other models' references
		// untouched.
		DatabaseConnectionReference[] references = DBConnectionModel.references(manager.getDatabaseConnectionProfiles());
		for (DatabaseConnectionReference reference : references)
		{
			// With no list of used profiles every reference stays unchecked.
			if (used == null) continue;
			for (DatabaseConnectionProfile profile : used)
			{
				// Matching is by identifier, so every reference sharing a used profile's
				// identifier gets checked.
				if (profile.getIdentifier().equals(reference.getConnectionProfile().getIdentifier())) reference.setChecked(true);
			}
		}
		return references;
	}

	public DatabaseConnectionReference[] getElements()
	{
		return elements;
	}
}
