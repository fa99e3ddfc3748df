package com.daltelin.pdt.text.actions.editor;

import java.util.Iterator;
import java.util.ResourceBundle;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Provides a shortcut to go to the previous method or procedure/function.
 */

public class PreviousMember extends OEEditorAction {

	/**
	 * Standard constructor
	 * 
	 * @param bundle resource bundle
	 * @param prefix prefix for resource bundle keys
	 * @param editor editor
	 */

	public PreviousMember(ResourceBundle bundle, String prefix, IOESourceViewerActionsDataProvider editor) {
		super(bundle, prefix, editor);
		// Disabled until enabled elsewhere.
		setEnabled(false);
	}

	/**
	 * Run the cursor to the previous member
	 */

	@Override
	public void run() {
		IOESourceViewerActionsDataProvider editor = getDelegate();
		Position currentMemberPosition = null;

		if (editor instanceof IOESourceEditorActionsDataProvider) {
			ITextEditor textEditor = ((IOESourceEditorActionsDataProvider)editor).getTextEditor();
			IAnnotationModel annotationModel = textEditor.getDocumentProvider().getAnnotationModel(textEditor.getEditorInput());
			if (annotationModel == null) {
				return;
			}
			ITextSelection textSel = getTextSelection();
			int pos = textSel.getOffset();

			for (Iterator iter = annotationModel.getAnnotationIterator(); iter.hasNext();) {
				Annotation a = (Annotation)iter.next();

				if (a.isMarkedDeleted()) {
					continue;
				}

				if (a.getType().equals("com.daltelin.pdt.text.editor.memberposition")) { //$NON-NLS-1$
					Position p = annotationModel.getPosition(a);
					// Only members that end strictly before the caret count, so a member
					// containing the caret, or ending exactly at it, is never chosen. The caret
					// inside a member therefore jumps to an earlier member, not to the start of
					// the current one.
					if ((p.getOffset() + p.getLength()) < pos) {
						// The member is before the cursor
						if (currentMemberPosition == null) {
							currentMemberPosition = p;
						} else if (p.getOffset() > currentMemberPosition.getOffset()) {
							currentMemberPosition = p;
						}
					}
				}
			}
		}

		// With no earlier member, or an editor that is not a source editor, the caret stays where
		// it is.
		if (currentMemberPosition != null) {
			editor.selectAndReveal(currentMemberPosition.getOffset(), 0);
		}
	}

}
