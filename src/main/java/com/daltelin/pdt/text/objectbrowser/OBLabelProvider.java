/*
 * Gives each object browser node its icon and text. Icons are built by wrapping a bundle image in
 * an OEElementImageDescriptor with a flag mask derived from the element's modifiers. The resulting
 * Image is created once per distinct descriptor and kept in imageCache until dispose() frees them
 * all, while fixed icons taken from SharedImages bypass the cache and are not disposed here. Text
 * depends on the element's kind and, for types, on the mode set through setMode.
 */
package com.daltelin.pdt.text.objectbrowser;

import com.daltelin.core.ooabl.model.IElementInfo;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IMemberInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;
import com.daltelin.core.otm.EventInfo;
import com.daltelin.core.otm.MemberInfo;
import com.daltelin.core.otm.MethodInfo;
import com.daltelin.core.otm.OBLibraryInfo;
import com.daltelin.core.otm.OBProjectInfo;
import com.daltelin.core.otm.PropertyInfo;
import com.daltelin.pdt.project.objectbrowser.ObjectBrowserResult;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.decorator.OEElementImageDescriptor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class OBLabelProvider implements ILabelProvider {

    public static final int DEFAULT_MODE = 0;
    public static final int SEARCH_MODE  = 1;
    
    /**
     * Only SEARCH_MODE changes the output, switching types to their full display name; any other
     * value behaves as the default.
     */
    private int m_mode = DEFAULT_MODE;
    
	/**
	 * Every Image stored here is created by getImageFromCache and disposed in dispose().
	 */
	Map<OEElementImageDescriptor, Image> imageCache = new HashMap<OEElementImageDescriptor, Image>();

	/**
	 * Sets the renderer's mode.
	 */
    public void setMode(int mode) {
        m_mode = mode;
    }
    
	/**
	 * Returns null for a null descriptor. Otherwise it looks the descriptor up by its
	 * equals/hashCode and creates the Image only on the first miss, so repeated rows of the same
	 * kind and flags share one Image.
	 */
	private Image getImageFromCache(OEElementImageDescriptor fullImageDescriptor) {
	    Image image = null;
	    
	    if( fullImageDescriptor != null ) {
			image = imageCache.get(fullImageDescriptor);
			if (image == null) {
				image = fullImageDescriptor.createImage();
				imageCache.put(fullImageDescriptor, image);
			}
	    }
	    
		return image;
	}
	
	private Image getImageFromCache(String fileName) {
		// Looks the file up in a fixed default bundle, with flags 0.
		return getImageFromCache("com.daltelin.pdt.text", fileName);
	}
	
	/**
	 * Returns null when the bundle has no such image, so getImage may return null and the row
	 * shows no icon.
	 */
	private Image getImageFromCache(String pluginId, String fileName) {
	    
	    // Get the base image
        ImageDescriptor baseImageDescriptor = OEPlugin.imageDescriptorFromPlugin(pluginId, fileName);
        
        // Convert the base to a OEElementImageDescriptor for caching
        if( baseImageDescriptor != null) {
            OEElementImageDescriptor fullImageDescriptor = new OEElementImageDescriptor(
                    baseImageDescriptor, OEElementImageDescriptor.SMALL_SIZE, 0);
            
            // Get the image
            return getImageFromCache(fullImageDescriptor);
        }

		return null;
	}
	
	/**
	 * Resolves the file through SharedImages rather than a bundle id and applies the caller's
	 * flags. The same file with different flags therefore yields distinct cached images.
	 */
	private Image getImageFromCache(String fileName, int flags) {
	    
	    // Get the base image
        ImageDescriptor baseImageDescriptor = SharedImages.getImageDescriptor(fileName);
        
        // Convert to an OEElementImageDescriptor for caching
        if( baseImageDescriptor != null ) {
            OEElementImageDescriptor fullImageDescriptor = new OEElementImageDescriptor(
                    baseImageDescriptor, OEElementImageDescriptor.SMALL_SIZE, flags);
            
            // Get the image
            return getImageFromCache(fullImageDescriptor);
        }
		
		return null;
	}
	
	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {

		// Member group node
		if (element instanceof OBMemberNode) {
			// Group nodes use one fixed icon per group. Only Constructors goes through the cache;
			// the others are shared SharedImages instances.
			IMemberInfo.Group group = ((OBMemberNode) element).getMemberGroup();
			switch (group) {
			case Constructors:
				return getImageFromCache("icons/16/constructor_tree.gif");

			case Methods:
				return SharedImages.IMAGE_METHOD_TREE;
				
			case Properties:
				return SharedImages.IMAGE_PROPERTY_TREE;

			case DataMembers:
				return SharedImages.IMAGE_VARIABLE_TREE;

			case Events:
				return SharedImages.IMAGE_EVENT_TREE;
			}
		} 
		else if (element instanceof OBProjectInfo) {
			return SharedImages.IMAGE_OE_PROJECT;
		}
		else if (element instanceof ILibraryInfo) {
		    
		    int flags = 0;
		    
		    // External resources get the 0x10000 bit in flags.
		    if (element instanceof OBLibraryInfo && ((OBLibraryInfo) element).isExternalResource()) {
		        flags = flags | 0x10000;
		    }
		    
		    ILibraryInfo library = (ILibraryInfo) element;
			if (library.isAssembly()) {
			    if( library.isAvailable()) {
			        return getImageFromCache("icons/16/assembly.gif", flags);
			    } else {
			        // Unavailable libraries use the value 16 in place of the computed flags, so
			        // the external bit is not carried over to them.
			        return getImageFromCache("icons/16/assembly.gif", 16);
			    }
			} 
			else if (library.isPath()) {
			    if( library.isAvailable()) {
			        return getImageFromCache("icons/eclipse/folderopen.gif", flags);
			    } else {
			        return getImageFromCache("icons/eclipse/folderopen.gif", 16);
			    }
			} 
			else if (library.isProcedureLibrary()) {
			    if( library.isAvailable()) {
			        return getImageFromCache("icons/16/pl_lib.gif", flags);
			    } else {
			        return getImageFromCache("icons/16/pl_lib.gif", 16);
			    }
			} 
			else if( library.isBuiltIn() ) {
			    // Built-in libraries take their logo from a different bundle, with no flags.
			    return getImageFromCache("com.daltelin.pdt.core", "icons/oelogo16.gif");
			}
		} 
		// This is a plain if, not else-if, so a library of none of the kinds above is tested again
		// here before ending with null.
		if (element instanceof IPackageInfo) {
			return SharedImages.IMAGE_PACKAGE;
		} 
		else if (element instanceof ITypeInfo) {
			
			// Modifier bits are ORed together, e.g. a final static class gives 8 | 0x100 = 0x108.
			int flags = 0;
			ITypeInfo type = (ITypeInfo) element;
			if( type.isFinal()) {
				flags = flags | 8;
			}
			if( type.isStatic()) {
				flags = flags | 0x100;
			}
			
			if (type.isInterface()) {
				return getImageFromCache("icons/16/interface_obj.gif", flags);
			} else {
				return getImageFromCache("icons/16/class_obj.gif", flags);
			}
		} 
		else if (element instanceof MemberInfo) {
			MemberInfo member = (MemberInfo) element;
			IMemberInfo.Group group = member.getMemberGroup();

			// Every modifier the member reports adds its bit. For example, a public static member
			// gives 2 | 0x100 = 0x102, and each combination keys its own cached image.
			int flags = 0;
			if (member.isFinal()) {
				flags = flags | 8;
			}
			if (member.isPrivate()) {
				flags = flags | 1;
			}
            if (member.isStatic()) {
                flags = flags | 0x100;
            }
			if (member.isPublic()) {
				flags = flags | 2;
			}
			if (member.isProtected()) {
				flags = flags | 4;
			}
			if (member.isPackageProtected()) {
				flags = flags | 0x20000000;
			}
			if (member.isPackagePrivate()) {
				flags = flags | 0x10000000;
			}

			// The 0x20 bit is added only for MethodInfo instances that report being constructors.
			if (member instanceof MethodInfo && ((MethodInfo)member).isConstructor()) {
				flags = flags | 0x20;
			}
			
			switch (group) {
			case Constructors:
				return getImageFromCache("icons/16/method_obj.gif", flags);
			case Methods:
				if (member.isAbstract()) {
					return getImageFromCache("icons/16/method_abs_obj.gif", flags);
				} else {
					return getImageFromCache("icons/16/method_obj.gif", flags);
				}
			case Properties:
				if (member.isAbstract()) {
					return getImageFromCache("icons/16/property_abs_obj.gif", flags);
				} else {
					return getImageFromCache("icons/16/property_obj.gif", flags);
				}
			case DataMembers:
			    String imageFile;
				// getMemberType1 picks a specialised data member icon for 3, 4 and 6; any other
				// value shows the plain variable icon.
				switch (((MemberInfo) element).getMemberType1()) {
				case 3:
				    imageFile = "icons/16/table.gif";
					break;
				case 4:
				    imageFile = "icons/16/buffer.gif";
					break;
				case 6:
				    imageFile = "icons/16/dataset_obj.gif";
					break;
				default:
				    imageFile = "icons/16/var_obj.gif";
				}
				return getImageFromCache(imageFile, flags);
				
			case Events:
				if (member.isAbstract()) {
					return getImageFromCache("icons/16/event_abs_obj.gif", flags);
				} else {
					return getImageFromCache("icons/16/event_obj.gif", flags);
				}
			}
		}
		return null;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		// Libraries are tested first, so they always get library text. An unavailable library
		// keeps its name with a suffix added.
		if (element instanceof ILibraryInfo) {
			ILibraryInfo library = (ILibraryInfo) element;
			if( library.isAvailable() ) {
				return library.getName();
			} else {
				return library.getName() + " (not available)"; 
			}
		} 
		else if (element instanceof OBProjectInfo) {
			return ((OBProjectInfo) element).getName();

		} else if (element instanceof OBMemberNode) {
			return ((OBMemberNode) element).getMemberGroup().toString();
		} 
		else if (element instanceof IPackageInfo) {
			IPackageInfo packageInfo = (IPackageInfo) element;
			// An empty package name is shown as "(default package)" so the row is not blank.
			if ("".equals(packageInfo.getName()))
				return "(default package)";
			return packageInfo.getName();
		} 
		else if (element instanceof ITypeInfo) {
		    
		    // When in search mode, show the full display name for the type
		    if( m_mode == SEARCH_MODE ) {
		        return ((ITypeInfo)element).getDisplayName();
		    } else {
		        return ((ITypeInfo)element).getShortDisplayName();
		    }
		    
		} 
		else if( element instanceof EventInfo) {
		    return ((EventInfo)element).getShortName();
		}
		else if (element instanceof MethodInfo) {
		    return ((MethodInfo)element).getSignature(false, false, false);
		} else if (element instanceof IMemberInfo) {
		    if( element instanceof PropertyInfo ) {
		        PropertyInfo propertyInfo = (PropertyInfo)element;
		        // Only indexed properties append the getPropertySignature output to the short
		        // name; other properties show the name alone.
		        if( propertyInfo.isIndexed() ) {
		            return propertyInfo.getShortName() + 
		                propertyInfo.getPropertySignature(false, false, false);
		        } else {
		            return propertyInfo.getShortName();
		        }
		    } else {
		        return ((IMemberInfo) element).getShortName();
		    }
		}
		else if( element instanceof IElementInfo ) {
		    return ((IElementInfo)element).getName();
		}
        else if( element instanceof ObjectBrowserResult ) {
            return ((ObjectBrowserResult)element).getLabel();
        }

		// Unhandled element types fall back to a marker that includes the class name, instead of
		// returning null.
		return "<Unknown Object Type> - " + element.getClass().toString();
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		// Frees every cached Image. Images from SharedImages are never put in the cache, so they
		// are not disposed here.
		Image element = null;
		// Dispose all the images
		for (Iterator iter = imageCache.values().iterator(); iter.hasNext();) {
			element = (Image) iter.next();
			element.dispose();
		}

	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
	 *      java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Returning false tells the viewer that no property change affects a label, so it never
		// re-queries labels for such changes.
		return false;
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}
}
