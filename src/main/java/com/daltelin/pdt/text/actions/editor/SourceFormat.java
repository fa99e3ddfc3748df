/*
 * Holds the format action's entry points, whose bodies here are empty, and a helper that gathers
 * document edits for a region.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.refactor.DocTextChange;
import com.daltelin.pdt.text.refactor.ExpandKeywordChangeGatherer;
import com.daltelin.pdt.text.refactor.ICodeChangeGatherer;
import com.daltelin.pdt.text.refactor.VariableFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.texteditor.ITextEditor;

public class SourceFormat {

	/**
	 * Creates the action; the arguments are not used.
	 * 
	 * @param bundle
	 *            the resource bundle
	 * @param prefix
	 *            the prefix string
	 * @param editor
	 *            the editor reference
	 */
	public SourceFormat(ResourceBundle bundle, String prefix, ITextEditor editor) {
	}

	protected void doActualWork() {
	}

	public void update() {
	}

	/**
	 * Collects the keyword expansion changes and, when variable alignment is
	 * enabled, the variable alignment changes for the given region.
	 */
	private DocTextChange[] getDocumentChanges(ICompilationUnit cunit, IRegion textSelection, IDocument doc) {
		// Gathers edits from one or two gatherers in order: keyword expansion first, then variable
		// alignment when the "alignvariables" preference is on.
		List<DocTextChange> allChanges = new ArrayList<DocTextChange>();

		ICodeChangeGatherer c = new ExpandKeywordChangeGatherer();
		DocTextChange[] changes = c.getFormatChanges(cunit, textSelection, doc);
		// Every change from each gatherer is appended in the order that gatherer returned it.
		allChanges.addAll(Arrays.asList(changes));

		if (OEPreferences.isTrue("alignvariables")) {
			c = new VariableFormatter();
			changes = c.getFormatChanges(cunit, textSelection, doc);
			allChanges.addAll(Arrays.asList(changes));
		}
		// The result array is sized exactly to the collected list; it is empty when neither
		// gatherer produced changes.
		return allChanges.toArray(new DocTextChange[allChanges.size()]);
	}
}
