package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;

import java.util.List;

/**
 * Holds state shared by the action, the wizard page and the wizard. The lists are raw and hold
 * procedure names as strings.
 */
public class AddTestProcedureWizardData
{

  private IOESourceEditorActionsDataProvider editor;
  private String procedureName;
  private boolean isPrivate;
  private boolean generateCatch;
  private boolean generateFinally;
  /**
   * These are upper-cased reference names from the AST. The list can be null until doFinish
   * replaces it with an empty list.
   */
  private List declarationList;
  /**
   * Names of procedures not defined in include files. It stays null when no AST was available.
   */
  private List nonIncludeDeclarationList;
  private IInsertionPointProvider insertionProvider;
  /**
   * This is set by the wizard page and read in doFinish. The alphabetical option is recognised by
   * a name that starts with "Alphabetical order".
   */
  private InsertionPosition insertionPosition;

  /**
   * Passed unchanged to the template as "annotationValue"; its setter is named
   * setAnnotatonSelected.
   */
  private String annotationSelected;

  /**
   * @return Returns the declarationList.
   */
  public List getDeclarationList()
  {
    return declarationList;
  }

  /**
   * @param declarationList
   *          The declarationList to set.
   */
  public void setDeclarationList(List declarationList)
  {
    this.declarationList = declarationList;
  }

  /**
   * @return Returns the generateCatch.
   */
  public boolean isGenerateCatch()
  {
    return generateCatch;
  }

  /**
   * @param insertCatch
   *          The generateCatch to set.
   */
  public void setGenerateCatch(boolean insertCatch)
  {
    this.generateCatch = insertCatch;
  }

  /**
   * @return Returns the generateFinally.
   */
  public boolean isGenerateFinally()
  {
    return generateFinally;
  }

  /**
   * @param insertFinally
   *          The generateFinally to set.
   */
  public void setGenerateFinally(boolean insertFinally)
  {
    this.generateFinally = insertFinally;
  }

  /**
   * @return Returns the isPrivate.
   */
  public boolean isPrivate()
  {
    return isPrivate;
  }

  /**
   * @param isPrivate
   *          The isPrivate to set.
   */
  public void setPrivate(boolean isPrivate)
  {
    this.isPrivate = isPrivate;
  }

  /**
   * @return Returns the editor.
   */
  public IOESourceEditorActionsDataProvider getEditor()
  {
    return editor;
  }

  /**
   * @param editor
   *          The editor to set.
   */
  public void setEditor(IOESourceEditorActionsDataProvider editor)
  {
    this.editor = editor;
  }

  /**
   * @return Returns the procedureName.
   */
  public String getProcedureName()
  {
    return procedureName;
  }

  /**
   * @param procedureName
   *          The procedureName to set.
   */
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

  /**
   * Set a list of procedures not in an include file
   * 
   * @param nonIncludeDeclarationList
   */
  public void setNonIncludeDeclarationList(List nonIncludeDeclarationList)
  {
    // This is stored as given, and null is allowed.
    this.nonIncludeDeclarationList = nonIncludeDeclarationList;

  }

  /**
   * Get list of procedures not in an include file
   */
  public List getNonIncludeDeclarationList()
  {
    return nonIncludeDeclarationList;
  }

  /**
   * Get Annotation selected
   */
  public String getAnnotationSelected()
  {
    return annotationSelected;
  }
  
  /**
   * Set Annotation selected
   * 
   * @param annotationSelected
   */
  public void setAnnotatonSelected(String annotationSelected)
  {
    this.annotationSelected = annotationSelected;

  }
}
