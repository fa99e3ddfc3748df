/*
 * Extends the projection viewer for ABL editing: configure wires in an auto-folding reconcile
 * task, one shared auto-edit strategy for the code, comment, preprocessor, include and literal
 * partitions, the bracket matcher, the open-declaration processor and a highlight manager, and
 * unconfigure tears them down. The viewer is itself a reconcile listener that fans events out to
 * its own listener list: aboutToBeReconciled is passed on at once on the calling thread, while
 * reconciled is posted to the UI thread and each listener then gets its own later UI runnable
 * guarded by SafeRunner. It also offers Paste only when the clipboard holds text, records when a
 * paste has happened, and has hooks to reinstall the presentation reconciler and highlight
 * manager.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.editor.highlight.HighlightManager;
import com.daltelin.pdt.text.reconciler.ABLReconcileEvent;
import com.daltelin.pdt.text.reconciler.AutoFoldingReconcilingTask;
import com.daltelin.pdt.text.reconciler.IABLReconcilingListener;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * ABL source viewer. Adds reconcile listener notification, bracket matching,
 * open declaration, highlighting and tracking of paste operations.
 *
 */
public class OESourceViewer extends ProjectionViewer implements IABLReconcilingListener
{
    /** The bracket matcher repsonsible for the bracket highlighting mechanism */
    private BracketMatcher bracketMatcher;

    /** The processor repsonsible for the open declaration (F3) mechanism */
    private IOpenDeclarationProcessor openDeclarationProcessor;
    
    /**
     * Identity semantics mean a listener is matched by reference; getListeners returns a snapshot
     * array, so listeners added or removed during a notification do not disturb the loop.
     */
    private final ListenerList fReconcilingListeners = new ListenerList(ListenerList.IDENTITY);

    /**
     * Set by doOperation after a paste and cleared only through setPasteOccured.
     */
    private boolean pasteOccured = false;

    /**
     * The highlight manager. 
     */
    private HighlightManager highlightManager;

    public OESourceViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
                   boolean showAnnotationsOverview, int styles, BracketMatcher bracketMatcher)
    {
        super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
        // The matcher is only stored here; it is installed in configure and uninstalled in
        // unconfigure.
        this.bracketMatcher = bracketMatcher;
    }

    @Override
    public void configure(SourceViewerConfiguration configuration) {
        super.configure(configuration);
        // A new folding task is registered on every configure call.
        this.addReconcileListener(new AutoFoldingReconcilingTask(this));

        // The configuration must be an OESourceViewerConfiguration; any other type fails this
        // cast.
        OESourceViewerConfiguration oeconfig = (OESourceViewerConfiguration)configuration;
        OEAutoEditStrategy autoEditStrategy = new OEAutoEditStrategy(oeconfig.getEditor());
        // One strategy instance serves all five content types, and prepending puts it ahead of
        // strategies the base configuration installed; the first type is the platform's default
        // content type.
        this.prependAutoEditStrategy(autoEditStrategy, "__dftl_partition_content_type");
        this.prependAutoEditStrategy(autoEditStrategy, "__progress_comment");
        this.prependAutoEditStrategy(autoEditStrategy, "__progress_preprocessor");
        this.prependAutoEditStrategy(autoEditStrategy, "__progress_include");
        this.prependAutoEditStrategy(autoEditStrategy, "__progress_literal");
        this.setHoverControlCreator(configuration.getInformationControlCreator(this));

        // The bracket matcher is optional; without it no bracket highlighting is installed.
        if (bracketMatcher != null) bracketMatcher.install(this); 
        this.setOpenDeclarationProcessor(oeconfig.getOpenDeclarationProcessor(this));
        //To initialize the highlight 
        highlightManager= new HighlightManager();
        // A fresh manager is built on every configure and bound to this viewer and configuration.
        highlightManager.install(this,oeconfig);
    }

    /**
     * Sets the open declaration processor for this viewer. 
     *
     * @param openDeclarationProcessor The processor for this viewer
     */
    protected void setOpenDeclarationProcessor(IOpenDeclarationProcessor openDeclarationProcessor)
    {
        this.openDeclarationProcessor = openDeclarationProcessor;
    }

    /**
     * Gets the open declaration processor for this viewer. 
     *
     * @return result The processor for this viewer
     */
    public IOpenDeclarationProcessor getOpenDeclarationProcessor()
    {
        return this.openDeclarationProcessor;
    }

    /*
     * @see ITextViewer#unconfigure()
     *
     */ 
    @Override
    public void unconfigure()
    {
        super.unconfigure();
        // Clearing the field means a later configure no longer installs bracket matching.
        if (bracketMatcher != null) {
            bracketMatcher.uninstall();
            bracketMatcher = null;
        }
        openDeclarationProcessor = null;
 
        //for removing the highlight listener
        if(highlightManager!=null){
        	highlightManager.unInstall();
        }
    }

    /**
     * Sets the hyperlink presenter on this source viewer.
     *
     * @see org.eclipse.jface.text.TextViewer#setHyperlinkPresenter(org.eclipse.jface.text.hyperlink.IHyperlinkPresenter) 
     */
    @Override
    public void setHyperlinkPresenter(IHyperlinkPresenter hyperlinkPresenter)
            throws IllegalStateException
    {
        super.setHyperlinkPresenter(hyperlinkPresenter);
    }

    /**
     * Returns this viewer's reconciler.
     * 
     * @return the reconciler
     */
    public IReconciler getReconciler()
    {
        // fReconciler is inherited from SourceViewer and stays null until a configuration supplies
        // a reconciler.
        return fReconciler;
    }
    
    /**
     * Adds a reconcile listener to this viewer.
     * 
     * @param listener
     *            the listener to be added
     */
    public final void addReconcileListener(IABLReconcilingListener listener)
    {
        // Add and remove share the list as their lock, so registration from several threads is
        // serialized.
        synchronized (fReconcilingListeners)
        {
            fReconcilingListeners.add(listener);
        }
    }

    /**
     * Removes a reconcile listener from this viewer.
     * 
     * @param listener
     *            the listener to be removed
     */
    public final void removeReconcileListener(IABLReconcilingListener listener)
    {
        synchronized (fReconcilingListeners)
        {
            fReconcilingListeners.remove(listener);
        }
    }
    
    /*
     * @see IABLReconcilingListener#aboutToBeReconciled()
     */
    public void aboutToBeReconciled()
    {
        // Forwarded right away on whatever thread the reconciler calls from, so listeners such as
        // the hyperlink detector are switched off before the reconcile begins.
        Object[] listeners = fReconcilingListeners.getListeners();
        for (int i = 0, length = listeners.length; i < length; i++)
            ((IABLReconcilingListener) listeners[i]).aboutToBeReconciled();
    }
    
    /*
     * @see IABLReconcilingListener#reconciled(ABLReconcileEvent)
     */
    public void reconciled(final ABLReconcileEvent event)
    {
        // Without a reconciler the event is ignored; listeners are notified asynchronously
        // on the UI thread.
        if(fReconciler == null) return;
        // Without a workbench display this call cannot post anything; the event is only handled
        // later on the UI thread.
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.asyncExec(new Runnable() {
          public void run() { notifyReconcileListeners(event); }          
        });
    }

    private void notifyReconcileListeners(ABLReconcileEvent event)
    {
        // Listener notification requires the UI thread; from any other thread it throws instead of
        // notifying.
        if (Display.getCurrent() == null)
        {
            throw new IllegalThreadStateException("This method must be called on the UI thread"); //$NON-NLS-1$
        }

        Object[] listeners = fReconcilingListeners.getListeners();
        for (Object listener : listeners)
        {
            IABLReconcilingListener reconcileListener = (IABLReconcilingListener)listener;
            // Each listener gets its own posted runnable, so one slow or failing listener does not
            // hold up the runnables already queued for the others.
            notifyReconcileListener(reconcileListener, event);
        }
    }

    private void notifyReconcileListener(final IABLReconcilingListener reconcileListener,
                                         final ABLReconcileEvent event)
    {
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.asyncExec(new Runnable()
        {
            public void run()
            {
                SafeRunner.run(new SafeRunnable()
                {
                   public void run() throws Exception
                   {
                       reconcileListener.reconciled(event);
                   }
 
                   // A listener's exception is logged under the text plug-in id and does not stop
                   // other listeners from being notified.
                   public void handleException(Throwable e)
                   {
                       // Log the failure of this listener.
                       OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); 
                   }
                });
            }
        });
    }

    @Override
    public boolean canDoOperation(int operation)
    {
        // If operation being asked is for paste - we need to check the contents
        // of the clipboard before we ask SourceViewer if it can do it
        if (operation == PASTE)
        {
            // The clipboard is read only when the base viewer would already allow Paste.
            boolean enabled = super.canDoOperation(operation);
            if (enabled)
            {
                TextTransfer plainTextTransfer = TextTransfer.getInstance();
                Clipboard clipboard = new Clipboard(getControl().getDisplay());
                String text = (String)clipboard.getContents(plainTextTransfer,
                                                            DND.CLIPBOARD);
                // A new clipboard is opened for each query and disposed straight away to release
                // its native resources.
                clipboard.dispose();
                // Both non-text contents, which give null, and an empty string disable Paste.
                if (text != null && text.length() > 0)
                {
                    return true;
                }
                return false;
            }
        }
        
        return super.canDoOperation(operation);
    }
    
    /*
     * @see org.eclipse.jface.text.source.SourceViewer#doOperation()
     * Remembers whether a paste has occurred.
     */
    @Override
    public void doOperation(int operation) {
        // The flag is set after the paste has been performed, whatever text it inserted.
        super.doOperation(operation);
        if (operation == PASTE) {
            pasteOccured = true;
        }
    }

    /**
     * Disposes the viewer.
     *
     * @see org.eclipse.jface.text.source.ISourceViewer#handleDispose
     */
    @Override
    protected void handleDispose()
    {
        super.handleDispose();
    }
    
    public void uninstallPresentationReconciler(){
    	// The field is left set, so installPresentationReconciler can later replace it.
    	if(fPresentationReconciler!=null){
            fPresentationReconciler.uninstall();
        }
    }
    
    public void installPresentationReconciler(SourceViewerConfiguration configuration){
    	// Asks the configuration for a new presentation reconciler; a null result leaves this
    	// viewer without one.
    	fPresentationReconciler = configuration.getPresentationReconciler(this);
        if (fPresentationReconciler != null)
            fPresentationReconciler.install(this);
    }
    
    public void uninstallHighlightManager(){
    	if(highlightManager!=null){
    		// The reference is kept, so calling this again calls unInstall on the same manager
    		// again.
    		highlightManager.unInstall();
    	}
    }
    
    public void installHighlightManager(OESourceViewerConfiguration configuration){
    	// Creates a new manager and drops the reference to the previous one, so
    	// uninstallHighlightManager must run first for the old manager to be uninstalled.
    	highlightManager= new HighlightManager();
        highlightManager.install(this,configuration);
    }

    /**
     * @return Returns whether paste occurred in the source viewer.
     */
    public boolean isPasteOccured() {
        // Callers can read this flag after an edit to tell whether it came from Paste.
        return pasteOccured;
    }

    /**
     * Set whether paste occurred.
     * @param pasteOccured - the flag
     */
    public void setPasteOccured(boolean pasteOccured) {
        this.pasteOccured = pasteOccured;
    }

    class ReconcilerLock
    {
        /**
         * Volatile, so a write from one thread is visible to reads on other threads.
         */
        volatile boolean isAboutToBeReconciled = false;
    };

}
