package com.daltelin.pdt.text.decorator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * 
 * Abstracts the functionality of a problem marker client as required by the image dealer.
 *
 */

public interface IProblemMarkerClient
{
	/**
	 * Update the image with the decorated image,
	 * 
	 * @param decoratedImage The decorated image
	 */
	public void updateImage(Image decoratedImage);
	
	/**
	 * Get the image descriptor to render
	 * 
	 * @return The image descriptor
	 */
	public ImageDescriptor getImageDescriptor();
}
