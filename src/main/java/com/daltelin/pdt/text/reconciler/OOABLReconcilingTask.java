/*
 * Marks methods and constructors that override or share a name with another, plus overriding
 * properties and events, with editor annotations inside a reconciled region. reconcile first
 * collects this task's existing markers that overlap the region. It then builds new markers from
 * the lists the three getOverload helpers derive from the compilation unit, and swaps old for new
 * in the source viewer's annotation model. Each is-override check looks for a first-level child
 * node of type 523. A cancelled monitor ends reconcile before the model is changed.
 */
package com.daltelin.pdt.text.reconciler;

import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.OverloadMethodAnnotation;
import com.daltelin.pdt.text.editor.OverrideEventAnnotation;
import com.daltelin.pdt.text.editor.OverrideMethodAnnotation;
import com.daltelin.pdt.text.editor.OverridePropertyAnnotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.ISourceViewer;

public class OOABLReconcilingTask extends ABLReconcilingTask
{

	/**
	 * Source viewer whose annotation model is read and updated on every reconcile.
	 */
	private ISourceViewer fSourceViewer;
	/**
	 * Passed only to override annotations; overload annotations are built without it.
	 */
	private IOESourceEditorActionsDataProvider fEditor;

	public OOABLReconcilingTask(ISourceViewer sourceViewer, IOESourceEditorActionsDataProvider editor){
		fSourceViewer = sourceViewer;
		fEditor = editor;
	}

	@Override
	public void reconcile(IRegion region, ICompilationUnit cu, IProgressMonitor monitor) {

		// Without an annotation model there is nowhere to place markers, so nothing is done.
		IAnnotationModel annotationModel = fSourceViewer.getAnnotationModel();
		if (annotationModel == null)
			return;

		// Only markers of the four types this task creates, and only those overlapping the region,
		// are collected; other annotations and markers outside the region stay in place.
		List<Annotation> removals = new ArrayList<Annotation>();
		Iterator annotationIterator = annotationModel.getAnnotationIterator();
		while (annotationIterator.hasNext()) {
			Annotation ann = (Annotation)annotationIterator.next();
			if ("com.daltelin.pdt.text.editor.overloadmethod".equals(ann.getType()) || "com.daltelin.pdt.text.editor.overridemethod".equals(ann.getType()) || "com.daltelin.pdt.text.editor.overrideproperty".equals(ann.getType()) || "com.daltelin.pdt.text.editor.overrideevent".equals(ann.getType())) {
				Position position = annotationModel.getPosition(ann);
				if (position != null && position.overlapsWith(region.getOffset(), region.getLength()))
					removals.add(ann);
			}
			// Returning here leaves the model unchanged, because removals are applied only at the
			// end of reconcile.
			if (monitor.isCanceled()) {
				return;
			}
		}

		// Keys are the new annotation objects and values their positions; each new annotation is a
		// distinct key.
		Map<Annotation, Position> newAnnotations = new HashMap<Annotation, Position>();
		List<CallableDeclaration> methods = getOverloadMethods(cu, monitor);
		Iterator methodIterator = methods.iterator();
		while (methodIterator.hasNext()) {
			CallableDeclaration method = (CallableDeclaration)methodIterator.next();
			// AST start positions are one-based here: a node starting at 11 with length 20 becomes
			// Position(10, 20) for the overlap test, and nodes starting below 1 or with negative
			// length are skipped.
			if(method.getStartPosition() >= 1 && method.getLength() >= 0)
			{
				int offset = method.getStartPosition() - 1;
				Position newpos = new Position(offset, method.getLength());
				if (newpos.overlapsWith(region.getOffset(), region.getLength()))
				{
					// Methods with the override node get the override marker; the rest of the list
					// got there only by sharing a name and get the overload marker.
					if(isOverrideMethod(method)){
						// The marker itself is a zero-length position at the declaration start;
						// the full length is used only for the region test.
						newAnnotations.put(new OverrideMethodAnnotation(method.getName(), method, fEditor), new Position(offset));
					}
					else{
						newAnnotations.put(new OverloadMethodAnnotation(method.getName(), method), new Position(offset));
					}	
				}			
			}
			if (monitor.isCanceled()) {
				return;
			}
		}
		
		// Unlike methods, properties that merely share a name get no marker; only those with the
		// override node are annotated, and events below follow the same rule.
		List<PropertyDeclaration> properties = getOverloadProperties(cu, monitor);
		Iterator propertyIterator = properties.iterator();
		while (propertyIterator.hasNext()) {
			PropertyDeclaration property = (PropertyDeclaration)propertyIterator.next();
			if(property.getStartPosition() >= 1 && property.getLength() >= 0)
			{
				int offset = property.getStartPosition() - 1;
				Position newpos = new Position(offset, property.getLength());
				if (newpos.overlapsWith(region.getOffset(), region.getLength()))
				{
					if(isOverrideProperty(property)){
						newAnnotations.put(new OverridePropertyAnnotation(property.getName(), property, fEditor), new Position(offset));
					}
				}			
			}
			if (monitor.isCanceled()) {
				return;
			}
		}
		
		List<EventDeclaration> events = getOverloadEvents(cu, monitor);
		Iterator eventIterator = events.iterator();
		while (eventIterator.hasNext()) {
			EventDeclaration event = (EventDeclaration)eventIterator.next();
			if(event.getStartPosition() >= 1 && event.getLength() >= 0)
			{
				int offset = event.getStartPosition() - 1;
				Position newpos = new Position(offset, event.getLength());
				if (newpos.overlapsWith(region.getOffset(), region.getLength()))
				{
					if(isOverrideEvent(event)){
						newAnnotations.put(new OverrideEventAnnotation(event.getName(), event, fEditor), new Position(offset));
					}
				}			
			}
			if (monitor.isCanceled()) {
				return;
			}
		}

		// The extension interface swaps old and new markers in one call; otherwise every removal
		// is applied before any addition.
		if(annotationModel instanceof IAnnotationModelExtension) {
			((IAnnotationModelExtension)annotationModel).replaceAnnotations(removals.toArray(new Annotation[removals.size()]), newAnnotations);
		}else {
			Iterator removalsIterator = removals.iterator();
			while (removalsIterator.hasNext()) {
				annotationModel.removeAnnotation((Annotation)removalsIterator.next());
			}
			Iterator newAnnotationIterator = newAnnotations.keySet().iterator();
			while (newAnnotationIterator.hasNext()) {
				Object element = newAnnotationIterator.next();
				annotationModel.addAnnotation((Annotation)element, newAnnotations.get(element));
			}
		}
	
	}
	
    private boolean isOverrideMethod(CallableDeclaration node)
    {
    	if(node.getChildFirstLevel(ProgressParserTokenTypes.OVERRIDE) != null)
    		return true;
    	else
    		return false;
    }
    
    private boolean isOverrideProperty(PropertyDeclaration node)
    {
    	if(node.getChildFirstLevel(ProgressParserTokenTypes.OVERRIDE) != null)
    		return true;
    	else
    		return false;
    }
    
    private boolean isOverrideEvent(EventDeclaration node)
    {
    	if(node.getChildFirstLevel(ProgressParserTokenTypes.OVERRIDE) != null)
    		return true;
    	else
    		return false;
    }

	/**
	 * Collects methods and constructors that carry the override node or whose name matches,
	 * ignoring case, another member of the combined list. Every declaration is compared with every
	 * other, so cost grows with the square of the count. For Foo, foo and Bar without override
	 * nodes, Foo and foo are returned and Bar is not.
	 */
	private List<CallableDeclaration> getOverloadMethods(ICompilationUnit unit, IProgressMonitor monitor) {
		List<CallableDeclaration> methods = new ArrayList<CallableDeclaration>(unit.getMethods());
		List<CallableDeclaration> overloadMethods = new ArrayList<CallableDeclaration>();
		methods.addAll(unit.getConstructors());

		for (CallableDeclaration method : methods)
		{
			if(isOverrideMethod(method)){
				overloadMethods.add(method);
			}
			for (CallableDeclaration astNode : methods)
			{
				// Identity comparison skips only the member itself; two distinct declarations with
				// equal names still match.
				if (astNode == method){
					continue;
				}				
				String name = astNode.getName();
				if(name != null && name.equalsIgnoreCase(method.getName()))
				{
					// The contains check keeps a method from being added twice when it matches
					// several others or was already added as an override.
					if(!overloadMethods.contains(method)){
						overloadMethods.add(method);
					}
				}
			}
			// On cancel an empty fixed-size list is returned, so reconcile creates no markers of
			// this kind.
			if (monitor.isCanceled()){
				return Arrays.asList(new CallableDeclaration[0]);
			}
		}
		return overloadMethods;
	}

	/**
	 * Same pairwise scan as getOverloadMethods over the unit's properties; reconcile later keeps
	 * only those with the override node.
	 */
	private List<PropertyDeclaration> getOverloadProperties(ICompilationUnit unit, IProgressMonitor monitor) {
		List<PropertyDeclaration> properties = new ArrayList<PropertyDeclaration>(unit.getProperties());
		List<PropertyDeclaration> overloadProperties = new ArrayList<PropertyDeclaration>();

		for (PropertyDeclaration property : properties)
		{
			if(isOverrideProperty(property)){
				overloadProperties.add(property);
			}
			for (PropertyDeclaration astNode : properties)
			{
				if (astNode == property){
					continue;
				}				
				String name = astNode.getName();
				if(name != null && name.equalsIgnoreCase(property.getName()))
				{
					if(!overloadProperties.contains(property)){
						overloadProperties.add(property);
					}
				}
			}
			if (monitor.isCanceled()){
				return Arrays.asList(new PropertyDeclaration[0]);
			}
		}
		return overloadProperties;
	}

	/**
	 * Same pairwise scan over the unit's events; reconcile later keeps only those with the
	 * override node.
	 */
	private List<EventDeclaration> getOverloadEvents(ICompilationUnit unit, IProgressMonitor monitor) {
		List<EventDeclaration> events = new ArrayList<EventDeclaration>(unit.getEvents());
		List<EventDeclaration> overloadEvents = new ArrayList<EventDeclaration>();

		for (EventDeclaration event : events)
		{
			if(isOverrideMethod(event)){
				overloadEvents.add(event);
			}
			for (EventDeclaration astNode : events)
			{
				if (astNode == event){
					continue;
				}				
				String name = astNode.getName();
				if(name != null && name.equalsIgnoreCase(event.getName()))
				{
					if(!overloadEvents.contains(event)){
						overloadEvents.add(event);
					}
				}
			}
			if (monitor.isCanceled()){
				return Arrays.asList(new EventDeclaration[0]);
			}
		}
		return overloadEvents;
	}

}
