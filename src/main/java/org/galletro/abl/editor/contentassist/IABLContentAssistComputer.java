package org.galletro.abl.editor.contentassist;

import java.io.File;

/**
 * Computes proposals at an offset of a document's text, for a client without a text viewer.
 */
public interface IABLContentAssistComputer {

    public ICompletionProposal[] computeCompletionProposals(int offset, File file, String doc);
}
