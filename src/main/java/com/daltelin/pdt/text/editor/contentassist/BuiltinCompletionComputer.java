/*
 * Fills the completion list with language-help entries for the word before the cursor. A word
 * containing a colon is treated as object member access: each member the help manager parses from
 * it becomes a HelpCompletionProposal, and the hit count is returned. Otherwise, unless keywords
 * are hidden in the preferences, keyword matches become KeywordCompletionProposals and -1 is
 * returned. Every proposal replaces the same range and carries the word as its hint.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;

import java.util.Iterator;
import java.util.Set;

public class BuiltinCompletionComputer implements IContentAssistComputer {

    /**
     * Adds help proposals for object references ("obj:") or keyword proposals otherwise.
     * 
     * @return the number of object member hits, or -1
     */
    public int computeProposals(ContentAssistContext context, ProposalCategory category) {
        int count = -1;
        String word = context.getContextWord();
        // Any colon in the word, not only a trailing one, selects the member branch.
        int methodStart = word.indexOf(":"); //$NON-NLS-1$
        if (methodStart >= 0) {
            // object member access
            LanguageKeyword[] hits = HelpPlugin.getDefault().getHelpManager().parseObject(word);
            // Zero hits are reported as -1, the value the keyword branch also returns, so callers
            // see -1 whenever no member was found.
            count = hits.length > 0 ? hits.length : -1;
            for (int i = 0; i < hits.length; i++) {
                HelpCompletionProposal prop = new
                        HelpCompletionProposal(context.getReplaceStart(),
                                context.getReplaceLength(), hits[i]);
                prop.setHint(word);
                context.addProposal(prop);
            }

        } else {    
            // check for keywords
            if (!context.getPreferenceFetcher().isHideKeyword()) {
                HelpManager helpMgr = HelpPlugin.getDefault().getHelpManager();
                Set hits = helpMgr.searchHelp(word);
                for (Iterator iter = hits.iterator(); iter.hasNext();) {
                    Object hit = iter.next();
                    // Hits that are not LanguageKeyword objects bypass this filter and are added
                    // as they are.
                    if (hit instanceof LanguageKeyword) {
                        LanguageKeyword langKey = (LanguageKeyword)hit;
                        // IF... entries and PREPROCESSOR keywords are never offered as completions.
                        if (langKey.getName().startsWith("IF...") //$NON-NLS-1$
                            || langKey.getKeywordType() == HelpManager.PREPROCESSOR) {
                            continue;
                        }
                    }
                    // The raw hit is wrapped, whatever its type.
                    KeywordCompletionProposal prop = new
                            KeywordCompletionProposal(context.getReplaceStart(),
                                    context.getReplaceLength(),
                                    hit);
                    prop.setHint(word);
                    context.addProposal(prop);
                }
            }
        }

        return count;
    }

}
