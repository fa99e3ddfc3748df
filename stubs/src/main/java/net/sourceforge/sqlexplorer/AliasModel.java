/*
 * Stand-in for the SQL Explorer plug-in's alias model (net.sourceforge.sqlexplorer), which no
 * registry serves. It keeps the workspace's SQL aliases (connection definitions) for real, keyed
 * by their identifiers, with the members that the project's code calls.
 */
package net.sourceforge.sqlexplorer;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;
import net.sourceforge.squirrel_sql.fw.util.DuplicateObjectException;

/**
 * The list of SQL aliases known to the workspace.
 */
public class AliasModel {

	private final List<ISQLAlias> aliases = new ArrayList<ISQLAlias>();

	/**
	 * Returns the aliases, in the order they were added.
	 * @return the aliases
	 */
	public synchronized Object[] getElements() {
		return aliases.toArray();
	}

	/**
	 * Adds an alias.
	 * @param alias the alias
	 * @throws DuplicateObjectException if an alias with the same identifier is already held
	 */
	public synchronized void addAlias(ISQLAlias alias) throws DuplicateObjectException {
		for (ISQLAlias a : aliases) {
			if (a.getIdentifier().equals(alias.getIdentifier())) {
				throw new DuplicateObjectException(alias);
			}
		}
		aliases.add(alias);
	}

	/**
	 * Removes an alias; an alias not held is ignored.
	 * @param alias the alias
	 */
	public synchronized void removeAlias(ISQLAlias alias) {
		aliases.remove(alias);
	}
}
