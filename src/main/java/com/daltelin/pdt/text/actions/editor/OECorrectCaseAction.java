/*
 * Runs a keyword casing pass over the editor under a progress message, but only when the
 * keywordCasing preference is not an empty string.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.refactor.KeywordCasingChangeGatherer;

import java.util.ResourceBundle;

public class OECorrectCaseAction extends InsertIntoEditorAction {
	public OECorrectCaseAction(ResourceBundle bundle, String prefix,
			IOESourceEditorActionsDataProvider editor) {
		super(bundle, prefix, editor);
	}

	@Override
	protected void doActualWork() {
		if(keywordCasingIsEnabled()) 
		{
			runWithProgressMonitor("Performing casing...", new KeywordCasingChangeGatherer());
		}
	}

	private boolean keywordCasingIsEnabled() {
		return (!"".equals(OEPreferences.getPreference("keywordCasing")));
	}
}
