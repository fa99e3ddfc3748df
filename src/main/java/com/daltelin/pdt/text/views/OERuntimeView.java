package com.daltelin.pdt.text.views;

/**
 * OERuntimeView
 * Runtime view hosting native runtime windows.
 * 
 *
 */
public class OERuntimeView extends OERuntimeBaseView 
{
	/**
	 * Separate view id so this subclass is registered as its own view.
	 */
	public static final String VIEW_ID = "com.daltelin.pdt.text.views.OERuntimeView";
}
