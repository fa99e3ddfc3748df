package com.daltelin.pdt.project;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Images of libraries (procedure libraries, r-code, assemblies), shipped in the text plug-in beside
 * the explorer that shows them.
 */
public class LibraryImages
{
	/**
	 * @param path the image's path in the plug-in, e.g. "icons/16/pl_lib.gif"
	 * @return the image, or the missing-image descriptor when the plug-in lacks it
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.daltelin.pdt.text", path);
		return descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor();
	}
}
