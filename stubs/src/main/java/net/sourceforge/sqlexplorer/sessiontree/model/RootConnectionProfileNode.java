/*
 * Stand-in for the SQL Explorer plug-in's root node of the connection profiles
 * (net.sourceforge.sqlexplorer), which no registry serves; only the members that the project's
 * code and the stand-in connections view call.
 */
package net.sourceforge.sqlexplorer.sessiontree.model;

import net.sourceforge.sqlexplorer.AliasModel;

/**
 * The root of the connection profiles: one child per SQL alias.
 */
public class RootConnectionProfileNode {

	private final AliasModel aliasModel;

	private Object[] children = new Object[0];

	/**
	 * Creates the root over the given aliases.
	 * @param aliasModel the aliases
	 */
	public RootConnectionProfileNode(AliasModel aliasModel) {
		this.aliasModel = aliasModel;
		refresh();
	}

	/**
	 * Returns the aliases as they were at the last refresh.
	 * @return the children
	 */
	public Object[] getChildren() {
		return children;
	}

	/**
	 * Reads the aliases again.
	 */
	public void refresh() {
		children = aliasModel.getElements();
	}
}
