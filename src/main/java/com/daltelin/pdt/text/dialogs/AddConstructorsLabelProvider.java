/*
 * Labels constructor entries in a viewer: each element is cast to IMethodInfo, getImage picks one
 * of five images by the constructor's access mode, and getText renders the name followed by a
 * parenthesised parameter list. The five images are created when the provider is constructed and
 * are owned by it, so dispose must be called once the viewer is done with them. After dispose the
 * fields are null, so getImage then returns null for those modes.
 */
package com.daltelin.pdt.text.dialogs;

import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.decorator.OEElementImageDescriptor;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class AddConstructorsLabelProvider extends LabelProvider implements ILabelProvider
{

    /**
     * Each image is created eagerly on construction and reused for every constructor of the
     * matching access mode, so no per-element images are allocated.
     */
    private Image publicConstructor = new OEElementImageDescriptor(SharedImages.getImageDescriptor("icons/16/method_obj.gif"), OEElementImageDescriptor.SMALL_SIZE, 34).createImage();
    private Image protectedConstructor = new OEElementImageDescriptor(SharedImages.getImageDescriptor("icons/16/method_obj.gif"), OEElementImageDescriptor.SMALL_SIZE, 36).createImage();
    private Image privateConstructor = new OEElementImageDescriptor(SharedImages.getImageDescriptor("icons/16/method_obj.gif"), OEElementImageDescriptor.SMALL_SIZE, 33).createImage();
    private Image packagePrivateConstructor = new OEElementImageDescriptor(SharedImages.getImageDescriptor("icons/8/decorator_package_private.png"), OEElementImageDescriptor.SMALL_SIZE, 33).createImage();
    private Image packageProtectedConstructor = new OEElementImageDescriptor(SharedImages.getImageDescriptor("icons/8/decorator_package_protected.png"), OEElementImageDescriptor.SMALL_SIZE, 33).createImage();
    
    
    public Image getImage(Object element)
    {
        IMethodInfo constructor = (IMethodInfo) element;
        
        // Any access mode not listed here falls through to the base LabelProvider image, which is
        // null by default.
        switch (constructor.getAccessMode())
        {
        case PRIVATE:
            return privateConstructor;
        case PROTECTED:
            return protectedConstructor;
        case PUBLIC:
            return publicConstructor;
        case PACKAGE_PRIVATE:
            return packagePrivateConstructor;            
        case PACKAGE_PROTECTED:
            return packageProtectedConstructor;
        }
        
        return super.getImage(element);
    }

    /**
     * Elements must be IMethodInfo; any other element throws ClassCastException rather than
     * producing a fallback label.
     */
    public String getText(Object element)
    {
        IMethodInfo constructor = (IMethodInfo) element;
        return getName(constructor);
    }

    @Override
    public void dispose()
    {
        // Each image is disposed once and its field nulled, so a repeated dispose call skips it
        // instead of touching a released resource.
        if (publicConstructor != null && !publicConstructor.isDisposed())
        {
            publicConstructor.dispose();
            publicConstructor = null;
        }

        if (protectedConstructor != null && !protectedConstructor.isDisposed())
        {
            protectedConstructor.dispose();
            protectedConstructor = null;
        }

        if (privateConstructor != null && !privateConstructor.isDisposed())
        {
            privateConstructor.dispose();
            privateConstructor = null;
        }

        if (packagePrivateConstructor != null && !packagePrivateConstructor.isDisposed())
        {
            packagePrivateConstructor.dispose();
            packagePrivateConstructor = null;
        }
        
        if (packageProtectedConstructor != null && !packageProtectedConstructor.isDisposed())
        {
            packageProtectedConstructor.dispose();
            packageProtectedConstructor = null;
        }
        
    }

    /**
     * For a constructor named Foo with parameters (mode m1, type t1, extent 0) and (mode m2, type
     * t2, extent 3), the result is "Foo(m1 t1, m2 t2[3])".
     */
    private String getName(IMethodInfo constructor)
    {

        StringBuilder buffer = new StringBuilder();
        buffer.append(constructor.getName() + "(");
        buffer.append(addParameters(constructor.getParameters()));
        buffer.append(")");

        return buffer.toString();
    }

    private String addParameters(IParameterInfo[] parameters)
    {

        // A null or empty parameter array yields an empty string, giving labels such as "Foo()".
        if (parameters == null || parameters.length == 0)
        {
            return "";
        }

        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < parameters.length; i++)
        {
            // Every parameter appends at least its mode, so the buffer is non-empty after the
            // first one and the separator only goes before the second and later parameters.
            if (buffer.length() > 0)
                buffer.append(", ");

            buffer.append(parameters[i].getMode());
            buffer.append(" ");
            buffer.append(parameters[i].getDataType());
            // Any non-zero extent gets brackets, including a negative one; a negative extent also
            // gets no number, so extent -1 renders as "t[]" while extent 3 renders as "t[3]".
            if (parameters[i].getExtent() != 0)
            {
                buffer.append("[");
            }

            // extents of 32769 and above are shown as an empty "[]"
            if (parameters[i].getExtent() > 0 && parameters[i].getExtent() < 32769)
            {
                buffer.append(parameters[i].getExtent());
            }

            if (parameters[i].getExtent() != 0)
            {
                buffer.append("]");
            }
        }

        return buffer.toString();
    }
}
