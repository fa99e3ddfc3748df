/*
 * Each getter returns exactly what its setter last stored, with no checks or defaults. Object
 * fields stay null and generateComment stays false until set, so readers must allow for unset
 * values.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;

/**
 * Hold the selected items and other parameters needed 
 * for "override method" and "generate getter and setter" action.
 */
public class OverrideMethodsWizardData
{
	private IOESourceEditorActionsDataProvider editor;
	/**
	 * Kept as a plain string; this class does not restrict its values.
	 */
	private String memberGenerationStyle;
	private boolean generateComment;
	/**
	 * Element type is Object, so callers must know what the selection holds.
	 */
	private Object[] selectedOverrides;
	/**
	 * Provider and position are separate fields; this class does not tie one to the other.
	 */
	private IInsertionPointProvider memberInsertionPointProvider;
	private InsertionPosition memberInsertionPosition;

	public InsertionPosition getMemberInsertionPosition()
	{
		return memberInsertionPosition;
	}

	public void setMemberInsertionPosition(InsertionPosition insertionPosition)
	{
		this.memberInsertionPosition = insertionPosition;
	}

	public String getMemberGenerationStyle()
	{
		return memberGenerationStyle;
	}

	public void setMemberGenerationStyle(String memberGenerationStyle)
	{
		this.memberGenerationStyle = memberGenerationStyle;
	}

	public IInsertionPointProvider getMemberInsertionPointProvider()
	{
		return memberInsertionPointProvider;
	}

	public void setMemberInsertionPointProvider(IInsertionPointProvider memberInsertionPointProvider)
	{
		this.memberInsertionPointProvider = memberInsertionPointProvider;
	}

	public IOESourceEditorActionsDataProvider getEditor()
	{
		return editor;
	}

	public void setEditor(IOESourceEditorActionsDataProvider editor)
	{
		this.editor = editor;
	}

	public boolean isGenerateComment()
	{
		return generateComment;
	}

	public void setGenerateComment(boolean generateComment)
	{
		this.generateComment = generateComment;
	}

	/**
	 * Keeps the caller's array reference, not a copy, so later changes to that array show through
	 * getSelectedOverrides.
	 */
	public void setSelectedOverrides(Object[] selectedOverrides)
	{
		this.selectedOverrides = selectedOverrides;
	}

	public Object[] getSelectedOverrides()
	{
		return selectedOverrides;
	}

}
