package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITypedRegion;

/**
 * Base class for editor actions that work on the Abstract Syntax Tree.
 */
public abstract class ASTEditorAction extends OEEditorAction {
	/**
	 * 
	 * @param resourceBundle
	 * @param prefix
	 * @param delegate
	 */
	public ASTEditorAction(final ResourceBundle resourceBundle, final String prefix,
			final IOESourceViewerActionsDataProvider delegate) {
		super(resourceBundle, prefix, delegate);
	}

	/**
	 * Makes sure the list of replacements exists. The given ranges and text
	 * are not used.
	 * 
	 * @param ranges
	 *            list of offsets to be replaced
	 * @param newData
	 *            text to be placed in the replaced location
	 */
	protected void addReplaces(Object[] ranges, String newData) {
		// Only lazily creates the list; ranges and newData never reach it, so callers must add
		// Replacement entries themselves afterwards.
		if (replacements == null) {
			replacements = new ArrayList<Replacement>();
		}
	}

	/**
	 * Finds the document partition that the cursor is in.
	 * 
	 * @return the document partition that the cursor is in or null if one could
	 *         not be found
	 */
	protected ITypedRegion getPartitionAtCursor() {

		ITypedRegion partition;
		int pos = getCursorOffset();
		try {
			// A negative offset means no cursor position is known; getPartition would reject it,
			// so return null before asking the document.
			if (pos <= -1)
				return null;

			partition = getDelegate().getDocument().getPartition(pos);
		} catch (BadLocationException ex) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
			partition = null;
		}

		return partition;
	}

	/**
	 * Locates the node at the current cursor location
	 * @return
	 *           The AST node at the current cursor location, or null if there
	 *           is no compilation unit
	 */
	protected IASTNode getASTNode() {
		ICompilationUnit ast = getCompilationUnit();
		if(ast == null) {
			return null;
		}
		// Looks up the node covering a one-character range starting at the cursor offset.
		return ast.locateNode(getCursorOffset(), 1);
	}

	/**
	 * Returns the location of the cursor.
	 * 
	 * @return the location of the cursor
	 */
	protected int getCursorOffset() {
		return getDelegate().getCursorOffset();
	}

}
