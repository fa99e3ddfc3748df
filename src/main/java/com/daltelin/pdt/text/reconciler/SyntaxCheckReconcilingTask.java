/*
 * Runs syntax checks of the editor's text on a background daemon thread, not inside the
 * reconciler's call. reconcile and a newly available runtime only set the shared dirty flag and
 * notify fLock. The worker waits on fLock with a timeout, clears dirty, and compiles a temporary
 * copy of the document under the plugin state location. It then passes the compiler messages to
 * CompilerAnnotationProcessor. setProgressMonitor with a monitor starts the worker and registers a
 * runtime listener; with null it stops the worker and removes the listener.
 */
package com.daltelin.pdt.text.reconciler;

import com.daltelin.core.runtime.AVMRuntimeListenerAdapter;
import com.daltelin.core.runtime.IAVMClient;
import com.daltelin.core.runtime.IAVMRuntimeListener;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.builder.CompileJob;
import com.daltelin.pdt.project.builder.CompileUnit;
import com.daltelin.pdt.project.builder.ICompilerMessage;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.actions.editor.CompilerAnnotationProcessor;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

public class SyntaxCheckReconcilingTask extends ABLReconcilingTask
{

    /**
     * Cached performance switch; when set, each check logs its duration.
     */
    private static final boolean PERF = Stats.PERF;
    private final IOESourceEditorActionsDataProvider editor;
    /**
     * The thread and runnable are created by setProgressMonitor with a non-null monitor and
     * cleared with a null one, always under fLock.
     */
    private Thread syntaxCheckThread;
    private CheckSyntaxRunnable runnable;
    /**
     * Set when the text may have changed or the runtime became available; the worker clears it
     * just before each check.
     */
    private volatile boolean dirty;
    /**
     * Guards dirty, reconciling and avmTimeout, and is the object the worker waits on.
     */
    private final Object fLock;
    private final IAVMRuntimeListener runtimeListener;
    private IAVMClient avmClient;
    private static final int AVM_TIMEOUT = 500;
    /**
     * Worker wait interval in milliseconds: 500 while the runtime is available, raised to 20000
     * after it stops so the worker polls less often.
     */
    private volatile int avmTimeout = AVM_TIMEOUT;
    private static final int MAX_AVM_TIMEOUT = 20000;
    /**
     * Last monitor passed to reconcile; until it is set, a wake-up of the worker compiles nothing.
     */
    IProgressMonitor monitor;

    public SyntaxCheckReconcilingTask(IOESourceEditorActionsDataProvider editor)
    {
        this.editor = editor;
        // The check comes after the assignment, but a null editor still makes construction fail.
        if (editor == null)
            throw new IllegalArgumentException("editor cannot be null");
        fLock = new Object();
        runtimeListener = new RuntimeListener();
    }

    private class RuntimeListener extends AVMRuntimeListenerAdapter
    {
        /**
         * A runtime that comes up requests a new check with the short interval and wakes the
         * worker at once.
         */
        public void runtimeAvailable(IAVMClient runtime)
        {
            synchronized (fLock)
            {
                dirty = true;
                avmTimeout = AVM_TIMEOUT;
                fLock.notifyAll();
            }
        }

        /**
         * Only the interval changes; no check is requested, and compiling is skipped anyway while
         * the runtime is not connected.
         */
        public void runtimeStopped(IAVMClient runtime)
        {
            synchronized (fLock)
            {
                avmTimeout = MAX_AVM_TIMEOUT;
            }
        }
    }

    private class CheckSyntaxRunnable implements Runnable
    {

        private volatile boolean reconciling;

        public CheckSyntaxRunnable()
        {
            reconciling = true;
        }

        @Override
        public void run()
        {
            if (isReconciling() && isDirty())
            {
                internalCheckSyntax();
            }
            while (isReconciling())
            {
                synchronized (fLock)
                {
                    try
                    {
                        // Returns on notifyAll from reconcile, the listener or shutdown, or after
                        // avmTimeout milliseconds; an interrupt is ignored and the loop goes on.
                        fLock.wait(avmTimeout);
                    }
                    catch (InterruptedException e)
                    {
                        // nothing to do
                    }
                }
                // A timeout with nothing new goes back to waiting.
                if (!isDirty())
                    continue;

                // Tested again after waking, so a stop request does not start one more compile.
                if (!isReconciling())
                    return;

                synchronized (fLock)
                {
                    // Cleared before compiling, so edits made during the compile set it again and
                    // cause another pass.
                    dirty = false;
                }
                internalCheckSyntax();
            }
        }

        private boolean isDirty()
        {
            synchronized (fLock)
            {
                return dirty;
            }
        }

        private boolean isReconciling()
        {
            synchronized (fLock)
            {
                return reconciling;
            }
        }

        public void stopReconciling()
        {
            synchronized (fLock)
            {
                reconciling = false;
            }
        }
    }

    /**
     * Holding this object's monitor keeps two checks from running at the same time.
     */
    private void internalCheckSyntax()
    {
    	if (monitor != null) {
			synchronized (this) {
				internalCheckSyntax(monitor);
			}
    	}
    }
	/**
	 * Skips files that are not compilable, not in an OpenEdge project, or whose runtime is not
	 * connected. Otherwise it writes the document text to a temporary file that mirrors the
	 * resource's source path under the plugin state location and project name. It compiles that
	 * copy with compile type 33 and turns the resulting messages into annotations.
	 */
	private void internalCheckSyntax(IProgressMonitor monitor)
    {
        long startTime = 0;
        if (PERF)
            startTime = System.nanoTime();

        IResource res = editor.getResource();
        if (res instanceof IFile)
        {
            IFile file = (IFile)res; 
            if (!OEProjectUtil.isCompilable(file))
            {
                return;
            }
            IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(file);
            if (oeProject == null)
            {
                return;
            }

            if (oeProject.getRuntime() == null || !oeProject.getRuntime().isConnected())
            {
                return;
            }

            IPath resourcePath = OEProjectUtil.getResourceSourcePath(file);
            IPath tempFile = OEPlugin.getDefault().getStateLocation().append(oeProject.getName()).append(resourcePath);
            boolean folderCreated = createTempFolders(tempFile);
            if (folderCreated)
            {
                String text = editor.getDocument().get();
                try
                {
                    writeTempFile(text, tempFile);
                }
                catch (Exception e)
                {
                    // cant write temp file, nothing to do
                    return;
                }

                // Cancel is checked before and after the compile, and a failed, null or non-OK
                // status leaves the existing annotations as they are.
                if (monitor.isCanceled())
                    return;

                CompileUnit compileUnit = new CompileUnit(file);
                compileUnit.setCompileType(CompileUnit.CHECK_SYNTAX | CompileUnit.BACKGROUND);
                compileUnit.setTempFileName(tempFile);
                IStatus status = null;
                try
                {
                    CompileJob job = new CompileJob(compileUnit);
                    // A CoreException from the compile leaves status null, which the following
                    // test treats as failure.
                    status = job.compile(new SubProgressMonitor(monitor, -1));
                }
                catch (CoreException e)
                {
                }
                if ((monitor.isCanceled()) || status == null || (!status.isOK()))
                    return;

                ICompilerMessage[] compilerMessages = compileUnit.getCompileMessages();
                if (compilerMessages != null)
                {
                    CompilerAnnotationProcessor annotationProcessor = new CompilerAnnotationProcessor(editor);
                    annotationProcessor.updateAnnotations(compilerMessages, monitor);
                }
            }
            if (PERF)
            {
                long endTime = System.nanoTime();
                IPath loc = file == null ? null : file.getLocation();
                Stats.log(Stats.Activity.SYN_CHK, endTime - startTime, endTime, loc);
            }
        }
    }

    @Override
    public void reconcile(IRegion region, com.daltelin.pdt.core.ast.model.ICompilationUnit compilationUnuit, IProgressMonitor monitor)
    {
    	// Region and compilation unit are not used; every reconcile only requests a full recheck
    	// of the document.
    	this.monitor = monitor;
        synchronized (fLock)
        {
            dirty = true;
            fLock.notifyAll();
        }
    }

    /**
     * Creates missing parent folders of the temp file; it returns false only when mkdirs fails,
     * and the check is then skipped.
     */
    private boolean createTempFolders(IPath tempFileName)
    {
        IPath tempFolder = tempFileName.removeLastSegments(1);
        File tempDir = tempFolder.toFile();
        if (!tempDir.exists())
            return tempDir.mkdirs();
        return true;
    }

    private void writeTempFile(String text, IPath tempFile) throws IOException, BadLocationException, CoreException
    {
        OutputStream tmpStream = null;
        try
        {
            tmpStream = new FileOutputStream(tempFile.toFile());
            // Text is encoded in the editor content type's default charset; with no content type
            // or no charset, the platform default encoding is used.
            IContentType contentType = OEProjectUtil.getEditorContentType(editor.getTextEditor());
            byte[] bytes = null;

            if (contentType != null)
            {
                String charSet = contentType.getDefaultCharset();
                if (charSet != null)
                {
                    bytes = text.getBytes(charSet);
                }
            }

            if (bytes == null)
                bytes = text.getBytes();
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
                // The stream is closed even when writing fails.
                tmpStream.close();
            }
        }
    }

    @Override
    public void setProgressMonitor(IProgressMonitor monitor)
    {
        // If no progress monitor is set, stop checking syntax
        if (monitor == null)
        {
            // Stopping clears dirty, tells the runnable to end, and wakes it so it sees the flag
            // without waiting out the timeout.
            synchronized (fLock)
            {
                dirty = false;
                if (runnable != null)
                {
                    runnable.stopReconciling();
                    runnable = null;
                }
                fLock.notifyAll();
                // Clearing the reference lets a later non-null monitor start a new worker.
                syntaxCheckThread = null;
            }
            if (avmClient != null)
            {
                avmClient.removeAVMRuntimeListener(runtimeListener);
                avmClient = null;
            }
        }
        else
        {
            synchronized (fLock)
            {
                // Start syntax checker thread
                if (syntaxCheckThread == null)
                {
                    // Starting with dirty set makes the new worker check once right away.
                    dirty = true;
                    runnable = new CheckSyntaxRunnable();
                    syntaxCheckThread = new Thread(runnable);
                    syntaxCheckThread.setName("Syntax Check Thread");
                    // As a daemon the worker does not keep the JVM running, and lowest priority
                    // makes it yield to other threads.
                    syntaxCheckThread.setDaemon(true);
                    syntaxCheckThread.setPriority(Thread.MIN_PRIORITY);
                    syntaxCheckThread.start();
                }
            }
            // The listener is registered at most once per client; avmClient stays null if the
            // resource is not a file in an OpenEdge project.
            if (avmClient == null)
            {
                // Add runtime listener
                IResource input = editor.getResource();
                if (input instanceof IFile)
                {
                    IFile file = (IFile)input;
                    IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(file);
                    if (oeproject != null)
                    {
                        avmClient = oeproject.getRuntime();
                        if (avmClient != null)
                        {
                            avmClient.addAVMRuntimeListener(runtimeListener);
                        }
                    }
                }
            }
        }
    }
}
