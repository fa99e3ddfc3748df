/*
 * Stand-in for the web-tools server UI plug-in (org.eclipse.wst.server.ui), which neither Maven
 * Central nor Debian serves. It holds the one member that the project's start-up hook calls: the
 * server UI preferences.
 */
package org.eclipse.wst.server.ui.internal;

/**
 * The server UI plug-in.
 */
public class ServerUIPlugin {

	private static final ServerUIPreferences PREFERENCES = new ServerUIPreferences();

	private ServerUIPlugin() {
	}

	/**
	 * Returns the server UI preferences.
	 * @return the preferences
	 */
	public static ServerUIPreferences getPreferences() {
		return PREFERENCES;
	}
}
