/*
 * Adds the CATEGORY_OTM_TYPE and CATEGORY_SCALAR_TYPE proposals to the context, then turns every
 * CompletionProposal in it into a QuotedCompletionProposal with both open and close quote
 * insertion switched off. Existing quoted proposals are reused rather than wrapped again. The
 * context's proposals are then replaced by this list.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.analyze.ProposalCategory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Converts non-quoted completion proposals to quoted completion proposals.
 * 
 *
 */
public class QuotedCompletionComputer implements IContentAssistComputer {

	@Override
	public int computeProposals(ContentAssistContext context, ProposalCategory category) {
		context.addCategoryProposals(CompletionComputers.CATEGORY_OTM_TYPE, ProposalCategory.NONE);
		context.addCategoryProposals(CompletionComputers.CATEGORY_SCALAR_TYPE, ProposalCategory.NONE);
		List<ICompletionProposal> quotedCompletionProposals = new ArrayList<ICompletionProposal>();
		ICompletionProposal[] completionProposals = context.getProposals();
		for (int i = 0; i < completionProposals.length; i++) {
			// Proposals that are not CompletionProposal instances are not copied, so they are gone
			// after the context is cleared.
			if (completionProposals[i] instanceof CompletionProposal) {
				if (completionProposals[i] instanceof QuotedCompletionProposal) {
					QuotedCompletionProposal proposal = (QuotedCompletionProposal) completionProposals[i];
					proposal.setInsertOpenQuotes(false);
					proposal.setInsertCloseQuotes(false);
					quotedCompletionProposals.add(proposal);
				}
				else {
					CompletionProposal proposal = (CompletionProposal) completionProposals[i];
					QuotedCompletionProposal quotedProposal = new QuotedCompletionProposal(proposal);
					quotedProposal.setInsertCloseQuotes(false);
					quotedProposal.setInsertOpenQuotes(false);
					quotedCompletionProposals.add(quotedProposal);
				}
			}
		}
		// Clearing happens only after the array from getProposals has been fully read. The
		// returned count is read back from the context after the replacement.
		context.clearProposals();
		context.addProposals(quotedCompletionProposals.toArray(new ICompletionProposal[0]));
		
		return context.getProposals().length;
	}
}
