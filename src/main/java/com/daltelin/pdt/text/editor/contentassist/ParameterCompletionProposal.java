/*
 * A completion proposal that inserts the hit's text and, when applied, replaces whatever the
 * viewer has selected instead of the range given at construction. It gives no additional info and
 * uses the variable priority, and its equality and hash code follow the hit text.
 */
package com.daltelin.pdt.text.editor.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * This class enables the user to select a proposal and use the return value as a parameter for a method call.
 */
public class ParameterCompletionProposal extends CompletionProposal{

    public ParameterCompletionProposal(final int replacementOffset, final int length, final String hit) {
    	super(replacementOffset, length, hit);
    }
    @Override
    protected String getReplacementString(IDocument document){
    	return hit.toString();
    }

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.editor.contentassist.CompletionProposal#apply(org.eclipse.jface.text.ITextViewer, char, int, int)
	 */
	@Override
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
    	// The selection's x becomes the start and y the length, overwriting the stored range; a
    	// selection starting at 40 and spanning 5 characters is replaced by the hit, and the
    	// offset argument is ignored.
    	Point sel = viewer.getSelectedRange();

    	replacementOffset = sel.x;
    	replacementLength = sel.y;
		super.apply(viewer, trigger, stateMask, replacementOffset);
	}
	@Override
	public String getAdditionalProposalInfo() {
		return null;
	}
	@Override
	public Image getImage() {
		return super.getImage();
	}
	@Override
	public String toString() {
		return hit.toString();
	}	
	
	@Override
	public int getPriority() {
		 return CompletionProposalComparator.getVariablePriority(false);
	}
	
	@Override
	public boolean equals(Object obj){
		// Compares against the other object's string form, so two proposals with the same hit text
		// are equal, consistent with hashCode.
		return hit.equals(obj.toString());
	}
	@Override
	public int hashCode() {
		return hit.hashCode();
	}
	
}
