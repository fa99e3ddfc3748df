/*
 * Holds the options and context for adding an event, shared between the wizard's page and
 * AddEventWizard. doFinish reads the editor, insertion provider, event name, flags, delegate name
 * and position from it, and writes the upper-cased names of the existing events back. No setter
 * checks its argument, and every object field stays null until it is assigned.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;

import java.util.List;

public class AddEventWizardData
{
	private IOESourceEditorActionsDataProvider editor;
	
	private IInsertionPointProvider insertionProvider;

	private TypeDeclaration typeDeclaration;
	
	private boolean generateStatic = false;
	private boolean generateAbstract = false;
	private boolean generateDelegate = false;
	private boolean generateSignature = false;
	
	private String delegateName;
	
	private String eventName;
	/**
	 * Defaults to 4, the same number AddConstructorWizardPage stores for its public button;
	 * doFinish passes it unchanged to EventInfo.setMode.
	 */
	private int accessMode = 4;
	private InsertionPosition insertionPosition;
	
	/**
	 * Raw list that doFinish fills with the upper-cased names of events already declared in the
	 * compilation unit; it is null until then.
	 */
	private List eventNames;

	
	public AddEventWizardData()
	{		
	}

  public InsertionPosition getInsertionPosition()
  {
    return insertionPosition;
  }

  public IOESourceEditorActionsDataProvider getEditor()
	{
		return editor;
	}
	
	public void setEditor(IOESourceEditorActionsDataProvider editor)
	{
		this.editor = editor;
	}
	
	public IInsertionPointProvider getInsertionProvider()
	{
		return insertionProvider;
	}
	
	public void setInsertionProvider(IInsertionPointProvider insertionProvider)
	{
		this.insertionProvider = insertionProvider;
	}
	
	public int getAccessMode()
	{
		return accessMode;
	}
	
	public void setAccessMode(int accessMode)
	{
		this.accessMode = accessMode;
	}
	
	public boolean isGenerateAbstract()
	{
		return generateAbstract;
	}
	
	/**
	 * Named setAbstract, but it sets the flag that isGenerateAbstract returns and doFinish passes
	 * to EventInfo.setAbstract.
	 */
	public void setAbstract(boolean generateAbstract)
	{
		this.generateAbstract = generateAbstract;
	}
	
	public boolean isGenerateDelegate()
	{
		return generateDelegate;
	}
	
	public void setGenerateDelegate(boolean generateDelegate)
	{
		this.generateDelegate = generateDelegate;
	}
	
	public boolean isGenerateSignature()
	{
		return generateSignature;
	}
	
	public void setGenerateSignature(boolean generateSignature)
	{
		this.generateSignature = generateSignature;
	}
	
	public String getEventName()
	{
		return eventName;
	}
	
	public void setEventName(String eventName)
	{
		this.eventName = eventName;
	}
	
  public String getDelegateName()
  {
    return delegateName;
  }

  public void setDelegateName(String delegateName)
  {
    this.delegateName = delegateName;
  }

  /**
   * Read without an is prefix, unlike the other flags; doFinish passes it to EventInfo.setStatic.
   */
  public boolean generateStatic()
	{
		return generateStatic;
	}
	
	public void setGenerateStatic(boolean staticEnable)
	{
		this.generateStatic = staticEnable;
	}

	public void setInsertionPosition(InsertionPosition insertionPosition) 
  {
		this.insertionPosition = insertionPosition;
	}

	public List getEventNames()
	{
		return eventNames;
	}

	public void setEventNames(List eventNames)
	{
		this.eventNames = eventNames;
	}	

	public void setTypeDeclaration(TypeDeclaration typeDeclaration)
	{
		this.typeDeclaration = typeDeclaration;
	}

	public TypeDeclaration getTypeDeclaration()
	{
		return typeDeclaration;
	}
}
