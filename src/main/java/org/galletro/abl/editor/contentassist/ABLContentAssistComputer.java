package org.galletro.abl.editor.contentassist;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.langref.help.HelpPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;

/**
 * Completes the word before an offset of a client's text, without the editor and its project: the
 * symbols of the text visible there (its variables, buffers, procedures …) and the keywords of the
 * language reference that start with the word. The text is parsed on its own.
 */
public class ABLContentAssistComputer implements IABLContentAssistComputer {

    @Override
    public ICompletionProposal[] computeCompletionProposals(int offset, File file, String doc) {
        int start = offset;
        while (start > 0 && (Character.isJavaIdentifierPart(doc.charAt(start - 1)) || doc.charAt(start - 1) == '-')) {
            start--;
        }
        String word = doc.substring(start, offset);
        List<ICompletionProposal> proposals = new ArrayList<>();
        ICompilationUnit cu = ASTManager.getASTManager().createAST(new Document(doc), new PropathASTContext(null),
                new NullProgressMonitor(), 1);
        if (cu != null) {
            for (Symbol symbol : cu.getSymbolTable().getVisibleSymbols(word, offset)) {
                proposals.add(new KeywordCompletionProposal(start, word.length(), symbol.getName()));
            }
        }
        for (Object keyword : HelpPlugin.getDefault().getHelpManager().searchHelp(word, false)) {
            proposals.add(new KeywordCompletionProposal(start, word.length(), keyword));
        }
        return proposals.toArray(new ICompletionProposal[0]);
    }
}
