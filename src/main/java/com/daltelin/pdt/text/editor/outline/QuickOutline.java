/*
 * Editor action that opens a resizable outline popup centred over the editor control, fills it
 * with the compilation unit parsed from the editor's document, then shows and focuses it.
 */
package com.daltelin.pdt.text.editor.outline;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceViewerActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.OEEditorAction;

import java.util.ResourceBundle;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class QuickOutline extends OEEditorAction {

	public QuickOutline(ResourceBundle bundle, String prefix, IOESourceViewerActionsDataProvider editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void run() {
		Shell shell = getShell();
		ABLOutlineInformationControl info;
		info = new ABLOutlineInformationControl(shell, SWT.RESIZE, (IOESourceEditorActionsDataProvider) getDelegate());

		Control editorControl = getControl();

		Point editorOrigin = editorControl.toDisplay(new Point(0, 0));
		Rectangle editorSize = editorControl.getBounds();
		Point infoSize = info.computeSizeHint();

		// The popup is at least 120 by 90 pixels; the offsets below are computed from the raw size
		// hint, not the clamped size.
		info.setSize(Math.max(infoSize.x, 120), Math.max(infoSize.y, 90));

		// With an editor 800 pixels wide and a 300-pixel hint, xoffset = 400 - 150 = 250 pixels
		// from the editor's screen origin.
		int xoffset = (editorSize.width / 2) - (infoSize.x / 2);
		int yoffset = (editorSize.height / 2) - (infoSize.y / 2);

		Point infoLocation = new Point(editorOrigin.x + xoffset, editorOrigin.y + yoffset);

		info.setLocation(infoLocation);
		IDocument doc = getDocument();
		// Input is set only after size and location, and the popup is shown last.
		ICompilationUnit cu = QuickOutlineContentProvider.getOutlineAST(doc);
		info.setInput(cu);
		info.setVisible(true);
		info.setFocus();

	}

}
