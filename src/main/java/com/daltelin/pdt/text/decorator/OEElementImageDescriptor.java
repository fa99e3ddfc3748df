/*
 * Composes an element icon by drawing a base image and then small overlay images in its corners,
 * chosen from bits in an int flag mask. The JFace CompositeImageDescriptor machinery calls
 * drawCompositeImage when an image is created. That method paints the base image at the origin,
 * then the top-left, top-right, bottom-left and bottom-right overlays in that order, so later
 * overlays paint over earlier ones where they overlap. Every corner reads the same flags field,
 * which setFlags may replace before the next image is created. Each overlay's position comes from
 * getSize and the overlay's own width and height.
 */
package com.daltelin.pdt.text.decorator;

import com.daltelin.pdt.text.SharedImages;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class OEElementImageDescriptor extends CompositeImageDescriptor {

    public static final Point SMALL_SIZE = new Point(16, 16);
    public static final Point LARGE_SIZE = new Point(32, 32);

    /**
     * Each flag is a distinct single bit, so any set of them can be ORed into one mask; for
     * example PUBLIC | STATIC is 0x102. Where several set bits map to the same corner, the drawing
     * methods pick among them by a fixed priority.
     */
    public final static int PRIVATE = 0x1;		
    public final static int PUBLIC = 0x2;		
    public final static int PROTECTED = 0x4;
    public final static int FINAL = 0x8;
    public final static int ERROR = 0x10;
    public final static int CONSTRUCTOR = 0x20;
    public final static int DESTRUCTOR = 0x40;
    public final static int GLOBAL = 0x80;
    public final static int STATIC = 0x100;
    public final static int NEW = 0x200;
    public final static int SHARED = 0x400;
    public final static int NEW_SHARED = 0x800;
    public final static int DEFAULT = 0x1000;   // default flag	
    public final static int INCLUDE = 0x2000;   // The file is an include.
    public final static int WARNING = 0x4000;   // There are warnings.
    public final static int INFO = 0x8000;      // There is information.
    public final static int EXTERNAL = 0x10000;	
    public final static int FORWARD = 0x20000;
    public final static int IN_SUPER = 0x40000;
    public final static int IN_HANDLE = 0x80000;
    public final static int REMAPPED = 0x100000;
    public final static int INPUT = 0x200000;     
    public final static int OUTPUT = 0x400000;     
    public final static int INPUT_OUTPUT = 0x800000;
    public final static int SYSTEM = 0x1000000;
    public final static int DBREQUIRED = 0x2000000;
    public final static int FREEFORM = 0x4000000;
    public final static int RETURN = 0x8000000;
    public final static int PACKAGE_PRIVATE = 0x10000000;
    public final static int PACKAGE_PROTECTED = 0x20000000;

    /**
     * Painted first, under every overlay; its data comes through getImageData, so a descriptor
     * that yields no data still draws something.
     */
    private ImageDescriptor baseImage;
    /**
     * Reported by getSize; it is the canvas size and the reference for right-edge and bottom-edge
     * placement.
     */
    private Point imageSize;
    private int flags;

    /**
     * Flags may be replaced later through setFlags; that changes only images created afterwards.
     */
    public OEElementImageDescriptor(ImageDescriptor image, Point size, int flags) {
        baseImage = image;
        imageSize = size;
        this.flags = flags;
    }

    @Override
    protected void drawCompositeImage(int width, int height) {
        ImageData bg = getImageData(baseImage);
        drawImage(bg, 0, 0);
        drawTopLeft();
        drawTopRight();
        drawBottomLeft();
        drawBottomRight();
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    protected Point getSize() {
        return imageSize;
    }

    /**
     * Falls back to CompositeImageDescriptor's DEFAULT_IMAGE_DATA when the descriptor returns
     * null, so drawImage always receives data.
     */
    private ImageData getImageData(ImageDescriptor descriptor) {
        ImageData data = descriptor.getImageData();
        if (data == null) {
            data = DEFAULT_IMAGE_DATA;
        }
        return data;
    }

    private void drawBottomLeft() {
        ImageData data = null;
        Point size = getSize();
        
        // Only one bottom-left overlay is drawn, by priority ERROR, INCLUDE, WARNING, INFO. It is
        // aligned to the bottom edge: with size.y 16 and an overlay 8 pixels high, it is drawn at
        // y = 8.
        if ((flags & ERROR) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_error.gif").getImageData();
            drawImage(data, 0, size.y - data.height);
        }
        else if ((flags & INCLUDE) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_include.gif").getImageData();
            drawImage(data, 0, size.y - data.height);
        }
        else if ((flags & WARNING) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_warning.gif").getImageData();
            drawImage(data, 0, size.y - data.height);
        }
        else if ((flags & INFO) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_info.gif").getImageData();
            drawImage(data, 0, size.y - data.height);
        }
    }

    private void drawTopLeft() {
        ImageData data = null;

        // At most one of STATIC, INPUT, OUTPUT, INPUT_OUTPUT and RETURN is drawn, in that
        // priority. It is placed at the origin, over the base image's top-left corner.
        if ((flags & STATIC) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_static.gif").getImageData();
        }
        else if((flags & INPUT) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/inputdecorator.gif").getImageData();
        }
        else if((flags & OUTPUT) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/outputdecorator.gif").getImageData();
        }
        else if((flags & INPUT_OUTPUT) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/inputoutputdecorator.gif").getImageData();
        }
        else if ((flags & RETURN) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/returndecorator.gif").getImageData();
        }

        if (data != null) {
            drawImage(data, 0, 0);
        }
    }

    private void drawTopRight() {
        ImageData data = null;
        // x starts at the right edge and shrinks by each drawn overlay's width, so overlays are
        // laid out from right to left without overlapping one another.
        int x = getSize().x;

        // GLOBAL wins outright and returns, so no other top-right overlay appears with it.
        if ((flags & GLOBAL) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_global.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
            return;
        }

        // && binds tighter than ||, so this reads NEW_SHARED, or NEW and SHARED together; either
        // case draws only the combined icon and returns.
        if ((flags & NEW_SHARED) != 0 || (flags & NEW) != 0 && (flags & SHARED) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_new_shared.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
            return;
        }

        // DBREQUIRED and FREEFORM are not exclusive, so both may be drawn, stepping left. With
        // size.x 16 and 7-pixel-wide icons, DBREQUIRED lands at x 9 and FREEFORM at x 2, and an
        // overlay from the chain below goes further left still.
        if ((flags & DBREQUIRED) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_dbrequired.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
        }

        if ((flags & FREEFORM) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/freeform_decorator.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
        }

        // At most one overlay from this chain is added, in order NEW, SHARED, FINAL, DESTRUCTOR,
        // CONSTRUCTOR, FORWARD, IN_SUPER, IN_HANDLE, REMAPPED.
        if ((flags & NEW) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_new.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
        }
        else if ((flags & GLOBAL) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_global.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
        }
        else if ((flags & SHARED) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_shared.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
        }
        else if((flags & FINAL) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_final.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
        }
        else if ((flags & DESTRUCTOR) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_destructor.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
        }
        else if ((flags & CONSTRUCTOR) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_constructor.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
        }
        else if ((flags & FORWARD) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_forward.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
        }
        else if ((flags & IN_SUPER) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_insuper.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
        }
        else if ((flags & IN_HANDLE) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_inhandle.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
        }
        else if ((flags & REMAPPED) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_remapped.gif").getImageData();
            x -= data.width;
            drawImage(data, x, 0);
        }
    }

    private void drawBottomRight() {
        ImageData data = null;
        int x = getSize().x;
        int y = getSize().y;


        // The bottom-right overlay is aligned to both the right and bottom edges: an 8 by 8 icon
        // on a 16 by 16 canvas lands at (8, 8). Priority is PRIVATE, PROTECTED, DEFAULT, PUBLIC,
        // PACKAGE_PRIVATE, PACKAGE_PROTECTED, EXTERNAL, then SYSTEM, so a mask carrying EXTERNAL
        // never reaches the SYSTEM branch.
        if ((flags & PRIVATE) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_private.gif").getImageData();
            x -= data.width;
            y -= data.height;
            drawImage(data, x, y);

        }
        else if ((flags & PROTECTED) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_protected.gif").getImageData();
            x -= data.width;
            y -= data.height;
            drawImage(data, x, y);
        }
        else if ((flags & DEFAULT) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_default.gif").getImageData();
            x -= data.width;
            y -= data.height;
            drawImage(data, x, y);
        }
        else if ((flags & PUBLIC) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_public.gif").getImageData();
            x -= data.width;
            y -= data.height;
            drawImage(data, x, y);
        }
        else if ((flags & PACKAGE_PRIVATE) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_package_private.png").getImageData();
            x -= data.width;
            y -= data.height;
            drawImage(data, x, y);
        }
        else if ((flags & PACKAGE_PROTECTED) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/decorator_package_protected.png").getImageData();
            x -= data.width;
            y -= data.height;
            drawImage(data, x, y);
        }

        else if ((flags & EXTERNAL) != 0) {
            // The external decorator is loaded but not drawn
            data = SharedImages.getImageDescriptor("icons/8/decorator_external.gif").getImageData();
        }
        else if ((flags & SYSTEM) != 0) {
            data = SharedImages.getImageDescriptor("icons/8/systemdecorator.gif").getImageData();
            x -= data.width;
            y -= data.height;
            drawImage(data, x, y);     
        }   
    }


    public ImageDescriptor getBaseImageDescriptor() {
        return baseImage;
    }

    @Override
    public boolean equals(Object object) {
        // Requires an exact class match rather than instanceof, so an instance of a subclass never
        // equals an instance of this class. All three fields, base image, flags and size, must
        // then match.
        if (object == null || !OEElementImageDescriptor.class.equals(object.getClass())) {
            return false;
        }
        OEElementImageDescriptor other = (OEElementImageDescriptor) object;
        return ((baseImage.equals(other.baseImage)) && (flags == other.flags) && imageSize.equals(other.imageSize));
    }

    /**
     * Computes the hashcode for the image
     * @return the hashCode
     */
    @Override
    public int hashCode() {
        // Combines the three parts with bitwise OR; descriptors that are equal by equals share all
        // three inputs and so always get equal hashes.
        return baseImage.hashCode() | flags | imageSize.hashCode();
    }
}
