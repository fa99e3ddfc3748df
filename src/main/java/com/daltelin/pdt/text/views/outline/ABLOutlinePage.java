/*
 * Shows the compilation unit of an editor's document as a tree in the outline view, and keeps the
 * outline and editor selections in step. A new tree arrives in one of two ways: update() schedules
 * a background job that fetches the AST from ASTManager, or reconciled() receives one from the
 * editor's reconciler. Both paths end in updateUI, which skips a unit identical to curCu and
 * otherwise schedules a UI job that swaps the viewer input while keeping the expanded paths.
 * Selections coming from the editor and from the outline are each held back by a display timer. A
 * stamp counter drops a pending selection if a newer one arrives before its timer fires.
 * setActionBars relies on fExpandAction, which createControl builds, and dispose undoes the
 * listener registrations made by the constructor, createControl and createReTargetActions.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.reconciler.ABLReconcileEvent;
import com.daltelin.pdt.text.reconciler.IABLReconcilingListener;
import com.daltelin.pdt.text.views.ASTOutlineLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * This page contains the OpenEdge content outline view.
 * The <code>ABLOutlinePage</code> is associated with an
 * <code>OETextEditor</code>.
 */
@SuppressWarnings({ "rawtypes", "unused" })
public class ABLOutlinePage extends Page implements IContentOutlinePage, IABLReconcilingListener,
        IPostSelectionProvider
{

    // When true, both update jobs time their work and log the durations through Stats.log.
    private static final boolean PERF = Stats.PERF;
    // These five retarget actions are registered with the window's part service in
    // createReTargetActions and unregistered in dispose.
    private RetargetAction copyRetargetAction;
    private RetargetAction cutRetargetAction;
    private RetargetAction deleteRetargetAction;
    private RetargetAction pasteRetargetAction;
    private RetargetAction addESBAnnotation;
    private OETextEditor fEditor;
    // Registered with the plugin's filter manager in createControl and removed again in dispose.
    private ContentOutlineContext outlineContext;
    private OutlineContentProvider fContentProvider;
    private MouseListener mouseListener;
    private KeyListener keyListener;
    private TreeViewer treeViewer;
    private IAction linkingAction;
    private Action fExpandAction;
    private Action fsectionToggleAction;
    // Both lists skip null and duplicate listeners on add, and are copied to an array before
    // firing, so a listener may remove itself during notification.
    private List<ISelectionChangedListener> selectionChangedListeners;
    private List<ISelectionChangedListener> postSelectionListeners;

    // Incremented on each queued editor selection, each key press in the tree and after each
    // post-selection fire; a queued editor selection is applied only if this stamp is unchanged
    // when its timer fires.
    private volatile long editorSelectionModificationStamp;
    // Incremented on each queued outline selection, so only the last keyboard selection within the
    // timeout window reaches the listeners.
    private volatile long outlineSelectionModificationStamp;
    // Modification stamp of the unit last set as viewer input; isASTConsistent compares it with
    // the document's stamp.
    private volatile long outlineInputModificationStamp;
    // Job family names: each job's belongsTo matches its own name, so cancelling by name removes
    // jobs of that kind that are still pending.
    private static final String UPDATE_OUTLINE_JOB = "UpdateOutlineJob";
    private static final String UPDATE_OUTLINE_UIJOB = "UpdateOutlineUIJob";
    // Last unit handed to updateUI, compared by identity so the same unit is never shown twice;
    // select and reconciled also read it.
    private ICompilationUnit curCu = null;

    /**
     * Creates the outline page for the given editor.
     * @param editor the editor
     */
    public ABLOutlinePage(OETextEditor editor)
    {
        super();
        fEditor = editor;
        // The page listens for reconciles from construction on, before any control exists;
        // reconciled uses checkWidget to drop those early events, and dispose removes the
        // listener.
        fEditor.getOESourceViewer().addReconcileListener(this);
        postSelectionListeners = new ArrayList<>();
        selectionChangedListeners = new ArrayList<>();
    }

    /**
     * Creates the treeviewer control in this page.
     */
    @Override
    public void createControl(Composite parent)
    {

        // SWT.MULTI lets the user select several outline nodes at once.
        treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        // createContextMenu reads the viewer through getTreeViewer(), so it has to run after
        // treeViewer is assigned.
        createContextMenu();

        treeViewer.setContentProvider(getContentProvider());
        treeViewer.setLabelProvider(new ASTOutlineLabelProvider(fEditor));
        // Hash lookup makes the viewer find tree items for elements through a hash table instead
        // of a linear search.
        treeViewer.setUseHashlookup(true);
        // getControl() also forces a toolbar update each time it is called, including these two
        // calls.
        getControl().addKeyListener(getKeyListener());
        getControl().addMouseListener(getMouseListener());

        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(getControl(), "com.daltelin.pdt.text.OEOutline");

        // Its updateUI override reruns update(), so the outline is reloaded from a fresh AST after
        // the action runs.
        fExpandAction = new ExpandIncludeAction(treeViewer.getControl(), 1,
                fEditor.getSourceActionDelegate())
        {
            @Override
            protected void updateUI()
            {
                ABLOutlinePage.this.update();
            }
        };
        // The section toggle exists only for AppBuilder files and stays null otherwise;
        // setActionBars checks for that, setToggleSectionViewStatus does not.
        if (fEditor.isAppbuilderFile())
        {
            fsectionToggleAction = new ToggleSectionViewAction(treeViewer.getControl(), SWT.SELECTED, fEditor);
        }

        OutlineFilterManager filterManager = OEPlugin.getDefault().getFilterManager();
        outlineContext = new ContentOutlineContext(treeViewer, fEditor.getSourceActionDelegate());
        filterManager.addOutlineTree(outlineContext);

        Transfer[] transfers = new Transfer[] { OEOutlineTransfer.getInstance() };
        treeViewer.addDragSupport(DND.DROP_COPY, transfers, new OEOutlineDragSourceListener(
                treeViewer));
        // The tree is filled only when it has no input yet, and asynchronously, so the control
        // appears empty until the jobs finish.
        if (treeViewer.getInput() == null)
        {
            update();
        }

        // The site's selection provider is the viewer itself, so workbench listeners get viewer
        // events directly, while this page's own listener lists are fed through
        // queuePostSelectionChanged.
        getSite().setSelectionProvider(getTreeViewer());

    }

    @Override
    public void init(IPageSite pageSite)
    {
        super.init(pageSite);

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.IPage#setActionBars(org.eclipse.ui.IActionBars)
     */
    @Override
    public void setActionBars(IActionBars actionBars)
    {
        super.setActionBars(actionBars);
        // fExpandAction is created in createControl, so this method must run after it.
        actionBars.getToolBarManager().add(fExpandAction);
        if (fsectionToggleAction != null)
        {
            actionBars.getToolBarManager().add(fsectionToggleAction);

        }
        actionBars.getMenuManager().add(new ShowFilterDialogAction());
        linkingAction = new ToggleLinkAction();
        // Linking starts on; select() ignores editor selections while it is unchecked.
        linkingAction.setChecked(true);
        actionBars.getMenuManager().add(linkingAction);

        // add the toolbar on the outline page
        actionBars.getToolBarManager().add(new Separator());
        // The collapse button gets the viewer created in createControl and checks its control on
        // every run.
        actionBars.getToolBarManager().add(new CollapseOutlineAction(getTreeViewer()));
        createReTargetActions();
        actionBars.updateActionBars();
    }

    // Turning the link on asks the editor to resynchronize the outline at once; turning it off
    // only changes the checked flag that select() reads.
    class ToggleLinkAction extends Action
    {

        @Override
        public String getText()
        {
            return "Link with Editor";
        }

        @Override
        public ImageDescriptor getImageDescriptor()
        {
            return SharedImages.getImageDescriptor("icons/synced.gif");
        }

        @Override
        public void run()
        {
            if (isChecked())
            {
                fEditor.synchronizeOutline();
            }
        }
    };

    // linkingAction is created in setActionBars, so this may be called only after the action bars
    // are set.
    public boolean isLinkingActionChecked()
    {
        return linkingAction.isChecked();
    }

    /**
     * Returns the mouse listener.
     * @return MouseListener
     */
    protected MouseListener getMouseListener()
    {
        // The listener is created once and cached, so dispose removes the same instance that
        // createControl added.
        if (mouseListener == null)
        {
            mouseListener = createMouseListener();
        }
        return mouseListener;
    }

    /**
     * Returns the key listener.
     * @return a KeyListener
     */
    protected KeyListener getKeyListener()
    {
        if (keyListener == null)
        {
            keyListener = createKeyListener();
        }
        return keyListener;
    }

    /**
     * Creates the key listener. Subclasses may override
     * @return a <code>KeyListener</code>
     */
    protected KeyListener createKeyListener()
    {
        return new KeyListener()
        {

            @Override
            public void keyPressed(KeyEvent e)
            {
                // Makes any editor selection still waiting on its timer stale, so it cannot
                // override the user's keyboard navigation in the tree.
                editorSelectionModificationStamp++;
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
                // Each key release restarts the delay; only the selection left when keys stop for
                // the timeout is fired to listeners.
                queuePostSelectionChanged(getTreeViewer().getSelection());
            }

        };
    }

    /**
     * Creates the mouse listener. Subclasses may override
     * @return a <code>MouseListener</code>
     */
    protected MouseListener createMouseListener()
    {
        return new OutlineMouseListener(this);
    }

    /**
     * Gets the content provider.
     * @return OutlineContentProvider
     */
    protected OutlineContentProvider getContentProvider()
    {
        if (fContentProvider == null)
        {
            fContentProvider = createContentProvider();
        }
        return fContentProvider;
    }

    /**
     * Creates the content provider. Subclasses may override
     * @return an <code>OutlineContentProvider</code>
     */
    protected OutlineContentProvider createContentProvider()
    {
        return new OutlineContentProvider(fEditor);
    }

    /**
     * Creates the context menu. Subclasses may override
     */
    protected void createContextMenu()
    {
        // Create menu manager.
        MenuManager menuMgr = new MenuManager();
        // The menu is emptied before each showing, so OutlinePopupMenu, as menu listener, rebuilds
        // the items every time.
        menuMgr.setRemoveAllWhenShown(true);
        // Create menu.
        TreeViewer treeViewer = this.getTreeViewer();
        Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
        treeViewer.getControl().setMenu(menu);

        OutlinePopupMenu outlinePopupMenu = new OutlinePopupMenu(fEditor.getSourceActionDelegate(),
                getSite());
        menuMgr.addMenuListener(outlinePopupMenu);
        // The popup menu also receives every selection change of the viewer.
        treeViewer.addSelectionChangedListener(outlinePopupMenu);

        // Register menu for extension.
        getSite().registerContextMenu("com.daltelin.pdt.text.outline.popupmenu", menuMgr,
                getTreeViewer());
    }

    protected void createReTargetActions()
    {
        // Each retarget action listens to part activation so it can track the active part's
        // handler for the same action id.
        cutRetargetAction = new RetargetAction(ActionFactory.CUT.getId(),
                WorkbenchMessages.Workbench_cut);
        getSite().getWorkbenchWindow().getPartService().addPartListener(cutRetargetAction);
        copyRetargetAction = new RetargetAction(ActionFactory.COPY.getId(),
                WorkbenchMessages.Workbench_copy);
        getSite().getWorkbenchWindow().getPartService().addPartListener(copyRetargetAction);
        pasteRetargetAction = new RetargetAction(ActionFactory.PASTE.getId(),
                WorkbenchMessages.Workbench_paste);
        getSite().getWorkbenchWindow().getPartService().addPartListener(pasteRetargetAction);
        deleteRetargetAction = new RetargetAction(ActionFactory.DELETE.getId(),
                WorkbenchMessages.Workbench_delete);
        getSite().getWorkbenchWindow().getPartService().addPartListener(deleteRetargetAction);
        addESBAnnotation = new RetargetAction("com.daltelin.pdt.textaddesbannotation",
                "Add ESB Annotation...");
        getSite().getWorkbenchWindow().getPartService().addPartListener(addESBAnnotation);

    }

    /**
     * Updates the outline of the given editor in the background.
     * @param editor the editor
     */
    private void update(OETextEditor editor)
    {
        // A null editor, which fEditor is after dispose, makes update a no-op.
        if (editor == null)
        {
            return;
        }

        TreeViewer viewer = getTreeViewer();
        // if viewer is null, then it means the outline page has not been
        // created.
        // The ABLOutlinePage is created lazily.
        if (viewer != null)
        {
            Control control = viewer.getControl();
            // Before createControl or after the tree is disposed there is nothing to fill, so no
            // job is scheduled.
            if (control != null && !control.isDisposed())
            {
                updateInBackground(editor);
            }
        }
        
    }


    private void updateInBackground(OETextEditor editor)
    {
        // Pending fetch jobs are cancelled, so a burst of update calls yields one AST fetch; a
        // running job notices only at its two monitor checks.
        Job.getJobManager().cancel(UPDATE_OUTLINE_JOB);
        Job job = new Job(UPDATE_OUTLINE_JOB)
        {
            
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                long n = 0;
                if (PERF)
                {
                    n = System.nanoTime();
                }
                boolean bExpand = false;
                if (monitor.isCanceled())
                {
                    return Status.CANCEL_STATUS;
                }
                // The AST is read from the editor parameter, not from the page's fEditor field.
                ICompilationUnit cu = ASTManager.getASTManager().getAST(
                        editor.getDocument(), 0, 1);
                // Without a unit the outline keeps what it shows.
                if (cu == null)
                {
                    return Status.OK_STATUS;
                }

                // The expand-includes button is enabled only while the unit's includes are not yet
                // expanded.
                bExpand = !cu.includesExpanded();                
                if (monitor.isCanceled())
                {
                    return Status.CANCEL_STATUS;
                }                
                if (PERF)
                {
                    long ts = System.nanoTime();
                    Stats.log(Stats.Activity.OL_GETDATA, ts - n, ts, editor.getDocument());
                }
                // Called on the job's worker thread; updateUI is synchronized and hands the tree
                // work to a UI job.
                updateUI(editor, cu, bExpand);
                return Status.OK_STATUS;
            }
            
            @Override
            public boolean belongsTo(Object family)
            {
                return UPDATE_OUTLINE_JOB.equals(family);
            }
        };
        // A system job does not appear in the progress view.
        job.setSystem(true);
        // LONG priority lets SHORT and INTERACTIVE jobs, such as the UI job below, run first.
        job.setPriority(Job.LONG);// Less than short
        job.schedule();
    }
    
    // Synchronized because it is reached from the fetch job's thread and from reconciled, and both
    // read and write curCu.
    private synchronized void updateUI(OETextEditor editor, ICompilationUnit cu, boolean bExpand)
    {
        long nfull = System.nanoTime();
        // Comparison is by identity: a unit that is equal but a different object is still applied.
        if (cu == curCu)
        {
            return ;
        }
        curCu = cu;
        //cancel all other jobs
        Job.getJobManager().cancel(UPDATE_OUTLINE_UIJOB);
        
        if (editor == null)
        {
            return;
        }
        UIJob job = new UIJob(UPDATE_OUTLINE_UIJOB)
        {

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor)
            {
                long nact = 0;
                if (PERF)
                {
                    nact = System.nanoTime();
                }
                TreeViewer viewer = getTreeViewer();
                if (viewer != null && !monitor.isCanceled())
                {
                    Tree tree = viewer.getTree();
                    if (tree != null && !tree.isDisposed())
                    {
                        TreePath[] tp = null;
                        // Redraw is off while the input is swapped and the expansion restored, so
                        // the tree repaints once.
                        tree.setRedraw(false);
                        // With no previous input there are no expanded paths to keep.
                        if (viewer.getInput() != null)
                        {
                            tp = viewer.getExpandedTreePaths();
                        }
                        // setInput will not refresh the viewer but just
                        // updates
                        viewer.setInput(cu);
                        // Records which document version the outline now shows.
                        outlineInputModificationStamp = cu.getModificationStamp();
                        
                        //reset the tree state after refresh
                        if (tp != null && tp.length > 0 && !monitor.isCanceled()) 
                        {
                            viewer.setExpandedTreePaths(tp);
                        }
                        tree.setRedraw(true);
                    }
                }
                // The button state follows the unit even when the tree could not be updated.
                fExpandAction.setEnabled(bExpand);
                if (PERF)
                {
                    long ts = System.nanoTime();
                    IPath loc = null;
                    // fEditor is null after dispose and may lack a context, so the log entry then
                    // carries no location.
                    if (fEditor != null && fEditor.getABLContext() != null)
                    {
                        // sometimes ABLContext is null
                        loc = fEditor.getABLContext().getLocation();
                    }
                    Stats.log(Stats.Activity.OL_DISP_FULL, ts - nfull, ts, loc);
                    Stats.log(Stats.Activity.OL_DISP_ACT, ts - nact, ts, loc);
                }
                return Status.OK_STATUS;
            }
            
            @Override
            public boolean belongsTo(Object family)
            {
                return UPDATE_OUTLINE_UIJOB.equals(family);
            }
        };
        // SHORT priority puts the UI update ahead of LONG jobs such as the fetch job.
        job.setPriority(Job.SHORT);
        job.schedule();
                       
    }

    public void refresh()
    {
        TreeViewer viewer = getTreeViewer();
        if (viewer != null)
        {
            // Setting the current input again rebuilds the tree from the content provider without
            // fetching a new AST.
            viewer.setInput(viewer.getInput());
        }
    }

    public void update()
    {
        update(fEditor);
    }

    @Override
    public void dispose()
    {
        TreeViewer viewer = getTreeViewer();
        if (viewer != null)
        {
            // The label provider and filter registration exist only if createControl ran, which a
            // non-null viewer shows.
            viewer.getLabelProvider().dispose();
            OEPlugin.getDefault().getFilterManager().removeOutlineTree(outlineContext);
        }

        Control control = getControl();
        if (control != null && !control.isDisposed())
        {
            // The lazy getters return the very instances added in createControl.
            control.removeKeyListener(getKeyListener());
            control.removeMouseListener(getMouseListener());
        }

        getSite().getWorkbenchWindow().getPartService().removePartListener(copyRetargetAction);
        getSite().getWorkbenchWindow().getPartService().removePartListener(cutRetargetAction);
        getSite().getWorkbenchWindow().getPartService().removePartListener(deleteRetargetAction);
        getSite().getWorkbenchWindow().getPartService().removePartListener(addESBAnnotation);
        getSite().getWorkbenchWindow().getPartService().removePartListener(pasteRetargetAction);

        if (fEditor != null)
        {
            // Clearing fEditor makes checkWidget reject reconcile events that arrive after
            // dispose.
            fEditor.getOESourceViewer().removeReconcileListener(this);
            fEditor.outlinePageClosed();
            fEditor = null;
        }

        if (postSelectionListeners != null)
        {
            // The lists are cleared rather than dropped, so later add or remove calls do not fail.
            postSelectionListeners.clear();
        }
        if (selectionChangedListeners != null)
        {
            selectionChangedListeners.clear();
        }
        super.dispose();
    }

    /**
     * Returns the text editor.
     * @return OETextEditor
     */
    protected OETextEditor getTextEditor()
    {
        return fEditor;
    }

    /**
     * Get the tree viewer in this page.
     * @return the tree viewer in this page
     */
    public TreeViewer getTreeViewer()
    {
        return treeViewer;
    }


    @Override
    public void aboutToBeReconciled()
    {

    }

    @Override
    public void reconciled(final ABLReconcileEvent event)
    {
        // Events from a cancelled reconcile or without a unit are ignored.
        if (event.monitor.isCanceled())
        {
            return;
        }
        if (event.cu == null)
        {
            return;
        }
        // Events with dlevel 1 always pass; others pass only while nothing is shown yet or the
        // shown unit has no PP block.
        if (event.dlevel != 1 && curCu != null 
                && curCu.getPPBlock() != null)
        {
            return;
        }
        
        // Drops events that arrive before createControl or after dispose.
        if (checkWidget())
        {
            
            // Unlike update(), this applies the reconciler's unit directly, without a background
            // AST fetch; updateUI still skips a unit already shown.
            updateUI(fEditor, event.cu, !event.cu.includesExpanded());
        }        
    }

    /*
     * @see ISelectionListener#selectionChanged(IWorkbenchPart, ISelection)
     */
    public void select(ISelection selection)
    {
        // A non-empty selection is assumed to be an IStructuredSelection, and linkingAction must
        // already exist.
        if (selection.isEmpty() || !linkingAction.isChecked())
        {
            return;
        }

        IStructuredSelection ssel = (IStructuredSelection) selection;
        Object reference = ssel.getFirstElement();

        TreeViewer outlineViewer = getTreeViewer();

        if (outlineViewer != null)
        {

            ISelection s = outlineViewer.getSelection();
            if (s instanceof IStructuredSelection)
            {
                IStructuredSelection ss = (IStructuredSelection) s;
                List elements = ss.toList();
                // If the reference is already among the selected nodes, the tree is left as it is.
                if (!elements.contains(reference))
                {
                    if (reference instanceof IASTNode && curCu != null && ((IASTNode)reference).getFirstChildRealToken() != null)
                    {
                        // reference is an outline (collapsed) node of input selection,
                        // offset of the first token of the same node inside updated AST might be changed;
                        // we need to locate new outline node according to new (updated) AST
                        int off = ((IASTNode)reference).getFirstChildRealToken().getTokenStart() + 1;
                        IASTNode actualNode = curCu.locateNode(off, 1);
                        if (actualNode != null)
                        {
                            // If no node is found, the original reference is kept.
                            reference = actualNode.getContainingOutlineNode();
                        }
                    }
                    // A null outline node yields an empty selection, which clears the tree
                    // selection.
                    s = reference == null ? StructuredSelection.EMPTY : new StructuredSelection(
                            reference);
                    // Passing true also reveals the node by scrolling and expanding its parents.
                    outlineViewer.setSelection(s, true);
                }
            }
        }

        return;
    }

    /*
     * @see IPostSelectionProvider#addPostSelectionChangedListener(ISelectionChangedListener)
     */
    @Override
    public void addPostSelectionChangedListener(ISelectionChangedListener listener)
    {
        if (listener != null && !postSelectionListeners.contains(listener))
        {
            postSelectionListeners.add(listener);
        }
    }

    /*
     * @see IPostSelectionProvider#removePostSelectionChangedListener(ISelectionChangedListener)
     */
    @Override
    public void removePostSelectionChangedListener(ISelectionChangedListener listener)
    {
        postSelectionListeners.remove(listener);
    }

    /**
     * Create a new selection changed event and <code>firePostSelectionChanged(SelectionChangedEvent)</code>.
     * @param selection the new selection value
     */
    protected void firePostSelectionChanged(ISelection selection)
    {
        SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
        firePostSelectionChanged(event);
    }

    protected void firePostSelectionChanged(IASTNode node)
    {
        SelectionChangedEvent event = new SelectionChangedEvent(this, new StructuredSelection(node));
        firePostSelectionChanged(event);
    }

    /**
     * Sends the post selection changed event to all post selection listeners.
     * @param event the selectionChanged event
     */
    protected void firePostSelectionChanged(SelectionChangedEvent event)
    {
        ISelectionChangedListener[] listeners = postSelectionListeners
                .toArray(new ISelectionChangedListener[postSelectionListeners.size()]);
        for (ISelectionChangedListener listener : listeners)
        {
            listener.selectionChanged(event);
        }
        // Any editor selection queued by a listener during this loop captured the old stamp, so
        // this increment makes it stale and it is never applied back to the tree.
        editorSelectionModificationStamp++;
    }

    protected void fireSelectionChanged(SelectionChangedEvent event)
    {
        ISelectionChangedListener[] listeners = selectionChangedListeners
                .toArray(new ISelectionChangedListener[selectionChangedListeners.size()]);
        for (ISelectionChangedListener listener : listeners)
        {
            listener.selectionChanged(event);
        }
    }

    /**
     * Return the display.
     * 
     * @return the display
     */
    private Display getDisplay()
    {
        IPageSite site = this.getSite();
        if (site != null)
        {
            Shell shell = site.getShell();
            if (shell != null)
            {
                return shell.getDisplay();
            }
        }
        return null;
    }

    /*
     * Create a postSelectionChanged event on the given display.
     */
    public void queueEditorPostSelectionChanged(final ISelection newSelection)
    {
        Display display = getDisplay();
        if (display == null)
        {
            return;
        }

        if (newSelection == null)
        {
            return;
        }

        // Example: two calls 100 ms apart capture stamps 5 and 6; when the first timer fires, the
        // stamp is 6, so only the second selection is applied.
        editorSelectionModificationStamp++;
        // using the timer queue to setup a delay
        display.timerExec(getPostSelectionChangedTimeout(), new Runnable()
        {
            // Captured when the runnable is built, right after the increment above.
            final long id = editorSelectionModificationStamp;

            @Override
            public void run()
            {
                Display d = getDisplay();
                // timerExec may fire while the workbench is shutting down, so a missing or
                // disposed display ends the run.
                if (d == null || d.isDisposed())
                {
                    return;
                }
                if (id == editorSelectionModificationStamp)
                {
                    select(newSelection);
                }
            }
        });
    }

    /*
     * Create a postSelectionChanged event on the given display.
     */
    protected void queuePostSelectionChanged(final ISelection newSelection)
    {
        Display display = getDisplay();
        if (display == null)
        {
            return;
        }

        if (newSelection == null)
        {
            return;
        }

        outlineSelectionModificationStamp++;
        // using the timer queue to setup a delay
        display.timerExec(getPostSelectionChangedTimeout(), new Runnable()
        {
            final long id = outlineSelectionModificationStamp;

            @Override
            public void run()
            {
                Display d = getDisplay();
                if (d == null)
                {
                    return;
                }
                // Only the newest queued outline selection fires; older timers find a higher stamp
                // and do nothing.
                if (id == outlineSelectionModificationStamp)
                {
                    SelectionChangedEvent event = new SelectionChangedEvent(ABLOutlinePage.this,
                            newSelection);
                    // Plain and post listeners get the same event; the post fire also makes
                    // pending editor selections stale.
                    fireSelectionChanged(event);
                    firePostSelectionChanged(event);
                }
            }
        });
    }

    protected int getPostSelectionChangedTimeout()
    {
        // Delay in milliseconds for both selection queues; subclasses may override it.
        return 500;
    }

    /*
     * @see IPage#getControl()
     */
    @Override
    public Control getControl()
    {
        // There is no control before createControl has run.
        if (treeViewer == null)
        {
            return null;
        }

        IPageSite outlineSite = getSite();
        if (outlineSite != null)
        {
            IActionBars actionBars = outlineSite.getActionBars();
            if (actionBars != null)
            {
                IToolBarManager tbm = actionBars.getToolBarManager();
                if (tbm != null)
                {
                    // Every call refreshes the toolbar with force set, so getControl is not free
                    // of side effects.
                    tbm.update(true);
                }
            }
        }

        return treeViewer.getControl();
    }

    /*
     * @see Page#setFocus()
     */
    @Override
    public void setFocus()
    {

        // Assumes createControl has run; treeViewer is null before that.
        treeViewer.getTree().setFocus();
    }

    /*
     * @see ISelectionProvider#addSelectionChangedListener(ISelectionChangedListener)
     */
    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        if (listener != null && !selectionChangedListeners.contains(listener))
        {
            selectionChangedListeners.add(listener);
        }
    }

    /*
     * @see ISelectionProvider#getSelection()
     */
    @Override
    public ISelection getSelection()
    {
        if (treeViewer == null)
        {
            // Before the viewer exists, callers get an empty selection instead of null.
            return StructuredSelection.EMPTY;
        }

        return treeViewer.getSelection();
    }

    /*
     * @see ISelectionProvider#removeSelectionChangedListener(ISelectionChangedListener)
     */
    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        selectionChangedListeners.remove(listener);
    }

    /*
     * @see ISelectionProvider#setSelection(ISelection)
     */
    public void setSelection(ISelection selection)
    {
        if (treeViewer != null)
        {
            // Selection requests before createControl are dropped.
            treeViewer.setSelection(selection);
        }
    }

    public boolean isASTConsistent()
    {
        // fEditor is used directly, so this method expects a page that has not been disposed.
        IDocument document = fEditor.getDocument();
        if (document instanceof IDocumentExtension4)
        {

            // Example: outline built at stamp 41 and the user types, so the document is at 42;
            // this returns false until a unit with stamp 42 is shown.
            if (outlineInputModificationStamp == ((IDocumentExtension4) document)
                    .getModificationStamp())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            // A document without IDocumentExtension4 has no stamp to compare, so the outline
            // counts as consistent.
            return true;
        }
    }

    // True only when the page still has its editor, the viewer exists and its control is not
    // disposed.
    private boolean checkWidget()
    {

        if (fEditor == null)
        {
            return false;
        }

        TreeViewer viewer = getTreeViewer();

        if (viewer == null)
        {
            return false;
        }

        Control control = viewer.getControl();
        if (control == null || control.isDisposed())
        {
            return false;
        }
        return true;
    }
    
    public void setToggleSectionViewStatus(boolean status)
    {
        // fsectionToggleAction exists only for AppBuilder files, so callers must check that first.
        fsectionToggleAction.setChecked(status);
    }

}
