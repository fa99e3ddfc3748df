/*
 * Hides outline AST nodes that carry an include token, keeping nodes without one and every element
 * that is not an IASTNode.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.ast.model.IASTNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * The <code>com.daltelin.pdt.text.views.outline.OutlineExternalReferenceFilter</code> class
 * This class filters out elements that are from external references, i.e. nodes that come from an include.
 * 
 */
public class OutlineExternalReferenceFilter extends ViewerFilter 
{

	/**
	 * @see ViewerFilter#select(Viewer, Object, Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) 
	{
		if (element instanceof IASTNode) 
		{
			IASTNode node = (IASTNode)element;		
			if(node.getIncludeToken() == null) 
			{
				return true;
			}
			return false;
		}
		// Elements that are not IASTNode instances are never hidden by this filter.
		return true;
	}

}
