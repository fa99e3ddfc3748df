package com.daltelin.pdt.text.views;

import com.daltelin.pdt.text.SharedImages;

import org.eclipse.jface.action.IAction;

/**
 * Icons of the views' tool bar actions, taken from the plug-in's icons/eclipse folder.
 */
public class ASTViewImages {

	/** Folder of the action icons, relative to the plug-in bundle */
	private static final String ICONS_PATH = "icons/eclipse/"; //$NON-NLS-1$

	private ASTViewImages() {
	}

	/**
	 * Sets the image of an action from an icon file of the plug-in.
	 *
	 * @param action the action
	 * @param iconName the icon's file name, e.g. "collapseall.gif"
	 */
	public static void setImageDescriptors(IAction action, String iconName) {
		action.setImageDescriptor(SharedImages.getImageDescriptor(ICONS_PATH + iconName));
	}
}
