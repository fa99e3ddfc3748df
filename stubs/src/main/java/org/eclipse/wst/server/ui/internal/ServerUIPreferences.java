/*
 * Stand-in for the web-tools server UI preferences (org.eclipse.wst.server.ui), which neither Maven
 * Central nor Debian serves. It keeps the one value that the project's start-up hook sets, in the
 * instance preferences of the server UI plug-in.
 */
package org.eclipse.wst.server.ui.internal;

import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The preferences of the server UI plug-in.
 */
public class ServerUIPreferences {

	private static final String NODE = "org.eclipse.wst.server.ui"; //$NON-NLS-1$

	private static final String PREF_CACHE_LAST_UPDATED_DATE = "prefCacheLastUpdatedDate"; //$NON-NLS-1$

	/**
	 * Sets the time the cached server preferences were last updated; 0 marks them as stale.
	 * @param date the time in milliseconds
	 */
	public void setPrefCacheLastUpdatedDate(long date) {
		InstanceScope.INSTANCE.getNode(NODE).putLong(PREF_CACHE_LAST_UPDATED_DATE, date);
	}
}
