/*
 * Stand-in for the SQL Explorer plug-in's connection provider (net.sourceforge.sqlexplorer), which
 * no registry serves: the adapter through which a workbench object lists its SQL aliases.
 */
package net.sourceforge.sqlexplorer.plugin.views;

import java.util.List;

/**
 * Gives the SQL aliases that belong to an object (a resource's project, for example).
 */
public interface IConnectionProvider {

	/**
	 * Returns the SQL aliases.
	 * @return a list of ISQLAlias
	 */
	List getSQLAliases();
}
