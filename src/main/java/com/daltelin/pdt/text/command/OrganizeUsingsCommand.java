/*
 * Handles the organize USING statements command for the current selection. A text selection, or a
 * structured selection made in the Content Outline view, organizes the file of the active OE
 * editor in place; any other structured selection goes to MultiOrganizeUsingsHandler along with
 * the active part's site. The editor path runs one OrganizeUsingsOperation through the workbench
 * window inside a compound change. It then records the resulting change as an undoable operation
 * under the editor's own undo context when one exists. execute must set the event and selection
 * fields first, because the private helpers read them.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.command.util.ProgressMonitorUtil;
import com.daltelin.pdt.text.editor.OETextEditor;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.IUndoManagerExtension;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.views.contentoutline.ContentOutline;

/**
 * Handler class for OrganizeUsings. Comprises command execution on the current
 * selection.
 * 
 */
public class OrganizeUsingsCommand extends AbstractHandler{

	/**
	 * event, selection and editor are set per invocation and read by the helpers instead of being
	 * passed along.
	 */
	private ISelection selection;
	private ExecutionEvent event;
	private OETextEditor editor;
	private MultiOrganizeUsingsHandler multiOrganizeHandler;

	public Object execute(ExecutionEvent event) throws ExecutionException {
		this.event = event;
		this.selection = HandlerUtil.getCurrentSelection(event);
		performOrganizeUsings();

		return null;
	}

	public void dispose() {
		super.dispose();
	}

	private void performOrganizeUsings() {
		// Selections of neither type are ignored.
		if (selection instanceof ITextSelection) {
			performOrganizeUsings((ITextSelection) selection);
		} else if (selection instanceof IStructuredSelection) {
			performOrganizeUsings((IStructuredSelection) selection);
		}
	}

	/**
	 * Perform organize USING statement on the whole document of editor.
	 * 
	 * @param selection
	 */
	private void performOrganizeUsings(ITextSelection selection) {
		// The text selection's range is not used; the whole file behind the active editor is
		// organized.
		OETextEditor txtEditor = getCurrentActiveEditor();
		// need to drop this in case if no active editor.
		if (txtEditor == null) {
			return;
		}
		editor = txtEditor;
		performOrganizeUsingsOnActiveEditor();

	}

	/**
	 * perform organize USINGs on the compilable FILE selected in the project.
	 * Sometime the selection can also occur on Content Outline, so we need to
	 * take it as normal editor case
	 * 
	 * @param selection
	 */

	private void performOrganizeUsings(IStructuredSelection selection) {
		// need to check for content outline
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		// A structured selection from the outline view still refers to the editor's file, so it
		// follows the editor path.
		if (activePart instanceof ContentOutline) {
			OETextEditor txtEditor = getCurrentActiveEditor();
			if (txtEditor == null) {
				return;
			}
			this.editor = txtEditor;
			performOrganizeUsingsOnActiveEditor();
		} else {
			// All three failure types below are logged and not rethrown, so execute still returns
			// null.
			multiOrganizeHandler = new MultiOrganizeUsingsHandler(activePart.getSite());
			try {
                multiOrganizeHandler.runOnSelection(selection);
            } catch (CoreException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            } catch (InterruptedException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            } catch (InvocationTargetException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }

		}
	}

	private void performOrganizeUsingsOnActiveEditor() {
		IFile file = getFile();
		IOrganizeUsingsContext usingContext = new OrganizeUsingsContext(file);
		// This processor is built without the resolveConflicts flag that the multi-file operation
		// passes, and the operation's saveFile is false, so the edits stay unsaved in the editor
		// buffer.
		IOrganizeUsingsProcessor usingProcessor = new OrganizeUsingsProcessor(
				usingContext, editor.getSite());
		OrganizeUsingsOperation ouOperation = new OrganizeUsingsOperation(
				usingProcessor, usingContext, false, false);

		// try to begin compound change.
		IRewriteTarget target = editor
				.getAdapter(IRewriteTarget.class);
		// Grouping the edits in one compound change lets the editor treat them as a single edit;
		// the finally block ends it even after a failure or cancellation.
		if (target != null) {
			target.beginCompoundChange();
		}

		IProgressService progressService = PlatformUI.getWorkbench()
				.getProgressService();
		IRunnableContext context = editor.getSite().getWorkbenchWindow();
		if (context == null) {
			context = progressService;
		}

		try {
			// The operation runs forked and cancelable in the window's context, and this call
			// returns only after it finishes, so the change can be read right after.
			getWorkbenchWindow().run(true, true,
					ProgressMonitorUtil.getRunnableWithProgress(ouOperation));

			// get the change info and apply it.
			OrganizeUsingsChange usingsChange = ouOperation
					.getOrganizeUsingsChange();

			// add an undoable operation for changes.
			if (usingsChange != null) {
				IUndoableOperation usingsChangeOperation = new OrganizeUsingsUndoableOperation(
						new OrganizeUsingsChange[] { usingsChange });
				IWorkbench workbench = getWorkbenchWindow().getWorkbench();
				IOperationHistory operationHistory = workbench
						.getOperationSupport().getOperationHistory();
				// The editor's own undo context is used so that Undo in that editor reverts the
				// organize; the workbench context is the fallback when the undo manager lacks
				// IUndoManagerExtension.
				IUndoContext undoContext = getEditorUndoContext(editor);
				if (undoContext == null) {
					undoContext = workbench.getOperationSupport()
							.getUndoContext();
				}
				usingsChangeOperation.addContext(undoContext);
				try {
					// Executing through the history applies the change and records it for undo;
					// failures are only logged.
					operationHistory.execute(usingsChangeOperation,
							new NullProgressMonitor(), null);
				} catch (ExecutionException e) {
					OECommonServicesPlugin.log(e,
							"com.daltelin.pdt.text");
				}
			}
		} catch (InvocationTargetException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");

		} catch (InterruptedException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		} finally {
			if (target != null)
				target.endCompoundChange();
		}
	}

	private IFile getFile() {
		IEditorInput input = editor.getEditorInput();
		// The editor input must be a FileEditorInput for this cast to succeed.
		IFile file = ((FileEditorInput) input).getFile();
		return file;
	}

	private IWorkbenchWindow getWorkbenchWindow() {
		return editor.getSite().getWorkbenchWindow();
	}

	private OETextEditor getCurrentActiveEditor() {
		OETextEditor oeEditor = null;
		// The result is null when there is no active editor or it is not an OETextEditor, and
		// callers use that to stop early.
		IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
		if (editorPart instanceof OETextEditor) {
			oeEditor = (OETextEditor) editorPart;
		}
		return oeEditor;
	}

	private IUndoContext getEditorUndoContext(OETextEditor editor) {
		// The result is null when the source viewer's undo manager does not implement
		// IUndoManagerExtension.
		IUndoManager undoManager = editor.getOESourceViewer().getUndoManager();
		if (undoManager instanceof IUndoManagerExtension) {
			return ((IUndoManagerExtension) undoManager).getUndoContext();
		}
		return null;
	}
}
