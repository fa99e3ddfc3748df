/*
 * Renames a procedure or function in place in the editor. doActualWork first calls
 * isProcOrFuncName, which finds the name node under the selection and records it in tobeRenameNode
 * along with isProcedure. It then records the current top undo operation, starts linked mode over
 * the name and opens an information popup. When linked mode is left, the listener reads the typed
 * name, undoes the typed edits back to the recorded operation, validates the name and runs
 * AppbuilderRenameGatherer. The exit policy stores each key in lastEditModeKey, so an ESC exit
 * restores the text without renaming.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.ui.OEMessageDialog;
import com.daltelin.pdt.text.AppbuilderEditableCodeUtil;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.refactor.AppbuilderRenameGatherer;

import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension6;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.IUndoManagerExtension;
import org.eclipse.jface.text.link.ILinkedModeListener;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.link.EditorLinkedModeUI;

public class RenameAction extends InsertIntoEditorAction implements ISelectionChangedListener {
	
	/**
	 * Outcome of validate; each constant carries the message shown for it, and VALID's empty
	 * message is never displayed because displayMessageDialog is only reached for other codes.
	 */
	public enum ValidationCode {
		VALID(""),
		INVALID(INVALID_NAME_ERROR),
		DUPLICATE(DUPLICATE_NAME_ERROR),
		EMPTY(EMPTY_NAME_ERROR);
		
		 public String errorMessage;
		 ValidationCode(String errorMessage){
			 
			 this.errorMessage = errorMessage;
		 }
	};
	
	/**
	 * Localized labels; displayMessageDialog joins RENAME_LABEL, SPACE and one of the procedure or
	 * function labels into a dialog title.
	 */
	public static final String FUNCTION_LABEL = OETextEditorMessages.getString("Rename.title.function"); //$NON-NLS-1$
	public static final String PROCEDURE_LABEL = OETextEditorMessages.getString("Rename.title.procedure"); //$NON-NLS-1$
	public static final String RENAME_LABEL = OETextEditorMessages.getString("Rename.title.rename");
	public static final String INVALID_NAME_ERROR = OETextEditorMessages.getString("Rename.invalid.error");
	public static final String DUPLICATE_NAME_ERROR = OETextEditorMessages.getString("Rename.duplicate.error");
	public static final String EMPTY_NAME_ERROR = OETextEditorMessages.getString("Rename.empty.error");
	
	public static final String PROCEDURE_ANALYZE_BLOCK_HEADER = "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _PROCEDURE"; //$NON-NLS-1$
	public static final String FUNCTION_ANALYZE_BLOCK_HEADER = "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _FUNCTION"; //$NON-NLS-1$
	public static final String FUN_PROTOTYPE_ANALYZE_BLOCK_HEADER = "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _FUNCTION-FORWARD"; //$NON-NLS-1$
	
	public static final String SPACE = " "; //$NON-NLS-1$
	
	/**
	 * The single linked position covering the name; its content at exit is the new name.
	 */
	private LinkedPosition linkedPosition = null;
	RenameInformationPopupDialog dialog = null;
	LinkedPositionGroup fLinkedPositionGroup = null;
	
	/**
	 * Last character seen by DeleteBlockingExitPolicy, or -1 before any key; doRenameJob compares
	 * it with SWT.ESC after linked mode ends.
	 */
	private volatile int lastEditModeKey = -1;
	/**
	 * Top undo operation before linked editing began; undoChanges stops undoing when it reaches
	 * it.
	 */
	private IUndoableOperation fStartingUndoOperation;
	private IASTNode tobeRenameNode = null;
	/**
	 * Chooses the dialog title and is passed to the rename gatherer; it is set by isProcOrFuncName
	 * and keeps its last value for other node types.
	 */
	private boolean isProcedure = true;
	

	/**
	 * Creates a new <code>RenameAction</code> action.
	 * 
	 * @param bundle
	 *            the resource bundle
	 * @param prefix
	 *            the resource bundle prefix
	 * @param delegate
	 *            the delegate
	 */
	public RenameAction(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider delegate) {

		super(bundle, prefix, delegate);


	}

	@Override
	protected void doActualWork() throws InvocationTargetException, InterruptedException {

		int offset = -1;
		int length = 0;
		boolean noSupported = false;
		
		// isProcOrFuncName must run first because it sets tobeRenameNode; a false result
		// short-circuits, so a node left over from an earlier call is not used.
		if (isProcOrFuncName(getTextSelection()) && tobeRenameNode != null) {
			
			// The undo history is captured before any linked-mode typing so the typed characters
			// can later be rolled back to exactly this point.
			if (getSourceViewer() instanceof ITextViewerExtension6) {
				IUndoManager undoManager= ((ITextViewerExtension6) getSourceViewer()).getUndoManager();
				if (undoManager instanceof IUndoManagerExtension) {
					IUndoManagerExtension undoManagerExtension= (IUndoManagerExtension) undoManager;
					IUndoContext undoContext= undoManagerExtension.getUndoContext();
					IOperationHistory operationHistory= OperationHistoryFactory.getOperationHistory();
					fStartingUndoOperation= operationHistory.getUndoOperation(undoContext);
				}
			}

			// AST start positions are one greater than document offsets; a node starting at 11
			// maps to document offset 10.
			offset = tobeRenameNode.getStartPosition() - 1;
			length = tobeRenameNode.getLength();

			if (isEditableCodeSection(offset)) {
				
				enableInlinedEditor(offset, length);
				
				displayInformationPopup(offset);
			}else{
				noSupported = true;
			}

		}else{
			noSupported = true;
		}
		
		if(noSupported){
			String message = OETextEditorMessages.getString("Rename.Nosupported.Msg");
			OEMessageDialog.openInformation(getShell(),RENAME_LABEL,message);
		}

	}
	
	/**
	 * Keeps the popup in the dialog field so the linked-mode listener can close it when editing
	 * ends.
	 */
	private void displayInformationPopup(int offset) {
		
		String originalName = tobeRenameNode.getName();
		dialog = new RenameInformationPopupDialog(getShell(), getDelegate().getTextEditor(), offset, fLinkedPositionGroup,tobeRenameNode,originalName);
		dialog.open();
		
	}

	private void closeInfoPopup() {
		dialog.close();
	}

	/**
	 * Builds a one-position linked group over the name and enters linked mode; the exit listener
	 * drives the actual rename.
	 */
	private void enableInlinedEditor(int offset, int length) {
		
		linkedPosition = new LinkedPosition(getDocument(), offset, length, 0);

		fLinkedPositionGroup = new LinkedPositionGroup();
		
		try {

			fLinkedPositionGroup.addPosition(linkedPosition);

			LinkedModeModel fLinkedModeModel = new LinkedModeModel();
			fLinkedModeModel.addGroup(fLinkedPositionGroup);

			// The model must be installed before the UI is created.
			fLinkedModeModel.forceInstall();

			fLinkedModeModel.addLinkingListener(new ILinkedModeListener() {
				// Runs when linked mode ends; the popup is closed in finally even if reading the
				// position fails.
				public void left(LinkedModeModel model, int flags) {

					String originalName = tobeRenameNode.getName();
					String newName = originalName;
					
					try {
						
						 newName = linkedPosition.getContent();
						 
						 doRenameJob(originalName, newName, flags);
						 
					} 
					catch (BadLocationException e) {
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
					}finally {
						
						closeInfoPopup();
					}
				}

				
				public void suspend(LinkedModeModel model) {
				}

				public void resume(LinkedModeModel model, int flags) {
				}

			});

			ITextViewer viewer = getSourceViewer();
			LinkedModeUI ui = new EditorLinkedModeUI(fLinkedModeModel, viewer);
			// The exit position is the start of the name, and the sequence number
			// Integer.MAX_VALUE places it after every other tab stop.
			ui.setExitPosition(viewer, offset, 0, Integer.MAX_VALUE);
			ui.setExitPolicy(new DeleteBlockingExitPolicy(getDocument()));
			ui.enter();

		} catch (BadLocationException e1) {
			OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
		}

	}

	/**
	 * Flag bit 8 is the value the exit policy returns when a delete key hits no linked position;
	 * such an exit leaves the document untouched and skips the rename.
	 */
	private void doRenameJob(final String originalName, final String newName, int flags) {
		
		if((flags & 8) != 0){
			return;
		}
		
		// The typed edits are undone before any check, so an unchanged name or an ESC exit still
		// restores the original text, and the gatherer works on unedited source.
		undoChanges();
		
		// if there are no changes, stop
		if (originalName.equals(newName)){
			return;
		}
		
		// If escKey pressed, don't update anything
		if (lastEditModeKey == SWT.ESC) {
			return;
		}

		// validate returns true for a valid name or when the user chooses Proceed on a duplicate
		// warning.
		if( validate(newName) ){
			// Perform the rename.
			runWithProgressMonitor("Performing Procedure/Function renaming...", new AppbuilderRenameGatherer(isProcedure,originalName,newName,tobeRenameNode));	
		}
	}
	
	

	/**
	 * Runs synchronously in the workbench window and pops undo operations until the recorded
	 * starting operation is on top or nothing is undoable; if none was recorded, every undoable
	 * operation is undone.
	 */
	private void undoChanges() {
		
		try {
			getEditor().getSite().getWorkbenchWindow().run(false, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					if (getSourceViewer() instanceof ITextViewerExtension6) {
						IUndoManager undoManager= ((ITextViewerExtension6) getSourceViewer()).getUndoManager();
						if (undoManager instanceof IUndoManagerExtension) {
							IUndoManagerExtension undoManagerExtension= (IUndoManagerExtension) undoManager;
							IUndoContext undoContext= undoManagerExtension.getUndoContext();
							IOperationHistory operationHistory= OperationHistoryFactory.getOperationHistory();
							while (undoManager.undoable()) {
								if (fStartingUndoOperation != null && fStartingUndoOperation.equals(operationHistory.getUndoOperation(undoContext)))
									return;
								undoManager.undo();
							}
						}
					}
				}
			});
		} catch (InvocationTargetException e) {
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
		} catch (InterruptedException e) {
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
		}

	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {

		boolean isTextSelection = event.getSelection() instanceof ITextSelection;
		
		
		
		
	}
	

	@Override
	public void update() {

		super.update();
		boolean enabled = isEnabled();
		setEnabled(enabled);
		
	}
	

	/**
	 * Fetches the AST for the editor's document and locates the node at the selection. A name node
	 * is taken directly; for a procedure or function declaration, its name child is taken only if
	 * it fully contains the selection. It returns false with no editor, AST or node, and on
	 * success sets tobeRenameNode and isProcedure.
	 */
	public boolean isProcOrFuncName( ITextSelection selection ){
		
    	int offset = selection.getOffset();
    	int length = selection.getLength();
    	 
		OETextEditor editor = getEditor();
			
		boolean response = false;

		if(editor != null){
		
			ICompilationUnit cu = ASTManager.getASTManager().getAST(editor.getDocument(), -1L);
			if (cu != null) {
				IASTNode node = cu.locateNode(offset, length);
				if (node != null) {
					
					// PROCEDURE__NAME: name node of a procedure or function
					if(node.getType() == ProgressParserTokenTypes.PROCEDURE__NAME ){
						
						tobeRenameNode = node;
						response = true;
					}else if(node.getType() == ProgressParserTokenTypes.PROCEDURE__DECLARATION || node.getType() == ProgressParserTokenTypes.FUNCTION__DECLARATION){
						
						// The cast assumes both declaration node types are CallableDeclaration
						// instances.
						CallableDeclaration procDclr = (CallableDeclaration)node;
						for(IASTNode child : procDclr.getChildren()){
							
							if( child.getType() == ProgressParserTokenTypes.PROCEDURE__NAME ){
								
								int nameNodeOffset = child.getStartPosition() - 1;
								int nameNodeLength = child.getLength();
								// Containment example: a name child starting at 21 with length 5
								// maps to offset 20 and covers 20 to 25, so a selection at offset
								// 22 of length 2 (ending at 24) is accepted.
								if( nameNodeOffset <= offset && ( nameNodeOffset+nameNodeLength ) >= ( offset+length ) ){
									
									tobeRenameNode = child;
									response = true;
								}
							}
						}
					}
				}
			}
		}
		
		if( response ){
			
			IASTNode currentNode = tobeRenameNode;
			// A name node's parent is the declaration that decides procedure versus function.
			if(currentNode.getType() == ProgressParserTokenTypes.PROCEDURE__NAME){
				currentNode = currentNode.getParent();
			}
			
			// FUNCTION__DECLARATION means a function. PROCEDURE__DECLARATION or FUNCTION__CALL__TYPE means a procedure. A node of any other type keeps
			// the previous isProcedure value, which starts as true.
			if(currentNode.getType() == ProgressParserTokenTypes.FUNCTION__DECLARATION){
				isProcedure = false;
			}else if(currentNode.getType() == ProgressParserTokenTypes.PROCEDURE__DECLARATION || currentNode.getType() == ProgressParserTokenTypes.FUNCTION__CALL__TYPE){
				isProcedure = true;
			}
		}
		
		return response;
	
	}
	
	/**
	 * Returns null when the delegate's editor is missing or is not an OETextEditor.
	 */
	private OETextEditor getEditor() {

		OETextEditor editor = null;

		if (getDelegate().getTextEditor() != null && getDelegate().getTextEditor() instanceof OETextEditor) {
			editor = (OETextEditor) getDelegate().getTextEditor();
		}

		return editor;

	}
	
	/**
	 * Can return null if the delegate does not adapt to ISourceViewer; callers check the type with
	 * instanceof.
	 */
	private SourceViewer getSourceViewer() {
		
        SourceViewer viewer = null;
		viewer = (SourceViewer) getDelegate().getAdapter(ISourceViewer.class);
		return viewer;
	}

	/**
	 * With the read-only preference off, every offset counts as editable.
	 */
	private boolean isEditableCodeSection(int offset) {
		if( isAutoGenCodeReadOnly() ){
			return AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), getSourceViewer(), offset, true);
		}else{
			return true;
		}
	}
	
	private boolean isAutoGenCodeReadOnly() {
		boolean result = true;
		result = OEPreferences.getBoolean("appbuilder.auto_gen_code_read_only");
		return result;
	}

	/**
	 * Later checks overwrite earlier ones. EMPTY can be replaced by INVALID if OOABLUtil.isValid
	 * rejects the name, or by DUPLICATE if it accepts it. Duplicates are matched
	 * case-insensitively against all function implementations and procedures except the
	 * declaration being renamed. For example, renaming to "Calc" when a procedure "calc" exists
	 * gives DUPLICATE.
	 */
	private boolean validate(String newName) {
		
		ICompilationUnit cu = tobeRenameNode.getCompilationUnit();
		ValidationCode returnCode = ValidationCode.VALID;
		
		if( newName != null && newName.trim().length() == 0){
			returnCode = ValidationCode.EMPTY;
		}
		
		if (!OOABLUtil.isValid(newName)) {
			returnCode = ValidationCode.INVALID;
		} else if (cu != null) {

			IASTNode renamedDecl = tobeRenameNode.getParent();
			for (CallableDeclaration decl : cu.getFunctionImpls()) {
				if (decl != renamedDecl && newName.equalsIgnoreCase(decl.getName())) {
					returnCode = ValidationCode.DUPLICATE;
				}
			}

			for (CallableDeclaration decl : cu.getProcedures()) {
				if (decl != renamedDecl && newName.equalsIgnoreCase(decl.getName())) {
					returnCode = ValidationCode.DUPLICATE;
				}
			}
		}

		if (returnCode != ValidationCode.VALID) {
			return displayMessageDialog(returnCode);
		}

		return true;
	}
	
	/**
	 * Only DUPLICATE can return true, through the Proceed button; INVALID and EMPTY show an error
	 * and always return false.
	 */
	private boolean displayMessageDialog(ValidationCode code) {
		
		boolean status = false;
		String title = RENAME_LABEL + SPACE + ( isProcedure ? PROCEDURE_LABEL:FUNCTION_LABEL );
		
		if (code == ValidationCode.DUPLICATE) {

			status = openWarning(getShell(), title, code.errorMessage);
			
		} else if (code == ValidationCode.INVALID || code == ValidationCode.EMPTY) {

			OEMessageDialog.openError(getShell(), title, code.errorMessage);
		}

		return status;
	}
	
	/**
	 * Proceed is button 0 and Cancel, button 1, is the default. Any result other than 0, including
	 * closing the dialog, returns false.
	 */
	public static boolean openWarning(Shell parent, String title, String message) {
		
		OEMessageDialog dialog = new OEMessageDialog(parent, title, null, message, MessageDialog.WARNING, 
				new String [] { IDialogConstants.PROCEED_LABEL, IDialogConstants.CANCEL_LABEL }, 1);
		
		if (dialog.open() == 0)
			return true;
			
		return false;

	}
	
	/**
	 * Stops Backspace and Delete from removing characters outside the linked name, and records
	 * every key for the ESC check.
	 */
	private class DeleteBlockingExitPolicy implements LinkedModeUI.IExitPolicy {
		private IDocument fDocument;

		public DeleteBlockingExitPolicy(IDocument document) {
			fDocument = document;
		}

		public LinkedModeUI.ExitFlags doExit(LinkedModeModel model, VerifyEvent event, int offset, int length) {

			// Only caret deletions with no selection are checked. With a position at offset 10 and
			// length 5, Backspace at 10 is blocked (9 < 10), and Delete at 15 is blocked (16 >
			// 15).
			if (length == 0 && (event.character == SWT.BS || event.character == SWT.DEL)) {
				LinkedPosition position = model.findPosition(new LinkedPosition(fDocument, offset, 0, LinkedPositionGroup.NO_STOP));
				// A delete outside any linked position exits with flags 8 and doit false;
				// doRenameJob then returns at once.
				if (position == null)
					return new LinkedModeUI.ExitFlags(8, false);

				if (event.character == SWT.BS) {
					if (offset - 1 < position.getOffset())
						event.doit = false;
				} else { // SWT.DEL
					if (offset + 1 > position.getOffset() + position.getLength()) {
						event.doit = false;
					}
				}
			}
			// Every key, ESC included, is stored here for doRenameJob to check.
			lastEditModeKey = event.character;

			// Returning null leaves the key to the linked mode UI's default handling.
			return null; // don't change behavior
		}

	}
	

}
