/*
 * Applies a set of organize-usings text edits to workspace files as one operation in the Eclipse
 * operation history, and reverses and reapplies them on undo and redo. Each OrganizeUsingsChange
 * supplies a file, a TextEdit and a save flag. Execute, undo and redo all pass these to applyEdit
 * and hand the resulting undo edit back through updateTextEdit, so each call applies the inverse
 * of the previous one. applyEdit opens a file buffer, wraps the change in a compound change of any
 * open OETextEditor, and applies the edit on the UI thread. Before undo or redo, computeStatus
 * validates every change and disables the operation for good on a fatal result.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.actions.editor.OETextEditorMessages;
import com.daltelin.pdt.text.editor.OETextEditor;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IAdvancedUndoableOperation;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.text.edits.UndoEdit;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;

public class OrganizeUsingsUndoableOperation extends AbstractOperation implements IAdvancedUndoableOperation
{
    /**
     * Changes are applied in array order. When this is null or empty, canExecute, canUndo and
     * canRedo all return false, and computeStatus sets it to null after a fatal validity result.
     */
    private OrganizeUsingsChange[] changeData;
    /**
     * Active workbench page, written on the UI thread inside applyEdit and read right after to
     * find the editor of the file being changed; it has a value only after the first applyEdit
     * call.
     */
    private IWorkbenchPage page;

    public OrganizeUsingsUndoableOperation(OrganizeUsingsChange[] changeData) 
    {        
        // The localized label is the name this operation carries in the operation history.
        super(OETextEditorMessages.getString("OrganizeUsings.label")); 
        this.changeData = changeData;
    }

    @Override
    public boolean canExecute() 
    {
        return isNotEmpty();
    }

    @Override
    public boolean canUndo() 
    {
        return isNotEmpty();
    }

    @Override
    public boolean canRedo() 
    {
        return isNotEmpty();
    }

    /**
     * Shared guard for execute, undo and redo: true only when there is at least one change, so an
     * operation that computeStatus has cleared can no longer run in any direction.
     */
    private boolean isNotEmpty()
    {
        if(changeData != null && changeData.length > 0)
        {
            return true;
        }
        return false;
    }
    
    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException 
    {        
        // Changes are applied one at a time. A CoreException from any file ends the loop with
        // earlier files already changed, and is rethrown as an ExecutionException carrying only
        // its message.
        for (OrganizeUsingsChange usingChange : changeData) 
        {
            try 
            {           
                TextEdit undoEdit = applyEdit(usingChange.getFile(), usingChange.getTextEdit(), usingChange.isSave(), monitor);
                // The inverse edit is stored so the following undo can apply it.
                usingChange.updateTextEdit(undoEdit);
            } 
            catch (CoreException e) 
            {   
                // Throw a new execution exception containing the error message
                throw new ExecutionException(e.getMessage());
            }
        }

        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException 
    {        
        // Same steps as execute: the edit stored after execute is the inverse, so applying it
        // reverts the file, and the new undo edit it returns is stored for redo.
        for (OrganizeUsingsChange usingChange : changeData) 
        {
            try 
            {                                
                TextEdit undoEdit = applyEdit(usingChange.getFile(), usingChange.getTextEdit(), usingChange.isSave(), monitor);
                usingChange.updateTextEdit(undoEdit);
            } 
            catch (CoreException e) 
            {       
                // Throw a new execution exception containing the error message
                throw new ExecutionException(e.getMessage());
            }

        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {

        // Applies the edit stored by undo, restoring the organized usings, and stores its inverse
        // for the next undo.
        for (OrganizeUsingsChange usingChange : changeData) 
        {
            try 
            {                 
                TextEdit undoEdit = applyEdit(usingChange.getFile(), usingChange.getTextEdit(), usingChange.isSave(), monitor);
                usingChange.updateTextEdit(undoEdit);

            } 
            catch (CoreException e) 
            {                
                // Throw a new execution exception containing the error message
                throw new ExecutionException(e.getMessage());
            }
        }
        return Status.OK_STATUS;
    }

    private TextEdit applyEdit(IFile file, TextEdit textEdit, boolean doSave,
            IProgressMonitor monitorTemp) throws CoreException 
    {
        // The operation history may pass a null monitor.
        final IProgressMonitor monitor = monitorTemp == null ? new NullProgressMonitor() : monitorTemp;
        // Get instance of the default File buffer manager              
        final ITextFileBufferManager bufferManager =
                FileBuffers.getTextFileBufferManager();                
        // connect must be paired with the disconnect in the finally block; getTextFileBuffer
        // returns a buffer for this path only while it is connected.
        bufferManager.connect(file.getFullPath(), LocationKind.IFILE, monitor);

        final ITextFileBuffer fileBuffer =
                bufferManager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE);                

        // Get the document from the buffer
        final IDocument document = fileBuffer.getDocument();

        // Two work units: one after the edit is applied on the UI thread, and one after control
        // returns to this thread.
        monitor.beginTask("Applying TextEdit for undoable operation", 2);

        UndoEdit undoEdit = null;
        
        // Workbench windows and pages are read on the UI thread, so the active page is fetched
        // with a blocking syncExec and passed out through the page field.
        Display.getDefault().syncExec(new Runnable() 
        {            
            public void run() 
            {
                //need to find out which page this is in; since we don't know which document
                //we will use the active page assuming that will be the page we need
                page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();                
            }
        });
              
        IEditorPart editorPart = ResourceUtil.findEditor(page, file);  
        IRewriteTarget target = null;
        // Only an OETextEditor showing this file supplies a rewrite target. For a file with no
        // such editor, the edit goes to the buffer alone and no compound change is started.
        if(editorPart != null && editorPart instanceof OETextEditor)    
        {            
            OETextEditor editor = (OETextEditor) editorPart;                        
            target = editor.getAdapter(IRewriteTarget.class);            
        }
        
        if(target != null)
        {            
            // Groups every document change of this edit into one step of the editor's own undo;
            // endCompoundChange in the finally block closes it.
            target.beginCompoundChange();            
        }

        try 
        {
            // This is a local class rather than an anonymous Runnable so the UndoEdit created on
            // the UI thread can be kept in a field and read after syncExec returns.
            class DocumentRunnable implements Runnable
            {
                public UndoEdit undoEdit;
                public CoreException exception;

                public void run() 
                {
                    try 
                    {
                        // CREATE_UNDO makes apply return an UndoEdit that reverses exactly these
                        // changes on this document.
                        undoEdit = textEdit.apply(document,
                                TextEdit.CREATE_UNDO);
                        monitor.worked(1);     
                        if (doSave) 
                        {
                            // Writes the buffer to the file; true allows overwriting even when the
                            // file on disk is out of sync with the buffer.
                            fileBuffer.commit(monitor, true);
                        }
                    }
                    catch (MalformedTreeException e) 
                    {
                        // These exceptions are logged and kept, and applyEdit rethrows them once
                        // syncExec returns, so a failed edit or save is never stored as done.
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                        exception = new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.text", e.getMessage(), e));
                    }
                    catch (BadLocationException e) 
                    {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                        exception = new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.text", e.getMessage(), e));
                    }    
                    catch (CoreException e) 
                    {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                        exception = e;
                    }            
                }
            }

            DocumentRunnable runnable = new DocumentRunnable();
            // The document may be shown in an editor, so it is changed on the UI thread. syncExec
            // blocks until run completes, so runnable.undoEdit is set by the time the next line
            // reads it.
            Display.getDefault().syncExec(runnable); 
            if (runnable.exception != null)
                throw runnable.exception;

            undoEdit = runnable.undoEdit;

            monitor.worked(1);     
        }  
        finally
        {            
            // This runs even when an exception escapes, so the buffer connection and the editor's
            // compound change are always closed and the monitor is always marked done.
            bufferManager.disconnect(file.getFullPath(), LocationKind.IFILE,
                    monitor);            
            monitor.done();
            //end compound change
            if(target != null)
            {
                target.endCompoundChange();
            }
        }
        return undoEdit;
    }

    @Override
    public void aboutToNotify(OperationHistoryEvent event) 
    {       
    }

    @Override
    public Object[] getAffectedObjects() 
    {
        return null;
    }

    @Override
    public IStatus computeUndoableStatus(IProgressMonitor monitor)
            throws ExecutionException 
    {
        // The op string is used only to build the error message when no changes are left.
        return computeStatus(monitor, "undo"); //$NON-NLS-1$
    }

    @Override
    public IStatus computeRedoableStatus(IProgressMonitor monitor)
            throws ExecutionException 
    {
        return computeStatus(monitor, "redo"); //$NON-NLS-1$
    }

    private IStatus computeStatus(IProgressMonitor monitor, String op)
            throws ExecutionException 
    {
        // A null change list, whether never set or cleared below after a fatal result, reports an
        // ERROR status such as "No undo available."
        if (changeData == null) 
            return new Status(IStatus.ERROR, "com.daltelin.pdt.text", IStatus.ERROR, 
                    "No " + op + " available.", null); //$NON-NLS-1$

        try 
        {           
            // Callers may pass null; isValid then receives a NullProgressMonitor.
            if (monitor == null)
                monitor = new NullProgressMonitor();

            RefactoringStatus status = null;
            for (OrganizeUsingsChange change : changeData) 
            {
                // Only a fatal error stops the checks. Warnings and ordinary errors from isValid
                // are ignored, and the result stays OK_STATUS.
                status = change.isValid(monitor);
                if (status.hasFatalError()) 
                {
                    // Clearing the changes makes canUndo and canRedo false. Every later status
                    // check then reports "No undo available." or "No redo available.", so an
                    // invalid operation is never retried.
                    changeData = null;
                    return asStatus(status);
                }
            }
            return Status.OK_STATUS;
        }
        catch (CoreException e) 
        {
            // The CoreException is kept as the cause, and the message is taken from its status.
            throw new ExecutionException(e.getStatus().getMessage(), e);
        }
    }

    /* Converts a {@link RefactoringStatus} to an {@link IStatus}.
     * @param status The status to convert
     * @return The converted status
     */
    private IStatus asStatus(RefactoringStatus status) 
    {
        if (status.isOK())
            return Status.OK_STATUS;
        // Only the most severe entry is converted, so the other messages in the RefactoringStatus
        // are dropped.
        return status.getEntryWithHighestSeverity().toStatus();
    }
}
