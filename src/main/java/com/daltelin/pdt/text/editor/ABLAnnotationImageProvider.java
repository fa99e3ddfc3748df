/*
 * Supplies editor annotation images by mapping the annotation's type string to one of the
 * workbench's shared task icons, and gives annotations marked deleted a grayed copy of that icon.
 * The descriptor-based methods return null, so getManagedImage is the only method here that
 * produces an image. Gray copies are built once per source icon and cached in an ImageRegistry
 * that is created on first use.
 */
package com.daltelin.pdt.text.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;

public class ABLAnnotationImageProvider implements IAnnotationImageProvider {

	/**
	 * Fetched when the provider is constructed, so the workbench must already be running; these
	 * images belong to the workbench and are never created or disposed here.
	 */
	private ISharedImages platformSharedImages = PlatformUI.getWorkbench().getSharedImages();
	
	/**
	 * Null until the first gray image is needed; it holds only the gray copies made by
	 * getGrayImage.
	 */
	private ImageRegistry imageRegistry;

	public ABLAnnotationImageProvider() {
	}
	
	/*
	 * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getImageDescriptor(java.lang.String)
	 */
	public ImageDescriptor getImageDescriptor(String imageDescritporId) {
		return null;
	}

	/*
	 * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getImageDescriptorId(org.eclipse.jface.text.source.Annotation)
	 */
	public String getImageDescriptorId(Annotation annotation) {
		return null;
	}

	/*
	 * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getManagedImage(org.eclipse.jface.text.source.Annotation)
	 */
	public Image getManagedImage(Annotation annotation) {
		Display display = Display.getCurrent();
		Image image = null;
		if (annotation.isMarkedDeleted ()) {
			image = getGrayImage(annotation, display);
		} else {
			image = getImage(annotation, display);
		}
		
		return image;
	}

    private Image getImage(Annotation annotation, Display display) {
    	// Casing annotations reuse the warning icon; any other type yields null, meaning no image.
    	if ("com.daltelin.pdt.text.error".equals(annotation.getType())) {
            return platformSharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
        } else if ("com.daltelin.pdt.text.warning".equals(annotation.getType())) {
            return platformSharedImages.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
        } else if ("com.daltelin.pdt.text.info".equals(annotation.getType())) {
        	return platformSharedImages.getImage(ISharedImages.IMG_OBJS_INFO_TSK);
    	} else if ("com.daltelin.pdt.text.casing".equals(annotation.getType())) {
        	return platformSharedImages.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
    	}
        return null;        
    }
	
	private Image getGrayImage(Annotation annotation, Display display) {
        Image image = getImage(annotation, display);
        if (image != null) {
            // Keying by the shared icon's hash code gives one gray copy per distinct icon, so
            // warning and casing annotations share the same gray image.
            String grayKey = String.valueOf(image.hashCode());
            Image grayImage =  getImageRegistry(display).get(grayKey);            
            if (grayImage == null) {
            	grayImage =  new Image(display, image, SWT.IMAGE_GRAY);
            	getImageRegistry(display).put(grayKey, grayImage);
            }
            return grayImage;
        }
        return null;
    }

	private ImageRegistry getImageRegistry(Display display) {
		if (imageRegistry == null) {
			imageRegistry = new ImageRegistry(display);
		}
		return imageRegistry;
	}
}
