/*
 * Contract for turning a text viewer and caret offset into completion proposals, plus the context
 * used to compute them.
 */
package com.daltelin.pdt.text.editor.contentassist;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface IABLContentAssistComputer {
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset);

    public IABLContentAssistContext getContext();
}
