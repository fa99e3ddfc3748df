/*
 * Acts once, on the first qualifying reconcile: it folds the expanded using-statement regions of
 * the source viewer's projection model and, if it lies outside the visible area, the first
 * InitializeComponent block, then removes itself from the viewer. Both collapse passes go through
 * collapseRegion, which swaps each overlapping annotation for a new collapsed one instead of
 * changing it in place. The viewer is the only state, read for its projection model, visible
 * offsets and control.
 */
package com.daltelin.pdt.text.reconciler;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.editor.OESourceViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.swt.widgets.Display;

/**
 * <p>
 * Collapses using statements and InitializeComponent on the first reconcile,
 * then unhooks itself from the source viewer.
 */
public class AutoFoldingReconcilingTask implements IABLReconcilingListener
{	
	private final OESourceViewer sourceViewer; 

	public AutoFoldingReconcilingTask( final OESourceViewer sourceViewer )
	{
		this.sourceViewer = sourceViewer; 
	}
	
	public void aboutToBeReconciled()
	{
		// Nothing
	}
	
	/**
	 * The finally block unhooks the listener even when the compilation unit is null, the monitor
	 * is cancelled or a collapse throws. An event of level 1 returns before the try, so the
	 * listener stays hooked for a later event.
	 */
	public void reconciled( final ABLReconcileEvent event )
	{
		// Level 1 events are ignored
		if(event.dlevel == 1) return;
		
		try
		{
			if(event.cu == null) return;
			collapseUsingStatements(event.cu, event.monitor);
			if(event.monitor.isCanceled()) return;
			collapseInitializeComponent(event.cu, event.monitor);
		}
		finally
		{			
			sourceViewer.removeReconcileListener(this); // Unhook
		}		
	}

	/**
	 * Collapses all expanded using-statement projection annotations.
	 * 
	 * @param cu
	 */
	private void collapseUsingStatements(ICompilationUnit cu,
										 IProgressMonitor monitor)
	{
		ProjectionAnnotationModel projectionModel = sourceViewer.getProjectionAnnotationModel();
		if (projectionModel == null) return;
		
		Iterator iter = projectionModel.getAnnotationIterator();
		// Positions are gathered first and collapsed after the loop, because collapseRegion
		// replaces annotations in the same model this loop iterates.
		List<Position> collapsings = new ArrayList<Position>();
		while (iter.hasNext()) {
			ProjectionAnnotation annotation = (ProjectionAnnotation) iter.next();
			if (!annotation.isMarkedDeleted() && !annotation.isCollapsed() &&
				"com.daltelin.annotation.projection.using".equals(annotation.getType())) {
				Position p = projectionModel.getPosition(annotation);
				if (p != null)
					collapsings.add(p);
			}
		}
		
		for (Position position : collapsings) {
			// With false, the search is limited to annotations that lie inside the using region.
			collapseRegion(position, false);
		}
	}
	
	/**
	 * Collapses the content of a given position (i.e. folding range).
	 * @param region The position to collapse.
	 * @param canStartBefore True if annotations can start before the position, 
	 * 		  false otherwise.
	 */
	private void collapseRegion(final Position region, boolean canStartBefore)
	{
		ProjectionAnnotationModel projectionModel = sourceViewer.getProjectionAnnotationModel();
		if (projectionModel == null) return;
		
		List<ProjectionAnnotation> removals = new ArrayList<ProjectionAnnotation>();
		Map<ProjectionAnnotation, Position> additions = new HashMap<ProjectionAnnotation, Position>();

		// With canStartBefore true, the iterator also returns annotations that start before or end
		// after the region, and the overlap test below keeps them.
		Iterator iter = projectionModel.getAnnotationIterator(region.getOffset(), region.getLength(),
																canStartBefore, canStartBefore);
		while (iter.hasNext()) 
		{
			ProjectionAnnotation annotation = (ProjectionAnnotation) iter.next();
			Position annoPos = projectionModel.getPosition(annotation);
			if (annoPos == null) continue;
			
			if (region.overlapsWith(annoPos.getOffset(), annoPos.getLength()))
			{
				removals.add(annotation);
				// Each overlapping annotation is swapped for a new collapsed annotation at the
				// same position. For example, two overlapping annotations give two removals and
				// two additions, applied together in one replaceAnnotations call.
				additions.put(new ProjectionAnnotation(true), annoPos);
			}
		}
		
		if (!removals.isEmpty()) {
			projectionModel.replaceAnnotations(removals.toArray(new ProjectionAnnotation[removals.size()]),
									   additions);
		}
	}

	/**
	 * Returns if the control or display is missing or disposed. It finds the first folding block
	 * whose name equals InitializeComponent, ignoring case, and stops there. The block's start is
	 * shifted down by one into a document offset: start 101 with length 40 becomes Position(100,
	 * 40). The block is collapsed only when it does not overlap the span from the top-line start
	 * to the bottom-line end. For example, with a visible span of 0 to 500, a block at 100 stays
	 * open and a block at 800 is folded.
	 */
	private void collapseInitializeComponent(final ICompilationUnit cu,
											 IProgressMonitor monitor)
	{
		if (sourceViewer.getControl() == null ||
			sourceViewer.getControl().isDisposed())
			return;	
		
		final Display display = sourceViewer.getControl().getDisplay();
		if (display == null || display.isDisposed()) return;
		
		int topOffset = sourceViewer.getTopIndexStartOffset();
		int bottomOffset = sourceViewer.getBottomIndexEndOffset();
		
		List foldingBlocks = cu.getFoldingBlocks();
		for (Object node : foldingBlocks) {
			IASTNode block = (IASTNode) node;
			
			if (!"InitializeComponent".equalsIgnoreCase(block.getName()))
				continue;
			
			int start = block.getStartPosition() - 1;
			int length = block.getLength();
			Position blockPos = new Position(start, length);
			
			// Only collapse when the block is not in the visible area
			if (!blockPos.overlapsWith(topOffset, bottomOffset - topOffset))
				collapseRegion(blockPos, true);
			
			break;
		}
	}
}
