package org.galletro.abl.editor.contentassist;

import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IProcedureInfo;

import org.eclipse.jface.text.IDocument;

/**
 * A member proposal of the editor's content assist, for the language server, which reads its
 * replacement text.
 */
public class Member extends com.daltelin.pdt.text.editor.contentassist.Member implements ICompletionProposal {

    public Member(int replacementOffset, int length, IMemberInfo info) {
        super(replacementOffset, length, info, false);
    }

    public Member(int replacementOffset, int length, IProcedureInfo info) {
        super(replacementOffset, length, info);
    }

    @Override
    public String getReplacementString(IDocument document) {
        return super.getReplacementString(document);
    }
}
