/*
 * Labels ITypeInfo entries in lists and trees. getImage chooses among four images by interface
 * versus class and final versus non-final, and getText shows a generic type's descriptor label or
 * otherwise "Name - package". Null or non-type elements get no image and empty text. The provider
 * owns the four images, which it creates on construction and releases in dispose.
 */
package com.daltelin.pdt.text.dialogs;

import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.decorator.OEElementImageDescriptor;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ClassLabelProvider extends LabelProvider {
	
	
	
	private Image interfaceImage = SharedImages.getImageDescriptor("icons/16/interface_obj.gif").createImage();
	private Image classImage = SharedImages.getImageDescriptor("icons/16/class_obj.gif").createImage();
	/**
	 * The final variants wrap the same base icons in an OEElementImageDescriptor so they differ
	 * from the plain images only by decoration.
	 */
	private Image interfaceFinalImage = new OEElementImageDescriptor(SharedImages.getImageDescriptor("icons/16/interface_obj.gif"),
	    OEElementImageDescriptor.SMALL_SIZE, 8).createImage();
	private Image classFinalImage = new OEElementImageDescriptor(SharedImages.getImageDescriptor("icons/16/class_obj.gif"),
    OEElementImageDescriptor.SMALL_SIZE, 8).createImage();
	
	public ClassLabelProvider() {
		super();
	}

    public Image getImage(Object element) {
	   
	   if (element == null || !(element instanceof ITypeInfo)) return null;
        
	   ITypeInfo type = (ITypeInfo) element;
        
        if (type.isInterface()) {
           if (type.isFinal()) return interfaceFinalImage;
           else return interfaceImage;
        }
        else {
           if (type.isFinal()) return classFinalImage;
           else return classImage;
        }
        
    }
	
	public String getText (Object element) {
		
		if (element == null || !(element instanceof ITypeInfo)) return "";
		
		ITypeInfo typeInfo = (ITypeInfo) element;
        
        // A generic type whose descriptor is null falls through to the ordinary name-and-package
        // format below.
        if (typeInfo.isGeneric()) {
        	IElementDescriptor descriptor = typeInfo.getDescription();
        	if (descriptor != null)
                return descriptor.getLabel();
        }
		
		// A type Foo in package a.b gives "Foo - a.b"; a type in the empty package gives "Foo -
		// [Default Package]".
		StringBuilder sb = new StringBuilder(typeInfo.getName()); 
		String packageName = typeInfo.getPackageName();
				
		sb.append(" - ");
		
		if (packageName.length() > 0)
			sb.append(packageName);
		else
			sb.append("[Default Package]");
			
		return sb.toString();
	}
	
	/**
	 * The fields are not nulled, but the isDisposed guards keep a repeated dispose call from
	 * disposing an image twice.
	 */
	public void dispose () {
		if(classImage!= null && !classImage.isDisposed()) classImage.dispose();
		if(interfaceImage!= null && !interfaceImage.isDisposed()) interfaceImage.dispose();
		if(classFinalImage!= null && !classFinalImage.isDisposed()) classFinalImage.dispose();
		if(interfaceFinalImage!= null && !interfaceFinalImage.isDisposed()) interfaceFinalImage.dispose();
	}

}
