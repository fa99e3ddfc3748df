/*
 * Supplies template proposals by delegating to one OETemplateCompletionProcessor, using the
 * viewer, offset and word from the context. It returns -1 when macros are hidden by preference,
 * when there is no viewer, or when nothing matched. Otherwise it adds every proposal and returns
 * 1, not the number added.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.text.editor.templates.OETemplateCompletionProcessor;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * 
 * Uses the just the builtin JFace template mechanism for computing
 * the template choices for the Content Assist context
 */

public class TemplateComputer implements IContentAssistComputer {

    /**
     * One processor per computer instance, reused across calls.
     */
    OETemplateCompletionProcessor processor = new OETemplateCompletionProcessor();
    
    @Override
    public int computeProposals( ContentAssistContext context, ProposalCategory category ) {
        
        if (!shouldShowTemplates(context))
        {
            return -1;
        }
        
        ICompletionProposal[] proposals = ContentAssistUtil.NO_PROPOSALS;
        if (context.getViewer() != null) {
            proposals = processor.computeCompletionProposals(context.getViewer(), context.getDocumentOffset(), context.getContextWord());
        }
        // A missing viewer leaves NO_PROPOSALS, so it reports -1 the same way as no matches.
        if(proposals.length==0){         
            return -1;
        }
        context.addProposals(proposals);
        return 1;
    }    

    private boolean shouldShowTemplates(ContentAssistContext context){        
        return !context.getPreferenceFetcher().isHideMacro();
    }
}
