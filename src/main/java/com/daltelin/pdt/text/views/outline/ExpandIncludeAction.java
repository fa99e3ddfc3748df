/*
 * Action that rebuilds the editor document's AST on a background thread. While it runs, the bound
 * control shows a wait cursor and the action is disabled. When the build finishes, the cursor is
 * cleared and the subclass's updateUI runs on the UI thread. Each UI step first checks that the
 * display and control are still alive, and the control can be swapped with setControl.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public  abstract class ExpandIncludeAction extends Action {
	
	IOESourceEditorActionsDataProvider editor;
	Control control;

	public ExpandIncludeAction(Control control, int style, IOESourceEditorActionsDataProvider editor) {
		super("Expand Includes", style);
		this.control = control;
		this.editor = editor;
		
		setToolTipText("Expand Include File Contents");
		setEnabled(true);
		setImageDescriptor(SharedImages.getImageDescriptor("icons/16/include_tree" + ".gif"));
	}
	
	public void setControl(Control control) {
		this.control = control;
	}
	
	@Override
	public void run() {
		IDocument doc = this.editor.getDocument();
		// Does nothing without a document or a live control. Every run starts its own thread.
		if(doc != null && this.control != null && !this.control.isDisposed()) {
			Thread bgThread = new Thread(new Runnable() {

				@Override
				public void run() {

					performExpand();
				}
			});
			bgThread.start();

		}
	}
	
	/**
	 * Subclass hook called on the UI thread after the AST is rebuilt, only while the control is
	 * still alive.
	 */
	protected abstract void updateUI();

	private void performExpand() {


		IDocument doc = this.editor.getDocument();
		if(doc != null && this.control != null) {
			Display display = this.control.getDisplay();
			if(display != null && !display.isDisposed()) {

				// asyncExec queues runnables in order, so the wait cursor and disabling are
				// applied before the later restore step even if the AST finishes first.
				display.asyncExec(new Runnable() {
					public void run() {
						if(display != null && !display.isDisposed()) {

							if(ExpandIncludeAction.this.control != null && !ExpandIncludeAction.this.control.isDisposed()) {
								ExpandIncludeAction.this.control.setCursor(display.getSystemCursor(SWT.CURSOR_WAIT));
							}
						}
						ExpandIncludeAction.this.setEnabled(false);
					}
				});
			}

			// Runs on the background thread and blocks it until the AST is built.
			ASTManager.getASTManager().createAST(doc, this.editor.getABLContext(), new NullProgressMonitor(), 1, 1);

			if(display != null && !display.isDisposed()) {

				display.asyncExec(new Runnable() {
					public void run() {
						if(display != null && !display.isDisposed()) {
							if(ExpandIncludeAction.this.control != null && !ExpandIncludeAction.this.control.isDisposed()) {

								// Clears the wait cursor, then lets the subclass refresh from the
								// new AST.
								ExpandIncludeAction.this.control.setCursor(null);
								updateUI();
							}
						}
					}
				});
			}
		}	
	}
}
