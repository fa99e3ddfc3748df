package com.daltelin.pdt.text.actions;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.project.dm.DMGraphManager;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.views.typehierarchy.TypeHierarchyView;
import com.galletro.openedge.dependencymodule.typehierarchy.TreeNode;

import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Opens the type hierarchy for the type under the caret, or for the file selected in the Project
 * Explorer or the hierarchy view, once the dependency scan of the project has finished.
 */
public class OETypeHierarchyHandler extends AbstractHandler
{

	public static final String COMMAND_ID = "com.daltelin.pdt.text.command.typehierarchy";

	public OETypeHierarchyHandler()
	{
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		performTypeHierarchy(event);
		return null;
	}

	/**
	 * Gets the current text selection within the given active editor, if any
	 *
	 * @param activeEditor
	 * the active editor
	 * @return current text selection, or null if none
	 */
	private ITextSelection getActiveSelection(IEditorPart activeEditor)
	{
		ISelectionProvider selectionProvider = activeEditor.getEditorSite().getSelectionProvider();
		if (selectionProvider != null)
		{
			ISelection selection = selectionProvider.getSelection();
			if (selection instanceof ITextSelection)
			{
				ITextSelection iTextSelection;
				// The comparison only repeats the cast and is always true after the instanceof
				// test; the same pattern recurs below.
				if (selection == ((iTextSelection = (ITextSelection) selection)))
				{
					return iTextSelection;
				}
			}
		}
		return null;
	}

	/**
	 * Gets the selected file via the current editor
	 *
	 * @param activeEditor
	 * the active editor
	 * @return current selection IFile, or null if none
	 */
	private IFile getCurrentFile(IEditorPart activeEditor)
	{
		IFile file = null;
		if (activeEditor != null)
		{
			IEditorInput editorInput = activeEditor.getEditorInput();
			if (editorInput instanceof FileEditorInput)
			{
				FileEditorInput fileEditorInput;
				if (editorInput == ((fileEditorInput = (FileEditorInput) editorInput)))
				{
					file = fileEditorInput.getFile();
				}
			}
		}

		return file;
	}

	/**
	 * Gets the selected file via the current selection context
	 *
	 * @param event
	 * the active event
	 * @return current selection IFile, or null if none
	 */
	private IFile getFileFromSelection(ExecutionEvent event)
	{
		// Only the first selected element is used; the file comes either directly from it or from
		// the full path of a hierarchy tree node.
		IStructuredSelection iStructuredSelection = HandlerUtil.getCurrentStructuredSelection(event);
		Object selectedObj = iStructuredSelection.getFirstElement();
		if (selectedObj instanceof IFile)
		{
			IFile ifile;
			if (selectedObj == (ifile = (IFile) selectedObj))
			{
				return ifile;
			}
		}
		else if (selectedObj instanceof TreeNode)
		{
			TreeNode selNode;
			if (selectedObj == (selNode = (TreeNode) selectedObj))
			{
				IResource iFileResource = OEProjectUtil.getResource(selNode.getFullPath());
				if (iFileResource instanceof IFile)
				{
					IFile resourceFile;
					if (iFileResource == (resourceFile = (IFile) iFileResource))
					{
						return resourceFile;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Gets the type node at current cursor position for the given file via the editor
	 *
	 * @param activeEditor
	 * the active editor
	 * @param file
	 * input file
	 * @return IASTNode type node at cursor position, or null if none
	 */
	private IASTNode getTypeNodeFromEditor(IEditorPart activeEditor, IFile file)
	{
		if (file != null)
		{
			ITextSelection iTextSelection = getActiveSelection(activeEditor);
			if (iTextSelection != null)
			{
				// One is added to the caret offset; for example, a caret at offset 40 looks up the
				// node at 41.
				IASTNode astNode = OEProjectUtil.getNodeAtOffsetFromIFile(iTextSelection.getOffset() + 1, file);
				// Any node that is not a TypeName yields null, so the command does nothing away
				// from a type reference.
				if (astNode instanceof TypeName)
				{
					return astNode;
				}
			}
		}

		return null;
	}

	/**
	 * Check DM readiness
	 * @param iFile
	 * the input file
	 * @return boolean
	 */
	public boolean isReady(IFile iFile)
	{
		// True only when the deep scan of the file's project is complete, which the hierarchy
		// depends on.
		IProject project = iFile.getProject();
		return DMGraphManager.getInstance().isDeepScanCompletedForProject(project);
	}

	/**
	* This method will be called by execute()
	* 
	* @param event
	*/
	private void performTypeHierarchy(ExecutionEvent event)
	{
		IASTNode typeNode = null;
		IFile focusedFile = null;
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		if (activePart instanceof OETextEditor)
		{
			OETextEditor oeTextEditor;
			if (activePart == ((oeTextEditor = (OETextEditor) activePart)))
			{
				focusedFile = getCurrentFile(oeTextEditor);
				typeNode = getTypeNodeFromEditor(oeTextEditor, focusedFile);
			}
		}
		else if (activePart instanceof ProjectExplorer || activePart instanceof TypeHierarchyView)
		{
			focusedFile = getFileFromSelection(event);
			if (focusedFile != null)
			{
				typeNode = OEProjectUtil.getTypeNodeForFile(focusedFile);
			}
		}

		// Both a file and a type node are needed; otherwise the command does nothing.
		if (focusedFile != null && typeNode != null)
		{
			invokeTypeHierarchy(focusedFile, typeNode);
		}
	}

	/**
	 * Initialize a job to perform the type hierarchy on focused file
	 * this job will be waiting for the DM to be ready
	 * @param file
	 * the input file
	 * @param node
	 * the input node
	 */
	private void invokeTypeHierarchy(IFile file, IASTNode node)
	{
		// Polls once a second until the project scan is complete; the job ends only on readiness,
		// cancel or interrupt.
		Job deepScanMonitorJob = new Job("Invoking type hierarchy on : " + file.getName())
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				monitor.beginTask("Waiting for Initialize OpenEdge Tooling to complete", IProgressMonitor.UNKNOWN);
				while (true)
				{
					if (isReady(file))
					{
						Display.getDefault().asyncExec(() -> {
							// Cancel is checked again on the UI thread because it can arrive
							// between scheduling and running.
							if (monitor.isCanceled())
							{
								return;
							}

							OETypeHierarchyHandler.this.performTypeHierarchy(node, file);
						});
						return Status.OK_STATUS;
					}
					else
					{
						try
						{
							TimeUnit.SECONDS.sleep(1);
						}
						catch (InterruptedException e)
						{
							// Restores the interrupt flag before ending the job with an error
							// status.
							Thread.currentThread().interrupt();
							return Status.error("Type hierarchy monitor Job interrupted " + e.getMessage());
						}
						monitor.worked(1);
						if (monitor.isCanceled())
						{
							return Status.CANCEL_STATUS;
						}
					}
				}
			}
		};

		deepScanMonitorJob.schedule();
	}

	/**
	 * Opens and shows the Type Hierarchy view, passing input to it
	 *
	 * @param iastNode
	 * the input node
	 * @param file
	 * the input file
	 */
	private void performTypeHierarchy(IASTNode iastNode, IFile file)
	{
		// Nodes from getTypeNodeForFile that are not TypeName are ignored here.
		if (iastNode instanceof TypeName)
		{
			int offset = iastNode.getStartPosition();
			String fileLocation = file.getLocation().toOSString();
			IProject project = file.getProject();

			try
			{
				IViewPart part;
				TypeHierarchyView thv;

				part = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.showView("com.daltelin.pdt.text.typehierarchy");
				if (part instanceof TypeHierarchyView)
				{
					if (part == (thv = (TypeHierarchyView) part))
					{
						// The view is given the node's start offset in the OS file path; the last
						// argument is passed as null.
						thv.setViewInput(project, fileLocation, offset, null);
					}
				}
			}
			catch (PartInitException e)
			{
				// A failure to open the view is logged only, with no message shown.
				OECommonServicesPlugin.log("com.daltelin.pdt.text",
						"Error occured while opening type hierarchy for " + file.getName());
			}
		}
	}
}
