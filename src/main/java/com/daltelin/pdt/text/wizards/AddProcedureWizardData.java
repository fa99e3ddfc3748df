/*
 * Holds the choices AddProcedureWizardPage collects for a new procedure, for later reading: the
 * page writes the name, flags and insertion position through the setters as the user edits.
 * Nothing is validated or defaulted here, so flags start false and references start null until the
 * page sets them.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;

import java.util.List;

public class AddProcedureWizardData
{
	private IOESourceEditorActionsDataProvider editor;
	/**
	 * The page's validation sets this even when it rejects the name. In ADM1 documents, override
	 * names arrive with adm- already replaced by local-.
	 */
	private String procedureName;
	private boolean isPrivate;
	/**
	 * True when the name comes from the override combo rather than the free text box.
	 */
	private boolean isOverride;
	private boolean isDBRequired;
	private boolean generateCatch;
	private boolean generateFinally;
	/**
	 * Holds existing procedure names. The page casts each entry to String and rejects a new name
	 * equal to one of them, ignoring case and one pair of surrounding quotes. The page treats null
	 * as an empty list.
	 */
	private List declarationList;
	private List nonIncludeDeclarationList;
    private IInsertionPointProvider insertionProvider;
    private InsertionPosition insertionPosition;

	public List getDeclarationList()
	{
		return declarationList;
	}

	public void setDeclarationList(List declarationList)
	{
		this.declarationList = declarationList;
	}

	public boolean isGenerateCatch()
	{
		return generateCatch;
	}

	public void setGenerateCatch(boolean insertCatch)
	{
		this.generateCatch = insertCatch;
	}

	public boolean isGenerateFinally()
	{
		return generateFinally;
	}

	public void setGenerateFinally(boolean insertFinally)
	{
		this.generateFinally = insertFinally;
	}
	
	public boolean isPrivate()
	{
		return isPrivate;
	}
	public void setPrivate(boolean isPrivate)
	{
		this.isPrivate = isPrivate;
	}
	public IOESourceEditorActionsDataProvider getEditor()
	{
		return editor;
	}
	public void setEditor(IOESourceEditorActionsDataProvider editor)
	{
		this.editor = editor;
	}
	
	public String getProcedureName()
	{
		return procedureName;
	}
	public void setProcedureName(String procedureName)
	{
		this.procedureName = procedureName;
	}

	public IInsertionPointProvider getInsertionProvider()
	{
		return insertionProvider;
	}
	
	public void setInsertionProvider(IInsertionPointProvider insertionProvider)
	{
		this.insertionProvider = insertionProvider;
	}

	public InsertionPosition getInsertionPosition()
	{
		return insertionPosition;
	}
	 
	public void setInsertionPosition(InsertionPosition insertionPosition)
	{
		this.insertionPosition = insertionPosition;
	}
	
	public void setNonIncludeDeclarationList(List list)
	{
		nonIncludeDeclarationList = list;
	}
		
	public List getNonIncludeDeclarationList() 
	{
		return nonIncludeDeclarationList;
	}
    
    public void setOverride(boolean isOverride)
    {
        this.isOverride = isOverride;
    }
    
    public boolean isOverride() 
    {
        return isOverride;
    }
    
    public void setDBRequired(boolean isDBRequired)
    {
        this.isDBRequired = isDBRequired;
    }
 
    public boolean isDBRequired() 
    {
        return isDBRequired;
    }
    
}
