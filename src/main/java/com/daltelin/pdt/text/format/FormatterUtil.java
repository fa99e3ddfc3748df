package com.daltelin.pdt.text.format;

import com.daltelin.pdt.core.ast.model.IASTNode;

import org.eclipse.jface.text.IRegion;

/**
 *  The FormatterUtil class is used by the formatter classes for certain operations related to formatting.
 */
public final class FormatterUtil {

	private FormatterUtil() {
		// Hide the constructor
	}
	
	/**
	 * The method checks if the node is within the region.
	 * 
	 * @param textSelection text selection
	 * @param node AST node to check
	 * @return <code>true</code> if region is valid<br>
	 * <code>false</code> if region is not valid
	 */
	public static boolean isValidRegion(IRegion textSelection, IASTNode node) {
		// A node outside the main file, or a null node, is never in the region, whatever the
		// selection.
		boolean isValidRegion = false;
		if (node != null && node.isTokenInMainFile()) {
			if (textSelection == null) {
				isValidRegion = true;
			} else if (textSelection.getLength() < 1) {
				isValidRegion = true;
			} else if ((node.getStartPosition() >= textSelection.getOffset()) && 
					(node.getStartPosition() <= textSelection.getOffset() + textSelection.getLength())) {
				isValidRegion = true;
			}
		}		
		return isValidRegion;
	}
}
