/*
 * Adds a using statement for one type to a workspace file and remembers the length of the inserted
 * text. handleUsingsChange builds an organize-usings context and content-assist processor for the
 * file and type, and runs the operation under the active workbench window. It then executes the
 * resulting change through the workbench operation history. If the active editor supplies a
 * rewrite target, the work is wrapped as one compound change. getUsingChangeLength returns the
 * length stored by handleUsingsChange, so call it afterwards.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.command.ContentAssistUsingProcessor;
import com.daltelin.pdt.text.command.IOrganizeUsingsContext;
import com.daltelin.pdt.text.command.IOrganizeUsingsProcessor;
import com.daltelin.pdt.text.command.OrganizeUsingsChange;
import com.daltelin.pdt.text.command.OrganizeUsingsContext;
import com.daltelin.pdt.text.command.OrganizeUsingsOperation;
import com.daltelin.pdt.text.command.OrganizeUsingsUndoableOperation;
import com.daltelin.pdt.text.command.util.ProgressMonitorUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class TypeUsingSupport
{

	private ITypeInfo    typeInfo;
	private IFile        file;

	/**
	 * Length of the text edit from the last change that executed; it stays 0 until one does, and a
	 * later call that adds nothing keeps the previous value.
	 */
	private int			 usingLength = 0;

	public TypeUsingSupport(IFile file, ITypeInfo typeInfo)
	{
		this.typeInfo = typeInfo;
		this.file = file;
	}

	/**
	 * Try to create a using statement in ABL program. 
	 */
	public void handleUsingsChange()
	{

		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IEditorPart editor = workbenchWindow.getActivePage().getActiveEditor();

		IOrganizeUsingsContext usingContext = new OrganizeUsingsContext(this.file);
		IOrganizeUsingsProcessor usingProcessor = new ContentAssistUsingProcessor(usingContext, this.typeInfo);

		// Create the OrganizeUsingsOperation
		final OrganizeUsingsOperation ouOperation = new OrganizeUsingsOperation(usingProcessor, usingContext, false, true);
		
		// When the editor offers a rewrite target, every edit until endCompoundChange in the
		// finally block is grouped into one compound change.
		final IRewriteTarget target= editor.getAdapter(IRewriteTarget.class);
		if (target != null)
			target.beginCompoundChange();
		
		IProgressService progressService= PlatformUI.getWorkbench().getProgressService();
		IRunnableContext context= (IRunnableContext)editor.getSite().getWorkbenchWindow();
		if (context == null)
			context= progressService;
		
		try {			
			// Runs the operation forked and cancelable under the window's progress and returns
			// when it ends; a failure or cancellation surfaces as one of the exceptions logged
			// below.
			workbenchWindow.run(true, true, ProgressMonitorUtil.getRunnableWithProgress(ouOperation));
			OrganizeUsingsChange usingsChange = ouOperation.getOrganizeUsingsChange();

			// A null change means the operation produced nothing to insert, so nothing is executed
			// and the stored length is kept.
			if( usingsChange != null ) {	
				
				IUndoableOperation usingsChangeOperation = new OrganizeUsingsUndoableOperation(new OrganizeUsingsChange[] {usingsChange});

				IWorkbench workbench = workbenchWindow.getWorkbench();
				IOperationHistory operationHistory = workbench.getOperationSupport().getOperationHistory();
				IUndoContext undoContext = workbench.getOperationSupport().getUndoContext();
				// Adding the workbench undo context lets the executed change be undone from the
				// workbench.
				usingsChangeOperation.addContext(undoContext);
				try {
					operationHistory.execute(usingsChangeOperation, new NullProgressMonitor(),null);
				} catch (ExecutionException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
					// Returning here skips the length update, but the finally block still closes
					// the compound change.
					return;
				}

				this.usingLength = usingsChange.getTextEdit().getLength();
			}		
			
		} catch (InvocationTargetException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		} catch (InterruptedException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}finally {
			if (target != null)
				target.endCompoundChange();
		}
	}

	/**
	 * Get using statement change length
	 * 
	 * @return int length
	 */
	public int getUsingChangeLength()
	{
		return this.usingLength;
	}

}
