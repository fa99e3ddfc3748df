/*
 * Editor action that moves the caret to the nearest member marker after the current selection
 * offset. It scans the editor's annotation model for non-deleted annotations of the
 * member-position type and keeps the one with the smallest offset greater than the caret. If no
 * such marker exists, or the delegate provides no text editor, nothing moves. The action is
 * created disabled.
 */
package com.daltelin.pdt.text.actions.editor;

import java.util.Iterator;
import java.util.ResourceBundle;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;

public class NextMember extends OEEditorAction {

	public NextMember(ResourceBundle bundle, String prefix,IOESourceEditorActionsDataProvider editor) {
		super(bundle, prefix, editor);
		setEnabled(false);
	}

	@Override
	public void run() {
		@SuppressWarnings("deprecation")
		IOESourceViewerActionsDataProvider editor = getDelegate();
		Position currentMemberPosition = null;
		if (editor instanceof IOESourceEditorActionsDataProvider){
			ITextEditor textEditor = ((IOESourceEditorActionsDataProvider)editor).getTextEditor();
			IAnnotationModel annotationModel = textEditor.getDocumentProvider().
									getAnnotationModel(textEditor.getEditorInput());
			if (annotationModel == null) return;
			ITextSelection textSel = editor.getTextSelection();
			int pos = textSel.getOffset();
			
			for (Iterator iter = annotationModel.getAnnotationIterator(); iter.hasNext();) {
			    Annotation a = (Annotation)iter.next();
			    if (a.isMarkedDeleted() || !a.getType().equals("com.daltelin.pdt.text.editor.memberposition")) continue;
			    Position p = annotationModel.getPosition(a);
			    // The comparison is strict, so a caret already at a member start jumps past it.
			    // For example, with the caret at 120 and markers at 50, 120, 300 and 200, the
			    // caret moves to 200.
			    if(p.getOffset() > pos){
			    	if(currentMemberPosition == null){
			    		currentMemberPosition = p;
			    	}else if(p.getOffset() < currentMemberPosition.getOffset()){
			    		currentMemberPosition = p;
			    	}
			    }
			}
		}
		if(currentMemberPosition != null){
			selectAndReveal(currentMemberPosition.getOffset(), 0);
		}
	}
}
