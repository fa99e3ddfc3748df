/*
 * Base for editor actions that insert or rewrite text in the source editor. run first calls
 * performValidate, which may ask the document provider to make a read-only input writable, and
 * only then calls the subclass's doActualWork, showing any InvocationTargetException to the user.
 * runWithProgressMonitor is the usual route for that work. In a cancellable progress dialog it
 * fetches the compilation unit, asks an ICodeChangeGatherer for DocTextChange edits over the
 * selection or the whole document, and applies them through syncExec on the display thread. The
 * other helpers derive the file's extension, class name, superclass and editability from the
 * delegate's text editor and its parsed unit.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.refactor.DocTextChange;
import com.daltelin.pdt.text.refactor.DocumentUtilities;
import com.daltelin.pdt.text.refactor.ICodeChangeGatherer;

import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProviderExtension;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorExtension2;

public abstract class InsertIntoEditorAction extends OEEditorAction
{

	/**
	 * Sub-task labels shown on the progress monitor by runWithProgressMonitor, in the order its
	 * steps run.
	 */
	protected static final String GET_AST_TASK_NAME = "Getting AST...";
	protected static final String CALCULATING_CHANGES_TASK_NAME = "Calculating changes...";
	protected static final String APPLYING_CHANGES_TASK_NAME = "Applying changes...";

	/**
	 * Carries a change set onto the display thread through syncExec. Runnable.run cannot throw
	 * checked exceptions, so the failure is stored here and read back by the worker thread after
	 * syncExec returns.
	 */
	class ApplyChangesRunnable implements Runnable
	{
		private final DocTextChange[] changes;
		/**
		 * volatile so that a value written on the display thread is visible to the worker that
		 * checks it once syncExec returns.
		 */
		private volatile Exception exception = null;

		public ApplyChangesRunnable(DocTextChange[] changes)
		{
			this.changes = changes;
		}

		private Exception getException()
		{
			return exception;
		}

		public void run()
		{
			try
			{
				// Calls the enclosing action's single-argument applyChanges, so a subclass
				// override of it takes effect here too.
				applyChanges(changes);
			}
			catch (InvocationTargetException e)
			{
				exception = e;
			}
			catch (InterruptedException e)
			{
				exception = e;
			}
		}

	}

	

	public InsertIntoEditorAction(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider delegate)
	{
		super(bundle, prefix, delegate);
	}

	/**
	 * Applies the edits to the editor's current document. A BadLocationException is wrapped so
	 * that callers see only the checked exceptions that IRunnableWithProgress.run may throw.
	 */
	protected void applyChanges(DocTextChange[] changes) throws InvocationTargetException, InterruptedException
	{
		try
		{
			DocumentUtilities.applyChanges(changes, getDocument());
		}
		catch (BadLocationException e)
		{
			throw new InvocationTargetException(e);
		}
	}

	/**
	 * Variant for a document supplied by the caller; here a BadLocationException propagates
	 * unwrapped.
	 */
	protected void applyChanges(DocTextChange[] changes, IDocument doc) throws BadLocationException
	{
		DocumentUtilities.applyChanges(changes, doc);
	}

	/**
	 * Empty hook that subclasses may override.
	 */
	protected void createReconcilerListener()
	{

	}

	/**
	 * Subclass work, called by run only after performValidate succeeds. An
	 * InvocationTargetException is logged and shown as an error, and an InterruptedException is
	 * dropped without a message.
	 */
	protected abstract void doActualWork() throws InvocationTargetException, InterruptedException;

	/**
	 * Drops everything from the last dot of getQualifiedName, so "Customer.cls" gives "Customer".
	 * A name with no dot, or whose only dot is at index 0, is returned whole, and the result is
	 * null when the editor is not on a cls file.
	 */
	protected String getClassName()
	{
		String name = getQualifiedName();
		if (name != null)
		{
			int index = -1;
			if ((index = name.lastIndexOf('.')) > 0)
			{
				return name.substring(0, index);
			}
			return name;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the whole last path segment, extension included, only when the editor input adapts
	 * to a path whose extension is cls, compared case-insensitively; otherwise it returns null.
	 */
	public String getQualifiedName()
	{
		IEditorInput editorInput = getDelegate().getTextEditor().getEditorInput();
		if (editorInput != null)
		{
			IPathEditorInput pathInput = editorInput.getAdapter(IPathEditorInput.class);
			if (pathInput != null)
			{
				IPath path = pathInput.getPath();
				if (path != null)
				{
					if ("cls".equalsIgnoreCase(path.getFileExtension()))
					{
						return path.lastSegment();
					}
				}
			}
		}
		return null;
	}

	protected String getSuperClassName()
	{
		// The arguments -1L and 1 are passed unchanged to getCompilationUnit. The result is null
		// when there is no unit, no type declaration or no inherited type.
		ICompilationUnit unit = getCompilationUnit(-1L, 1);
		if (unit != null)
		{
			TypeDeclaration node = unit.getTypeDeclaration();
			if (node != null)
			{
				TypeName inheritNode = node.getInherits();
				if (inheritNode != null)
				{
					return inheritNode.getName();
				}
			}
		}
		return null;
	}

	public boolean isModifiable()
	{
		return getDelegate().getTextEditor().isEditable();
	}

	/**
	 * is Modifiable AND a Class
	 */
	protected boolean isModifiableABLClass()
	{
		// True only when the file extension is cls and the editor is editable.
		if (this.isClass())
		{
			if (this.isModifiable())
			{
				return true;
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Null selections, null text and whitespace-only text all count as empty.
	 */
	boolean isTextSelectionEmpty(ITextSelection selection)
	{

		if (selection != null)
		{
			String text = selection.getText();
			if (text == null || text.trim().length() <= 0)
				return true;
			else
				return false;
		}
		else
			return true;

	}

	/**
	 * Checks the whole lines around the selection rather than its exact range.
	 */
	protected boolean canApplySpeedScriptAction(ITextSelection textSelection)
	{
		return this.canApplySpeedScriptAction(textSelection, false);
	}

	/**
	 * Both ends of the range must lie in partitions of the SpeedScript type, compared
	 * case-insensitively. With considerSelection the selection's own start and end offsets are
	 * tested, and the selected text must also be non-empty. Without it the range runs from one
	 * character before the first line's start (offset 0 on the document's first line) to the end
	 * of the last line. For example, a first
	 * line at offset 100 and a last line at 140 with length 10 test offsets 99 and 150. A null
	 * selection gives false.
	 */
	protected boolean canApplySpeedScriptAction(ITextSelection textSelection, boolean considerSelection)
	{
		if (textSelection != null)
		{
			String text = textSelection.getText();
			try
			{
				String part1 = null;
				String part2 = null;
				if (considerSelection)
				{
					part1 = getDocument().getPartition(textSelection.getOffset()).getType();
					part2 = getDocument().getPartition(textSelection.getOffset() + textSelection.getLength()).getType();

					if (!(part1.equalsIgnoreCase("org.eclipse.wst.html.SCRIPT.language.SPEEDSCRIPT") && part2
							.equalsIgnoreCase("org.eclipse.wst.html.SCRIPT.language.SPEEDSCRIPT")))
					{
						return false;
					}
				}
				else
				{
					int lineStart = Math.max(0, getDocument().getLineOffset(textSelection.getStartLine()) - 1);
					int lineEnd = getDocument().getLineOffset(textSelection.getEndLine())
							+ getDocument().getLineLength(textSelection.getEndLine());
					part1 = getDocument().getPartition(lineStart).getType();
					part2 = getDocument().getPartition(lineEnd).getType();
					if (!(part1.equalsIgnoreCase("org.eclipse.wst.html.SCRIPT.language.SPEEDSCRIPT") && part2
							.equalsIgnoreCase("org.eclipse.wst.html.SCRIPT.language.SPEEDSCRIPT")))
					{
						return false;
					}
				}

			}
			catch (BadLocationException e)
			{
				// After a BadLocationException is logged, the partition check counts as passed and
				// only the text test below decides the result.
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			}
			// Empty selected text causes a failure only in considerSelection mode.
			if (text != null && considerSelection)
			{
				return text.length() != 0 ? true : false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Passes when no unit is obtained within the assistance timeout. It fails, after showing an
	 * error dialog, only when a unit exists but has no type declaration.
	 */
	protected boolean isValidTypeDeclaration()
	{

		ICompilationUnit cu = getCompilationUnit(getAssistanceTimeout(), 1);

		if (cu != null)
		{

			if (cu.getTypeDeclaration() == null)
			{
				OEMessageUtil.messageError(OETextEditorMessages.getString("InvalidClassOperation.ErrorMsg"));
				return false;
			}
		}

		return true;
	}

	/**
	 * Gives the editor a chance to make its input writable before any edit. An
	 * ITextEditorExtension2 editor decides on its own. Otherwise, for a non-editable editor whose
	 * provider is an IDocumentProviderExtension, the provider validates the input's state against
	 * the active shell and refreshes its cache. The action then proceeds only if both the editor
	 * and the provider report the input as modifiable. In every other case, including a
	 * CoreException during validation, the action proceeds.
	 */
	protected boolean performValidate()
	{
		ITextEditor textEditor = getDelegate().getTextEditor();
		if (textEditor instanceof ITextEditorExtension2)
		{
			return ((ITextEditorExtension2)textEditor).validateEditorInputState();
		}

		IDocumentProvider documentProvider = getDelegate().getTextEditor().getDocumentProvider();
		if (documentProvider instanceof IDocumentProviderExtension)
		{
			IDocumentProviderExtension provider = (IDocumentProviderExtension)documentProvider;
			IEditorInput editorInput = getDelegate().getTextEditor().getEditorInput();
			if (!isModifiable())
			{
				try
				{
					provider.validateState(editorInput, Display.getDefault().getActiveShell());
					// Refreshes the cached state so that the check below sees the outcome of
					// validateState.
					provider.updateStateCache(editorInput);

					if (getDelegate().getTextEditor().isEditable() && provider.isModifiable(editorInput))
					{
						return true;
					}

					return false;
				}
				catch (CoreException e)
				{
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");

					return true;
				}
			}
		}

		return true;
	}

	@Override
	public void run()
	{
		// Stops before any subclass work when the input could not be made writable.
		if (!performValidate())
		{
			return;
		}
		try
		{
			doActualWork();
		}
		catch (InvocationTargetException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			OEMessageUtil.messageError(getText(), e.getTargetException() != null ? e.getTargetException().getMessage() : e.getMessage());
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * Runs the operation forked and cancellable in the first workbench window, or through the
	 * workbench progress service when there is no window. Failures are logged and shown to the
	 * user; a cancel is ignored.
	 */
	protected final void runInDialog(IRunnableWithProgress runnableWithProgress)
	{

		try
		{

			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();

			if (windows != null && windows.length > 0)
			{

				windows[0].run(true, true, runnableWithProgress);
			}
			else
			{

				PlatformUI.getWorkbench().getProgressService().run(true, true, runnableWithProgress);
			}

		}
		catch (InvocationTargetException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			OEMessageUtil.messageError(e.getTargetException() != null ? e.getTargetException().getMessage() : e.getMessage());
		}
		catch (InterruptedException e)
		{

		}
	}

	protected void runWithProgressMonitor(String taskName, final ICodeChangeGatherer gatherer)
	{
		// The selection is read here, before the work is handed to runInDialog, so the gatherer
		// sees the selection as it was when the action started.
		final ITextSelection selection = getTextSelection();
		runInDialog(new IRunnableWithProgress()
		{
			private void applyChangesInDisplayThread(DocTextChange[] changes, IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException
			{
				// A null result from the gatherer means there is nothing to apply.
				if (changes != null)
				{
					monitor.subTask(APPLYING_CHANGES_TASK_NAME);
					ApplyChangesRunnable acr = new ApplyChangesRunnable(changes);
					// syncExec waits for the edits to finish on the display thread, so the stored
					// exception can be checked straight afterwards.
					Display.getDefault().syncExec(acr);
					if (acr.getException() != null)
					{
						if (acr.getException() instanceof InterruptedException)
						{
							// Rethrown as a new InterruptedException, without the original as its
							// cause.
							throw new InterruptedException();
						}
						throw new InvocationTargetException(acr.getException());
					}
				}
			}

			private ICompilationUnit getASTSyncCompilationUnit(IProgressMonitor monitor)
			{
				monitor.subTask(GET_AST_TASK_NAME);
				ICompilationUnit cu = getCompilationUnit(true, monitor, 8);
				monitor.worked(1);
				return cu;
			}

			private DocTextChange[] getDocTextChanges(ICompilationUnit cu, IProgressMonitor monitor)
			{
				monitor.subTask(CALCULATING_CHANGES_TASK_NAME);
				IDocument doc = getDocument();
				DocTextChange[] changes = null;
				// With a non-empty selection the AST node located at that range is passed to the
				// gatherer, or the unit when no node below it holds the range (Select All).
				// Otherwise the whole unit is passed with the region from 0 to the document's length.
				if (selection != null && selection.getLength() > 0)
				{
					int offset = selection.getOffset();
					// Offsets below 1 are raised to 1 before the node is located, so a selection
					// at 0 with length 20 locates the node at (1, 20); the region keeps (0, 20).
					if (offset < 1)
					{
						offset = 1;
					}
					int length = selection.getLength();
					IASTNode node = cu.locateNode(offset, length);
					if (node == null)
					{
						node = cu;
					}
					IRegion region = new Region(selection.getOffset(), length);
					changes = gatherer.getFormatChanges(node, region, doc);
				}
				else
				{
					IRegion textSelection = new Region(0, doc.getLength());
					changes = gatherer.getFormatChanges(cu, textSelection, doc);
				}
				monitor.worked(1);
				return changes;
			}

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
				try
				{
					// The task is sized at 3 units, and the two steps before applying each report
					// one. A null unit or a cancel between steps ends the task without applying
					// anything, and finally always closes the monitor.
					monitor.beginTask(taskName, 3);
					ICompilationUnit cu = getASTSyncCompilationUnit(monitor);
					if (cu == null)
					{
						return;
					}
					if (monitor.isCanceled())
					{
						return;
					}
					DocTextChange[] changes = getDocTextChanges(cu, monitor);
					if (monitor.isCanceled())
					{
						return;
					}
					applyChangesInDisplayThread(changes, monitor);
				}
				finally
				{
					monitor.done();
				}
			}
		});
	}

	@Override
	public void update()
	{

		// The enabled state follows only the editor's editability, not the file type or the
		// selection.
		setEnabled(isModifiable());
	}

	public IDocumentProvider getDocumentProvider()
	{
		return getDelegate().getTextEditor().getDocumentProvider();
	}

	public boolean isClass()
	{
		// Case-insensitive, so an extension written as CLS also counts.
		return "cls".equalsIgnoreCase(getFileExtension());
	}

	public boolean isDirty()
	{
		return getDelegate().getTextEditor().isDirty();
	}

	public ICodeModel getCodeModel()
	{
		return getABLContext().getOEProject().getCodeModel();
	}

	@Override
	public IOESourceEditorActionsDataProvider getDelegate()
	{
		// Narrows the delegate to the interface type taken by the constructor.
		return (IOESourceEditorActionsDataProvider)super.getDelegate();
	}

	public IResource getResource()
	{
		return getDelegate().getResource();
	}

	/**
	 * Uses the resource's extension when there is one; otherwise it uses the ABL context's
	 * location, or returns null when that location is null.
	 */
	public String getFileExtension()
	{
		IResource resource = getResource();
		if (resource != null)
			return resource.getFileExtension();

		IPath path;
		if ((path = getDelegate().getABLContext().getLocation()) != null)
			return path.getFileExtension();
		else
			return null;
	}

}
