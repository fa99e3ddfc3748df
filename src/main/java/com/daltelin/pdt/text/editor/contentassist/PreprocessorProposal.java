/*
 * Completion proposal for a preprocessor name, which serves as its inserted, displayed and string
 * text. The system flag decides both the icon and whether help text is looked up. Its sort
 * priority is the comparator's keyword priority for the preprocessor kind.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.decorator.OEElementImageDescriptor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;

/**
 * Proposal of a preprocessor. 
 *
 */
public class PreprocessorProposal extends CompletionProposal {
	boolean system;
	String preprocessor;
	
	/**
	 * The name goes to the superclass as the replacement text and is also kept here for display
	 * and the help lookup.
	 */
	public PreprocessorProposal(int replacementOffset, int length, String preprocessor, boolean system) {
		super(replacementOffset, length, preprocessor);
		this.preprocessor = preprocessor;
		this.system = system;
	}

	@Override
	public String getAdditionalProposalInfo() {
		// Help is looked up only for system preprocessors; user-defined ones have no extra
		// information.
		if(system){
		HelpManager helpManager = HelpPlugin.getDefault().getHelpManager();
		// 12: preprocessor keyword context
		LanguageKeyword keyword = helpManager.getKeyword(this.preprocessor, HelpManager.PREPROCESSOR);
		// With no help entry for this name, the result is null, the same as for a non-system
		// preprocessor.
		if(keyword != null){
			return keyword.getDescription();
		}
		}
		return null;
	}

	@Override
	public Image getImage() {
		 if(system) {
			// System preprocessors get the decorated icon; others get the shared preprocessor
			// image.
			return getDecoratedImage("icons/16/preprocessor.gif", OEElementImageDescriptor.SYSTEM);
		 }
		 else {
			return SharedImages.IMAGE_PREPROCESSOR;
		 }
	}

	@Override
	protected String getReplacementString(IDocument document) {
		// The stored name is inserted as it is, whatever the document holds.
		return preprocessor;
	}

	@Override
	public String getDisplayString() {
		return preprocessor;
	}
	
	@Override
	public String toString() {
		return preprocessor;
	}
	
	@Override
	public int getPriority() {
		return CompletionProposalComparator.getKeyWordPriority(CompletionProposalComparator.KW_TYPE_PREPROC);
	}
}
