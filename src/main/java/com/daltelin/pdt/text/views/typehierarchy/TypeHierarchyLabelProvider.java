/*
 * Labels type hierarchy elements for JFace viewers. A TreeNode shows the simple name from its
 * fully qualified type name, an interface or class icon, and the full name as its tooltip. A
 * TypeHierarchyResult is labelled like its root node. Tooltips appear with no delay, stay for four
 * seconds and are shifted 5 pixels right and down.
 */
package com.daltelin.pdt.text.views.typehierarchy;

import com.daltelin.pdt.text.SharedImages;
import com.galletro.openedge.dependencymodule.typehierarchy.TreeNode;
import com.galletro.openedge.dependencymodule.typehierarchy.TypeHierarchyResult;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class TypeHierarchyLabelProvider extends ColumnLabelProvider implements IColorProvider {
	
	@Override
	public String getText(Object element) {		
		if (element instanceof TreeNode) {
			TreeNode root = (TreeNode) element;
			final String fqtn = root.getFqtn();
			// A null or blank name falls through to the default text from super.getText.
			if (fqtn != null && !fqtn.isBlank()) {
				return getNodeName(fqtn);
			}
		}
		if(element instanceof TypeHierarchyResult) {
			TypeHierarchyResult result = (TypeHierarchyResult) element;
			// Recurses on the root, so a result takes its root node's text.
			return getText(result.getRoot());
		}
		return super.getText(element);
	}

	// Returns the simple type name, i.e. the part after the last '.'
	private String getNodeName(final String nodeName) {
		if(nodeName.lastIndexOf(".") > -1) {
			return nodeName.substring(nodeName.lastIndexOf(".")+1, nodeName.length());
		}
		return nodeName;
	}
	
	@Override
	public Image getImage(Object element) {
		if (element instanceof TreeNode) {
			TreeNode root = (TreeNode) element;
			// Interface is checked first; a node that is neither an interface nor a class falls
			// through to super.getImage.
			if (root.isInterface()) {
				return SharedImages.IMAGE_INTERFACE;
			} else if (root.isClass()) {
				return SharedImages.IMAGE_CLASS;
			}
		}
		if(element instanceof TypeHierarchyResult) {
			TypeHierarchyResult result = (TypeHierarchyResult) element;
			return getImage(result.getRoot());
		}
		return super.getImage(element);
	}

	@Override
	public String getToolTipText(Object element) {		
		if (element instanceof TreeNode) {
			TreeNode root = (TreeNode) element;
			final String fqtn = root.getFqtn();
			if (fqtn != null && !fqtn.isBlank()) {
				return fqtn;
			}
		}
		if(element instanceof TypeHierarchyResult) {
			TypeHierarchyResult result = (TypeHierarchyResult) element;
			return getToolTipText(result.getRoot());
		}
		// Null means other elements get no tooltip.
		return null;
	}

	@Override
	public int getToolTipTimeDisplayed(Object object) {
		// The tooltip stays shown for 4000 ms.
		return 4000;
	}
	
	@Override
	public Point getToolTipShift(Object object) {
		return new Point(5, 5);
	}
	
	@Override
	public int getToolTipDisplayDelayTime(Object object) {
		return 0;
	}
}
