/*
 * Completion proposal for a built-in method: it inserts the hit's string form over the replacement
 * range, is ranked with the program-method priority from CompletionProposalComparator, shows a
 * decorated method icon and offers no extra info. When the inserted text ends in a closing
 * parenthesis, the caret is placed just before it.
 */
package com.daltelin.pdt.text.editor.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class BuiltinMethodProposal extends CompletionProposal {

    public BuiltinMethodProposal(int replacementOffset, int length, Object hit) {
        super(replacementOffset, length, hit);
    }

    @Override
    public int getPriority() {
        return CompletionProposalComparator.getPrgmPriority(CompletionProposalComparator.PGM_TYPE_METHOD);
    }

    @Override
    public String getAdditionalProposalInfo() {
        return null;
    }

    @Override
    public Image getImage() {
        int flag = 16777216;
        return getDecoratedImage("icons/16/method_obj.gif", flag);  //$NON-NLS-1$
    }
    
    protected String getReplacementString(IDocument document) {
        // The document is not consulted; the text is hit.toString().
        return hit.toString();
    }

    
    /**
     * Inserts the proposal into the given document.
     * 
     * @param document
     */
    public void apply(IDocument document) {

        try {
            String replacementStr = getReplacementString(document);
            // A BadLocationException from replace is caught and ignored, so a bad range is not
            // reported.
            document.replace(replacementOffset, replacementLength, replacementStr);
        } catch (BadLocationException x) {
        }
       
    }

    public Point getSelection(IDocument document) {
        // E.g. "Foo()" inserted at offset 10 is 5 characters long, so the caret goes to 10 + 5 - 1
        // = 14, between the parentheses, with no selection.
        if (hit.toString().endsWith(")")) { //$NON-NLS-1$
            return new Point(replacementOffset + getReplacementString(document).length() - 1, 0);
        }
        return super.getSelection(document);
    }
    
}
