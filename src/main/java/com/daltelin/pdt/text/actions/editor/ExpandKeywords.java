/*
 * Editor action whose work step runs the keyword-expansion change gatherer through the inherited
 * progress-monitor runner, under the progress label shown below.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.text.refactor.ExpandKeywordChangeGatherer;

import java.util.ResourceBundle;

public class ExpandKeywords extends InsertIntoEditorAction
{
    
    public ExpandKeywords(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor)
    {
        super(bundle, prefix, editor);
    }
    
    @Override
    protected void doActualWork()
    {
        runWithProgressMonitor("Performing expand keywords...", new ExpandKeywordChangeGatherer());
    }
}
