/*
 * Holds the result of organizing USING statements for one file: the file, the TextEdit that was
 * produced and whether the file should be saved when the edit is applied. updateTextEdit records a
 * modification stamp, and isValid later compares it with the file's current stamp and adds a fatal
 * RefactoringStatus error when they differ. The stamp comes from the connected text file buffer's
 * document when that document supports stamps, and otherwise from the workspace file.
 */
package com.daltelin.pdt.text.command;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.text.edits.TextEdit;

/**
 * Represent OE IDE OrganizeUsings refactoring as a change so that it can be
 * performed in <code>Change</code> lifecyle.
 * 
 * 
 */
public class OrganizeUsingsChange {
    /**
     * File on which Organize USING statement got performed.
     */
    private IFile file;
    
    /**
     * Edit changes performed organize USING statements.
     */
    private TextEdit textEdit;
    
    /**
     * Shall file get saved or not.
     */
    private boolean doSave;
    
    /**
     * modification stamp of file before getting changes, if there are problems
     * applying the changes the modification stamp should match else changes
     * will not get applied.
     */
    private long modificationStamp;
    
    /**
     * Initialize the class with object required to create change.
     * @param file  File on which Organize USING statement got performed.
     * @param textEdit Edit changes performed organize USING statements.
     * @param doSave Shall file get saved or not.
     */
    public OrganizeUsingsChange(IFile file, TextEdit textEdit, boolean doSave){
        // modificationStamp keeps its default of 0 here and is first recorded when updateTextEdit
        // runs.
        this.file = file;
        this.textEdit = textEdit;
        this.doSave = doSave;
    }

    /**
     * Get file on which change got performed.
     * 
     * @return file
     */
    public IFile getFile() {
        return file;
    }

    /**
     * Gets text edit of changes. 
     * 
     * @return text edit of changes
     */
    public TextEdit getTextEdit() {
        return textEdit;
    }
    
    /**
     * Updates the TextEdit and modification stamp. This is used in change lifecycle.
     * 
     * @param textEdit edit changes.
     */
    public void updateTextEdit(TextEdit textEdit) {
        this.textEdit = textEdit;
        // The stamp is captured as the edit is stored, so later validation compares against the
        // file's state at this moment.
        this.modificationStamp = getModificationStamp();
    }

    /**
     * if the changes should get save upon applying file system.
     * 
     * @return if operation should do saving.
     */
    public boolean isSave() {
        return doSave;
    }
    
    /**
     * Returns the current modification stamp of the file, taken from its
     * document buffer when one is connected.
     * 
     * @return modification stamp
     */
    private long getModificationStamp() {
        ITextFileBufferManager manager= FileBuffers.getTextFileBufferManager();
		// getTextFileBuffer returns a buffer only while something is connected to it, such as an
		// open editor; otherwise the file's own stamp is used.
		ITextFileBuffer textFileBuffer= manager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE);
		long modStamp;
		if (textFileBuffer != null) {
			IDocument document= textFileBuffer.getDocument();
			// The stamp of a buffer document tracks unsaved edits that the file's stamp would not
			// show.
			if (document instanceof IDocumentExtension4) {
				modStamp= ((IDocumentExtension4) document).getModificationStamp();
			} else {
				modStamp= file.getModificationStamp();
			}
		} else {
			modStamp= file.getModificationStamp();
		}
		return modStamp;
	}
    
    /**
     * Checks the validity of the TextChange, in particular if the change was performed on a different edit stamp.
     * 
     * @param pm progress monitor
     * @return status of validity.
     * @throws CoreException
     */
    protected RefactoringStatus isValid(IProgressMonitor pm) throws CoreException {
		// One tick is reported, and done is called even if the stamp check throws.
		pm.beginTask("", 1); //$NON-NLS-1$
		try {
			RefactoringStatus result= new RefactoringStatus();
			checkModificationStamp(result, getModificationStamp());
			return result;
		} finally {
			pm.done();
		}
	}
    
    /**
     * Finds the status of modification stamp
     * @param status
     * @param stampToMatch
     */
    private void checkModificationStamp(RefactoringStatus status, long stampToMatch) {
		if ((stampToMatch != -1L || stampToMatch != -1L) && modificationStamp != stampToMatch) {
			// The message names the file as project name and project-relative path, for example
			// MyProj/src/A.cls.
			status.addFatalError(file.getProject().getName() + "/" + file.getProjectRelativePath() + " has been modified since the organize USING statements got executed." );	
			}
	}
}
