/*
 * Supplies a structured viewer with the preprocessor definitions active at a fixed offset, read
 * from the preprocessor block of the compilation unit given as viewer input.
 */
package com.daltelin.pdt.text.editor.outline;

import com.daltelin.core.pp.PreprocessorBlock;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PPContentProvider implements IStructuredContentProvider {

	private int offset;

	ICompilationUnit cu;

	public PPContentProvider(int offset) {
		this.offset = offset;

	}

	public Object[] getElements(Object inputElement) {
		if (cu != null && cu.getPPBlock() != null) {
			PreprocessorBlock ppBlock = cu.getPPBlock();
			if (ppBlock != null) {
				return ppBlock.getActiveDefinitions(offset).toArray();
			}
		}
		return new Object[0];
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Clearing first means any input that is not a compilation unit makes getElements return
		// an empty array.
		cu = null;
		if (newInput instanceof ICompilationUnit)
			cu = (ICompilationUnit) newInput;
	}

}
