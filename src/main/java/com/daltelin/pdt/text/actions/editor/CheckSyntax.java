/*
 * Editor action that checks the syntax of the editor's file through the project's OpenEdge runtime
 * and reports the result. On the calling thread, run validates the resource, the runtime's
 * connection and availability, and the build configuration, then schedules a background job. In
 * that job, doCheckSyntax compiles a temporary file made from the resource and the current
 * document, updates compiler annotations, and posts the results back to the display thread.
 * Depending on preferences, the result appears either as an overlay over the editor or as a dialog
 * for the most severe compiler message, and the caret can optionally move to that message's line.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.builder.CheckSyntaxSchedulingRule;
import com.daltelin.pdt.project.builder.CompileJob;
import com.daltelin.pdt.project.builder.CompileUnit;
import com.daltelin.pdt.project.builder.ICompilerMessage;
import com.daltelin.pdt.project.builder.ResourceBuildTarget;
import com.daltelin.pdt.project.properties.ConfigFileManager;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.ui.IncludeReferenceOpener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class CheckSyntax extends OEEditorAction
{

    /**
     * @param bundle the resource bundle used for string lookup
     * @param prefix the prefix
     * @param editor the editor this action works on
     */
    public CheckSyntax(ResourceBundle bundle, String prefix, IOESourceViewerActionsDataProvider editor)
    {
        super(bundle, prefix, editor);
    }

    /**
     * @see org.eclipse.jface.action.Action#update()
     */
    @Override
    public void update()
    {
        // The action is enabled only when the delegate supplies a resource and
        // RuntimeAccessChecker reports the runtime available. A null resource disables it.
        boolean enabled = true;
        IResource resource = getResource();
        if (resource != null)
        {
            RuntimeAccessChecker checker = new RuntimeAccessChecker(resource);

            if (!checker.isAvailable())
            {
                enabled = false;
            }
        }
        else
        {
            enabled = false;
        }

        setEnabled(enabled);
    }

    /**
     * Only editor-backed delegates expose a resource. Any other delegate yields null, which
     * disables the action in update and makes run do nothing.
     */
    private IResource getResource()
    {
        if (getDelegate() instanceof IOESourceEditorActionsDataProvider)
        {
            return ((IOESourceEditorActionsDataProvider)getDelegate()).getResource();
        }
        return null;
    }

    @Override
    public void run()
    {
        IResource resource = getResource();
        // Only files can be compiled, so any other resource type, or null, ends the action
        // silently.
        if (resource instanceof IFile)
        {
            final IFile file = (IFile)resource;

            if (resource == null)
            {
                return;
            }

            IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(
                    resource);
            if (oeproject == null)
            {
                return;
            }

            // Each check below stops the action with a warning instead of scheduling a job. The
            // AVM must be connected and idle, and the project's build configuration must be
            // usable.
            if (!oeproject.getRuntime().isConnected())
            {
                OEMessageUtil
                        .messageWarning(
                                getText(),
                                "The OpenEdge AVM has not started, please check your project settings.\nCheck Syntax cannot be performed at this time."); //$NON-NLS-1$
                return;
            }

            if (!oeproject.getRuntime().isAvailable())
            {
                OEMessageUtil.messageWarning(getText(),
                        "The OpenEdge AVM is busy. Check Syntax cannot be performed at this time."); //$NON-NLS-1$
                return;
            }

            if (!ConfigFileManager.getConfigFileManager().isProjectConfigUsable(oeproject.getProject()))
            {
                OEMessageUtil
                        .messageWarning(
                                getText(),
                                "Project configuration file is invalid. Fix the build.config file manually.\nCheck syntax cannot be performed."); //$NON-NLS-1$
                return;
            }

            // Compilation runs in a Job so the UI thread is not held while the AVM works. An
            // InvocationTargetException becomes an error dialog. An InterruptedException, thrown
            // on cancellation or a non-OK compile status, is swallowed. The job always returns OK.
            Job job = new Job(getText())
            {
                @Override
                protected IStatus run(IProgressMonitor monitor)
                {
                    try
                    {
                        doCheckSyntax(file, monitor);
                    }
                    catch (InvocationTargetException e)
                    {
                        OEMessageUtil.messageError(getText(), e.getMessage());
                    }
                    catch (InterruptedException e)
                    {
                        // do nothing here
                    }
                    finally
                    {
                        monitor.done();
                    }
                    return Status.OK_STATUS;
                }
            };

            // set its scheduling rule
            job.setRule(new CheckSyntaxSchedulingRule(new ResourceBuildTarget(file)));
            // The scheduling rule built from the file's build target prevents this job from
            // running alongside jobs whose rules conflict with it. INTERACTIVE priority and user
            // mode mark the job as user-initiated.
            job.setPriority(Job.INTERACTIVE);
            job.setUser(true);
            job.schedule();
        }
    }

    /**
     * Runs on the job thread in a fixed order: create the temp file, check for cancellation,
     * compile, check the status and cancellation again, then publish results. Cancellation is
     * signalled by throwing InterruptedException, which the job catches.
     */
    private void doCheckSyntax(IFile resource, IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException
    {
        IPath tempFile = OEProjectUtil.createTempFile(resource, getDocument());
        if (monitor.isCanceled())
        {
            throw new InterruptedException();
        }

        // The compile unit pairs the original file with the temp file that holds the content to
        // compile. Compile type 1 is the value displayCheckSyntaxMessage requires before it
        // reports anything.
        final CompileUnit compileUnit = new CompileUnit(resource);
        compileUnit.setCompileType(CompileUnit.CHECK_SYNTAX);
        compileUnit.setTempFileName(tempFile);

        CompileJob job = null;
        job = new CompileJob(compileUnit);

        IStatus status = null;
        try
        {
            status = job.compile(monitor);
        }
        catch (CoreException e)
        {
            throw new InvocationTargetException(e);
        }
        // Any non-OK status is treated as a timeout. A warning is shown and the method aborts, so
        // annotations and the result display are skipped.
        if (!status.isOK())
        {
            OEMessageUtil.messageWarning("Check Syntax", "Check Syntax operation is timed out.");
            throw new InterruptedException();
        }
        if (monitor.isCanceled())
        {
            throw new InterruptedException();
        }

        final ICompilerMessage[] compilerMessages = compileUnit.getCompileMessages();

        // Annotations are refreshed only for editor delegates, because
        // getCompilerAnnotationProcessor casts the delegate to that type.
        if (getDelegate() instanceof IOESourceEditorActionsDataProvider)
        {
            CompilerAnnotationProcessor annotationProcessor = getCompilerAnnotationProcessor();
            annotationProcessor.updateAnnotations(compilerMessages, monitor);
        }

        // UI work must run on the display thread, so the result display is posted with asyncExec.
        // The overlay preference is read here and captured by the runnable. If the display is null
        // or disposed, no result is shown.
        final Display display = getShell().getDisplay();
        final boolean useOverlay = OEPreferences.getBoolean("syntax.check.useoverlay"); //$NON-NLS-1$
        if (display != null && !display.isDisposed())
        {
            display.asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (useOverlay)
                    {
                        displayCheckSyntaxOverlay(compileUnit);
                    }
                    else
                    {
                        displayCheckSyntaxMessage(compileUnit);
                    }
                }
            });

        }
    }

    protected CompilerAnnotationProcessor getCompilerAnnotationProcessor()
    {
        return new CompilerAnnotationProcessor((IOESourceEditorActionsDataProvider)getDelegate());
    }

    protected void displayCheckSyntaxOverlay(CompileUnit compileUnit)
    {
        if (getDelegate() instanceof IOESourceEditorActionsDataProvider)
        {
            Shell shell = getShell();

            SyntaxCheckInformationControl info = getCheckSyntaxtInformationControl(shell);

            Control editorControl = getControl();
            Point editorOrigin = editorControl.toDisplay(new Point(0, 0));

            info.setInput(compileUnit);

            // Calculate and apply the size and location.
            Rectangle editorSize = editorControl.getBounds();

            // The overlay takes 80% of the editor width, centred horizontally at the editor's top
            // edge. Its height is the smaller of the content's size hint and half the editor
            // height. For a 1000x600 editor and a hint height of 400: width 800, height min(400,
            // 300) = 300, x = origin.x + 100, y = origin.y.
            Point sizeHint = info.computeSizeHint();
            int width = (int)Math.round(editorSize.width * 0.8);
            int height = Math.min(sizeHint.y, editorSize.height / 2);
            int x = editorOrigin.x + Math.round((editorSize.width - width) / 2);
            int y = editorOrigin.y;
            Point location = new Point(x, y);

            info.setLocation(location);
            info.setSize(width, height);
            info.setVisible(true);
            info.setFocus();
        }
    }

    /**
     * Creates a new information control on every call, bound to the editor delegate and the given
     * shell.
     */
    protected SyntaxCheckInformationControl getCheckSyntaxtInformationControl(Shell shell)
    {
        return new SyntaxCheckInformationControl((IOESourceEditorActionsDataProvider)getDelegate(), shell, SWT.NONE,
                true, true, true, false, "Check Syntax", "Press Escape to close or select a compile message."); //$NON-NLS-1$
    }

    protected void displayCheckSyntaxMessage(CompileUnit compileUnit)
    {
        // Only compile type 1, as set in doCheckSyntax, is reported. Any other type shows nothing.
        if (compileUnit.getCompileType() == 1)
        {
            ICompilerMessage[] errors = compileUnit.getCompileMessages();
            if (errors != null && errors.length > 0)
            {
                // The most severe message is chosen. The search starts at -1, so the first message
                // with a non-negative severity is taken, and the strict comparison keeps the
                // earliest message on ties. For severities [1, 2, 2] the result is level 2 with
                // the second message.
                ICompilerMessage ce = errors[0];
                // find the most important one
                int errorLevel = -1;
                for (int i = 0; i < errors.length; i++)
                {
                    if (errors[i].getSeverity() > errorLevel)
                    {
                        errorLevel = errors[i].getSeverity();
                        ce = errors[i];
                    }
                }
                boolean reposition = OEPreferences.getBoolean("syntax.check.reposition"); //$NON-NLS-1$
                // Repositioning is queued with asyncExec rather than run inline, so it is not
                // complete before the dialog below is opened.
                if (reposition) repositionToError(ce);

                // Severity 1 shows a warning, 2 an error, and any other level, including 0, an
                // info dialog. Each dialog includes the chosen message's text.
                switch (errorLevel)
                {
                case 1:
                    OEMessageUtil.messageWarning(getText(), "Syntax check:\n" + ce.getMessage()); //$NON-NLS-1$
                    break;
                case 2:
                    OEMessageUtil.messageError(getText(), "Syntax check:\n" + ce.getMessage()); //$NON-NLS-1$
                    break;
                default:
                    OEMessageUtil.messageInfo(getText(), "Syntax check:\n" + ce.getMessage()); //$NON-NLS-1$
                }
            }
            else if (compileUnit.getBuildOK())
            {
                // No messages and a successful build means the file passed the check.
                OEMessageUtil.messageInfo(getText(), "Syntax check:\nOK"); //$NON-NLS-1$
            }
            else if (errors == null)
            {
                // A null message array with a failed build is reported as a compile problem. An
                // empty array with a failed build shows nothing.
                OEMessageUtil
                        .messageError("There were problems compiling this file.  Please check the log file."); //$NON-NLS-1$
            }
        }
    }

    /**
     * Opens the file named in the message, resolved through the ABL context's PROPATH and project
     * (null when there is no OpenEdge project), then moves the caret to the start of the reported
     * line.
     */
    protected void repositionToError(final ICompilerMessage ce)
    {
        getShell().getDisplay().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                IPath errorFilePath = ce.getFileName();
                File errorFile = errorFilePath.toFile();
                // A file that no longer exists on disk is skipped without any notice.
                if (errorFile.exists())
                {
                    OEProject oeProject = getABLContext().getOEProject();
                    IEditorPart editor = IncludeReferenceOpener.openIncludeReference(
                            getABLContext().getPropath(), errorFilePath, oeProject != null ? oeProject
                                    .getProject() : null);
                    if (editor != null && editor instanceof ITextEditor)
                    {
                        ITextEditor textEditor = (ITextEditor)editor;
                        IDocument document = textEditor.getDocumentProvider().getDocument(
                                textEditor.getEditorInput());
                        if (document != null)
                        {
                            int offset = 0;
                            try
                            {
                                int line = ce.getMessageRow() - 1;
                                if (line >= 0)
                                {
                                    offset = document.getLineOffset(line);
                                    if (offset > -1)
                                    {
                                        textEditor.selectAndReveal(offset, 0);
                                    }
                                }
                            }
                            catch (BadLocationException e)
                            {
                            }
                        }
                    }
                }
            }
        });
    }

    private void writeTempFile(String text, IPath tempFile, String charSet) throws IOException,
            BadLocationException, CoreException
    {

        OutputStream tmpStream = null;

        try
        {
            tmpStream = new FileOutputStream(tempFile.toFile());
            byte[] bytes = text.getBytes(charSet);
            tmpStream.write(bytes);

        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            if (tmpStream != null)
            {
                tmpStream.close();
            }
        }
    }
}
