/*
 * Gives editor actions the document of the source viewer passed in, rather than whatever document
 * the base provider would take from the editor.
 */
package com.daltelin.pdt.text.editor;

import org.eclipse.jface.text.IDocument;

public class ABLMergeEditorActionsDataProvider extends OETextEditorActionsDataProvider {

	private OESourceViewer viewer = null;

	public ABLMergeEditorActionsDataProvider(OETextEditor editor, OESourceViewer viewer) {
		super(editor);
		this.viewer = viewer;
	}

    public IDocument getDocument() {
        return viewer.getDocument();
    }
}
