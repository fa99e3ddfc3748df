/*
 * Applies indentation to the selected text, and also re-indents pasted code once the editor has
 * been reconciled. doActualWork picks a change gatherer by the tabularformatting preference and
 * hands it to the inherited runner; applyChanges then keeps only the changes that replace
 * whitespace-only text. For a paste, reconciled reads the clipboard, sets the selection field to
 * the pasted range and calls doActualWork, so getTextSelection gives the runner that range instead
 * of the editor's selection. The field is cleared right afterwards, and the delegate's paste flag
 * is cleared after every reconcile that gets past the early checks.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.OESourceViewerConfiguration;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.format.tabularformatting.TabularFormattingChangeGatherer;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.reconciler.ABLReconcileEvent;
import com.daltelin.pdt.text.reconciler.IABLReconcilingListener;
import com.daltelin.pdt.text.refactor.DocTextChange;
import com.daltelin.pdt.text.refactor.ICodeChangeGatherer;
import com.daltelin.pdt.text.refactor.IndentationChangeGatherer;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;

public class FixIndentation extends InsertIntoEditorAction implements
        IABLReconcilingListener {
    
    /**
     * In some cases this variable is used to determine the selected text inside
     * editor
     */
    private ITextSelection selection = null;
    
    /**
     * Starts disabled and registers itself with the delegate for reconcile events, which is how
     * reconciled gets called.
     */
    public FixIndentation(ResourceBundle bundle, String prefix,
            IOESourceEditorActionsDataProvider editor) {
        super(bundle, prefix, editor);
        setEnabled(false);
        getDelegate().addReconcileListener(this);
    }
    
    public void aboutToBeReconciled() {
    }
    
    public void reconciled(ABLReconcileEvent event) {
        
        // level 1 is skipped
        if (event.dlevel == 1
                || event.cu == null)
            return;
        
        // An early return above leaves the paste flag set, so the paste is handled by the next
        // reconcile that passes those checks.
        IOESourceEditorActionsDataProvider dataProvider = getDelegate();
        if (dataProvider != null) {
            IPreferenceStore store = OEPlugin.getDefault()
                    .getPreferenceStore();
            try {
                if (dataProvider.isPasteOccured() && store != null
                        && store.getBoolean("AutoIndentOnPaste")) {
                    indentPastedCode();
                }
            } catch (BadLocationException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            } finally {
                // Cleared in finally, so each paste leads to at most one indentation attempt,
                // whether the preference is off or indenting threw.
                dataProvider.setPasteOccured(false);
            }
        }
    }
    
    /**
     * Indents the pasted text on reconcile
     * 
     * @throws BadLocationException
     *     Thrown in cas of any wrong document offset.
     */
    private void indentPastedCode() throws BadLocationException {
        TextTransfer plainTextTransfer = TextTransfer.getInstance();
        // The clipboard is created only to read the current text and is disposed at once, since it
        // holds system resources.
        Clipboard clipboard = new Clipboard(getShell().getDisplay());
        String text = (String)clipboard.getContents(plainTextTransfer,
                DND.CLIPBOARD);
        clipboard.dispose();
        if (text != null && text.length() > 0) {
            /*
             * If code-completion popup is active before
             * pasting we will show the popup once again after indentation of
             * pasted code to give chance of correction in editor.
             */
            boolean proposalPopupActive = isProposalPopupActive();
            // The caret is taken to sit right after the pasted text: a caret at 120 with 20 pasted
            // characters gives the range 100 to 120.
            selection = new TextSelection(getDocument(),
                    getTextSelection().getOffset() - text.length(), text.length());
            doActualWork();
            // Reset so that later runs use the real editor selection again.
            selection = null;
            if (proposalPopupActive) {
                showPossibleCompletions();
            }
        }
        
    }
    
    /**
     * Returns true if view completion popup window is showing in case of
     * OETextEditor view , otherwise false
     * 
     * @return boolean
     */
    private boolean isProposalPopupActive() {
        // Only an OETextEditor with a source viewer configuration can report the popup; any other
        // editor counts as having no popup.
        if (getDelegate().getTextEditor() instanceof OETextEditor) {
            OETextEditor editor = (OETextEditor)getDelegate().getTextEditor();
            OESourceViewerConfiguration oeConfiguration = editor
                    .getOEConfiguration();
            if (oeConfiguration != null) {
                return oeConfiguration.isProposalPopupActive();
            }
        }
        return false;
    }
    
    /**
     * In case of OETextEditor view shows possible completions.
     */
    private void showPossibleCompletions() {
        if (getDelegate().getTextEditor() instanceof OETextEditor) {
            OETextEditor editor = (OETextEditor)getDelegate().getTextEditor();
            OESourceViewerConfiguration oeConfiguration = editor
                    .getOEConfiguration();
            if (oeConfiguration != null) {
                oeConfiguration.showPossibleCompletions();
            }
        }
    }
    
    /**
     * Applies only the changes whose replaced document text is blank
     */
    protected void applyChanges(DocTextChange[] changes)
            throws InvocationTargetException, InterruptedException {
        List<DocTextChange> list = new LinkedList<DocTextChange>();
        try {
            IDocument doc = getDocument();
            if (changes != null && changes.length > 0 && doc != null) {
                for (DocTextChange change : changes) {
                    String text = doc.get(change.getPosition().getOffset(),
                            change.getPosition().getLength());
                    // A change is kept only if its current text is blank after trimming: a change
                    // over "    " passes and one over "  end." is dropped, so this action rewrites
                    // whitespace only, never code text.
                    text = text.trim();
                    if ("".equals(text))
                        list.add(change);
                }
            }
        } catch (BadLocationException e) {
            throw new InvocationTargetException(e);
        }
        // The filtered array, possibly empty, is what the base class applies.
        changes = list.toArray(new DocTextChange[list.size()]);
        super.applyChanges(changes);
    }
    
    protected void doActualWork() {
        ICodeChangeGatherer gatherer = null;
        if(OEPreferences.getBoolean("tabularformatting")){
            gatherer = new IndentAndTabularFormatter();
        } else {
            gatherer = new IndentationChangeGatherer();
        }
        runWithProgressMonitor("Performing Indentation...", gatherer);
    }
    
    /**
     * While a paste is being indented, returns the pasted range; otherwise returns the editor's
     * own selection.
     */
    public ITextSelection getTextSelection() {
        if (selection != null) {
            return selection;
        }
        return super.getTextSelection();
    }
    
    /**
     * An ICodeChangeGatherer that gathers the changes of both the
     * indentation and the tabular formatter
     */
    private class IndentAndTabularFormatter implements ICodeChangeGatherer {
        
        /**
         * Returns the tabular-formatting changes followed by the indentation changes in one array;
         * a gatherer returning null contributes nothing, so two nulls give an empty array. Changes
         * that replace non-blank text are later discarded by applyChanges.
         */
        public DocTextChange[] getFormatChanges(IASTNode node,
                IRegion textSelection, IDocument doc) {
            DocTextChange[] indentationChanges = null;
            DocTextChange[] tabularFormatChanges = null;
            DocTextChange[] finalchanges = null;
            indentationChanges = getFormattingChanges(
                    new IndentationChangeGatherer(), node, textSelection, doc);
            tabularFormatChanges = getFormattingChanges(
                    new TabularFormattingChangeGatherer(), node, textSelection, doc);
            int indentationLen = indentationChanges == null ? 0
                    : indentationChanges.length;
            int tabularFormatLen = tabularFormatChanges == null ? 0
                    : tabularFormatChanges.length;
            finalchanges = new DocTextChange[indentationLen + tabularFormatLen];
            if (tabularFormatChanges != null) {
                System.arraycopy(tabularFormatChanges, 0, finalchanges, 0,
                        tabularFormatLen);
            }
            if (indentationChanges != null) {
                System.arraycopy(indentationChanges, 0, finalchanges,
                        tabularFormatLen, indentationLen);
            }
            return finalchanges;
        }
        
        private DocTextChange[] getFormattingChanges(
                ICodeChangeGatherer changeGatherer, IASTNode node,
                IRegion textSelection, IDocument doc) {
            return changeGatherer.getFormatChanges(node, textSelection, doc);
        }
        
    }
}
