package com.daltelin.pdt.project.connection;

import org.eclipse.core.runtime.Path;

import net.sourceforge.sqlexplorer.SQLAlias;
import net.sourceforge.squirrel_sql.fw.id.UidIdentifier;
import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;

import com.daltelin.pdt.project.OEProjectPlugin;

/**
 * A named database connection: its connection parameters ("-db sports -H host -S 5000 …"), the
 * logical aliases of the database, a description and the SQL alias it is linked to.
 */
public class DatabaseConnectionProfile
{
	private String name;

	private String identifier;

	private String parameters = ""; //$NON-NLS-1$

	private String description = ""; //$NON-NLS-1$

	private String[] aliases = new String[0];

	private String sqlIdentifier;

	private ISQLAlias sqlAliasObject;

	public DatabaseConnectionProfile(String name)
	{
		this(name, ""); //$NON-NLS-1$
	}

	public DatabaseConnectionProfile(String name, String parameters)
	{
		this.name = name;
		this.identifier = name;
		this.parameters = parameters == null ? "" : parameters; //$NON-NLS-1$
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * The profile's identity, which stays when the profile is renamed; its first name.
	 */
	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public String getParameters()
	{
		return parameters;
	}

	public void setParameters(String parameters)
	{
		this.parameters = parameters;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String[] getAliases()
	{
		return aliases;
	}

	public void setAliases(String[] aliases)
	{
		this.aliases = aliases == null ? new String[0] : aliases;
	}

	public String getSqlIdentifier()
	{
		return sqlIdentifier;
	}

	public void setSqlIdentifier(String sqlIdentifier)
	{
		this.sqlIdentifier = sqlIdentifier;
	}

	/**
	 * A SQL alias made for the profile and not yet added to the SQL explorer's aliases; a profile
	 * linked to no alias gets one of its name.
	 */
	public ISQLAlias getSqlAliasObject()
	{
		if (sqlAliasObject == null && sqlIdentifier == null)
		{
			SQLAlias alias = new SQLAlias(new UidIdentifier());
			alias.setName(name);
			sqlAliasObject = alias;
		}
		return sqlAliasObject;
	}

	public void setSqlAliasObject(ISQLAlias sqlAliasObject)
	{
		this.sqlAliasObject = sqlAliasObject;
	}

	/**
	 * A copy to edit, so that the profile stays as it is when the edit is cancelled.
	 */
	public DatabaseConnectionProfile copyObject()
	{
		DatabaseConnectionProfile copy = new DatabaseConnectionProfile(name, parameters);
		copy.identifier = identifier;
		copy.description = description;
		copy.aliases = aliases.clone();
		copy.sqlIdentifier = sqlIdentifier;
		copy.sqlAliasObject = sqlAliasObject;
		return copy;
	}

	/**
	 * The text of a table column: 0 name, 1 connection parameters, 2 description.
	 */
	public String getValue(int column)
	{
		switch (column)
		{
		case 0:
			return name;
		case 1:
			return parameters;
		case 2:
			return description;
		default:
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * The SQL alias this profile is linked to, or null.
	 */
	public ISQLAlias getAsociatedSQLAlias()
	{
		return sqlIdentifier == null ? null : OEProjectPlugin.getDefault().getDatabaseConnectionManager().getSQLAlias(sqlIdentifier);
	}

	/**
	 * The value of a connection parameter ("-db" gives the database), or null.
	 */
	private String getParameter(String option)
	{
		String[] tokens = parameters.trim().split("\\s+"); //$NON-NLS-1$
		for (int i = 0; i < tokens.length - 1; i++)
		{
			if (tokens[i].equalsIgnoreCase(option)) return tokens[i + 1];
		}
		return null;
	}

	/**
	 * The database as the -db parameter names it (a path or a name).
	 */
	public String getPhysicalName()
	{
		return getParameter("-db"); //$NON-NLS-1$
	}

	/**
	 * The database: its -ld logical name when given, else its -db name.
	 */
	public String getDatabaseName()
	{
		String logical = getParameter("-ld"); //$NON-NLS-1$
		return logical != null ? logical : getPhysicalName();
	}

	/**
	 * The -db name without folders and without the ".db" extension.
	 */
	public String getDatabaseNameNoPath()
	{
		String physical = getPhysicalName();
		if (physical == null) return ""; //$NON-NLS-1$
		String last = new Path(physical.replace('\\', '/')).lastSegment();
		return last != null && last.toLowerCase().endsWith(".db") ? last.substring(0, last.length() - 3) : last; //$NON-NLS-1$
	}

	/**
	 * The connection parameters as the runtime's CONNECT statement takes them.
	 */
	public String getConnectionStringUI()
	{
		return parameters.trim();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
