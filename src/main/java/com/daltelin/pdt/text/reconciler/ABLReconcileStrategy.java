/*
 * Keeps an ABL editor's AST in step with its document and runs follow-up reconciling tasks after
 * each parse. Whole-document requests and the initial load rebuild the AST through ASTManager,
 * optionally as a skeletal (diet) parse followed by a full one. Queued dirty regions are instead
 * applied one by one, either by reparsing a fragment and splicing its statements into the existing
 * tree or by shifting node and token offsets past the change. Any case the incremental path cannot
 * handle falls back to a full reparse and sets fDoneReconciling, so the rest of the queue is
 * skipped. Once an AST is ready, postReconcileProcess computes bindings, records include
 * dependencies, runs the task list for the parse level and notifies the listener.
 */
package com.daltelin.pdt.text.reconciler;

import com.daltelin.core.pp.PPManager;
import com.daltelin.pdt.core.OECommonLogPref;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.ASTInfo;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.BlockStatement;
import com.daltelin.pdt.core.ast.IASTInfo;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.ProgressHiddenStreamToken;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.Messages;
import com.daltelin.pdt.text.editor.OESourceViewer;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

/**
 * Tasks are kept in two lists chosen by a level flag: 8 for full parses and 1 for skeletal ones.
 * The document, the monitors, both lists and the done flag are mutable state shared by every
 * reconcile entry point.
 */
public class ABLReconcileStrategy
        implements IReconcilingStrategy, IReconcilingStrategyExtension {

    /**
     * When true, the time spent computing bindings, running tasks and notifying the listener is
     * measured and passed to Stats.
     */
    private static final boolean PERF = OECommonLogPref.LOG_PREF;

    private final IOESourceEditorActionsDataProvider fEditor;

    private IDocument fDocument;

    private IProgressMonitor fMonitor;

    /**
     * Separate from fMonitor: aboutToBeReconciled cancels only this one.
     */
    private IProgressMonitor fReconcileMonitor;

    /**
     * Passed to createAST. It starts at -1 and becomes 1 after the first whole-document reconcile;
     * initialReconcile reads it to decide on a second pass.
     */
    private int fExpandIncludes = -1;

    /**
     * Refilled from the compilation unit's includes on every postReconcileProcess that has a unit;
     * getFileDependencies hands out this same list object.
     */
    private List<IPath> fileDependencylist = new ArrayList<IPath>();

    /**
     * Tasks run after full-level (8) parses, in insertion order.
     */
    private List<IReconcilingTask> reconcileTasks;

    /**
     * Tasks run after skeletal-level (1) parses, in insertion order.
     */
    private List<IReconcilingTask> skeletalReconcileTasks;

    private SyntaxCheckReconcilingTask syntaxCheckReconcilingTask;

    /**
     * Gates backgroundCheckSyntax together with a non-null syntaxCheckReconcilingTask.
     */
    private boolean backgroundCheckSyntax;

    /**
     * Set once the AST has been replaced wholesale or rebuilt to the document end, so the
     * dirty-region loop stops early. It is reset to false at the start of each queued reconcile.
     */
    private boolean fDoneReconciling = false;

    /**
     * When true, whole-document reconciles parse at level 1 first and then, if a rebuild was
     * needed, again at level 8.
     */
    private boolean diet = false;

    private final IABLReconcilingListener listener;

    /**
     * Casts the viewer to the listener type, so a viewer that does not implement
     * IABLReconcilingListener throws ClassCastException here. Folding and keyword casing run only
     * after full parses; the two member tasks run only after skeletal ones.
     */
    public ABLReconcileStrategy(OESourceViewer sourceViewer, IOESourceEditorActionsDataProvider editor) {
        this((IABLReconcilingListener)sourceViewer, editor);
        addReconcilingTask(new ABLFoldingReconcilingTask(sourceViewer), 8);
        addReconcilingTask(new OOABLReconcilingTask(sourceViewer, editor), 1);
        addReconcilingTask(new ABLMemberReconcilingTask(sourceViewer), 1);
        addReconcilingTask(new KeywordCasingReconcilingTask(sourceViewer), 8);
    }

    /**
     * Starts with empty task lists and no syntax-check task. fDocument stays null until
     * setDocument is called, so getDocument falls back to the editor meanwhile.
     */
    public ABLReconcileStrategy(IABLReconcilingListener listener, IOESourceEditorActionsDataProvider editor){
        this.listener = listener;
        fEditor = editor;
        reconcileTasks = new ArrayList<IReconcilingTask>();
        skeletalReconcileTasks = new ArrayList<IReconcilingTask>();
    }

    /**
     * Enabling creates the syntax-check task once and reuses it afterwards, refreshes its document
     * and monitor, and adds it at full level. The contains check in addReconcilingTask keeps
     * repeated calls from adding it twice. Disabling removes it and clears its monitor but keeps
     * the instance for later reuse.
     */
    protected void setBackgroundCheckSyntax(boolean background) {
        backgroundCheckSyntax = background;
        if (background) {
            if (syntaxCheckReconcilingTask == null) {
                syntaxCheckReconcilingTask = new SyntaxCheckReconcilingTask(fEditor);
            }
            syntaxCheckReconcilingTask.setDocument(getDocument());
            syntaxCheckReconcilingTask.setProgressMonitor(fMonitor);
            addReconcilingTask(syntaxCheckReconcilingTask, 8);
        } else {
            if (syntaxCheckReconcilingTask != null) {
                removeReconcilingTask(syntaxCheckReconcilingTask);
                syntaxCheckReconcilingTask.setProgressMonitor(null);
            }
        }
    }

    /**
     * level is a bit mask: bit 8 selects the full list and bit 1 the skeletal list, so 9 adds to
     * both. Example: level 8 gives 8&8=8, so the task is added to reconcileTasks, and 8&1=0, so it
     * is not skeletal. Null tasks and tasks already present are ignored.
     */
    public void addReconcilingTask(IReconcilingTask task, int level) {
        if ((level & 8) != 0 && task != null
                && !reconcileTasks.contains(task))
            reconcileTasks.add(task);
        if ((level & 1) != 0 && task != null
                && !skeletalReconcileTasks.contains(task))
            skeletalReconcileTasks.add(task);
    }

    /**
     * Removes the task from the full-level list only; an entry in the skeletal list stays.
     */
    public void removeReconcilingTask(IReconcilingTask task) {
        reconcileTasks.remove(task);
    }

    /**
     * Prefers a document set through setDocument. While none is set, the editor's current document
     * is returned instead, or null without an editor.
     */
    public IDocument getDocument() {
        if (fDocument == null && fEditor != null)
            return fEditor.getDocument();
        return fDocument;
    }

    /**
     * Forwards the document to full-level tasks only. Iterating over an array copy means a task
     * that changes the list during the loop cannot cause a ConcurrentModificationException.
     */
    public void setDocument(IDocument document) {
        fDocument = document;
        for (IReconcilingTask task : reconcileTasks.toArray(new IReconcilingTask[reconcileTasks.size()])) {
            task.setDocument(document);
        }
    }

    /**
     * Left empty: the per-region platform call does nothing, and work arrives through
     * reconcile(List) or reconcile(IRegion) instead.
     */
    public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
    }

    /**
     * Runs the background syntax check first, then applies the queued dirty regions with the
     * current document, listener and monitor.
     */
    protected void reconcile(List<ABLDirtyRegion> regionList) {
        backgroundCheckSyntax(getDocument(), fMonitor);
        reconcile(getDocument(), regionList, listener, fMonitor);
    }

    /**
     * Chooses between a full reparse and incremental application of the queue. The threshold
     * preference is parsed as an int on each call, so a missing or non-numeric value throws
     * NumberFormatException before any work starts. Example: a threshold of 10 with 11 queued
     * regions forces a full reparse.
     */
    private void reconcile(IDocument document, List<ABLDirtyRegion> regionList,
            IABLReconcilingListener sourceViewer, IProgressMonitor monitor) {

        IASTInfo lock = null;

        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        int maxQueueSize = Integer.parseInt(
                OEPreferences.getPreference("reconciler.dirtyqueuesize.threshold"));
        fDoneReconciling = false;

        /*
         * Change queue is too large: do a full reparse of the document.
         */

        if (regionList.size() > maxQueueSize) {
            OECommonServicesPlugin.log(
                    "com.daltelin.pdt.text",
                    "Reconciling: FULL - Number of Changes: " + regionList.size(),
                    20030);
            IRegion region = new Region(0, document.getLength());
            reconcile(document, region, sourceViewer, monitor);
            fDoneReconciling = true;
        } else if (lock == null) {
            OECommonServicesPlugin.log(
                    "com.daltelin.pdt.text",
                    "Reconciling: FULL - Unable to obtain lock for current AST",
                    20030);
            IRegion region = new Region(0, document.getLength());
            reconcile(document, region, sourceViewer, monitor);
            fDoneReconciling = true;
        } else {

            try {
                ICompilationUnit cu = null;
                // Synchronizing on the lock excludes other code that synchronizes on the same AST
                // info while regions are spliced into the tree.
                synchronized (lock) {
                    cu = reconcile(document, (ASTInfo) lock, regionList, sourceViewer, monitor);
                }
                fDoneReconciling = true;

                // Tasks and the listener then run over the whole document at full level. Bindings
                // are not requested here because the incremental path already recomputed them.
                IRegion region = new Region(0, document.getLength());
                postReconcileProcess(cu, region, false, document, sourceViewer, monitor,
                        8);

            } catch (Throwable e) {
                // Any Throwable from the incremental path is logged and followed by a full reparse
                // of the document.
                OECommonServicesPlugin.log(
                        e, "com.daltelin.pdt.text",
                        Messages.ABLReconcileStrategy_0,
                        20010);
                OECommonServicesPlugin
                        .log("com.daltelin.pdt.text",
                                "Reconciling: FULL - Exception occurred while reconciling with existing lock",
                                20030);
                IRegion region = new Region(0, document.getLength());
                reconcile(document, region, sourceViewer, monitor);
                fDoneReconciling = true;
            }
        }
    }

    /**
     * Applies each dirty region in order to the cached compilation unit, stops as soon as one of
     * them triggers a full rebuild, then recomputes bindings. If the lock already reports
     * synchronized, the regions are skipped and the cached unit is returned unchanged. The unit
     * may be null; processDirtyRegion then reparses fully.
     */
    private CompilationUnit reconcile(IDocument document, ASTInfo lock,
            List<ABLDirtyRegion> regionList, IABLReconcilingListener sourceViewer,
            IProgressMonitor monitor) {

        CompilationUnit cu = (CompilationUnit) ASTManager.getASTManager().getAST(document);

        // ensure that new lock is not already synchronized
        if (!lock.isSynchronized()) {

            // The stamp is read before the edits so that a document change during processing can
            // be detected afterwards.
            long modificationStamp = 0;
            // The document must implement IDocumentExtension4, otherwise this cast throws.
            IDocumentExtension4 doc4 = (IDocumentExtension4) document;
            modificationStamp = doc4.getModificationStamp();
            for (ABLDirtyRegion dirtyRegion : regionList) {
                if (fDoneReconciling)
                    break;
                processDirtyRegion(document, lock, dirtyRegion, cu, sourceViewer, monitor);
            }

            // Bindings are cleared and recomputed once after all regions rather than once per
            // region.
            if (cu != null) {
                cu.clearBindings();
                cu.computeBindings();
            }

            // only record the stamp if the document did not change meanwhile
            if (modificationStamp == doc4.getModificationStamp())
                lock.updateModificationStamp(modificationStamp);

            return cu;
        }

        return cu;
    }

    /**
     * Applies a single dirty region to the AST, falling back to a full reparse when the change
     * cannot be handled incrementally.
     * 
     * @param document
     * @param astInfo
     * @param dirtyRegion
     * @param cu
     * @param sourceViewer
     * @param monitor
     */
    private void processDirtyRegion(IDocument document, IASTInfo astInfo,
            DirtyRegion dirtyRegion, CompilationUnit cu, IABLReconcilingListener sourceViewer,
            IProgressMonitor monitor) {

        try {

            // Percentage of the document that a single change may cover before a full reparse is
            // chosen. It is parsed again for every region.
            int maxDamage = Integer.parseInt(
                    OEPreferences.getPreference("reconciler.damage.threshold"));

            // A removal at least as long as the whole document leaves nothing to splice, so the
            // region is skipped without touching the AST.
            if (dirtyRegion.getType() == DirtyRegion.REMOVE
                    && dirtyRegion.getLength() >= document.getLength()) {
                return;
            }

            // With no cached unit there is nothing to patch, so the document is reparsed and the
            // rest of the queue is skipped.
            if (cu == null) {
                OECommonServicesPlugin.log(
                        "com.daltelin.pdt.text",
                        "Reconciling: FULL - Compilation unit is null ",
                        20030);
                IRegion region = new Region(0, document.getLength());
                reconcile(document, region, sourceViewer, monitor);
                fDoneReconciling = true;
                return;
            }

            /*
             * Large change: do a full reparse.
             */

            if (((double) dirtyRegion.getLength() / (double) document.getLength()) * 100 > maxDamage) {

                // Example: a 60-character change in a 1000-character document is 6 percent, so
                // with a threshold of 5 the whole document is reparsed.
                OECommonServicesPlugin.log(
                        "com.daltelin.pdt.text",
                        "Reconciling: FULL - Percent Change exceeded " + maxDamage,
                        20030);

                // reconcile full document passed in ...
                IRegion region = new Region(0, document.getLength());
                reconcile(document, region, sourceViewer, monitor);
                fDoneReconciling = true;
                return;
            }

            // Zero-length and negative-length regions move no offsets and need no work.
            if (dirtyRegion.getLength() <= 0) {
                return;
            }

            // After initialize, the fields of dr (DamageSummaryStatus, dirtyStatement, dirtyToken
            // and the healthy neighbours) drive the choice of repair below.
            ABLDirtyRegionContext dr = new ABLDirtyRegionContext(
                    dirtyRegion, document, fEditor.getABLContext(), cu);

            dr.initialize();

            // the effective damage is the whole compilation unit
            if (dr.DamageSummaryStatus == ABLDirtyRegionContext.ChangeInBlockBoundary
                    && dr.dirtyStatement.getStatementType() == ProgressParserTokenTypes.COMPILATION__UNIT) {

                // A boundary change whose dirty statement is the compilation unit itself cannot be
                // narrowed, so the whole document is reparsed.
                OECommonServicesPlugin.log(
                        "com.daltelin.pdt.text",
                        "Reconciling: FULL - Effective damage is CompilationUnit",
                        20030);
                // reconcile full document passed in ...
                IRegion region = new Region(0, document.getLength());
                reconcile(document, region, sourceViewer, monitor);
                fDoneReconciling = true;
                return;
            }

            OECommonServicesPlugin
                    .log("com.daltelin.pdt.text",
                            "Reconciling: INCREMENTAL",
                            20030);

            // Each case either reparses a fragment and splices it in, or only shifts offsets after
            // the change by its signed length: +n for an INSERT of n characters, -n otherwise.
            switch (dr.DamageSummaryStatus) {
                case ABLDirtyRegionContext.InsertInStatement:
                case ABLDirtyRegionContext.InsertInBlock:
                case ABLDirtyRegionContext.RemoveInSingleBlock:
                case ABLDirtyRegionContext.RemoveInSingleStatement:
                case ABLDirtyRegionContext.RemoveMultipleStatements:

                    dr.processEffectiveDamageRegion();

                    if (!dr.isRepairBalanced()) {
                        // if the Parsed Treefragment is unbalanced
                        rebuildUnbalanced(document, dr);
                        break;
                    }

                    // Offsets after the change only need shifting when a healthy statement follows
                    // it; with none, nothing after the splice moves.
                    boolean isAdjustmentRequired = dr.nextHealthyStatement != null;

                    // Insertions are linked between the healthy neighbours, and the other statuses
                    // replace the old statements. If either step fails, the code falls back to
                    // rebuilding from the top-level statement to the document end.
                    if (dr.DamageSummaryStatus == ABLDirtyRegionContext.InsertInBlock) {
                        if (!insertAST(dr)) {
                            rebuildUnbalanced(document, dr);
                            // rebuildUnbalanced reparses up to the end of the document
                            isAdjustmentRequired = false;
                        }
                    } else {
                        if (!mergeAST(dr)) {
                            dr.nextHealthyStatement = null;
                            rebuildUnbalanced(document, dr);
                            // rebuildUnbalanced reparses up to the end of the document
                            isAdjustmentRequired = false;
                        }
                    }
                    // Example: inserting 12 characters shifts the next healthy statement, its
                    // following siblings and their enclosing blocks by +12; removing 12 shifts
                    // them by -12.
                    if (isAdjustmentRequired) {
                        // If we got this far, we are in the clear
                        adjustASTPositions(
                                (ASTNode) dr.nextHealthyStatement,
                                dr.getLength() * (dr.getType() == DirtyRegion.INSERT ? 1 : -1));
                    }
                    break;

                // Whitespace inside a block changes no tokens, so only the following statement and
                // everything after it move.
                case ABLDirtyRegionContext.InsertWhitespaceInBlock:
                case ABLDirtyRegionContext.RemoveWhitespaceInBlock:

                    adjustASTPositions(
                            (ASTNode) dr.nextHealthyStatement,
                            dr.getLength() * (dr.getType() == DirtyRegion.INSERT ? 1 : -1));
                    break;

                case ABLDirtyRegionContext.InsertInString:
                case ABLDirtyRegionContext.RemoveInString:

                    // Shifting starts at the dirty token cast to a node and covers its subtree,
                    // its hidden tokens, its following siblings and its ancestors.
                    adjustASTPositions(
                            (ASTNode) dr.dirtyToken,
                            dr.getLength() * (dr.getType() == DirtyRegion.INSERT ? 1 : -1));

                    break;

                case ABLDirtyRegionContext.InsertInComment:
                case ABLDirtyRegionContext.RemoveInComment:

                    // Comments sit in the hidden token stream, so this overload rewrites the
                    // comment token's text from the document and then shifts the hidden chain and
                    // the next node.
                    adjustASTPositions(
                            document,
                            dr,
                            dr.dirtyToken,
                            dr.getLength() * (dr.getType() == DirtyRegion.INSERT ? 1 : -1));

                    break;

                // Whole statements were removed inside one block, so the neighbours are linked
                // past them without any reparse.
                case ABLDirtyRegionContext.RemoveCompleteInSingleBlock:

                    // unlink the removed statements
                    if (dr.prevHealthyStatement == null) {
                        // update the blocks first statement
                        ((BlockStatement) dr.startRemoveStatement).setFirstChild(
                                (IASTNode) dr.nextHealthyStatement);
                        ((ASTNode) dr.nextHealthyStatement).setPrevSibling(null);
                    } else {
                        ((IASTNode) dr.prevHealthyStatement).setNextSibling1(((IASTNode) dr.nextHealthyStatement));
                        ((ASTNode) dr.nextHealthyStatement).setPrevSibling((IASTNode) dr.prevHealthyStatement);
                    }

                    // Offsets only move when something follows the removed statements.
                    if (dr.nextHealthyStatement != null) {
                        adjustASTPositions(
                                (ASTNode) dr.nextHealthyStatement,
                                dr.getLength() * (dr.getType() == DirtyRegion.INSERT ? 1 : -1));
                    }
                    break;

                // A change to block boundaries always reparses from the enclosing top-level
                // statement.
                case ABLDirtyRegionContext.ChangeInBlockBoundary:
                    rebuildUnbalanced(document, dr);
                    break;

                // Any status without its own case gets a full reparse.
                default:
                    /*
                     * Unhandled situation: do a full reparse.
                     */

                    // reconcile full document passed in ...
                    IRegion region = new Region(0, document.getLength());
                    reconcile(document, region, sourceViewer, monitor);
                    fDoneReconciling = true;
                    break;
            }

        } catch (Throwable e) {
            // Any Throwable from the incremental repair is logged, clearOffsetAdjustments is
            // called on the unit, and the document is reparsed in full.
            OECommonServicesPlugin.log(
                    e, "com.daltelin.pdt.text", Messages.ABLReconcileStrategy_0,
                    20010);

            cu.clearOffsetAdjustments();

            IRegion region = new Region(0, document.getLength());
            reconcile(document, region, sourceViewer, monitor);

            fDoneReconciling = true;
        }
    }

    /**
     * Reparses from the dirty statement's outermost enclosing statement, the one whose parent
     * block is the compilation unit, to the end of the document. It then splices the new
     * statements in place of that statement and every statement after it. Example: an edit in a
     * statement nested two blocks deep climbs two parents first.
     */
    private void rebuildUnbalanced(IDocument document, ABLDirtyRegionContext dr) throws Exception {
        // decide the root
        Object dirtyStatement = dr.dirtyStatement;
        // (in radio button style statements where a change inhibits the
        // definition from node from being
        // formed correctly, we must select the parent statment ie. find the
        // nearest start block)

        while (!(((IStatement) dirtyStatement).getParentBlock() instanceof ICompilationUnit)) {
            dirtyStatement = ((IStatement) dirtyStatement).getParentBlock();
        }
        // Reading starts one position before the recorded start; locateNode below looks up
        // startpos + 1 to find the same point in the fragment.
        int startpos = ((IStatement) dirtyStatement).getStartPosition() - 1;
        IRegion repairRegion = new Region(startpos, document.getLength() - startpos);
        // document.get throws BadLocationException when startpos lies outside the document; that
        // reaches processDirtyRegion's handler, which reparses fully.
        String code = document.get(startpos, repairRegion.getLength());

        // parse
        ICompilationUnit repairAST = dr.getASTFragment(code, startpos);

        // get It
        if (repairAST != null) {
            // The node found at the old start gives the first new statement; if none is found, the
            // fragment's first child is used.
            IASTNode firstNewNode = repairAST.locateNode(startpos + 1, 1);
            if (firstNewNode != null) {

                IStatement firstNewStmt = firstNewNode.getContainingStatement();
                replaceAST((ASTNode)dirtyStatement, (ASTNode)firstNewStmt);
            } else {
                replaceAST((ASTNode)dirtyStatement, (ASTNode)repairAST.getFirstChild1());
            }
        }
        // Set even when the fragment could not be parsed, so no later region in the queue is
        // applied to this tree.
        fDoneReconciling = true;
    }

    /**
     * Do a full reconcile of the file (synchronously) on this thread returns after the parse is
     * complete and the AST has been constructed.
     */
    public void initialReconcile() {

        // Falls back to a no-op monitor when none has been set.
        IProgressMonitor monitor = fMonitor;
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        // The preprocessing preference is pushed to PPManager before parsing. A second full pass
        // is planned only when preprocessing is on and includes were not yet expanded;
        // fExpandIncludes is read here because the first pass sets it to 1.
        final boolean preprocessingEnabled = OEPreferences.getBoolean("preprocess");
        PPManager.setEnabled(preprocessingEnabled);
        final boolean needsExpansion = preprocessingEnabled && fExpandIncludes != 1;

        initialReconcile(getDocument(), listener, monitor);

        Thread.yield();

        // Example: on first open with preprocessing on, fExpandIncludes is -1, so needsExpansion
        // is true and the second pass runs with the value 1 set by the first. A cancelled monitor
        // skips that pass.
        if (needsExpansion && !monitor.isCanceled()) {
            initialReconcile(getDocument(), listener, monitor);
        }
    }

    /**
     * Reparses the whole document, then switches include expansion on for every later createAST
     * call.
     */
    private void initialReconcile(IDocument document, IABLReconcilingListener listener,
            IProgressMonitor monitor) {
        IRegion region = new Region(0, document.getLength());
        reconcile(document, region, listener, monitor);
        // includes are expanded from now on
        fExpandIncludes = 1;
    }

    /**
     * Whatever region is passed, the private overload reparses the whole document. The background
     * syntax check runs first.
     */
    public void reconcile(IRegion region) {
        backgroundCheckSyntax(getDocument(), fMonitor);
        reconcile(getDocument(), region, listener, fMonitor);
    }

    /**
     * Rebuilds the AST only when the cached unit is missing, out of sync with the document, or
     * built without include expansion; otherwise the cached unit is reused and only
     * post-processing runs. A cancellation before parsing, or any failure, still sends the
     * listener an event without a unit.
     */
    private void reconcile(IDocument document, IRegion region, IABLReconcilingListener sourceViewer,
            IProgressMonitor monitor) {

        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        // The region argument is discarded here and replaced by the whole document.
        region = new Region(0, document.getLength());

        try {
            if (document != null) {
                if (!monitor.isCanceled()) {
                    ICompilationUnit newcu = null;

                    // Diet mode parses at skeletal level 1 first; otherwise the parse is at full
                    // level 8.
                    int dlevel = diet ? 1 : 8;

                    IASTContext context = fEditor.getABLContext();

                    boolean bindingsRequired = false;

                    boolean rebuild = false;

                    newcu = ASTManager.getASTManager().getAST(document, -1L);

                    if (newcu == null || !newcu.isSynchronized() || !newcu.includesExpanded()) {
                        rebuild = true;
                    }

                    if (rebuild) {
                        // A rebuilt unit has its bindings computed in postReconcileProcess; a
                        // reused one does not.
                        bindingsRequired = true;
                        newcu = createAST(document, context, monitor, fExpandIncludes, dlevel);
                    }

                    postReconcileProcess(newcu, region, bindingsRequired, document, sourceViewer,
                            monitor,
                            dlevel);

                    // In diet mode a full-level parse follows the skeletal one when the first pass
                    // rebuilt, and the full-level tasks then run. If nothing was rebuilt, those
                    // tasks run on the reused unit without new bindings.
                    if (diet) {
                        if (rebuild) {
                            Thread.yield();
                            // A cancellation after the skeletal pass skips the full parse, and the
                            // skeletal unit is then post-processed at level 8 with bindings
                            // computed again.
                            if (!monitor.isCanceled()) {
                                newcu = null;
                                newcu = createAST(document, context, monitor, fExpandIncludes, 8);
                                bindingsRequired = true;
                            }
                        }

                        postReconcileProcess(newcu, region, bindingsRequired, document,
                                sourceViewer,
                                monitor, 8);
                    }
                } else {
                    // Cancelled before parsing: the listener still gets an event at full level,
                    // with no unit.
                    if (sourceViewer != null) {
                        sourceViewer.reconciled(new ABLReconcileEvent(
                                false, monitor, 8, null));
                    }

                }
            } else {
                if (sourceViewer != null) {
                    sourceViewer.reconciled(new ABLReconcileEvent(
                            false, monitor, 8, null));
                }
            }
        } catch (Throwable t) {
            // Any Throwable is logged and reported to the listener as an event without a unit.
            OECommonServicesPlugin.log(t, "com.daltelin.pdt.text");
            if (sourceViewer != null) {
                sourceViewer.reconciled(new ABLReconcileEvent(
                        false, monitor, 8, null));
            }
        }
    }

    /**
     * Invokes the background syntax checker
     * 
     * @param document
     * @param monitor
     */
    private void backgroundCheckSyntax(IDocument document, IProgressMonitor monitor) {
        // Does nothing unless background checking is on and the task exists. Otherwise the task's
        // document and monitor are refreshed and it is called with null region arguments.
        if (backgroundCheckSyntax && syntaxCheckReconcilingTask != null) {
            syntaxCheckReconcilingTask.setDocument(document);
            syntaxCheckReconcilingTask.setProgressMonitor(monitor);
            syntaxCheckReconcilingTask.reconcile(null, null, monitor);
        }
    }

    /**
     * expandIncludes is fExpandIncludes at call time, and dlevel 1 or 8 selects the skeletal or
     * full parse that callers ask for.
     */
    private ICompilationUnit createAST(IDocument document, IASTContext context,
            IProgressMonitor monitor, int expandIncludes, int dlevel) {
        return ASTManager.getASTManager().createAST(document, context, monitor, expandIncludes,
                dlevel);
    }

    /**
     * Runs after every parse: optional binding computation, a refresh of the dependency list, the
     * task list for dlevel (8 full, 1 skeletal, any other value none), a structured-model update,
     * and finally the listener notification, which happens even when cu is null.
     */
    private void postReconcileProcess(ICompilationUnit cu, IRegion region,
            boolean bindingsRequired, IDocument document, IABLReconcilingListener sourceViewer,
            IProgressMonitor monitor, int dlevel) {

        // Callers pass a region, but null is tolerated and means the whole document.
        if (region == null) {
            region = new Region(0, document.getLength());
        }

        if (cu != null) {

            if (bindingsRequired) {
                long cbStart = 0;
                // Nano timings are taken only when PERF is on, and logged under the full or diet
                // activity according to dlevel.
                if (PERF) {
                    cbStart = System.nanoTime();
                }
                cu.computeBindings();
                if (PERF) {
                    long cbEnd = System.nanoTime();
                    if (dlevel == 8) {
                        Stats.log(Stats.Activity.COMPUT_BIND_FULL, (cbEnd - cbStart), cbEnd,
                                document);
                    } else {
                        Stats.log(Stats.Activity.COMPUT_BIND_DIET, (cbEnd - cbStart), cbEnd,
                                document);
                    }
                }
            }

            // Using dependency list from includes

            fileDependencylist.clear();

            // The list is cleared and refilled every time, so dependencies from a previous parse
            // never linger. Each include's file name becomes a Path.
            for (IncludeReference includeReference : cu.getIncludes()) {
                fileDependencylist.add(new Path(includeReference.getFileName()));
            }

            // Tasks and the model update are skipped once the monitor is cancelled.
            if (!monitor.isCanceled()) {
                long startRecTaskTime = 0;
                if (PERF) {
                    startRecTaskTime = System.nanoTime();
                }
                // Tasks run from an array copy in insertion order, and a cancellation between
                // tasks stops the rest.
                if (dlevel == 8) {
                    IReconcilingTask[] tasks = reconcileTasks.toArray(new IReconcilingTask[reconcileTasks
                            .size()]);
                    for (IReconcilingTask task : tasks) {
                        if (monitor.isCanceled()) {
                            break;
                        }
                        task.reconcile(region, cu, monitor);
                    }
                    if (PERF) {
                        long endRecTaskTime = System.nanoTime();
                        Stats.log(Stats.Activity.RECON_FULL, (endRecTaskTime - startRecTaskTime),
                                endRecTaskTime, document);
                    }
                }

                if (dlevel == 1) {
                    IReconcilingTask[] tasks = skeletalReconcileTasks.toArray(new IReconcilingTask[skeletalReconcileTasks
                            .size()]);
                    for (IReconcilingTask task : tasks) {
                        if (monitor.isCanceled()) {
                            break;
                        }
                        task.reconcile(region, cu, monitor);
                    }
                    if (PERF) {
                        long endRecTaskTime = System.nanoTime();
                        Stats.log(Stats.Activity.RECON_DIET, (endRecTaskTime - startRecTaskTime),
                                endRecTaskTime, document);
                    }
                }
                
                // Editors built on the structured text framework are told about the new AST when
                // their model implements IASTUpdate.
                if (fEditor.getTextEditor() instanceof StructuredTextEditor) {
                    IStructuredModel model = ((StructuredTextEditor) fEditor.getTextEditor()).getModel();
                    if (model instanceof IASTUpdate) {
                        ((IASTUpdate) model).astUpdate();
                    }
                }
            }
        }

        long startSrcViewer = 0;
        if (PERF) {
            startSrcViewer = System.nanoTime();
        }

        // The listener is notified whatever the cancellation state, with the unit and the level in
        // the event.
        if (sourceViewer != null) {
            sourceViewer.reconciled(new ABLReconcileEvent(false, monitor, dlevel, cu));
            if (PERF) {
                long endTime = System.nanoTime();
                if (dlevel == 8) {
                    Stats.log(Stats.Activity.RECON_SRC_VIEWER_FULL, (endTime - startSrcViewer),
                            endTime, document);
                } else {
                    Stats.log(Stats.Activity.RECON_SRC_VIEWER_SKEL, (endTime - startSrcViewer),
                            endTime, document);
                }
            }
        }
    }

    /**
     * Get the include file dependencies list.
     * 
     * @return the paths of the included files
     */
    public List<IPath> getFileDependencies() {
        // Returns the live field, so callers see it cleared and refilled by later reconciles.
        return fileDependencylist;
    }

    /**
     * Stored for later reconciles and pushed to full-level tasks only; skeletal tasks receive the
     * monitor through their reconcile calls.
     */
    public void setProgressMonitor(IProgressMonitor monitor) {
        fMonitor = monitor;
        for (IReconcilingTask task : reconcileTasks.toArray(new IReconcilingTask[reconcileTasks.size()])) {
            task.setProgressMonitor(monitor);
        }        
    }

    /**
     * Takes effect on the next whole-document reconcile.
     */
    public void setDiet(boolean val) {
        diet = val;
    }

    /**
     * Cancels the monitor given to setReconcileMonitor, not fMonitor, before telling the listener.
     */
    public void aboutToBeReconciled() {
        if (fReconcileMonitor != null) {
            fReconcileMonitor.setCanceled(true);
        }
        listener.aboutToBeReconciled();
    }

    public void setReconcileMonitor(IProgressMonitor reconcileMonitor) {
        fReconcileMonitor = reconcileMonitor;
    }

    /**
     * Links the statements of dr.newASTFragment between the previous and next healthy statements
     * and gives each of them the enclosing block as parent. Without a previous statement the
     * fragment becomes the block's first child, which needs a following statement to find the
     * block; with neither neighbour it returns false so the caller rebuilds. An empty fragment
     * counts as success.
     */
    private boolean insertAST(ABLDirtyRegionContext dr) throws Exception {
        IBlockStatement parentBlock = null;
        ASTNode firstInsertNode = (ASTNode) dr.newASTFragment.getFirstChild1();

        if (firstInsertNode == null) {
            // if the new AST tree is a Dot or is null
            return true;
        }

        if (dr.prevHealthyStatement == null) {
            firstInsertNode.setPrevSibling(null);
            if (dr.nextHealthyStatement == null) {
                return false;
            }
            parentBlock = dr.nextHealthyStatement.getParentBlock();
            ((ASTNode) parentBlock).setFirstChild(firstInsertNode);
        } else {
            parentBlock = dr.prevHealthyStatement.getParentBlock();
            firstInsertNode.setPrevSibling((ASTNode) dr.prevHealthyStatement);
            ((ASTNode) dr.prevHealthyStatement).setNextSibling1(firstInsertNode);
            firstInsertNode.setParent((IASTNode) parentBlock);
        }

        // The fragment's last statement is linked to the next healthy one so the sibling chain
        // continues past the insertion.
        ASTNode lastInsertNode = (ASTNode) dr.newASTFragment.getLastChildStatement();
        if (dr.nextHealthyStatement != null) {
            lastInsertNode.setNextSibling1((ASTNode) dr.nextHealthyStatement);
            ((ASTNode) dr.nextHealthyStatement).setPrevSibling(lastInsertNode);
        }
        lastInsertNode.setParent((IASTNode) parentBlock);

        ASTNode insnode = firstInsertNode;
        // The last inserted node's parent was set above; this loop stops before it.
        while (insnode != lastInsertNode) {
            insnode.setParent((IASTNode) parentBlock);
            insnode = (ASTNode) insnode.getNextSibling1();
        }

        return true;
    }

    /**
     * sets the parent and siblings of newnode and removes mergenode from the ast
     * 
     * @param mergenode
     * @param newnode
     * @throws Exception
     */
    private void replaceAST(ASTNode mergenode, ASTNode newnode) throws Exception {
        newnode.setPrevSibling(mergenode.getPrevSibling());
        IASTNode prevnode = mergenode.getPrevSibling();
        if (prevnode == null) {
            ASTNode parent = (ASTNode) mergenode.getParent();
            if (parent != null) {
                parent.setFirstChild(newnode);
            }
        } else {
            prevnode.setNextSibling1(newnode);
        }

        ASTNode insnode = newnode;

        // Each node from newnode to the end of its sibling chain is given the old node's parent.
        while (insnode != null) {
            insnode.setParent(mergenode.getParent());
            insnode = (ASTNode) insnode.getNextSibling1();
        }
    }

    /**
     * Replaces the old statements of the dirty region with the statements of the new fragment and
     * releases the old statements.
     * 
     * @param dr
     * @return false if the fragment could not be merged
     * @throws Exception
     */
    private boolean mergeAST(ABLDirtyRegionContext dr) throws Exception {
        // No old statements means nothing to replace; returning false makes the caller rebuild
        // instead.
        if (dr.oldStatements.size() == 0) {
            return false;
        }

        ASTNode firstmergenode = (ASTNode)dr.oldStatements.get(0);
        ASTNode lastmergenode = (ASTNode)dr.oldStatements.get(dr.oldStatements.size() - 1);

        ASTNode firstnewnode = (ASTNode) dr.newASTFragment.getFirstChild1();

        // A non-empty fragment takes the place of the old range: its first node inherits the first
        // old statement's previous link, and its last node the last old statement's next link.
        // Example: old A,B between P and N, replaced by new X,Y, gives P,X,Y,N.
        if (firstnewnode != null) {

            ASTNode lastnewnode = firstnewnode;
            ASTNode nextnewnode = firstnewnode;

            firstnewnode.setPrevSibling(firstmergenode.getPrevSibling());
            if (firstmergenode.getPrevSibling() == null) {
                ASTNode parent = (ASTNode) firstmergenode.getParent();
                // A first statement with neither a previous sibling nor a parent cannot be
                // re-attached.
                if (parent == null) {
                    return false;
                } else {
                    parent.setFirstChild(firstnewnode);
                }
            } else {
                firstmergenode.getPrevSibling().setNextSibling1(firstnewnode);
            }

            while (nextnewnode != null) {
                lastnewnode = nextnewnode;
                lastnewnode.setParent(firstmergenode.getParent());
                nextnewnode = (ASTNode) lastnewnode.getNextSibling1();
                if (nextnewnode == null) {
                    ASTNode nextsib = (ASTNode) lastmergenode.getNextSibling();
                    lastnewnode.setNextSibling(nextsib);
                    if (nextsib != null) {
                        nextsib.setPrevSibling(lastnewnode);
                    }
                }
            }

        } else {
            // An empty fragment means the old statements are simply dropped, which needs a
            // following statement to link to.
            if (dr.nextHealthyStatement == null) {
                return false;
            }
            if (dr.prevHealthyStatement != null) {
                ((ASTNode) dr.prevHealthyStatement).setNextSibling1((ASTNode) dr.nextHealthyStatement);
                ((ASTNode) dr.nextHealthyStatement).setPrevSibling((ASTNode) dr.prevHealthyStatement);
            } else {
                ASTNode parent = (ASTNode) firstmergenode.getParent();
                if (parent == null) {
                    return false;
                } else if (parent.getFirstChild() == firstmergenode) {
                    parent.setFirstChild((IASTNode)dr.nextHealthyStatement);
                }
                ((ASTNode) dr.nextHealthyStatement).setPrevSibling(firstmergenode.getPrevSibling());
            }
        }

        // Reached only after the links succeed; any false return skips the release.
        dr.releaseOldStatements();
        return true;
    }

    /**
     * Handles edits inside a comment: the comment token's text is re-read from the document at its
     * new length, the hidden tokens after it are shifted, and the first non-whitespace character
     * after the last hidden token locates the node to shift. Example: inserting 3 characters into
     * a 10-character comment re-reads 13 characters.
     */
    private void adjustASTPositions(IDocument document, ABLDirtyRegionContext dr, IASTToken token,
            int adjustment) throws Exception {
        // the inserted/removed token is the first(non hidden) token we will
        // deal with
        // we work our way up along the nexthidden while adjusting their
        // positions

        ((ProgressHiddenStreamToken)token).setText(document.get(token.getTokenStart() - 1,
                token.getTokenLength() + adjustment));
        int nodepos = token.getTokenStart() + token.getTokenLength() + 2;

        IASTToken nexthidden = token.getHiddenNext();

        while (nexthidden != null) {
            ((ProgressHiddenStreamToken)nexthidden).setTokenStart(nexthidden.getTokenStart()
                    + adjustment);
            // nodepos ends just past the last hidden token, where the whitespace scan below
            // starts.
            nodepos = nexthidden.getTokenStart() + nexthidden.getTokenLength() + 2;
            nexthidden = nexthidden.getHiddenNext();
        }

        // get the AST node and push positions along
        for (int i = nodepos; i < document.getLength(); i++) {
            char c = document.getChar(i);
            if (!isWhitespace(c)) {
                nodepos = i;
                break;
            }
        }

        // subtracting the adjustment from the nodepos maintains the positional
        // integrity of the startPosition and length
        nodepos = nodepos - adjustment;
        // The document position is already past the edit while the tree's offsets have not moved
        // yet, hence the lookup with the adjusted position.
        ASTNode node = (ASTNode) dr.fCU.locateNode(nodepos, 0);
        adjustASTPositions(node, adjustment);

    }

    /**
     * Only space, tab, CR and LF count; other Unicode whitespace does not.
     */
    private boolean isWhitespace(char c) {
        if ((c == ' ' || c == '\t' || c == '\r' || c == '\n')) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shifts startNode's subtree and the hidden tokens before it, then the subtree of every
     * following sibling. Then, for each ancestor, it grows the length by the adjustment, moves the
     * start when startNode is that ancestor's first child, and shifts the ancestor's own following
     * siblings. A null start node is a no-op.
     */
    private void adjustASTPositions(ASTNode startNode, int adjustment) throws Exception {
        if (startNode == null) {
            return;
        }

        // now we adjust the position of the nodes and tokens,
        // working our way up to the root where parent is null

        adjustNodePositions(startNode, adjustment);

        // adjust the starttoken positions
        IASTToken hidden = startNode.getHiddenPrevious();
        while (hidden != null) {
            ((ProgressHiddenStreamToken)hidden).setTokenStart(hidden.getTokenStart() + adjustment);
            hidden = hidden.getHiddenPrevious();
        }

        IASTNode sibling = startNode.getNextSibling1();
        while (sibling != null) {
            adjustNodePositions(sibling, adjustment);
            sibling = sibling.getNextSibling1();
        }

        IASTNode parent;
        parent = startNode.getParent();

        while (parent != null) {
            // update the length of the old parent
            ((ASTNode) parent).setLength(parent.getLength() + adjustment);

            // if the first child is the old node and we moved the start
            // position (REMOVE/MERGE)
            if (parent.getFirstChild1() == startNode) {
                ((ASTNode) parent).setStartPosition(((ASTNode) parent).getStartPosition()
                        + adjustment);
            }

            // Siblings after each ancestor lie later in the document, so they move by the same
            // amount.
            sibling = parent.getNextSibling1();
            while (sibling != null) {
                adjustNodePositions(sibling, adjustment);
                sibling = sibling.getNextSibling1();
            }
            parent = parent.getParent();

        }

    }

    /**
     * Recursively shifts a node's start position and token start, leaving either one unchanged
     * when it is -1 or less. It also shifts the hidden tokens after the node and every descendant;
     * recursion depth equals tree depth.
     */
    private void adjustNodePositions(IASTNode node, int adjustment) throws Exception {
        if (node == null) {
            return;
        }

        int startpos = node.getStartPosition();
        int tokenstart = node.getTokenStart();
        if (startpos > -1) {
            startpos += adjustment;
            ((ASTNode) node).setStartPosition(startpos);
        }

        if (tokenstart > -1) {
            tokenstart += adjustment;
            ((ASTNode) node).setTokenStart(tokenstart);
        }

        IASTToken hidden = node.getHiddenNext();

        while (hidden != null) {
            ((ProgressHiddenStreamToken)hidden).setTokenStart(hidden.getTokenStart() + adjustment);
            hidden = hidden.getHiddenNext();
        }

        IASTNode child = node.getFirstChild1();
        while (child != null) {
            adjustNodePositions(child, adjustment);
            child = child.getNextSibling1();
        }
    }
}
