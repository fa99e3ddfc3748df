package org.galletro.abl.editor.contentassist;

import org.galletro.abl.langref.help.LanguageKeyword;

/**
 * A keyword proposal of the editor's content assist, for the language server: its hit, when a
 * keyword of the language reference, is the language server's {@link LanguageKeyword}.
 */
public class KeywordCompletionProposal extends com.daltelin.pdt.text.editor.contentassist.KeywordCompletionProposal
        implements ICompletionProposal {

    public KeywordCompletionProposal(int replacementOffset, int length, Object hit) {
        super(replacementOffset, length, hit instanceof com.daltelin.pdt.langref.help.LanguageKeyword
                ? new LanguageKeyword((com.daltelin.pdt.langref.help.LanguageKeyword) hit) : hit);
    }

    /**
     * The keyword's replacement does not depend on the document.
     */
    public String getReplacementString() {
        return getReplacementString(null);
    }
}
