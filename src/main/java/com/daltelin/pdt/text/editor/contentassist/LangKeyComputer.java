/*
 * Offers keyword proposals for a plain word at the caret by searching the shared help manager and
 * adding one KeywordCompletionProposal per hit to the context. Words containing a colon are left
 * to the member computer, and the hide-keyword preference turns this computer off. The result is 1
 * when at least one proposal was added, otherwise -1.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;

import java.util.Set;

/**
 * Bootstrap keyword help.
 */
public class LangKeyComputer implements IContentAssistComputer {
    HelpManager helpManager;

    public LangKeyComputer() {
        helpManager = HelpPlugin.getDefault().getHelpManager();
    }

    public int computeProposals(ContentAssistContext context, ProposalCategory locator) {
        if (context.getPreferenceFetcher().isHideKeyword()) return -1;

        String word = context.getContextWord();
        // The colon test divides the work with the member computer: "buf:NA" returns -1 here.
        int idx = word.indexOf(":");
        if (idx < 0) // object can't have : in it
        {
            Set hits = helpManager.searchHelp(word);

            if (hits.size() == 0) return -1;
            boolean added = false;

            // Hits that are not LanguageKeyword instances bypass the skip check and are always
            // added.
            for (Object hit : hits) {
                // skip IF... phrases and preprocessor keywords
                if (hit instanceof LanguageKeyword) {
                    LanguageKeyword langKey = (LanguageKeyword)hit;

                    // IF... phrases and preprocessor keywords (PREPROCESSOR) are never offered as plain
                    // keyword proposals.
                    if (langKey.getName().startsWith("IF...") ||
                            langKey.getKeywordType() == HelpManager.PREPROCESSOR) {
                        continue;
                    }
                }

                KeywordCompletionProposal proposal = new KeywordCompletionProposal(context.getReplaceStart(),
                        context.getReplaceLength(), hit);
                // The full typed word is the hint, so the proposal can match its casing.
                proposal.setHint(word);

                context.addProposal(proposal);
                added = true;
            }
            // Returns -1 when every hit was skipped above.
            return added ? 1 : -1;
        }
        return -1;
    }
}
