/*
 * Wraps another completion proposal and puts double quotes around its inserted text. Most queries,
 * such as display string, image, priority and validation, are forwarded to the wrapped proposal.
 * Only the replacement text, the caret position after insertion and the apply step differ. Callers
 * switch the opening and closing quotes on separately through the two setters after construction.
 * When the wrapped proposal is a TypeUsingProposal, apply and getSelection hand over to it
 * entirely, so no quotes are inserted for it.
 */
package com.daltelin.pdt.text.editor.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class QuotedCompletionProposal extends CompletionProposal {

    /**
     * The wrapped proposal, which the delegating methods read from. The constructor also copies
     * its replacement offset, length and hit into this object.
     */
    CompletionProposal containedProposal = null;
    
    /**
     * Both flags start false, so a new wrapper inserts exactly the wrapped text until a setter is
     * called.
     */
    private boolean insertCloseQuotes;
    private boolean insertOpenQuotes;
    
    public QuotedCompletionProposal(CompletionProposal containedProposal) {
        super(containedProposal.replacementOffset, containedProposal.replacementLength, containedProposal.hit);
        this.containedProposal = containedProposal;
    }

    public int getPriority() {
        return containedProposal.getPriority();
    }

    public boolean isInsertCloseQuotes() {
        return insertCloseQuotes;
    }

    public void setInsertCloseQuotes(boolean insertCloseQuotes) {
        this.insertCloseQuotes = insertCloseQuotes;
    }

    public boolean isInsertOpenQuotes() {
        return insertOpenQuotes;
    }

    public void setInsertOpenQuotes(boolean insertOpenQuotes) {
        this.insertOpenQuotes = insertOpenQuotes;
    }

    @Override
    protected String getReplacementString(IDocument document) {
        String replacementString = containedProposal.getReplacementString(document);
        // The closing quote is appended before the opening one is prepended, and the order has no
        // effect on the result. For example, wrapped text abc with both flags set becomes abc in
        // quotes, five characters.
        if (insertCloseQuotes) {
            replacementString += "\"";
        }
        if (insertOpenQuotes) {
            replacementString = "\"" + replacementString;
        }
        return replacementString;
    }

    public String getAdditionalProposalInfo() {
        return containedProposal.getAdditionalProposalInfo();
    }

    public String getDisplayString() {
        return containedProposal.getDisplayString();
    }

    protected boolean shouldAppendBracket(String replacementString) {
        return containedProposal.shouldAppendBracket(replacementString);
    }

    public String toString() {
        return containedProposal.toString();
    }

    public Point getSelection(IDocument document) {
        // Type-using proposals compute their own caret position and ignore the quotes, matching
        // apply, which also delegates for them.
        if (containedProposal instanceof TypeUsingProposal) {
            return containedProposal.getSelection(document);
        }
        // The caret is computed from the quoted text after addPreprocessors has run. It uses this
        // wrapper's own replacementOffset and replacementLength, which the constructor copied from
        // the wrapped proposal.
        String actualInsertion = addPreprocessors(document, getReplacementString(document), replacementOffset, replacementLength);
        // Counts only the closing quote, the one quote that follows the caret position. With
        // replacement offset 10, inserted text "abc" of length 5 and both flags set, the caret
        // lands at 14.
        int quotationsInserted = 0;
        if (isInsertCloseQuotes()) {
            quotationsInserted++;
        }
        // For generic types the caret goes just inside the angle bracket so the type argument can
        // be typed next. With replacement offset 10 and a '<' at index 4 of the inserted text, the
        // caret lands at 15. Without a '<' the wrapped proposal's own selection is used.
        if (containedProposal instanceof CodeProposal.GenericType) {
            // just after '<' char:
            int openBracketPosition = actualInsertion.indexOf('<');
            if (openBracketPosition != -1) { 
                return new Point(replacementOffset + openBracketPosition + 1, 0);
            }
            return containedProposal.getSelection(document);
        }
        return new Point(replacementOffset + actualInsertion.length() - quotationsInserted, 0);        
    }

    public IContextInformation getContextInformation() {
        return containedProposal.getContextInformation();
    }

    public Image getImage() {
        return containedProposal.getImage();
    }

    public int compareTo(Object arg0) {
        return containedProposal.compareTo(arg0);
    }

    public Object getHit() {
        return containedProposal.getHit();
    }

    public void apply(IDocument document) {
        // Type-using proposals are applied by the wrapped proposal itself, so no quotes are added
        // for them.
        if (containedProposal instanceof TypeUsingProposal) {
            containedProposal.apply(document);
        }
        else {
            try {
                // The quoted text, passed through addPreprocessors, replaces the wrapped
                // proposal's range. A BadLocationException from the replace is caught, and apply
                // returns with nothing further done.
                String replacementStr = getReplacementString(document);
                replacementStr = addPreprocessors(document, replacementStr, containedProposal.replacementOffset,
                        containedProposal.replacementLength);
                document.replace(containedProposal.replacementOffset, containedProposal.replacementLength,
                        replacementStr);
            }
            catch (BadLocationException e) {}
        }
    }

    public void selected(ITextViewer viewer, boolean smartToggle) {
        containedProposal.selected(viewer, smartToggle);
    }

    public void unselected(ITextViewer viewer) {
        containedProposal.unselected(viewer);
    }

    public boolean validate(IDocument document, int offset, DocumentEvent event) {
        return containedProposal.validate(document, offset, event);
    }

    protected boolean isValidPrefix(String prefix, IDocument document) {
        return containedProposal.isValidPrefix(prefix, document);
    }

    protected boolean isPrefix(String prefix, String string) {
        return containedProposal.isPrefix(prefix, string);
    }

    protected String getPrefix(IDocument document, int offset) {
        return containedProposal.getPrefix(document, offset);
    }

    public void setEffectivePriority(int priority) {
        containedProposal.setEffectivePriority(priority);
    }

    public int getEffectivePriority() {
        return containedProposal.getEffectivePriority();
    }

}
