/*
 * Filters a JFace viewer so that method entries appear only when they are public and non-abstract,
 * while every other element passes through unchanged.
 */
package com.daltelin.pdt.text.annotations.service;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ClassMethodsFilter extends ViewerFilter {

	/*
	 * All public, non-abstract methods
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// The null check is redundant with instanceof. Non-method entries, non-CallableNodeInfo
		// objects and null all fall through and are kept.
		if (element != null && element instanceof CallableNodeInfo) {
			// Access is compared against the parser's PUBLIC token type rather than a keyword
			// string.
			if (((CallableNodeInfo) element).getNodeType() == CallableNodeInfo.NodeType.METHOD) {
				// check for if public (access modifier PUBLIC) and non-abstract
				return !((CallableNodeInfo) element).isAbstract()
						&& ((CallableNodeInfo) element).getAccessModifier() == ProgressParserTokenTypes.PUBLIC;
			}
		}
		return true;
	}

}
