/*
 * Keeps a list of highlight regions for the document shown in a source viewer, and paints them as
 * style ranges whenever the viewer rebuilds its text presentation. A reconcile event that carries
 * a compilation unit starts a background job. The job asks each highlighter for regions and
 * invalidates the viewer only when the new list differs from the current one. Each region's
 * position is registered in a document position category named after this instance, so a position
 * updater shifts it as the text is edited between reconciles. Document edits and input changes
 * cancel the pending job, and input changes move the listeners and category to the new document.
 */
package com.daltelin.pdt.text.editor.highlight;

import com.daltelin.core.pp.PPManager;
import com.daltelin.pdt.core.OECommonLogPref;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.editor.OESourceViewer;
import com.daltelin.pdt.text.editor.OESourceViewerConfiguration;
import com.daltelin.pdt.text.reconciler.ABLReconcileEvent;
import com.daltelin.pdt.text.reconciler.IABLReconcilingListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IPositionUpdater;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextPresentationListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;

/**
 * Highlight manager for the preprocessor. This collects all Regions that
 * should be highlighted and updates the viewer (through a fake text
 * styling). This manager is hooked to the reconcile/AST. It will draw when
 * an AST change comes.
 * 
 * The set of highlighters is fixed; additional highlighters cannot be
 * plugged in.
 */
public class HighlightManager implements ITextInputListener, IDocumentListener {
    
    /**
     * Read once when the class loads; when set, region collection and repaint are timed with
     * System.nanoTime and logged to Stats.
     */
    private static boolean PERF = OECommonLogPref.LOG_PREF;
    OESourceViewer viewer;
    OESourceViewerConfiguration config;
    
    ReconcileListener reconcileListener;
    TextPresentationListener textPresentationListener;
    /**
     * Created in install and run in array order, so regions from earlier entries come first in the
     * merged list; unInstall sets it to null.
     */
    HighLighter[] highlighters;
    
    // Current regions to style
    List<HighlightRegion> highlightRegions = new ArrayList<HighlightRegion>();
    
    /**
     * The latest scheduled collection job. Each new job cancels and then joins the previous one,
     * and a finishing job clears this field only if it is still the latest.
     */
    Job repaintJob;
    
    /**
     * Shifts or deletes positions in this manager's category as the document changes, which keeps
     * each HighlightRegion's start and length current between reconciles. It calls getCategory
     * during field initialization, so the category string is fixed from construction on.
     */
    private IPositionUpdater positionUpdater = new DefaultPositionUpdater(getCategory());
    
    
    private class ReconcileListener implements IABLReconcilingListener {
        
        public void aboutToBeReconciled() {
            
        }
        
        public void reconciled(ABLReconcileEvent event) {
            // Only events that carry a compilation unit and whose dlevel is 8 lead to a repaint;
            // any other event is ignored.
            if((event.cu != null) && (event.dlevel == 8)) {
                processReconciled(event.cu, event.monitor);
                return;
            }
        }
    }
    
    private class TextPresentationListener implements ITextPresentationListener{
        public void applyTextPresentation(TextPresentation textPresentation) {
            // Called by the viewer each time it builds a presentation, including after
            // invalidateTextPresentation from updateUI.
            applyHighligths(textPresentation);
        }
    }
    
    /**
     * Adds the styling to the {@link OESourceViewer}.
     * 
     * @param viewer
     *            the viewer to hook to
     * @param config
     *            the viewer configuration
     */
    public void install(OESourceViewer viewer, OESourceViewerConfiguration config) {
        this.viewer = viewer;
        this.config = config;
        
        // The highlighters must exist before the first collectRegions call below.
        this.highlighters = new HighLighter[]{new HTMLOutHighlighter(),new BufferRefHighlighter(config), new EventHighLighter(), new InactivePPHighlighter()};
        
        this.reconcileListener = new ReconcileListener();
        this.textPresentationListener = new TextPresentationListener();
        
        // attach ourselves to the viewer
        viewer.addReconcileListener(reconcileListener);
        viewer.addTextPresentationListener(textPresentationListener);
        viewer.addTextInputListener(this);
        
        // Registers the position category and updater before any regions are collected, since each
        // HighlightRegion adds its position to that category.
        manageDocument(viewer.getDocument());
        
        IDocument doc = viewer.getDocument();
        if (doc != null) {
        	// Collects once right away, on the calling thread, from whatever AST ASTManager
        	// returns for the document, so highlights can show before the next reconcile.
        	ICompilationUnit cu = ASTManager.getASTManager().getAST(doc, -1);
	        if (cu != null) {
	            collectRegions(cu, new NullProgressMonitor());
	        }
        }
        
    }
    
    /**
     * Uninstall (remove listener, ...)
     */
    public void unInstall() {
        
        if (viewer != null) {
            viewer.removeReconcileListener(reconcileListener);
            viewer.removeTextPresentationListener(textPresentationListener);
            viewer.removeTextInputListener(this);
            // Removes this manager's document listener, position updater and position category
            // from the current document.
            releaseDocument(viewer.getDocument());
        }
        
        reconcileListener = null;
        textPresentationListener = null;
        // A null viewer makes collectRegions and any queued updateUI runnable return early.
        viewer = null;
        highlighters = null;
    }
    
    /**
     * Cancel current jobs
     */
    public void cancel() {
        if (repaintJob != null) {
            repaintJob.cancel();
        }
    }
    
    private void processReconciled(ICompilationUnit cu, IProgressMonitor monitor) {
        
        // With preprocessing on, regions are only computed from a unit whose includes are
        // expanded; other units leave the current highlights as they are.
        if (PPManager.enabled() && !cu.includesExpanded()) {
            // Preprocessing is on but include files are not expanded, no work now.
            return;
        }
        
        final Job oldJob = repaintJob;
        
        // The job collects the regions and only triggers the UI update if anything has changed.
                
        // Cancel potential other job
         if (oldJob != null) {
            // Cancelling only flags the old job; the new job still joins it below, so a new
            // collection starts only after the previous job has ended.
            oldJob.cancel();
        }
        
        repaintJob = new Job("repaint"){
            @Override
            public IStatus run(IProgressMonitor nmon) {
                // wait for old job
                if (oldJob != null) {
                    try {
                        // An InterruptedException is swallowed and the job goes on to the cancel
                        // check.
                        oldJob.join();
                    } catch (InterruptedException e) {
                    }
                }
                
                // A job that was cancelled while it waited for its predecessor skips collection.
                if (nmon.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
                
                collectRegions(cu, nmon);
                
                // Another reconcile may have replaced repaintJob in the meantime; only the latest
                // job clears the field.
                if(repaintJob == this) {
                    repaintJob = null;
                }
                
                return Status.OK_STATUS;
            }
        };
        
        // A system job is hidden from progress views, and DECORATE priority runs it after jobs of
        // higher priority.
        repaintJob.setSystem(true);
        repaintJob.setPriority(Job.DECORATE);
        repaintJob.schedule();
        
    }
    
    /**
     * Style text - start (fake styling)
     * @param textPresentation
     */
    private void applyHighligths(TextPresentation textPresentation) {
        
        if (highlightRegions == null) {
            return;
        }
        // The extent is the document range the viewer is repainting; only regions that overlap it
        // are styled.
        final int eStart = textPresentation.getExtent().getOffset();
        final int eEnd = eStart + textPresentation.getExtent().getLength();
        
        // for each Highlight region
        final List<StyleRange> styleRanges = new ArrayList<StyleRange>(highlightRegions.size());
        for (int i = 0; i < highlightRegions.size(); ++i) {
            
            // Check if we apply something
            HighlightRegion region = highlightRegions.get(i);
            int start = region.getStart();
            // Start and length come from the tracked position, so a region keeps up with edits
            // made since it was collected.
            int end = start + region.getNewLength();
            
            // Outside
            if (end < eStart || start > eEnd) {
                // The bounds are inclusive: a region that ends exactly at eStart still passes and
                // gives a zero-length range.
                continue;
            }
            
            // Limit this highlight to the calculated range
            if ( start < eStart ) {
                // Clipping example: an extent with offset 100 and length 50 gives eStart 100 and
                // eEnd 150; a region at 90 with length 20 ends at 110, is cut to start at 100, and
                // yields a style range of length 10.
                start = eStart;
            }
            if ( end > eEnd ) {
                end = eEnd;
            }
            
            // Length never negative
            if(start > end) {
                continue;
            }
            
            // Let's apply
            TextAttribute attrib = region.textAttribute;
            int style = attrib.getStyle() ;
            // Check SWT Constants - need to split up the style mask
            int fontStyle = style & (SWT.NORMAL | SWT.BOLD | SWT.ITALIC);
            final StyleRange styleRange = new StyleRange(start, end-start, attrib.getForeground(), attrib.getBackground(), fontStyle);
            
            styleRange.strikeout = (style & TextAttribute.STRIKETHROUGH) != 0;
            styleRange.underline = (style & TextAttribute.UNDERLINE) != 0;
            styleRange.font = attrib.getFont();
            
            styleRanges.add(styleRange);
        }
        
        // Add to text presentation
        textPresentation.mergeStyleRanges(styleRanges.toArray(new StyleRange[styleRanges.size()]));
    }
    
    /**
     * Calculate the default JOB for processing. Gather all highlighter regions.
     */
    private void collectRegions(ICompilationUnit cu, IProgressMonitor monitor) {
        // n holds the start time only when PERF is set.
        long n = 0;
        if (PERF) n = System.nanoTime();
        
        if (monitor.isCanceled()) {
            return;
        }
        
        // The viewer is null after unInstall.
        if (viewer == null) {
            return;
        }
        
        IDocument doc = viewer.getDocument();
        if (doc == null || monitor.isCanceled()) {
            return;
        }
        
        // Positions from the previous run are read before the highlighters add new ones to the
        // same category, so that only the old ones are removed after the swap.
        Position[] oldPositions = getPositions(doc);
        List<HighlightRegion> regions = new ArrayList<HighlightRegion>();
        // Collect all highlight regions
        for (HighLighter highLighter : highlighters) {
            if (monitor.isCanceled()) {
                return;
            }
            
            // Each HighlightRegion built by a highlighter registers its own position under this
            // category.
            List<HighlightRegion> result = highLighter.process(cu, doc, getCategory());
            regions.addAll(result);
        }
        if (monitor.isCanceled()) {
            return;
        }
        // ok anything new ?
        boolean changed = !sameHighLights(regions, highlightRegions);
        if (monitor.isCanceled()) {
            return;
        }
        // The new list replaces the old one as a whole rather than being edited in place;
        // applyHighligths iterates whichever list the field holds.
        highlightRegions = regions;
        // The old positions are dropped from the document so the updater stops shifting them.
        removePositions(doc, oldPositions);
        if (changed) {
            // Repainting only on change keeps an unchanged reconcile from re-styling the editor.
            updateUI(new NullProgressMonitor());
        }
        
        if (PERF) {
            long ts = System.nanoTime();
            Stats.log(Stats.Activity.PPHL_ANAL, ts-n, ts, doc);
        }
    }
    
    /**
     * Invalidates the viewer's text presentation on the UI thread.
     */
    private void updateUI(final IProgressMonitor monitor) {
        // The presentation must be invalidated on the SWT UI thread, so the work is queued to the
        // default display's thread and runs later.
        Display.getDefault().asyncExec(new Runnable() {
            
            public void run() {
                long n = 0;
                if (PERF) n = System.nanoTime();
                // The viewer may have been uninstalled between queuing and running.
                if (monitor.isCanceled() || viewer == null) {
                    return;
                }
                // This makes the viewer rebuild its presentation, which calls back
                // applyTextPresentation and so applyHighligths.
                viewer.invalidateTextPresentation();
                if (PERF) {
                    long ts = System.nanoTime();
                    Stats.log(Stats.Activity.PPHL_REP, ts-n, ts, viewer.getDocument());
                }
            }
        });
    }
    
    /**
     * Compares two region lists by offset, length and text attribute.
     * 
     * @param list
     * @param otherList
     * @return true if both lists describe the same highlights
     */
    private boolean sameHighLights(List<HighlightRegion> list, List<HighlightRegion> otherList) {
        
        int size = list.size();
        if (size != otherList.size()) {
            return false;
        }
        
        // Do deeper checks for position updates
        for (int i=0; i < size ; ++i) {
            HighlightRegion region = list.get(i);
            HighlightRegion otherRegion = otherList.get(i);
            // Uses the length and offset the Region was constructed with, not the tracked position
            // values.
            if (region.getLength() != otherRegion.getLength()) {
                return false;
            }
            if (region.getOffset() != otherRegion.getOffset()) {
                return false;
            }
            // Attributes are compared by reference; InactivePPHighlighter passes the same instance
            // on each run, so its regions can match across runs.
            if(region.textAttribute != otherRegion.textAttribute) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * A document on which this category is not registered yields an empty array.
     */
    private Position[] getPositions(IDocument doc) {
        try {
            return doc.getPositions(getCategory());
        } catch (BadPositionCategoryException e) {
            return new Position[0];
        }
    }
    
    private void removePositions(IDocument doc, Position[] positions) {
        for (Position position : positions) {
            try {
                doc.removePosition(getCategory(), position);
            } catch (BadPositionCategoryException e) {
                // A missing category ends the loop, since every later removal would fail the same
                // way.
                return;
            }
        }
    }
    
    /**
     * Cancel current job.
     */
    public void documentAboutToBeChanged(DocumentEvent event) {
        // Stops a pending collection whose regions would be computed against text that is about to
        // change.
        cancel();
    }

    public void documentChanged(DocumentEvent event) {
        // Nothing to do, the text presentation clients handle this..
    }
    
    public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {
        cancel();
        // The job is cancelled before the old document loses its category, so a running collection
        // stops at its next cancel check.
        releaseDocument(oldInput);
    }
    
    public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
        manageDocument(newInput);
    }

    private void manageDocument(IDocument document) {
        if (document != null) {
            // Listens to edits so that documentAboutToBeChanged can cancel the pending job.
            document.addDocumentListener(this);
            
            document.addPositionCategory(getCategory());
            document.addPositionUpdater(positionUpdater);
        }
    }

    private void releaseDocument(IDocument document) {
        if (document != null) {
            document.removeDocumentListener(this);
            document.removePositionUpdater(positionUpdater);
            try {
                document.removePositionCategory(getCategory());
            } catch (BadPositionCategoryException e) {
                // category was not registered
            }
        }
    }

    /**
     * Position category used for this manager's highlight regions
     */
    public String getCategory() {
        // The category name is this object's default string form, which ties the category to this
        // manager instance.
        return this.toString();
    }

}
