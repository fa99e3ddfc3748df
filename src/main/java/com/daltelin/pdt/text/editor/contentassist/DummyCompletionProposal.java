/*
 * Placeholder proposal whose apply changes nothing; it offers no extra info, leaves the cursor at
 * the replacement offset with an empty selection, and has a fixed priority of 1000.
 */
package com.daltelin.pdt.text.editor.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;

public class DummyCompletionProposal extends CompletionProposal {

	public DummyCompletionProposal(int replacementOffset, int replacementLength, Object hit) {
		super(replacementOffset, replacementLength, hit);
	}

	public String getAdditionalProposalInfo() {
		return null;
	}
	
	public void apply(IDocument document) {
		
	}
	
	public Point getSelection(IDocument document) {
		return new Point(replacementOffset, 0);
	}
	
	public int getPriority() {
		return CompletionProposalComparator.PRIORITY_HIGHLY_RELEVANT;
	}

}
