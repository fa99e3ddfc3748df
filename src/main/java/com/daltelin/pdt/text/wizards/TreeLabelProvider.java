package com.daltelin.pdt.text.wizards;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Displays Iresources (including project) and nothing else by stripping of the
 * project prefix.
 * 
 * 
 */
class TreeLabelProvider extends DefaultLableProvider
{
	/**
	 * Shared workbench images are owned by the workbench and are not disposed here.
	 */
	ISharedImages images = PlatformUI.getWorkbench().getSharedImages();

	/**
	 * Overrides default behaviour by providing different images for Projects
	 * and Folders
	 */
	@Override
	public Image getImage( Object element )
	{
		if (element instanceof IResource)
		{
			int type = ((IResource)element).getType();
			switch (type)
			{
				case IResource.PROJECT:
					return images.getImage( ISharedImages.IMG_OBJ_PROJECT );
				default:
					// Every resource type except a project gets the folder image, files included.
					return images.getImage( ISharedImages.IMG_OBJ_FOLDER );
			}
		}
		return null;	
	}
	
	/**
	 * Overrides default behaviour by not showing project as prefix
	 */
	@Override
	public String getText( Object element )
	{
		if (element != null)
		{
			if (element instanceof IResource)
			{
				IResource resource = (IResource)element;
				int type = resource.getType();
				switch (type)
				{
					case IResource.PROJECT:
						return resource.getName();
					default:
						// Drops the project segment, so /proj/src/a shows as src\a on Windows and
						// src/a elsewhere.
						return resource.getFullPath().removeFirstSegments(1).toOSString();
				}
			}
			
		}
		return null;
	}


}
