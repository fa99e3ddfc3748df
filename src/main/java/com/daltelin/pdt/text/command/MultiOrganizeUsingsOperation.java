/*
 * Organizes USING statements across a batch of files as one workspace runnable, then records every
 * resulting change as a single undoable entry in the workbench operation history. run takes a
 * batch path, where conflicts are only collected and later listed in a summary dialog, or a
 * single-file path, where the processor is allowed to show conflicts to the user. Each file goes
 * through runFor, which builds a context, a processor and an OrganizeUsingsOperation and runs the
 * operation through the workbench window on the UI thread. The progress budget is one tick per
 * file plus one for the final undo registration, so every file is processed before the history
 * entry is made.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.command.util.ProgressMonitorUtil;
import com.daltelin.pdt.text.dialogs.OrganizeUsingsDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.TriggeredOperations;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.ide.ResourceUtil;

/**
 * Operation to execute organize USING statements on set of OE compilable
 * files. To be implementer, need to pass array of IFile which needs to be
 * executed. The operation will iterate through each file and perform
 * organize using statements.
 * 
 * 
 */
public class MultiOrganizeUsingsOperation implements IWorkspaceRunnable {

    /**
     * Workbench site which will be used to show wizards.
     */
    private IWorkbenchSite site;
    
    /**
     * List of OE File on which organize USING statements needs to be perform.
     */
    private IFile[] files;
    
    /**
     * Initializing the object with array of files on which USING statements
     * needs to be organize. Also accepting the workbench site which will be
     * used in case of conflicts.
     * 
     * @param files OE Compilable files on which operation needs to be performed in run method.
     * @param site  Workbench site which will be used to show wizards.
     */
    public MultiOrganizeUsingsOperation(IFile[] files, IWorkbenchSite site) {
        this.files = files;
        this.site = site;
    }

    /**
     * Returns the site workbench. 
     * 
     * @return Workbench site
     */
    public IWorkbenchSite getSite() {
        return site;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.resources.IWorkspaceRunnable#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void run(IProgressMonitor monitor) throws CoreException {
        // A null monitor is replaced so the beginTask, worked and done calls below need no null
        // checks.
        if (monitor == null)  monitor = new NullProgressMonitor();
        
        //one tick per compilation unit and an extra operation to create save operation.
        monitor.beginTask("Performing organize USING statements operation", files.length +1);
        // Changes from every file gather here so they can become one undoable operation, while
        // problemsFound collects the full paths of files whose processor reported conflicts; the
        // UI runnable below reads problemsFound.
        final ArrayList<OrganizeUsingsChange> changeData = new ArrayList<OrganizeUsingsChange>();
        final ArrayList<String> problemsFound = new ArrayList<String>();
        
        try {
            // Any count other than one takes the batch path, including an empty array, where the
            // loop does nothing and only the final tick is reported.
            if (files.length != 1) {
                //For multiple files, execute performOrganizeUsings operation for each.
                for (IFile file :files) {
                    IEditorPart editor = ResourceUtil.findEditor(getSite().getPage(), file);
                    // saveFile is false only when the file is open in a dirty editor; for example,
                    // a file open with unsaved edits stays unsaved, while a closed file or one in
                    // a clean editor is saved after organizing.
                    boolean saveFile = true;
                    if (editor != null) {
                        saveFile = !editor.isDirty();
                    }
                    
                    // resolveConflicts is false here, so conflicts are only recorded in
                    // problemsFound instead of being shown per file; a null result means no change
                    // was produced for that file.
                    final OrganizeUsingsChange usingChange = runFor(file, false, problemsFound, new SubProgressMonitor(monitor, 1), saveFile);
                    if(usingChange != null){
                        changeData.add(usingChange);
                    }
                    monitor.worked(1);
                }
                //Show summary after the run is over.
                if(problemsFound.size() > 0) {
                    // syncExec runs the dialog code on the UI thread and waits until that runnable
                    // has finished.
                    Display.getDefault().syncExec(new Runnable() {
                        
                        public void run() {
                            OrganizeUsingsDialog dialog = new OrganizeUsingsDialog(getSite().getShell(), problemsFound.toArray(new String[0]));
                            dialog.open();
                    
                        }
                    });
                }
            } else {
                //Show the error if there is any to user.
                IEditorPart editor = ResourceUtil.findEditor(getSite().getPage(), files[0]);
                // In the single-file case saveFile is true only when no editor has the file open,
                // unlike the batch path, where a clean open editor is also saved.
                boolean saveFile = editor == null;
                // resolveConflicts is true, so the processor may show conflicts to the user for
                // this one file.
                OrganizeUsingsChange usingChange = runFor(files[0], true, problemsFound, new SubProgressMonitor(monitor, 1), saveFile);
                if(usingChange != null){
                    changeData.add(usingChange);
                }
                monitor.worked(1);
            }
            
            // All changes go into one OrganizeUsingsUndoableOperation wrapped in
            // TriggeredOperations, so a single undo reverts every file; the workbench-wide undo
            // context is attached, not any one editor's.
            if(changeData.size() > 0) {
              //add an undoable operation for changes.
                IUndoableOperation usingsChangeOperation = new OrganizeUsingsUndoableOperation(changeData.toArray(new OrganizeUsingsChange[0]));
                IWorkbench workbench = getSite().getWorkbenchWindow().getWorkbench();
                IOperationHistory operationHistory = workbench.getOperationSupport().getOperationHistory();
                IUndoContext undoContext = workbench.getOperationSupport().getUndoContext();
                usingsChangeOperation.addContext(undoContext);
                TriggeredOperations operation = new TriggeredOperations(usingsChangeOperation, operationHistory);
                try {
                    // Executing through the history both applies the changes and records them; an
                    // ExecutionException is only logged, so run still completes normally.
                    operationHistory.execute(operation, new NullProgressMonitor(), null);
                } catch (ExecutionException e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                }
            }
            
            monitor.worked(1);
        } finally {
            monitor.done();
        }
    }

    /**
     * Runs the operation for single file and add any errors into problemsFound and return the changes back.
     * 
     * @param compilableFile OE Compilable file associated to IFile
     * @param resolveConflicts if the conflicts needs to be shown to end user.
     * @param problemsFound conflict found by the processor.
     * @param monitor progress monitor
     * @param saveFile if the organize USING changes needs to be saved on file system.
     * @return changes
     */
    private OrganizeUsingsChange runFor(final IFile compilableFile, boolean resolveConflicts, final List<String> problemsFound, IProgressMonitor monitor, boolean saveFile) {
        // Each call reports three ticks on its own monitor: one before the operation runs and two
        // after it returns.
        if (monitor == null)  monitor = new NullProgressMonitor();
        
        monitor.beginTask(new StringBuilder("Running Organize USING statements for ").append(compilableFile.getName()).toString(),3);
        
        IOrganizeUsingsContext usingContext = new OrganizeUsingsContext(compilableFile);
        final IOrganizeUsingsProcessor usingProcessor = new OrganizeUsingsProcessor(usingContext,
                getSite(), resolveConflicts);
        final OrganizeUsingsOperation ouOperation = new OrganizeUsingsOperation(usingProcessor, usingContext, saveFile, false);
          
        try {
            monitor.worked(1);
            // The workbench window is reached from the UI thread through syncExec, and run with
            // fork and cancel enabled does not return until the operation has finished.
            Display.getDefault().syncExec(new Runnable() {
                
                public void run() {
                    try {
                        getSite().getWorkbenchWindow().run(true, true, ProgressMonitorUtil.getRunnableWithProgress(ouOperation));
                        
                        // Conflicts are checked only after the operation completes, and the
                        // summary dialog lists the file's full path in OS form.
                        if(usingProcessor.hasConflicts()) {
                            problemsFound.add(compilableFile.getFullPath().toOSString());
                        }
                    } catch (InvocationTargetException e) {
                        // Failure and cancellation are logged and swallowed, so the file still
                        // contributes whatever change the operation recorded, possibly null.
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                    } catch (InterruptedException e) {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                    }
                }
            });
            
            monitor.worked(2);
        }finally {
            monitor.done();
        }
        
        // syncExec has returned by now, so the operation is finished; null means no change was
        // recorded.
        return ouOperation.getOrganizeUsingsChange();
    }
}
