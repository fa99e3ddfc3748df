/*
 * Base for actions that wrap the selected editor text in a named template. The constructor
 * subscribes the action to the editor's selection provider, so every text selection change reruns
 * update. update enables the action only for a non-empty selection and, in structured documents,
 * only where canApplySpeedScriptAction also agrees. doActualWork asks a template completion
 * processor for proposals at the selection start, filtered by getTemplateName, and applies the
 * first proposal whose toString equals that name.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.text.editor.templates.OETemplateCompletionProcessor;
import com.daltelin.pdt.text.editor.templates.OETemplateProposal;

import java.util.ResourceBundle;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public abstract class SurroundWith extends InsertIntoEditorAction implements ISelectionChangedListener {
    public SurroundWith(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor) {
        super(bundle, prefix, editor);
        editor.getTextEditor().getSelectionProvider().addSelectionChangedListener(this);
    }

    /**
     * Subclasses supply one name that serves two purposes: it filters the processor's proposals,
     * and it picks the proposal to apply by exact, case-sensitive comparison.
     */
    protected abstract String getTemplateName();

    @Override
    protected void doActualWork() {
        ITextSelection textSelection = this.getTextSelection();
        // A null or empty selection does nothing here; canApplyAction applies the same rule to
        // enablement.
        if (textSelection != null && textSelection.getLength() > 0) {
            OETemplateCompletionProcessor processor = new OETemplateCompletionProcessor();
            ISourceViewer viewer = this.getDelegate().getAdapter(ISourceViewer.class);
            ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer,
                                                                                   textSelection.getOffset(),
                                                                                   this.getTemplateName());
            if (proposals.length > 0) {
                for (ICompletionProposal proposal : proposals) {
                    OETemplateProposal proTemplateProposal = (OETemplateProposal) proposal;
                    if (proTemplateProposal.toString().equals(this.getTemplateName())) {
                        // Only the first proposal whose toString matches is applied, at the
                        // selection start, and the method then returns. If nothing matches, the
                        // document is left unchanged.
                        proTemplateProposal.apply(viewer, '\0', 0, textSelection.getOffset());
                        Point caret = proTemplateProposal.getSelection(viewer.getDocument());
                        viewer.setSelectedRange(caret.x, caret.y);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void update() {
        super.update();
        boolean enabled = this.isEnabled();
        if (enabled) {
            enabled = canApplyAction(this.getTextSelection());
        }
        // For structured documents the selection must pass a second check as well; any false
        // result disables the action.
        if (enabled && this.getDocument() instanceof IStructuredDocument) {
            enabled = this.canApplySpeedScriptAction(this.getTextSelection(), true);
        }
        this.setEnabled(enabled);
    }

    private boolean canApplyAction(ITextSelection textSelection) {
        if (textSelection != null) {
            return textSelection.getLength() != 0;
        } else {
            return false;
        }
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // Selection events that are not text selections leave the enabled state untouched.
        if (event.getSelection() instanceof ITextSelection) {
            this.update();
        }
    }
}
