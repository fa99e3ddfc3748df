/*
 * Viewer filter that hides callable nodes declared in an include file whose path cannot be mapped
 * to a workspace file. Nodes with no include file, and all other elements, are always shown.
 */
package com.daltelin.pdt.text.annotations.service;

import com.daltelin.pdt.text.annotations.CallableNodeInfo;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class HideABLRotiens extends ViewerFilter
{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if (element != null && (element instanceof CallableNodeInfo))
		{
			CallableNodeInfo info = (CallableNodeInfo)element;
			
			if (info != null)
			{
				String includeFileName =  info.getIncludeFileName();
				if (includeFileName != null) 
				{
					//filter procedures that are declared in include file
					IResource fileForLocation = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(includeFileName));
					if (fileForLocation == null)
					{
						return false;
					}
				}
			}
		}
		return true;
	}
}
