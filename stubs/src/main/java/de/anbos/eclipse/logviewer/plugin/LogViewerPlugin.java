/*
 * Stand-in for the log viewer plug-in's activator (de.anbos.eclipse.logviewer), which no registry
 * serves. It holds only what the project's code calls: the shared instance and, inherited, its
 * preference store, where the colouring rules are kept.
 */
package de.anbos.eclipse.logviewer.plugin;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The log viewer plug-in's activator.
 */
public class LogViewerPlugin extends AbstractUIPlugin {

	private static LogViewerPlugin plugin;

	/**
	 * Creates the plug-in and makes it the shared instance.
	 */
	public LogViewerPlugin() {
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 * @return the shared instance, or null when the plug-in has not been started
	 */
	public static LogViewerPlugin getDefault() {
		return plugin;
	}
}
