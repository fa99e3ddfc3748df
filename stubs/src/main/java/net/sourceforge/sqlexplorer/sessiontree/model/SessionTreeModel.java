/*
 * Stand-in for the SQL Explorer plug-in's session tree model (net.sourceforge.sqlexplorer), which
 * no registry serves. It holds the open sessions by alias and the root node of the connection
 * profiles; only the members that the project's code calls.
 */
package net.sourceforge.sqlexplorer.sessiontree.model;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.sqlexplorer.AliasModel;
import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;

/**
 * The model of the connections view: the root of the connection profiles and the open sessions.
 */
public class SessionTreeModel {

	private final RootConnectionProfileNode root;

	private final List<SessionTreeNode> sessions = new ArrayList<SessionTreeNode>();

	/**
	 * Creates the model over the given aliases.
	 * @param aliasModel the aliases
	 */
	public SessionTreeModel(AliasModel aliasModel) {
		root = new RootConnectionProfileNode(aliasModel);
	}

	/**
	 * Returns the open session on the given alias.
	 * @param alias the alias
	 * @return the session, or null when none is open
	 */
	public synchronized SessionTreeNode getSessionTreeNode(ISQLAlias alias) {
		for (SessionTreeNode node : sessions) {
			if (node.getAlias() == alias && !node.isClosed()) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Returns the root of the connection profiles.
	 * @return the root node
	 */
	public RootConnectionProfileNode getRoot2() {
		return root;
	}

	/**
	 * Records that the model changed: the root reads the aliases again.
	 * @param node the changed node, or null for the whole model
	 */
	public synchronized void modelChanged(Object node) {
		root.refresh();
	}
}
