/*
 * Saves the text of the scratchpad's current tab to a file that the user picks in a Save dialog.
 * run finds the view, either given at construction or looked up among the active page's views. It
 * then starts the dialog in the selected project's first PROPATH entry, or in the workspace's
 * .sharedavm folder when no OpenEdge project matches. createFile writes the current tab's document
 * to the chosen path, and the project is then refreshed. I/O, document and resource errors are
 * logged rather than passed to the caller, and the workbench-delegate callbacks do nothing.
 */
package com.daltelin.pdt.text.views.scratchpad.actions;

import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.views.scratchpad.ABLScratchPad;
import com.daltelin.pdt.text.views.scratchpad.ScratchPadFileUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Acts both as a JFace Action, through run(), and as a workbench window delegate, through
 * run(IAction); both entry points lead to the same save flow.
 */
public class ABLScratchpadSaveAsAction extends Action  implements IWorkbenchWindowActionDelegate {
	
    private static final String ABLSCRATCHPAD_SAVE_AS = "Save As";
    /**
     * Once set, whether by the constructor or by the first lookup in run, this view is reused on
     * every later run.
     */
    private ABLScratchPad view = null;
    private IPath[] propathEntries = null;
    /**
     * Starting folder for the dialog, recomputed on each run.
     */
    private String projectLocation = null;
	private String projectName = null;
	private FileDialog fileSaveDialog;
	private String savedFileLocation;
	private File file;
	private IOpenEdgeProject oeProject;
	private IPropath propath;
	private IPath sharedAVMLocation;
	private CTabItem cTabItem;
	
	/**
	 * The command id ties the action to a command, so key bindings for that command can trigger
	 * it.
	 */
	public ABLScratchpadSaveAsAction(ABLScratchPad view) {
		this.setView(view);
		this.setText(ABLSCRATCHPAD_SAVE_AS);
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
			    getImageDescriptor("IMG_ETOOL_SAVEAS_EDIT"));
		this.setActionDefinitionId("com.daltelin.pdt.text.scratchpad.saveasaction");
	}

	/**
	 * With this constructor view stays null until run() looks up the open scratchpad view in
	 * the active workbench page.
	 */
	public ABLScratchpadSaveAsAction()
	{
		view = this.getView();
	}
		
	private ABLScratchPad getView() {
		return view;
	}

	private void setView(ABLScratchPad view) {
		this.view = view;
	}

	/**
	 * Only views that are already created are checked, because getView(false) does not restore
	 * them. The first ABLScratchPad wins, and the result is null when there is no active window or
	 * page.
	 */
	private ABLScratchPad findScratchPad() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null || window.getActivePage() == null)
			return null;
		for (IViewReference ref : window.getActivePage().getViewReferences()) {
			IViewPart part = ref.getView(false);
			if (part instanceof ABLScratchPad)
				return (ABLScratchPad) part;
		}
		return null;
	}

	/**
	 * The delegate entry ignores its argument, so passing null is harmless.
	 */
	public void run() {
		this.run(null);
	}

	public void run(IAction action) {
		
		 if (view == null)
			 setView(findScratchPad());
		 // With no scratchpad open, the action silently does nothing.
		 if (view == null)
			 return;
		 fileSaveDialog = new FileDialog(Display.getDefault().getActiveShell(),SWT.SAVE);
		 fileSaveDialog.setText("Save As");
		 projectName = view.getSelectedProjectName();
		 // The name is trimmed before the lookup; a name that matches no OpenEdge project gives
		 // null and takes the shared-AVM branch.
		 oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(projectName.trim());
		 if (oeProject != null)
		 {
			 propath = oeProject.getPropath();
		     propathEntries = propath.getPropathEntries();
		     if (propathEntries != null)
		    	 projectLocation = propathEntries[0].toString();	
		 }
		 else {
			 // No OpenEdge project selected: default to the shared AVM folder in the workspace
			 projectName = ".sharedavm";
			 sharedAVMLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(projectName);
			 projectLocation = sharedAVMLocation.toString();
		 }
		 // Falls back to a fixed drive root when no folder was found.
		 projectLocation = (projectLocation != null)? projectLocation : "C:\\";
		 fileSaveDialog.setFilterPath(projectLocation);
		 
		 String[] filterExt = {"*.p", "*.txt", "*.doc", "*.rtf", "*.*"};
		 fileSaveDialog.setFilterExtensions(filterExt);
		 // open() returns null when the user cancels, and then nothing is written.
		 savedFileLocation = fileSaveDialog.open();
         try{
        	 if(savedFileLocation != null){
        		 createFile(savedFileLocation);
        		 // The refresh runs to full depth so the workspace sees the new file in any
        		 // subfolder; the .sharedavm branch has no project to refresh.
        		 if (oeProject != null)
        			 oeProject.getProject().refreshLocal(IResource.DEPTH_INFINITE,null);
        	 }  
         } catch (IOException e) {
 			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        } catch (BadLocationException e) {
  			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
	}
	
	private void createFile(String savedFileLocation2) throws IOException, BadLocationException, CoreException {
		try{
		 file = new File(savedFileLocation2);
		 // The tab that is current when the dialog closes is the one that gets written.
		 cTabItem = view.getCurrentTab();
		 SourceViewer fSourceViewer = view.getSourceViewer(cTabItem);
		 ScratchPadFileUtil.writeToFile(file, fSourceViewer.getDocument().get());
		} catch (IOException e) {
			throw e;
		} 
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
	}

	public void dispose() {
		
	}

	/**
	 * The window is not kept; findScratchPad reads the active window when run is called.
	 */
	public void init(IWorkbenchWindow window) {
		
	}

}
