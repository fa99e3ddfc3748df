/*
 * Carries state between the wizard and its page. The wizard stores the class name, the page stores
 * the insertion position, the checked constructors and the comment flag, and doFinish reads them
 * all back. Each value is a plain field, with no validation or copying.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;

/**
 * Holds the data for AddSuperConstructorsWizard
 */
public class AddSuperConstructorsWizardData
{
	private IOESourceEditorActionsDataProvider editor;
	private IInsertionPointProvider insertionPointProvider;
	private InsertionPosition insertionPosition;
	private boolean 	generateComment;
	/**
	 * Stays null until the user first changes a check state on the page.
	 */
	private IMethodInfo[] 	selectedConstructors;
	/**
	 * Simple class name without its package, used to rename the generated constructors.
	 */
	private String          className;

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public IMethodInfo[] getSelectedConstructors()
	{
		return selectedConstructors;
	}

	public void setSelectedConstructors(IMethodInfo[] selectedConstructors)
	{
		this.selectedConstructors = selectedConstructors;
	}

	public IOESourceEditorActionsDataProvider getEditor()
	{
		return editor;
	}

	public void setEditor(IOESourceEditorActionsDataProvider editor)
	{
		this.editor = editor;
	}

	public IInsertionPointProvider getInsertionPointProvider()
	{
		return insertionPointProvider;
	}

	public void setInsertionPointProvider(IInsertionPointProvider insertionPointProvider)
    {
        this.insertionPointProvider = insertionPointProvider;
    }

    public InsertionPosition getInsertionPosition()
    {
        return insertionPosition;
    }

    public void setInsertionPosition(InsertionPosition insertionPosition)
    {
        this.insertionPosition = insertionPosition;
    }

	public boolean isGenerateComment()
    {
	    return generateComment;
    }

	public void setGenerateComment(boolean generateComment)
    {
	    this.generateComment = generateComment;
    }
}
