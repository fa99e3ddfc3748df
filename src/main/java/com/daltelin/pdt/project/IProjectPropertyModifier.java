package com.daltelin.pdt.project;

/**
 * An open property page that edits a project's properties.
 */
public interface IProjectPropertyModifier
{
	/**
	 * Stores the values the page shows.
	 */
	public void storeValues();

	/**
	 * Shows the stored values again.
	 */
	public void refreshValues();
}
