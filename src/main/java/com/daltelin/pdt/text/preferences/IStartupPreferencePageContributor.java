/*
 * Contract for a section of the startup preferences page: it is set up with StartupPreferences,
 * builds its controls, and saves, resets, checks or shows them when asked.
 */
package com.daltelin.pdt.text.preferences;

import org.eclipse.swt.widgets.Composite;

public interface IStartupPreferencePageContributor {
	public void init(StartupPreferences startupPreferences);
	public void createContents(Composite parent);
	public int getPriority();
	public void save();
	public void performDefaults();
	public void checkState();
	public void setVisible();
}
