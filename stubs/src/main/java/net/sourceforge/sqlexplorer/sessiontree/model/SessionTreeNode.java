/*
 * Stand-in for the SQL Explorer plug-in's session node (net.sourceforge.sqlexplorer), which no
 * registry serves: an open session on an alias, with the member that the project's code calls.
 */
package net.sourceforge.sqlexplorer.sessiontree.model;

import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;

/**
 * An open session on an SQL alias.
 */
public class SessionTreeNode {

	private final ISQLAlias alias;

	private boolean closed;

	/**
	 * Creates an open session on the alias.
	 * @param alias the alias
	 */
	public SessionTreeNode(ISQLAlias alias) {
		this.alias = alias;
	}

	/**
	 * Returns the session's alias.
	 * @return the alias
	 */
	public ISQLAlias getAlias() {
		return alias;
	}

	/**
	 * Tells whether the session was closed.
	 * @return true when closed
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Closes the session.
	 */
	public void close() {
		closed = true;
	}
}
