/*
 * Turns ABL content-assist proposals into LSP completion items for a cursor position.
 * computeContentAssist wraps the text in a JFace Document, turns the line and character into an
 * offset, asks an IABLContentAssistComputer for proposals, and maps keyword and member proposals
 * to items. Proposals of any other type are dropped. The doc field holds the text from the latest
 * call and is read both by getOffset and by Member.getReplacementString, so it has to be set
 * before either of them runs.
 */
package org.galletro.abl.tools.lsp.internal.handlers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.galletro.abl.editor.contentassist.ABLContentAssistComputer;
import org.galletro.abl.editor.contentassist.IABLContentAssistComputer;
import org.galletro.abl.editor.contentassist.ICompletionProposal;
import org.galletro.abl.editor.contentassist.KeywordCompletionProposal;
import org.galletro.abl.editor.contentassist.Member;
import org.galletro.abl.langref.help.LanguageKeyword;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompletionHandler {
    
    private static final Logger log =
            LoggerFactory.getLogger(CompletionHandler.class);
    /**
     * Created lazily on first use and reused by every later call.
     */
    private IABLContentAssistComputer ablComputer;
    /**
     * Replaced on each computeContentAssist call, so concurrent calls on one instance would see
     * each other's text.
     */
    IDocument doc;
    public CompletionHandler()    {
        
    }
    
    
    public List<CompletionItem> computeContentAssist(
            TextDocumentPositionParams position, File file, String docText) {
            
        List<CompletionItem> proposalList = new ArrayList<>();
        ICompletionProposal[] proposals =  new ICompletionProposal[0];
        
        doc = new Document(docText);
        int offset = getOffset(position.getPosition().getLine(),
                position.getPosition().getCharacter());
        // -1 means the line is outside the document, and the caller then gets an empty list
        // instead of an error.
        if (offset == -1) {
            return proposalList;
        }
        
        proposals = computeNewProposals(offset, file, docText);
        
        for (ICompletionProposal cp : proposals) {
            if (cp instanceof KeywordCompletionProposal) {
                KeywordCompletionProposal keyProposal =
                        (KeywordCompletionProposal) cp;
                CompletionItem item = new CompletionItem();
                item.setLabel(keyProposal.getDisplayString());
                item.setKind(CompletionItemKind.Keyword);

                // The replacement text goes in the item's data, not its insert text, so the label
                // is what the client inserts unless it resolves the data.
                item.setData(new String(keyProposal.getReplacementString()));
                // Documentation is set only when the hit is a LanguageKeyword; other keyword hits
                // produce an item without it.
                if (keyProposal.getHit() instanceof LanguageKeyword) {
                    LanguageKeyword lang =
                            (LanguageKeyword) keyProposal.getHit();
                    item.setDocumentation(lang.getDescription());

                }
                proposalList.add(item);
            }
            // This is a separate check rather than an else branch, so a proposal that is both a
            // keyword proposal and a Member would yield two items.
            if (cp instanceof Member) {
                Member member = (Member) cp;
                CompletionItem item = new CompletionItem();
                item.setLabel(member.getDisplayString());
                item.setKind(CompletionItemKind.Method);
                // The member's replacement string is computed against the Document built from this
                // call's text.
                item.setData(new String(member.getReplacementString(doc)));
                proposalList.add(item);
                
            }
        }
        
        
        
        return proposalList;
        
    }
    
    /**
     * The offset is an absolute character index into the text, and the same text is passed to the
     * computer along with the file.
     */
    private ICompletionProposal[] computeNewProposals(int offset, File file,
            String doc) {
            
        ICompletionProposal[] proposals = new ICompletionProposal[0];
        ablComputer = createContentAssistComputer();
        proposals =
                ablComputer.computeCompletionProposals(offset, file, doc);
        return proposals;
    }
    
    /**
     * Protected so that a subclass can supply a different computer; the instance it returns is
     * stored and reused.
     */
    protected IABLContentAssistComputer createContentAssistComputer() {
        if (ablComputer == null) {
            ablComputer = new ABLContentAssistComputer();
        }
        return ablComputer;
    }


    /**
     * Only the line is validated; col is added unchecked, so a character past the end of the line
     * yields an offset in a following line.
     */
    private int getOffset(int line, int col) {
        int lineOffset = 0;
        try {
            lineOffset = doc.getLineOffset(line);
            return lineOffset + col;
        }
        catch (BadLocationException e) {
            log.info(e.getMessage());
        }
        return -1;
    }

}
