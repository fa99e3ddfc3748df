package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.text.AppbuilderEditableCodeUtil;
import com.daltelin.pdt.text.preferences.OEPreferences;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension;
import org.eclipse.jface.text.IFindReplaceTargetExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;

/**
 * 
 * Wrapper for find replace functionality of Eclipse.
 * 
 * Does partial replace all or cancelled from the user where many read-only
 * segements exist in the file.
 * 
 */
class OEABFindReplaceTarget implements IFindReplaceTarget,
		IFindReplaceTargetExtension, IFindReplaceTargetExtension3 {

	/**
	 * All calls are forwarded to this target. The methods of the optional extension interfaces are
	 * guarded by instanceof checks.
	 */
	private IFindReplaceTarget defaultTargetImpl;
	private SourceViewer viewer;
	private boolean isReplaceAllMode = false;

	public OEABFindReplaceTarget(SourceViewer viewer,
			IFindReplaceTarget target) {
		this.viewer = viewer;
		defaultTargetImpl = target;
	}

	@Override
	public int findAndSelect(int offset, String findString,
			boolean searchForward, boolean caseSensitive, boolean wholeWord,
			boolean regExSearch) {
		return findAndSelectWithReadOnlySupport(offset, findString,
				searchForward, caseSensitive, wholeWord, regExSearch);
	}

	/**
	 * 
	 * In case we need to selectively replace all occurences in the file.... some are in
	 * read-only section of the file.   Find next in those parts should not prevent other replace all to occur...
	 * 
	 * @param offset
	 * @param findString
	 * @param searchForward
	 * @param caseSensitive
	 * @param wholeWord
	 * @param regExSearch
	 * @return
	 */
	private int findAndSelectWithReadOnlySupport(int offset, String findString,
			boolean searchForward, boolean caseSensitive, boolean wholeWord,
			boolean regExSearch) {
		//-1 denotes the no match has been found from the current offset
		int currentSerachPosition = 0;
		int findReplacePosition = offset;
		
		// Each pass either returns or moves the start past the current match, so a run of
		// read-only matches is skipped one at a time until a writable match is found or the search
		// yields -1.
		while(currentSerachPosition != -1){
			// The extension variant is tried first because it supports regular expressions. The
			// plain variant drops the regExSearch flag.
			if (defaultTargetImpl instanceof IFindReplaceTargetExtension3) {
				currentSerachPosition = ((IFindReplaceTargetExtension3) defaultTargetImpl)
						.findAndSelect(findReplacePosition, findString,
								searchForward, caseSensitive, wholeWord,
								regExSearch);
			} else if (defaultTargetImpl instanceof IFindReplaceTarget) {
				currentSerachPosition = defaultTargetImpl
						.findAndSelect(findReplacePosition, findString,
								searchForward, caseSensitive, wholeWord);
			}
			
			// Plain find and next-match must still stop on read-only text. Only replace all skips
			// those matches, because replacing them would be refused.
			if(currentSerachPosition == -1 || !isReplaceAllMode()){
				//No find any selection, find is not invoked from replace all
				return currentSerachPosition;
			}
			
			ITextSelection selection = (ITextSelection)viewer.getSelection();
			
			// When the preference is off, all generated code is treated as editable, so the first
			// match is accepted.
			Boolean isAutoGenCodeReadOnly = isAutoGenCodeReadOnly();
			if(!isAutoGenCodeReadOnly){
				//user has turned off the auto generated code read-only feature.
					return currentSerachPosition;
			}
			if( AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), viewer, selection.getOffset(), true))
			{
				//Ok, match found replace all active, and is not in read-only region
				return currentSerachPosition;
			}
			
			if(searchForward) 
			{
				// The next forward search starts just after the skipped match. The model end is
				// mapped to a widget offset because findAndSelect takes widget offsets. For
				// example, a match at offset 40 with length 5 resumes the search at model offset
				// 45.
				int resumeOffset = selection.getOffset() + selection.getLength();
				if(selection.getLength() == 0)
				{
					// An empty match would be found again at the same offset, so step one character.
					if(resumeOffset >= getDocument().getLength())
					{
						return currentSerachPosition;
					}
					resumeOffset++;
				}
				findReplacePosition = viewer.modelOffset2WidgetOffset(resumeOffset);
			}
			else
			{
				//-1 means there is no widget offset to continue the backward search from
				findReplacePosition = viewer.modelOffset2WidgetOffset(selection.getOffset() - 1);
				// When the mapping yields -1, the read-only match stays selected and its position
				// is returned, even in replace-all mode.
				if(findReplacePosition == -1)
				{
					return currentSerachPosition;
				}
			}			
		}		
		return currentSerachPosition;
	}
	
	/**
	 * 
	 * Is the preference of "Auto generated code is read-only"
	 * from Appbuilder preferences set?
	 * @return
	 */
	private boolean isAutoGenCodeReadOnly(){
		boolean result = true;
		// The stored preference replaces the initial true value unconditionally.
		result = OEPreferences.getBoolean("appbuilder.auto_gen_code_read_only");
		return result;
	}

	private boolean isReplaceAllMode() {
		return isReplaceAllMode;
	}
	
	@Override
	public void replaceSelection(String text, boolean regExReplace) {
		// Without the extension, this call does nothing, and the regExReplace flag is ignored.
		if (defaultTargetImpl instanceof IFindReplaceTargetExtension3) {
			((IFindReplaceTargetExtension3) defaultTargetImpl)
					.replaceSelection(text, regExReplace);
		}
	}

	@Override
	public void beginSession() {
		if (defaultTargetImpl instanceof IFindReplaceTargetExtension) {
			((IFindReplaceTargetExtension) defaultTargetImpl).beginSession();
		}
	}

	@Override
	public void endSession() {
		if (defaultTargetImpl instanceof IFindReplaceTargetExtension) {
			((IFindReplaceTargetExtension) defaultTargetImpl).endSession();
		}
	}

	@Override
	public IRegion getScope() {
		// The scope is null when the wrapped target has no extension support.
		if (defaultTargetImpl instanceof IFindReplaceTargetExtension) {
			return ((IFindReplaceTargetExtension) defaultTargetImpl).getScope();
		}
		return null;
	}

	@Override
	public void setScope(IRegion scope) {
		if (defaultTargetImpl instanceof IFindReplaceTargetExtension) {
			((IFindReplaceTargetExtension) defaultTargetImpl).setScope(scope);
		}
	}

	@Override
	public Point getLineSelection() {
		// The line selection is null when the wrapped target has no extension support.
		if (defaultTargetImpl instanceof IFindReplaceTargetExtension) {
			return ((IFindReplaceTargetExtension) defaultTargetImpl)
					.getLineSelection();
		}
		return null;
	}

	@Override
	public void setSelection(int offset, int length) {
		if (defaultTargetImpl instanceof IFindReplaceTargetExtension) {
			((IFindReplaceTargetExtension) defaultTargetImpl).setSelection(
					offset, length);
		}
	}

	@Override
	public void setScopeHighlightColor(Color color) {
		if (defaultTargetImpl instanceof IFindReplaceTargetExtension) {
			((IFindReplaceTargetExtension) defaultTargetImpl)
					.setScopeHighlightColor(color);
		}
	}

	@Override
	public void setReplaceAllMode(boolean replaceAll) {
		if (defaultTargetImpl instanceof IFindReplaceTargetExtension) {
			((IFindReplaceTargetExtension) defaultTargetImpl)
					.setReplaceAllMode(replaceAll);
		}
		// The mode is recorded here even when the wrapped target lacks the extension, because the
		// skip logic depends only on this field.
		isReplaceAllMode =replaceAll;
	}

	@Override
	public boolean canPerformFind() {
		return defaultTargetImpl.canPerformFind();
	}

	@Override
	public int findAndSelect(int widgetOffset, String findString,
			boolean searchForward, boolean caseSensitive, boolean wholeWord) {
		// This older signature has no regular-expression flag, so it always searches literally.
		return findAndSelectWithReadOnlySupport(widgetOffset, findString, searchForward,
				caseSensitive, wholeWord, false);
	}

	@Override
	public Point getSelection() {
		return defaultTargetImpl.getSelection();
	}

	@Override
	public String getSelectionText() {
		return defaultTargetImpl.getSelectionText();
	}

	@Override
	public boolean isEditable() {
		ISelection selection = viewer.getSelection();
		ITextSelection textSelection = null;
		// Empty or whitespace-only selections fall through to the wrapped target's answer. Only a
		// non-blank selection inside read-only generated code is reported as not editable.
		if(selection != null && selection instanceof ITextSelection)
		{
			textSelection = (ITextSelection)selection;
			if(textSelection!=null 
					&& textSelection.getText() != null 
					&& !"".equalsIgnoreCase(textSelection.getText().trim()))
			{
				int currentFindOffset = textSelection.getOffset();
				//Check if we are dealing in Appbuilder?
				if( this.isAutoGenCodeReadOnly()
						&& !AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(
						getDocument(), viewer, currentFindOffset,true))
				{
					return false;
				}
			}
			
		}
		
		return defaultTargetImpl.isEditable();
	}

	@Override
	public void replaceSelection(String text) {
		defaultTargetImpl.replaceSelection(text);
	}
	
	private IDocument getDocument(){
		return viewer.getDocument();
	}

}
