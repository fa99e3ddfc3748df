/*
 * Stand-in for the SQL Explorer plug-in's image registry (net.sourceforge.sqlexplorer), which no
 * registry serves. It holds the one icon that the project's code loads.
 */
package net.sourceforge.sqlexplorer;

import java.net.URL;

/**
 * Locations of the SQL Explorer icons.
 */
public class SqlexplorerImages {

	private SqlexplorerImages() {
	}

	/**
	 * Returns the location of the "clear text" icon.
	 * @return the icon's URL
	 */
	public static URL getClearTextIcon() {
		return SqlexplorerImages.class.getResource("icons/clear.gif"); //$NON-NLS-1$
	}
}
