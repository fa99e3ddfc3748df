/*
 * Keeps at most one keyword-casing warning in the viewer's annotation model. reconcile times the
 * work when performance stats are on and hands off to doReconcile. doReconcile collects every
 * existing casing annotation for removal, then, if casing is enabled, runs a KeywordCasingVisitor
 * over the compilation unit and adds one warning at the start of the line of the first reported
 * change. Removals and the addition are applied together at the end. A cancel returns before the
 * model is changed, but the collected annotations stay marked deleted.
 */
package com.daltelin.pdt.text.reconciler;

import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.builder.ABLAnnotation;
import com.daltelin.pdt.project.builder.CompilerMessage;
import com.daltelin.pdt.text.editor.KeywordCasingVisitor;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.refactor.DocTextChange;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class KeywordCasingReconcilingTask extends ABLReconcilingTask
{
	/**
	 * Read once when the class loads, so the timing branches follow the value at that moment.
	 */
	private static final boolean PERF = Stats.PERF;
	
	private ISourceViewer sourceViewer;

	public KeywordCasingReconcilingTask(ISourceViewer sourceViewer)
	{
		this.sourceViewer = sourceViewer;
	}
	
	public void reconcile(IRegion region, ICompilationUnit compilationUnit, IProgressMonitor monitor)
	{
		// Without a viewer there is no annotation model to update, so nothing is timed or logged.
		if(sourceViewer == null) return;
		
		long n = 0;
		if(PERF)
		{
			n = System.nanoTime();
		}
		IAnnotationModel annotationModel = sourceViewer.getAnnotationModel();
		doReconcile(region, compilationUnit, monitor, annotationModel);
		if(PERF)
		{
			long ts = System.nanoTime();				
			// Logs the elapsed nanoseconds and the end timestamp against the viewer's document.
			Stats.log(Stats.Activity.REC_KEY, ts - n, ts, sourceViewer.getDocument());
		}
	} 
	
	private void doReconcile(IRegion region, ICompilationUnit compilationUnit, 
							 IProgressMonitor monitor, IAnnotationModel annotationModel)
	{		
		if (compilationUnit == null) return;
		if (annotationModel == null) return;
		if (monitor == null) return;
		if (monitor.isCanceled()) return;
		if (annotationModel == null) return;
		
		List<Annotation> removals = new ArrayList<Annotation>();
		// Get rid of our keyword casing annotations
		Iterator iter = annotationModel.getAnnotationIterator();
		while (iter.hasNext()) {
			Annotation annotation = (Annotation) iter.next();
			if ("com.daltelin.pdt.text.casing".equals(annotation.getType())) {
				// The annotation is marked deleted at once but is only removed from the model in
				// the final step.
				annotation.markDeleted(true);
				removals.add(annotation);
			}
			if (monitor.isCanceled()) return;
		}
		
		// Holds at most one entry, since only the first change produces an annotation.
		Map<Annotation, Position> newAnnotations = new HashMap<Annotation, Position>();

		if (keywordCasingIsEnabled())
		{
			// The visitor gets the changed region and the inherited document field. Its changes
			// are only used to find a position and are never applied to the text.
			KeywordCasingVisitor keywordVisitor = new KeywordCasingVisitor(true, region, document);
			compilationUnit.accept(keywordVisitor);
			List<DocTextChange> changes = keywordVisitor.getChanges();
			if (monitor.isCanceled()) return;
			
			if (changes.size() > 0)
			{
				// The message names the opposite of the preferred case: a preference of "lower"
				// gives "Keywords are in upper case.", and any other value gives lower case.
				String caseString = "lower".equals(OEPreferences.getPreference("keywordCasing")) ? "upper" : "lower";
				String msg = MessageFormat.format("Keywords are in {0} case.", caseString);
				CompilerMessage compilerMessage = new CompilerMessage();
				compilerMessage.setMessage(msg);			
				Annotation annotation = new ABLAnnotation("com.daltelin.pdt.text.casing", true, compilerMessage);
				// Only the first change sets the position, as a zero-length position at the start
				// of its line. For example, a change at offset 130 on a line starting at 120 gives
				// Position(120, 0). A BadLocationException is swallowed, and then no annotation is
				// added.
				DocTextChange change = changes.get(0);
				try { 
					IRegion lineInfo = this.document.getLineInformationOfOffset(change.getPosition().getOffset());
					newAnnotations.put(annotation, new Position(lineInfo.getOffset(), 0));
				} catch (BadLocationException e) {}
			} else {
				// Get rid of the keyword casing warning.
				iter = annotationModel.getAnnotationIterator();
				// With no changes, marker-backed annotations whose marker has the casing type are
				// only marked deleted here and are not added to the removals. If reading the
				// marker type fails, it stays null and never matches.
				while (iter.hasNext()) {
					Annotation annotation = (Annotation) iter.next();
					if (annotation instanceof MarkerAnnotation) {
						MarkerAnnotation markerAnnotation = (MarkerAnnotation) annotation;
						if (markerAnnotation.getMarker().exists()) {
							String markerType = null;
							try {
								markerType = markerAnnotation.getMarker().getType();
							} catch (CoreException e) {}
							if ("com.daltelin.pdt.text.casing".equals(markerType)) {
								annotation.markDeleted(true);
							}
						}	
						if (monitor.isCanceled()) return;
					}
				}
			}
		}
		
		if (monitor.isCanceled()) return;
		// A model without the extension is updated one annotation at a time; otherwise all
		// removals and the addition go through one replaceAnnotations call.
		if (!(annotationModel instanceof IAnnotationModelExtension))
		{
			for (Annotation annotation : removals) {
				annotationModel.removeAnnotation(annotation);
			}			
			
			for (Annotation annotation : newAnnotations.keySet())
				annotationModel.addAnnotation(annotation, newAnnotations.get(annotation));
		}
		else		
		{
		    IAnnotationModelExtension annotationModelExtension = (IAnnotationModelExtension) annotationModel;
			annotationModelExtension.replaceAnnotations
				(removals.toArray(new Annotation[removals.size()]), newAnnotations);
		}
	}

	private boolean keywordCasingIsEnabled()
	{
		// Any value other than the empty string enables the check, and so does a null preference,
		// since "".equals(null) is false.
		return !"".equals(OEPreferences.getPreference("keywordCasing"));
	}

}
