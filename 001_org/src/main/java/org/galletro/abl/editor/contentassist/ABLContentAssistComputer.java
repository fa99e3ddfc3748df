package org.galletro.abl.editor.contentassist;

import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.pdt.text.editor.contentassist.ContentAssistContext;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

/**
 * Runs the editor's content assist on a document made from a client's text: a viewer that only
 * answers its document stands in for the editor, and the context is the editor-less one of the
 * file. Keyword and member proposals are handed on as the language server's proposals.
 */
public class ABLContentAssistComputer extends com.daltelin.pdt.text.editor.contentassist.ABLContentAssistComputer
        implements IABLContentAssistComputer {

    private String filePath;
    private IDocument document;

    @Override
    public ICompletionProposal[] computeCompletionProposals(int offset, File file, String doc) {
        filePath = file.getPath();
        document = new Document(doc);
        ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(),
                new Class<?>[] { ITextViewer.class },
                (proxy, method, args) -> "getDocument".equals(method.getName()) ? document : null);
        List<ICompletionProposal> proposals = new ArrayList<>();
        for (org.eclipse.jface.text.contentassist.ICompletionProposal proposal : computeCompletionProposals(viewer,
                offset)) {
            if (proposal instanceof com.daltelin.pdt.text.editor.contentassist.KeywordCompletionProposal) {
                Object hit = ((com.daltelin.pdt.text.editor.contentassist.KeywordCompletionProposal) proposal).getHit();
                proposals.add(new KeywordCompletionProposal(offset, 0, hit));
            } else if (proposal instanceof com.daltelin.pdt.text.editor.contentassist.Member) {
                Object hit = ((com.daltelin.pdt.text.editor.contentassist.Member) proposal).getHit();
                proposals.add(hit instanceof IMemberInfo ? new Member(offset, 0, (IMemberInfo) hit)
                        : new Member(offset, 0, (IProcedureInfo) hit));
            }
        }
        return proposals.toArray(new ICompletionProposal[0]);
    }

    @Override
    protected ContentAssistContext createContentAssistContext(ITextViewer viewer, int documentOffset) {
        return new ContentAssistContext(filePath, document, documentOffset);
    }
}
