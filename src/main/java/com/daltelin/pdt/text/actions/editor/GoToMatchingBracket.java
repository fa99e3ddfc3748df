package com.daltelin.pdt.text.actions.editor;

import java.util.ResourceBundle;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.viewers.ISelection;

public class GoToMatchingBracket extends OEEditorAction
{
	/**
	 * The action works against any source-viewer data provider, not only full editors.
	 */
	public GoToMatchingBracket(ResourceBundle bundle, String prefix, IOESourceViewerActionsDataProvider editor)
	{
		super(bundle, prefix, editor);
	}

	@Override
	public void run()
	{

		IOESourceViewerActionsDataProvider editor = getDelegate();
		
        // Only a text selection is handled; any other selection makes the action do nothing.
        ISelection selection= editor.getTextSelection();
		if (selection instanceof ITextSelection)
		{
			ITextSelection textSelection= (ITextSelection) selection;
			int offset= textSelection.getOffset();
			ICharacterPairMatcher matcher = editor.getBracketMatcher();
			// Find the matching Bracket
			IRegion match= matcher.match(editor.getDocument(), offset);
			// A null match means no bracket pair at the caret, and the action leaves the selection
			// untouched.
			if (match != null)
			{
				// In case this is an OpenEdge editor, let's set the highlightrange to nothing
				if (editor instanceof IOESourceEditorActionsDataProvider)
				{
					((IOESourceEditorActionsDataProvider)editor).getTextEditor().resetHighlightRange();
				}		
				// Select and reveal the matching bracket (at the end of the match)
				editor.selectAndReveal(match.getOffset()+match.getLength(), 0);
			}
		}
	}
}
