/*
 * Refreshes member-position annotations in the viewer's annotation model for one reconciled
 * region. Existing annotations of that type overlapping the region are collected for removal.
 * Declarations of many kinds are gathered from the compilation unit into a set ordered by
 * MembersPositionComparator, and each one in the main file whose span overlaps the region gets a
 * new annotation. The model is updated at the very end, so a cancellation seen earlier returns
 * with the model untouched.
 */
package com.daltelin.pdt.text.reconciler;

import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.actions.editor.MembersPositionComparator;
import com.daltelin.pdt.text.editor.MemberPositionAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.ISourceViewer;

public class ABLMemberReconcilingTask extends ABLReconcilingTask {

    private ISourceViewer fSourceViewer;
    
    public ABLMemberReconcilingTask(ISourceViewer sourceViewer){ 
        this.fSourceViewer = sourceViewer;
    }

    @Override
    public void reconcile(IRegion region, ICompilationUnit cu, IProgressMonitor monitor) {                
        // Without an annotation model there is nothing to update.
        IAnnotationModel annotationModel= fSourceViewer.getAnnotationModel();
        if (annotationModel == null) {
            return;
        }

        List<Annotation> removals = new ArrayList<Annotation>();
        // Collect the old annotations
        for (Iterator iter = annotationModel.getAnnotationIterator(); iter.hasNext();) {
            Annotation ann = (Annotation)iter.next();
            if ("com.daltelin.pdt.text.editor.memberposition".equals(ann.getType())) {
                Position position = annotationModel.getPosition(ann);
                // Only annotations overlapping the region are replaced; those outside it stay
                // untouched.
                if (position != null && position.overlapsWith(region.getOffset(), region.getLength())) {                    
                    removals.add(ann);                    
                }
            }
            if (monitor.isCanceled()) {
                return;
            }
        }                      
        
        if (monitor.isCanceled()) {
            return;
        }
        
        // A TreeSet keeps one declaration among any the comparator ranks as equal.
        Set<AbstractDeclaration> members = new TreeSet<AbstractDeclaration>(new MembersPositionComparator());
        // With a null unit the member set stays empty, so overlapping old annotations are removed
        // and none are added.
        if(cu!=null) {
            
			members.addAll(cu.getTempTables());	
			members.addAll(cu.getBuffers());	
			members.addAll(cu.getDatasets());	
			if (monitor.isCanceled()) {
			    return;
			}
			members.addAll(cu.getFunctions());	
			members.addAll(cu.getMethods());	
			if (monitor.isCanceled()) {
                return;
            }
			members.addAll(cu.getProcedures());	
			members.addAll(cu.getProperties());
			
			if (monitor.isCanceled()) {
			    return;
			}
			
			members.addAll(cu.getVariables());	
			members.addAll(cu.getConstructors());	
			members.addAll(cu.getDestructor());
			members.addAll(cu.getWidgets());
			members.addAll(cu.getDatasources());
			members.addAll(cu.getQueries());
        }
        
        if (monitor.isCanceled()) {
            return;
        }
        
        // Add new annotations for the members        
        Map<Annotation,Position> newAnnotations = new HashMap<Annotation, Position>();
        Iterator<AbstractDeclaration> memberIterator = members.iterator();
        while(memberIterator.hasNext()) {
            IASTNode node = memberIterator.next();
            // Skips declarations from other files and those with a start position of 0 or less or
            // a negative length.
            if(node.isTokenInMainFile() && node.getStartPosition()>0 && node.getLength()>-1) {                
                MemberPositionAnnotation annotation = new MemberPositionAnnotation();
                annotation.setType("com.daltelin.pdt.text.editor.memberposition"); //$NON-NLS-1$
                // AST positions are one ahead of document offsets, so start 101 and length 30
                // become Position(100, 30).
                Position position= new Position(node.getStartPosition()-1, node.getLength());
                if (position.overlapsWith(region.getOffset(), region.getLength())) {
                    newAnnotations.put(annotation, position);
                }
            }
            
            if (monitor.isCanceled()) {
                return;
            }
        }

        if (monitor.isCanceled()) {
            return;
        }
        
        // The extension swaps old and new annotations in one call; otherwise all removals run
        // before any additions.
        if (annotationModel instanceof IAnnotationModelExtension) {
            ((IAnnotationModelExtension)annotationModel).replaceAnnotations(removals.toArray(new Annotation[removals.size()]), newAnnotations);
        } else {
            for (Annotation annotation : removals) {        
                annotationModel.removeAnnotation(annotation);
            }
            for (Annotation annotation : newAnnotations.keySet()) {        
                annotationModel.addAnnotation(annotation, newAnnotations.get(annotation));
            }
        }
    }
}
