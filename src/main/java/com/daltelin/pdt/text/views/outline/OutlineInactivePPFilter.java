/*
 * Hides outline nodes that lie in inactive preprocessor regions. A string element is hidden when
 * none of its children in the tree would pass this same filter. Every other element always passes.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.ast.model.IASTNode;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * The <code>com.daltelin.pdt.text.views.outline.OutlineInactivePPFilter</code> class
 * This class filters out elements that are part of inactive preprocessor directives.  
 * 
 */
public class OutlineInactivePPFilter extends ViewerFilter 
{

	/**
	 * @see ViewerFilter#select(Viewer, Object, Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) 
	{	
		if (element instanceof IASTNode) 
		{
			IASTNode node = (IASTNode)element;		
			if(inInactiveRegion(node)) 
			{
				return false;
			}
			return true;
		}
		
		// A String is treated as a grouping node that stays only if at least one child, checked
		// recursively, would be shown. For example, a group whose two children are both inactive
		// nodes is hidden.
		if(element instanceof String && viewer instanceof TreeViewer) 
		{			
			TreeViewer treeViewer = (TreeViewer)viewer;
			IContentProvider contentProvider = treeViewer.getContentProvider();
			if(contentProvider != null && contentProvider instanceof ITreeContentProvider) 
			{
				ITreeContentProvider treeContentProvider = (ITreeContentProvider)contentProvider;
				Object children[] = treeContentProvider.getChildren(element);
				// A null children array hides the string; an empty array also ends with false
				// after the loop.
				if(children == null) 
				{
					return false;
				}
				for(Object child : children) 
				{
					if(select(viewer, element, child))
					{
						return true;
					}
				}
				return false;
			}
		}
		// Also reached for strings when the viewer or its content provider is not a tree one, so
		// such strings are kept.
		return true;
	}
	
	private boolean inInactiveRegion(IASTNode node) 
	{
		return node.isPPInactive();
	}
}
