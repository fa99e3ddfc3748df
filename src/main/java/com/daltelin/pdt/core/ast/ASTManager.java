/*
 * Keeps one ASTInfo per source object in a static synchronized map, and builds, caches, hands out
 * and disposes the parsed compilation units for those sources. Callers connect a source, which
 * registers an ASTInfo and raises its count, then call createAST, which parses the source through
 * InputSource and OEParser under a per-level lock and stores the result in the ASTInfo. The getAST
 * and getDocumentSyncAST variants read the unit back, optionally waiting on the matching mutex
 * while a build runs. Each ASTInfo has two lock and mutex pairs: slock and smutex serve levels 1
 * and 2, and flock and fmutex serve all other levels. createAST wakes smutex waiters after every
 * build, but fmutex waiters only after a level 8 build.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTListener;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.codedom.CompileUnit;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;

/**
 * ASTManager is the central way to get the AST from a parsed file. ASTManager
 * is implemented as a singleton and you should get the instance of the
 * ASTManager by invoking the getASTManager() method on the ASTManager class.
 * 
 * <pre>
 *            IASTManager manager = ASTManager.getASTManager();
 * </pre>
 * 
 * ASTManager maintain a map of source objects and a corresponding ASTInfo
 * object. The ASTInfo object holds a reference to the AST for the
 * corresponding source object, the current state of the source as well as a
 * few other properties.
 * <p>
 * The method {@link #getAST(Object)} returns the AST for a given source
 * immediately. If the source object is not known to ASTManager this method
 * returns null. For this method to return an AST for a given source, the
 * caller must have previously invoked {@link #connect(Object)} and
 * {@link #createAST(Object, IASTContext, IProgressMonitor, int)}.
 * <p>
 * The method {@link #getAST(Object, long)} also returns the AST for a given
 * source (if one exists). If an AST for the source is currently being
 * created, it waits at most the given timeout for it to be done.
 * <p>
 * Source objects are matched through their equals method, so the source
 * object passed to {@link #connect(Object)} and the one passed to
 * <code>createAST(...)</code> must be equal.
 * <p>
 * Access to the ASTInfo objects is synchronized on each source object.
 */
public class ASTManager implements IASTManager {

    /**
     * The file buffer manager
     */
    private static ITextFileBufferManager fileManager = null;

    /**
     * The Singleton instance of the ASTManager object
     */
    private static ASTManager fInstance = null;

    /**
     * Map to maintain associations between source objects and corresponding
     * ASTInfo objects
     */
    private static final Map<Object, ASTInfo> fASTInfos = Collections
            .synchronizedMap(new HashMap<Object, ASTInfo>());

    /**
     * The default value of the expand parameter.
     */
    protected static int fExpandDefault = 1;

    /** Definition of an empty compilation unit */
    public static final ICompilationUnit EMPTY_COMPILATION_UNIT = new CompilationUnit();

    /**
     * Default constructor for the ASTManager object. The Singleton
     * implementation ensures that this constructor is private and accessible
     * only within the class.
     */
    private ASTManager() {
    }

    /**
     * Returns the instance of the ASTManager. If none exists, creates an
     * instance of ASTManager and returns.
     * 
     * @return The instance of ASTManager
     */
    public static synchronized IASTManager getASTManager() {
        // Synchronized so that two first callers cannot each create an instance; the map and
        // defaults are static, so every instance shares them anyway.
        if (fInstance == null)
            fInstance = new ASTManager();
        return fInstance;
    }

    @Override
    public ICompilationUnit getAST(Object doc) {
        ICompilationUnit cu = null;
        // Returns null for a source that was never connected. Otherwise it reads under flock, so
        // the read blocks until any build holding flock (levels other than 1 and 2) has finished.
        ASTInfo lock = fASTInfos.get(doc);
        if (lock != null) {
            synchronized (lock.flock) {
                cu = lock.getCompilationUnit();
            }
        }
        return cu;
    }

    @Override
    public ICompilationUnit getDocumentSyncAST(Object doc, boolean createIfRequired,
            IASTContext context, int expandIncludes, IProgressMonitor monitor) {
        // Get the corresponding doc if supplied object is File
        if (doc instanceof File && ((File) doc).exists())
            doc = CorePdtUtil.getDocument(((File) doc).getAbsolutePath(), false, false);

        // Level 8 is the default here, as in createAST. A File that does not exist is passed on
        // unchanged.
        return getDocumentSyncAST(doc, createIfRequired, context, expandIncludes, monitor,
                8);
    }

    @Override
    public ICompilationUnit getDocumentSyncAST(Object doc, boolean createIfRequired,
            IASTContext context, int expandIncludes, IProgressMonitor monitor, int dlevel) {
        if (monitor == null)
            monitor = new NullProgressMonitor();
        ICompilationUnit cu = null;
        // A null info means the source is not connected, and nothing is built for it here, even
        // when createIfRequired is true.
        IASTInfo info = getLock(doc);
        if (info == null)
            cu = null;
        else if (info.isSynchronized(dlevel)) {
            cu = info.getCompilationUnit(dlevel);
        } else {
            int count = 0;
            // When building is not allowed or no context is given, the method only polls;
            // otherwise it rebuilds the AST itself.
            if (!createIfRequired || context == null) {
                // block until a valid AST is created ... or for 2 mins
                int max_retries = 240;
                // At most 240 sleeps of 500 ms, so about 120 seconds, ending early on cancel or
                // interrupt.
                while ((count < max_retries) && !info.isSynchronized(dlevel)) {
                    if (monitor.isCanceled())
                        break;
                    try {
                        Thread.sleep(500);
                        count++;
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            } else {
                // a context is specified and the doc is not synchronized,
                // make a few attempts to create a synchronized AST
                while (count < 5 && !info.isSynchronized(dlevel)) {
                    if (monitor.isCanceled())
                        break;
                    // Up to 5 builds are attempted, each followed by a fresh
                    // isSynchronized(dlevel) check.
                    createAST(doc, context, monitor, expandIncludes);
                    count++;
                }
            }
            // A unit is returned only if it is synchronized at this point, so a timeout, cancel,
            // interrupt or failed build yields null.
            if (info.isSynchronized(dlevel))
                cu = info.getCompilationUnit(dlevel);
        }
        return cu;
    }

    @Override
    public ICompilationUnit getAST(Object doc, long timeout) {
        // Zero gives the flock-guarded read of getAST(Object); a negative timeout below reads
        // without any lock or wait.
        if (timeout == 0)
            return getAST(doc);

        ICompilationUnit cu = null;
        ASTInfo lock = fASTInfos.get(doc);
        if (lock != null) {
            if (timeout < 0)
                cu = lock.getCompilationUnit();
            else {
                // The state is tested before and again inside fmutex, so a build that ends between
                // the two tests is not waited for. State is shared by all levels, but fmutex is
                // notified only after level 8 builds, so a running level 1 build makes this wait
                // last the full timeout.
                if (lock.getState() == 1) {
                    synchronized (lock.fmutex) {
                        try {
                            // wait at most the timeout for the running parse to finish
                            if (lock.getState() == 1) {
                                lock.fmutex.wait(timeout);
                            }
                        } catch (InterruptedException e) {}
                    }
                }
                // An interrupt or timeout ends the wait silently, and whatever unit is present
                // then is returned, possibly null.
                cu = lock.getCompilationUnit();
            }
        }
        return cu;
    }

    @Override
    public ICompilationUnit getAST(Object doc, long timeout, int dlevel) {
        ICompilationUnit cu = null;
        ASTInfo lock = fASTInfos.get(doc);
        if (lock != null) {
            // Levels 1 and 2 share slock and smutex because createAST builds level 2 as level 1;
            // every other level uses flock and fmutex. For example, dlevel 2 waits on smutex,
            // which every build notifies.
            Object dlock = (dlevel == 1 || dlevel == 2) ? lock.slock
                    : lock.flock;
            if (timeout == 0) {
                synchronized (dlock) {
                    cu = lock.getCompilationUnit(dlevel);
                }
            } else if (timeout < 0) {
                // A negative timeout reads the unit without taking the level lock.
                cu = lock.getCompilationUnit(dlevel);
            } else {
                // This uses the same double test of state as getAST(Object, long); a wait on
                // fmutex for a level other than 8 ends only by timeout.
                if (lock.getState() == 1) {
                    Object mlock = (dlevel == 1 || dlevel == 2) ? lock.smutex
                            : lock.fmutex;
                    synchronized (mlock) {
                        try {
                            // wait at most the timeout for the running parse to finish
                            if (lock.getState() == 1) {
                                mlock.wait(timeout);
                            }
                        } catch (InterruptedException e) {}
                    }
                }
                cu = lock.getCompilationUnit(dlevel);
            }
        }
        return cu;
    }

    @Override
    public CompileUnit getCodeDOM(Object doc) {
        CompileUnit cu = new CompileUnit();
        return cu;
    }

    /**
     * Private helper method that returns the ASTInfo object associated with
     * the given source object, creating and registering it if the source
     * object is not yet known.
     * 
     * @param input
     *            The source object for this lock.
     * 
     * @return The ASTInfo object for the source object.
     */
    private ASTInfo createLock(Object input) {
        ASTInfo lock = null;
        synchronized (fASTInfos) {
            // The get and put run under the map's own monitor, which Collections.synchronizedMap
            // also uses for its methods, so two callers connecting the same source end up with one
            // ASTInfo.
            lock = fASTInfos.get(input);
            if (lock == null) {
                lock = new ASTInfo(input);
                // createAST adds the same twelve hidden-token values for sources that were never
                // connected, so both paths set up an ASTInfo alike.
                lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.WS));
                lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.ML__COMMENT));
                lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.SL__COMMENT));
                lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__IF));
                lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__ELSE));
                lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__ELSEIF));
                lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__ENDIF));
                lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__SCOPED__DEFINE));
                lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__GLOBAL__DEFINE));
                lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__UNDEFINE));
                lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__MESSAGE));
                lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__ANALYZE));
                fASTInfos.put(input, lock);
            }
        }

        return lock;
    }

    @Override
    public IASTInfo getLock(Object input) {
        // This is a plain lookup that creates nothing; null means the source is not connected or
        // was already removed.
        return fASTInfos.get(input);
    }

    @Override
    public ICompilationUnit createAST(Object input, IASTContext astcontext,
            IProgressMonitor monitor, int expandOption) {
        // Level 8 is the default level.
        return createAST(input, astcontext, monitor, expandOption, 8);
    }

    @Override
    public ICompilationUnit createAST(Object input, IASTContext astcontext,
            IProgressMonitor monitor, int expandOption, int dlevel) {
        // Path caching is off unless a caller asks for it.
        return createAST(input, astcontext, monitor, expandOption, dlevel, false);
    }

    @Override
    public ICompilationUnit createAST(Object input, IASTContext astcontext,
            IProgressMonitor monitor, int expandOption, int dlevel, boolean isCachingEnabled) {
        CompilationUnit cu = null;
        if (input == null) {
            throw new IllegalArgumentException("input object may not be null");
        }

        // The parser treats level 2 the same as level 1
        if (dlevel == 2)
            dlevel = 1;

        // A temporary ASTInfo for an unconnected source is never put in fASTInfos, so the unit
        // reaches only this caller and later getAST calls will not find it.
        ASTInfo lock = (ASTInfo) getLock(input);
        if (lock == null) {
            lock = new ASTInfo(input);
            lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.WS));
            lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.ML__COMMENT));
            lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.SL__COMMENT));
            lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__IF));
            lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__ELSE));
            lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__ELSEIF));
            lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__ENDIF));
            lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__SCOPED__DEFINE));
            lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__GLOBAL__DEFINE));
            lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__UNDEFINE));
            lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__MESSAGE));
            lock.getHiddenTokens().add(Integer.valueOf(ProgressParserTokenTypes.PP__ANALYZE));
            // The lock was not in the map, decrement the count so that it is
            // disposed once the AST has been built
            lock.decrement();
        }

        // buffers that are referred in AST before regeneration
        List<IBufferReference> oldReferences = null;
        // Level 1 builds hold slock and all other levels hold flock, so a level 1 build and a
        // level 8 build of one source can run at the same time. The state, monitor and expand
        // settings on the shared ASTInfo are written by both.
        Object dlock = (dlevel == 1) ? lock.slock : lock.flock;
        Reader inputReader = null;
        synchronized (dlock) {
            try {
                // State 1 marks a build in progress, and the timed getAST variants wait only while
                // it is 1. The reuse return, the normal end and the catch block each set it back.
                lock.setState(1);
                // Reuse the existing AST instead of parsing the file again
                // when it was built with matching options
                if (lock.getCompilationUnit(dlevel) != null) {
                    boolean lockOptionsMatch = true;
                    // -1 stands for the default. With fExpandDefault at 1, an existing AST built
                    // with expand 0 fails the next test and is rebuilt.
                    if (expandOption == -1) {
                        expandOption = fExpandDefault;
                    }

                    if (lock.expand() < expandOption) {
                        lockOptionsMatch = false;
                    }

                    // An AST whose includes were not expanded cannot serve a request that wants
                    // them expanded, even when expand() is high enough.
                    if (lock.getCompilationUnit(dlevel).includesExpanded() == false
                            && expandOption == 1) {
                        lockOptionsMatch = false;
                    }

                    // Contexts must both be null or be equal by equals; one null and one non-null
                    // forces a rebuild.
                    if (lock.getASTContext() == null && astcontext != null) {
                        lockOptionsMatch = false;
                    }

                    if (lock.getASTContext() != null && astcontext == null) {
                        lockOptionsMatch = false;
                    }

                    if (lock.getASTContext() != null && astcontext != null) {
                        if (lock.getASTContext().equals(astcontext) == false) {
                            lockOptionsMatch = false;
                        }
                    }

                    // the level 1 AST must have been built for at least the
                    // requested level
                    if (lock.getCompilationUnit(1).getDLevel() < dlevel)
                        lockOptionsMatch = false;

                    // Returning here still runs the finally block, so waiters are woken and the
                    // monitor is replaced, but the buffer-reference pruning and fireNewAST below
                    // are skipped.
                    if (lockOptionsMatch == true && lock.isSynchronized()) {
                        lock.setState(0);
                        return lock.getCompilationUnit();
                    }
                }

                // Saved before the parse replaces the references, so the two lists can be compared
                // after the build.
                oldReferences = lock.getBufferReferences();

                if (expandOption == -1) {
                    expandOption = fExpandDefault;
                }
                lock.setExpand(expandOption);

                // The monitor is kept on the ASTInfo so that disconnect can cancel it while the
                // parse runs.
                if (monitor != null)
                    lock.setMonitor(monitor);
                else
                    lock.setMonitor(new NullProgressMonitor());

                lock.setASTContext(astcontext);

                // Any object of another kind makes create return null, and the thrown exception
                // goes to the catch below as a failed build.
                InputSource source = InputSource.create(input);
                if (source == null)
                    throw new Exception(
                            "Unknown source. Source object must be one of IDocument, File, Reader or String");

                // The stamp comes from the same source as the reader and is stored on both the
                // ASTInfo and the new unit.
                long modificationStamp = source.getModificationStamp();
                inputReader = source.getReader();

                lock.updateModificationStamp(modificationStamp);

                // enable or disable the caching of paths for this parse
                lock.setCachingEnabled(isCachingEnabled);

                // The parser receives the ASTInfo, so the context, expand option, monitor and
                // caching flag set above are in place before parsing starts.
                OEParser parser = new OEParser(inputReader, lock, dlevel);
                cu = parser.createAST();

                cu.setModificationStamp(modificationStamp);
                cu.setInputSource(source);
                // The next call's reuse test reads this flag.
                cu.setIncludesExpanded(expandOption == 1);

                // Release the lexer to save memory
                if (dlevel == 8)
                    lock.lexer = null;

                // The unit is stored only after its stamp, source and expand flag have been set.
                lock.setCompilationUnit(cu);

                lock.setState(0);
            } catch (Exception e) {
                // A failure keeps the previous AST (state 0) only when the monitor was not
                // cancelled and that AST is still synchronized; otherwise the ASTInfo is
                // invalidated and state 2 marks the failure. A failure before setMonitor sees the
                // cancelled monitor left by an earlier build's finally block, when one ran, and so
                // invalidates.
                if (lock.getMonitor() != null && !lock.getMonitor().isCanceled()
                        && lock.isSynchronized()) {
                    lock.setState(0);
                } else {
                    lock.invalidate();
                    lock.setState(2);
                }
            } finally {
                // set the monitor to cancelled so that we can stop
                // any other running thread
                IProgressMonitor nullMonitor = new NullProgressMonitor();
                nullMonitor.setCanceled(true);
                lock.setMonitor(nullMonitor);
                // notify any waiting threads that this thread is done
                synchronized (lock.smutex) {
                    // smutex waiters are woken after every build and fmutex waiters only after
                    // level 8 builds, which matches the mutex choice in the timed getAST variants.
                    lock.smutex.notifyAll();
                }
                if (dlevel == 8) {
                    synchronized (lock.fmutex) {
                        lock.fmutex.notifyAll();
                    }
                }
                // The disconnect to this input may have come in while the cu
                // was being built. The disconnect just decrements the count,
                // so the lock is disposed here.

                if (lock.getCount() <= 0)
                    lock.dispose();

                // The reader is closed on every path; after the reuse return it is still null and
                // is skipped.
                if (inputReader != null) {
                    try {
                        inputReader.close();
                    } catch (IOException e) {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.core",
                                "Exception on closing the reader");
                    }
                }
            }// end of finally

            // Each reference held before the parse and missing after it is passed to
            // removeBufferReference.
            if (oldReferences != null) {
                List<IBufferReference> refs = lock.getBufferReferences();
                for (IBufferReference oldRef : oldReferences) {
                    if (refs.contains(oldRef) == false)
                        lock.removeBufferReference(oldRef);
                }
            }
        }

        // Listeners are called after the level lock is released. After a failed build, cu is null
        // and is passed on as null.
        lock.fireNewAST(cu);
        return cu;
    }

    @Override
    public boolean connect(Object doc) {
        // Connects are counted, and each needs a matching disconnect before the ASTInfo is
        // removed.
        ASTInfo info = createLock(doc);
        info.increment();
        return true;
    }

    @Override
    public void disconnect(Object doc) {
        // Get corresponding lock
        ASTInfo lock = (ASTInfo) getLock(doc);
        if (lock != null) {
            // Decrement the connect count
            lock.decrement();
            // At zero, the running parse's monitor is cancelled so that the parse can stop, and
            // the entry is removed, announced and disposed under the ASTInfo's own monitor.
            if (lock.getCount() <= 0) {
                // cancel any monitors that are running
                IProgressMonitor monitor = lock.getMonitor();
                if (monitor != null)
                    monitor.setCanceled(true);
                synchronized (lock) {
                    fASTInfos.remove(doc);
                    lock.fireAboutToDispose();
                    lock.dispose();
                }
            }
        }

        // The buffer cleanup runs on every disconnect of a document, even while other connects
        // keep its ASTInfo, and it touches every ASTInfo in the map.
        if (doc instanceof IDocument)
            disconnectBuffer((IDocument) doc);
    }

    /**
     * Private helper method that removes the location of the document's file
     * buffer from the buffer references of all known ASTInfo objects.
     * 
     * @param doc
     *            Document whose file buffer location is removed
     */
    private void disconnectBuffer(IDocument doc) {
        ITextFileBufferManager fileManager = FileBuffers.getTextFileBufferManager();
        ITextFileBuffer buffer = fileManager.getTextFileBuffer(doc);
        // A document with no file buffer has no location to remove.
        if (buffer == null)
            return;
        IPath loc = buffer.getLocation();
        ASTInfo[] infos = null;
        // Iterating a synchronizedMap view needs the map's monitor, so the values are copied under
        // it, and removeBufferReference runs after the monitor is released.
        synchronized (fASTInfos) {
            Collection<ASTInfo> locks = fASTInfos.values();
            infos = locks.toArray(new ASTInfo[locks.size()]);
        }
        for (ASTInfo lock : infos) {
            lock.removeBufferReference(loc);
        }
    }

    @Override
    public void dispose() {
        // Entries are only dropped from the map: unlike disconnect, this neither calls
        // fireAboutToDispose nor disposes them.
        fASTInfos.clear();
    }

    @Override
    public boolean addASTListener(IASTListener listener, Object doc) {
        if (listener == null)
            return false;

        if (doc == null)
            return false;

        IASTInfo lock = getLock(doc);
        if (lock == null)
            return false;

        // Listeners attach to an existing ASTInfo, so the source must be connected first; a null
        // listener, a null doc or an unknown doc yields false.
        return lock.addASTListener(listener);
    }

    @Override
    public void removeASTListener(IASTListener listener, Object doc) {
        if (listener == null)
            return;

        if (doc == null)
            return;

        IASTInfo lock = getLock(doc);
        if (lock == null)
            return;

        // Null or unknown arguments are ignored without any signal to the caller.
        lock.removeASTListener(listener);
    }

    /**
     * Return file buffer Manager.
     * 
     * @return ITextFileBufferManager
     */
    public static ITextFileBufferManager getFileManager() {
        // When no workspace exists, fileManager stays null and null is returned; because nothing
        // is cached, the next call tries again.
        if (fileManager == null) {
            try {
                // this is done to check if the workspace exists or not.
                // If the workspace does not exist then calling the getFileManager
                // may throw an IllegalStateException.
                ResourcesPlugin.getWorkspace();
                fileManager = FileBuffers.getTextFileBufferManager();
            } catch (IllegalStateException e) {
            }
        }
        return fileManager;
    }

}
