/*
 * Offers each data type name from the context that matches the typed text as a keyword proposal,
 * built from the help manager's DATATYPE entry for that name. It returns -1 without proposals when
 * keywords are hidden, and otherwise the number of proposals added.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;

public class ScalarTypeCompletionComputer implements IContentAssistComputer {

    @SuppressWarnings("unused")
    public int computeProposals(ContentAssistContext context, ProposalCategory proposalCategory) {
        int count = 0;
        
        if (context.getPreferenceFetcher().isHideKeyword()) {
            return -1;
        }
        
        String[] dataTypes = context.getDataTypeNames();
        HelpManager helpManager = HelpPlugin.getDefault().getHelpManager();
        
        for (String dataType : dataTypes) {
            if (context.validMatch(dataType)) {
                LanguageKeyword keyword = helpManager.getKeyword(dataType, HelpManager.DATATYPE);
                // Names with no DATATYPE help entry are skipped and not counted.
                if (keyword != null) {
                    context.addProposal(new KeywordCompletionProposal(
                            context.getReplaceStart(), 
                            context.getReplaceLength(), 
                            keyword));
                    count++;
                }
            }
        }
        
        return count;
    }
}
