package com.daltelin.pdt.text.reconciler;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.text.AppbuilderEditableCodeUtil;
import com.daltelin.pdt.text.refactor.DocumentUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;

/**
 * Keeps the projection (folding) annotations in line with the parse: folding blocks, runs of USING
 * statements and analyze blocks. Annotations at an identical position are kept, so their collapsed
 * state survives.
 */
public class ABLFoldingReconcilingTask extends
ABLReconcilingTask {
    /**
     * Blocks must span at least this many line breaks, i.e. three or more lines, before they get a
     * fold.
     */
    private static final int MIN_COLLAPSE_LINES = 2;
    public static final String ANALYZE_TYPE = "AnalyzePositions";			

    private ISourceViewer fSourceViewer;
    
    /**
     * Represents an annotation / position pair.
     * 
     * 
     */
    private class AnnotationPositionReference {
        private final ProjectionAnnotation annotation;
        private final Position position;

        /**
         * Constructs a new instance of AnnotationPositionReference.
         * 
         * @param annotation annotation to hold
         * @param position position to hold
         */
        public AnnotationPositionReference(ProjectionAnnotation annotation, Position position) {
            this.annotation = annotation;
            this.position = position;
        }
    }
    
    public ABLFoldingReconcilingTask(ISourceViewer sourceViewer) {
        fSourceViewer = sourceViewer;
    }

    @Override
    public void reconcile(IRegion region, ICompilationUnit cu, IProgressMonitor monitor) {
        try {
            // The viewer must be a ProjectionViewer; the model is null while projection is
            // disabled, and then nothing is done.
            ProjectionAnnotationModel model = ((ProjectionViewer)fSourceViewer).getProjectionAnnotationModel();
            
            if(model== null) {
                return;
            }            
            
            // existing annotations currently in the model (key : position in doc -> value : annotation)
            Map<Position, ProjectionAnnotation> allAnnotations = new HashMap<Position, ProjectionAnnotation>(); 
            // all the annotation positions (from the above map) for quick comparison.
            List<Position> allAnnotationPositions = new ArrayList<Position>();
            // only the collapsed annotation positions
            List<Position> allCollapsedPositions = new LinkedList<Position>();
            // Collapsed positions that overlap a new block; they are re-added collapsed so an edit
            // inside a collapsed fold does not expand it.
            List<Position> modifiedCollapsedPositions = new ArrayList<Position>();
            
            // prepopulate the above data structures with the current annotations in the model of ProjectionViewer 
            Iterator iter = model.getAnnotationIterator();
            while (iter.hasNext()) {
                    
                ProjectionAnnotation ann = (ProjectionAnnotation)iter.next();
                Position p = model.getPosition(ann);
                allAnnotations.put(p, ann);                            
                allAnnotationPositions.add(p);
                if (ann.isCollapsed()) {
                	allCollapsedPositions.add(p);
                }
            }
                
            if(monitor.isCanceled()) {
                return;
            }
            Object[] foldingBlocks = getFoldingBlocks(cu, monitor);
            if(monitor.isCanceled()) {
                return;
            }        
            List<Position> unchanged = new ArrayList<Position>();
            List<AnnotationPositionReference> newAnnotations = new ArrayList<AnnotationPositionReference>();
            
            for (Object obj : foldingBlocks) {
            	if(monitor.isCanceled()) { return; }
            
            	IASTNode block = (IASTNode)obj;
            	// AST positions are one-based while document offsets are zero-based, hence the -1
            	// on both ends; the inclusive end gives length blockLength+1, so start 9 and end
            	// 19 give length 11.
            	int start = block.getStartPosition()-1;
            	int end = DocumentUtilities.getEndOfToken(block, fSourceViewer.getDocument())-1;
                int blockLength = end - start;
                int lineStart = getLineNumber(start);
                int lineEnd = getLineNumber(end);

                if (start > -1 && blockLength > 0) {
                	Position newpos = new Position(start, (blockLength+1));
                    // An existing annotation is only kept when it still spans enough lines;
                    // otherwise it falls through to deletion.
                    if (lineEnd > lineStart && allAnnotationPositions.contains(newpos)) { // this is an existing annotation
                        if ((lineEnd - lineStart) >= MIN_COLLAPSE_LINES) {
                        	unchanged.add(newpos);
                        }
                    }
                    else {
                        if ((lineEnd - lineStart) >= MIN_COLLAPSE_LINES) {
                        	// if we have a position that overlaps one in the collapsed set, then use this one, but put it in the add list, instead!
                        	Iterator<Position> positer = allCollapsedPositions.iterator();
                        	while (positer.hasNext()) {
                        		Position p = positer.next();
                        		// Each new block takes over at most one overlapping collapsed
                        		// position, which is then removed so no other block claims it.
                        		if (newpos.overlapsWith(p.getOffset(), p.getLength())) {
                            		positer.remove();
                            		modifiedCollapsedPositions.add(p);
                            		break;
                        		}
                        	}
                        	newAnnotations.add(new AnnotationPositionReference(new ProjectionAnnotation(), newpos));
                        } 
                    }
                }
            }
            
            // The modified collapsed positions are removed from the unchanged set
            // and added to the add set as collapsed annotations
            Iterator<Position> positer = modifiedCollapsedPositions.iterator();
        	while (positer.hasNext()) {
        		Position p = positer.next();
        		// Removing the position from unchanged makes the old annotation get deleted, while
        		// a new collapsed annotation is added at that same position.
        		unchanged.remove(p);
        		newAnnotations.add(new AnnotationPositionReference(new ProjectionAnnotation(true), p));
        	}
            
            Position[] usingPositions = new Position[]{};
            usingPositions = getUsingBlocks(cu, monitor);
            for (Position position : usingPositions) {
                if (monitor.isCanceled()) {
                    return;
                }            	
            	if(allAnnotationPositions.contains(position)) { // this is an existing annotation
            		unchanged.add(position);
            	}
            	else {
            		ProjectionAnnotation annotation = new ProjectionAnnotation();
            		annotation.setType("com.daltelin.annotation.projection.using");
            		newAnnotations.add(new AnnotationPositionReference(annotation, position));
            	}
            }
            
            Position[] p = new Position[]{};
            p = ((CompilationUnit)cu).getAnalyzeBlocksPositions();
            
            for (Position position : p) {
                if (monitor.isCanceled()) {
                    return;
                }            	
            	if(allAnnotationPositions.contains(position)) {				//	this is an existing annotation
            		unchanged.add(position);
            	}
            	else {
            		// Analyze blocks start collapsed unless they overlap an editable block, which
            		// stays expanded.
            		boolean isCollapsed = !isCollapsed((CompilationUnit)cu, position);
            		ProjectionAnnotation annotation = new ProjectionAnnotation(isCollapsed);
            		newAnnotations.add(new AnnotationPositionReference(annotation, position));
            	}
            }
            
            List<ProjectionAnnotation> deletions = new ArrayList<ProjectionAnnotation>();
            for (Position pos : allAnnotationPositions) {
                if (monitor.isCanceled()) {
                    return;
                }
                // Every old annotation whose position was not kept is deleted, including those
                // replaced by new ones.
                if (!unchanged.contains(pos)) {
                    ProjectionAnnotation deletion = allAnnotations.get(pos);
                    if (deletion != null) {
                        deletions.add(deletion);
                    }
                }
            }
            replaceAnnotations(model, allAnnotationPositions, newAnnotations, deletions, monitor);
        }
        catch (BadLocationException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
    }
    
    private boolean isCollapsed(CompilationUnit cu, Position block) {
        return AppbuilderEditableCodeUtil.isOverlapedwithEditableBlock(cu, block);
    }

    private void replaceAnnotations(ProjectionAnnotationModel model, List<Position> allAnnotationPositions, List<AnnotationPositionReference> newAnnotations, List<ProjectionAnnotation> deletions, IProgressMonitor monitor) {
        // With an empty model, all additions go in through one replaceAnnotations call instead of
        // one add per annotation.
        if (allAnnotationPositions.size() == 0 && model instanceof IAnnotationModelExtension)  {
            final IAnnotationModelExtension modelCopy= (IAnnotationModelExtension)model;
            final Map<ProjectionAnnotation, Position> additions= new HashMap<ProjectionAnnotation, Position>();
            for (AnnotationPositionReference addition : newAnnotations) {
            	additions.put(addition.annotation, addition.position);
			}
            if (monitor.isCanceled()) {
                return;
            }
            modelCopy.replaceAnnotations(new ProjectionAnnotation[]{}, additions);
            return;            
        }
     
        // Deletions run before additions so a new annotation at the same position as a deleted one
        // is not removed again.
        for (ProjectionAnnotation deletion : deletions) {
            model.removeAnnotation(deletion);
        }
        
        for (AnnotationPositionReference addition : newAnnotations) {   
            model.addAnnotation(addition.annotation, addition.position);
        }       
    }    
    
    /**
     * Returns an array of folding blocks
     * 
     * @param cu the compilationunit
     * @param monitor the progress monitor
     * @return array of found folding blocks
     */ 
	private Object[] getFoldingBlocks(ICompilationUnit cu, IProgressMonitor monitor) {
		
		return cu.getFoldingBlocks().toArray();		
	}
	
	/**
	 * Searches for all using blocks within the file
	 * @param cu the ICompilation unit
	 * @param monitor the progress monitor
	 * @return list of using positions (absolute from the beginning of the file)
	 * @throws BadLocationException 
	 */
	private Position[] getUsingBlocks(ICompilationUnit cu, IProgressMonitor monitor) throws BadLocationException {
		List<Position> usingBlocks = new ArrayList<Position>();
		IStatement statement=cu.getFirstChildStatement();
		IStatement lastUsingStatement;

		// Statement type USING marks a USING statement here; each run of two or more adjacent ones
		// becomes one fold.
		while (statement != null) {
			if (statement.getStatementType() == ProgressParserTokenTypes.USING) {
				//find the last contiguous using statement
				lastUsingStatement=findEndUsingStatement(statement, monitor);
				if (lastUsingStatement != null) {
					int start = statement.getStartPosition();
					// The end is moved one past the token end; with the -1 applied to start, a run
					// from position 1 to token end 40 gives offset 0 and length 40.
					int end = DocumentUtilities.getEndOfToken((IASTNode) lastUsingStatement, fSourceViewer.getDocument()) + 1;
					int length = end - start;
					Position p = new Position(start - 1, length);
					usingBlocks.add(p);
					//continue to search with interval after last using (in case if we have using statements further in the code) 
					statement=lastUsingStatement.getNextStatement();
				} else {
					statement = statement.getNextStatement();
				}
			} else {
				statement = statement.getNextStatement();
			}
		}
		return usingBlocks.toArray(new Position[usingBlocks.size()]);
	}

	/**
	 * Searches for end of contiguous using
	 * @param firstUsingStatement
	 * @param monitor
	 * @return the last statement of contiguous using or null if there is no following using statement
	 */
	private IStatement findEndUsingStatement(IStatement firstUsingStatement, IProgressMonitor monitor) {
		IStatement nextStatement=firstUsingStatement.getNextStatement();
		IStatement lastStatement=null;
		// The count includes the first statement; a lone USING gives null and no fold.
		int count=1;
	
		while(nextStatement != null && nextStatement.getStatementType() == ProgressParserTokenTypes.USING) {
			lastStatement=nextStatement;
			nextStatement=nextStatement.getNextStatement();
			count++;
		}

		if (count >= 2)
			return lastStatement;
		
		return null;
	}
    
    /**
     * Get the line number for given position within the document.
     * 
     * @param position in which line number being searched.
     * @return index of the line
     * @see IDocument#getLineOfOffset(int)
     */
    private int getLineNumber(int position) {
        try {
            return document.getLineOfOffset(position);
        }
        catch (BadLocationException e) {
            // -1 marks an invalid offset; the line-span checks then use it as is.
            return -1;                    
        }
    }        
}
