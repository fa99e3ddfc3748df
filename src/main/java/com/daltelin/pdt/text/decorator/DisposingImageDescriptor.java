package com.daltelin.pdt.text.decorator;

import org.eclipse.jface.resource.DeviceResourceException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * The createImage() methods are overridden to ensure that dispose() is called
 * on the previous instance, if any, of the Image.
 * <p>
 * dispose() can also be called directly to reduce resource consumption.
 * 
 */
public class DisposingImageDescriptor extends OEElementImageDescriptor {

	private Image	image	= null;

	/**
	 * Create a new descriptor.
	 * 
	 * @param baseImage The image to be decorated
	 * @param size The size of the resulting image
	 * @param imgFlags Flags indicating which adornments are to be rendered
	 * 
	 */
	public DisposingImageDescriptor(ImageDescriptor baseImage, Point size, int imgFlags) {
		super(baseImage, size, imgFlags);
	}
	
	/** 
	 * Similar to {@link #createImage()}: calls dispose() first
	 */
	@Override
	public Image createImage() {
		// Disposing first keeps only the latest image alive, so any image returned by an earlier
		// call is invalid after this one.
		dispose();
		image = super.createImage();
		return image;
	}
	/** 
	 * Similar to {@link #createImage()}: calls dispose() first
	 */
	@Override
	public Image createImage(boolean returnMissingImageOnError, Device device) {
		dispose();
		image = super.createImage(returnMissingImageOnError, device);
		return image;
	}
	/** 
	 * Similar to {@link #createImage()}: calls dispose() first
	 */
	@Override
	public Image createImage(boolean returnMissingImageOnError) {
		dispose();
		image = super.createImage(returnMissingImageOnError);
		return image;
	}
	/** 
	 * Similar to {@link #createImage()}: calls dispose() first
	 */
	@Override
	public Image createImage(Device device) {
		dispose();
		image = super.createImage(device);
		return image;
	}

	/** 
	 * Similar to {@link #createImage()}: calls dispose() first
	 */
	@Override
	public Object createResource(Device device) throws DeviceResourceException {
		dispose();
		// The resource-manager path is routed through the same single-image tracking as the
		// createImage overloads.
		image = (Image) super.createResource(device);
		return image;
	}
	/**
	 * Dispose of the image to ensure that it is relinquished from native memory
	 * so that the java garbage collection can remove the image instance.
	 */
	public void dispose() {
		// The field is not cleared, so a second call disposes the same image again; SWT treats
		// disposing an already disposed image as a no-op.
		if (image != null)
			image.dispose();
	}

	@Override
	protected void finalize() throws Throwable {
		// Finalization releases the native handle if nobody called dispose, at an unpredictable
		// time and thread.
		dispose();
		super.finalize();
	}
}
