/*
 * Finds a path on a propath and opens the result in an editor. internalOpenFile does the work: a
 * hit inside the project becomes a workspace file in its existing or default editor, and any other
 * hit is opened as an external file. openIncludeReference calls it directly and returns the
 * editor. asyncOpenIncludeReference wraps it in this runnable for the workbench progress service
 * and reports only whether that run threw. Any opening failure is logged and yields a null editor.
 */
package com.daltelin.pdt.text.ui;

import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ui.ExternalFileEditorInput;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEutil;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.IProgressService;

/**
 * Holds the search inputs until run or internalOpenFile uses them; nothing in this class changes
 * them after construction.
 */
public class IncludeReferenceOpener implements IRunnableWithProgress {
	
	private IPropath propath;
	private IPath path;
	/**
	 * Project handed to the location-to-file lookup, so the hit can resolve to a workspace file.
	 */
	private IProject suggestedProject;

	public IncludeReferenceOpener(IPropath propath, IPath path, IProject suggestedProject) {
		super();
		this.propath = propath;
		this.path = path;
		this.suggestedProject = suggestedProject;
	}

	/**
	 * The editor from internalOpenFile is dropped here; a null monitor is allowed and only skips
	 * done().
	 */
	@Override
	public void run(IProgressMonitor monitor) {
		internalOpenFile();
		if (monitor!=null){
			monitor.done();
		}
	}
	
	/**
	 * Returns null when the search finds nothing, when the hit is a library entry, or when opening
	 * fails.
	 */
	IEditorPart internalOpenFile(){
		IEditorPart editor = null;
		IPath location = propath.search(path.toOSString(), false);
		// entries found inside a library cannot be opened
		if (location!=null && !"library:".equals(location.getDevice())){
			// An inaccessible or unresolved workspace file falls through to the external editor,
			// using the same found location.
			IFile file = OEProjectUtil.findFileForLocation(suggestedProject, location);
			if (file!=null && file.isAccessible()){
				editor = openProjectEditor(file);
			} else {
				editor = openExternalEditor(location.toOSString());
			}
		}
		return editor;
	}

	private IWorkbenchPage getPage(){
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * An already open editor for the file is brought to the front instead of opening a second one.
	 */
	private IEditorPart openProjectEditor(IFile file){
		IEditorPart editor = OEutil.getEditor(file);
		try {
			if (editor==null){
				editor = IDE.openEditor(getPage(), file);
			} else {
				getPage().activate(editor);
			}
		} catch (PartInitException e) {
			log(e);
		}
		return editor;
	}
	
	private IEditorPart openExternalEditor(String filename){
		IEditorPart editor = null;
		ExternalFileEditorInput input = new ExternalFileEditorInput(new File(filename));
		// Chooses the editor from the file name alone, because the file has no workspace resource.
		IEditorDescriptor editord = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(filename);
		
        String editorId = null;
        // With no editor registered for the name, the fixed editor id below is used.
        if (editord == null) {
        	editorId = "com.daltelin.pdt.text.editor.OEEditor.p";
        } else {
        	editorId = editord.getId();
        }
        
        try {
			// The true argument activates the new editor.
			editor = getPage().openEditor(input, editorId, true);
			editor.setFocus();
		} catch (PartInitException e) {
			log(e);
		}
		return editor;
	}


	private void log(Exception e) {
		OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
	}

	/**
	 * With fork false the runnable runs in the calling thread and cannot be cancelled; true means
	 * no exception was thrown, even if no editor opened.
	 */
	public static boolean asyncOpenIncludeReference(IPropath propath,
			IPath path, IProject suggestedProject) {
		IRunnableWithProgress op = new IncludeReferenceOpener(propath, path, suggestedProject);
		IProgressService service = PlatformUI.getWorkbench().getProgressService();
		
		try {
			service.run(false, false, op);
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			return false;
		}
		return true;
	}

	public static IEditorPart openIncludeReference(IPropath propath, IPath path, IProject suggestedProject) {
		IncludeReferenceOpener opener = new IncludeReferenceOpener(propath, path, suggestedProject);
		return opener.internalOpenFile();
	}

}
