/*
 * Holds every user choice for adding a method, shared between the wizard page and AddMethodWizard,
 * which reads it in doFinish. It is only getters and setters with no validation. The range checks
 * and the void-return rule are applied by the wizard when it finishes, and the wizard may
 * overwrite extent, useExtent and methodNames at that point.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;

import java.util.List;

/**
 * This data object is passed between the different pages of the Add Method Wizard.
 * It contains all user selected data needed by the wizard to operate.
 */
public class AddMethodWizardData
{
    /**
     * Source of the document, the ABL context used for formatting, and the selectAndReveal call
     * after insertion.
     */
    private IOESourceEditorActionsDataProvider editor;
    /**
     * Turns the chosen insertionPosition into the final offset when the wizard finishes.
     */
    private IInsertionPointProvider insertionProvider;
    /**
     * Stored and returned as set; nothing here reads it.
     */
    private TypeDeclaration typeDeclaration;

    /** The user selected method name **/
    private String methodName;
    
    /** The access mode for the method */
    private int accessMode = 4;
    
    /** User selected insertion position for the new method **/
    private InsertionPosition insertionPosition;

    /** Is method static? **/
    private boolean generateStatic;

    /** Is method final? **/
    private boolean generateFinal;
    
    /** Is method abstract? **/
    private boolean generateAbstract;

    /** Is method catch to be generated? - true if yes. **/
    private boolean generateCatch = false;

    /** Is method finally to be generated? - true if yes. **/
    private boolean generateFinally = false;
    
    /** The return type of the method - "void" if none. **/
    private String returnType;
    
    /** A list of method names that already exist in this proecdure **/
    private List methodNames;
        
	/** Set method extent **/
	private int extent;
	
	/** Use extent for method return type **/
	private boolean useExtent;
    
	/**
	 * Get method extent
	 */
	public int getExtent()
	{
		return extent;
	}

	/**
	 * Set method extent
	 */
	public void setExtent(int extent)
	{
		this.extent = extent;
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
    
    /** Get the access mode for the method */
    public int getAccessMode()
    {
    	return accessMode;
    }
    
    /** Set the access mode for the method */
    public void setAccessMode(int accessMode)
    {
    	this.accessMode = accessMode;
    }
        
    public boolean isFinal()
    {
    	return generateFinal;
    }
    
    public void setFinal(boolean finalEnable)
    {
    	this.generateFinal = finalEnable;
    }
    
    public boolean isAbstract()
    {
    	return generateAbstract;
    }
    
    public void setAbstract(boolean generateAbstract)
    {
    	this.generateAbstract = generateAbstract;
    }
    
    public boolean generateCatch()
    {
    	return generateCatch;
    }
    
    public void setGenerateCatch(boolean generateCatch)
    {
    	this.generateCatch = generateCatch;
    }
    
    public boolean generateFinally()
    {
    	return generateFinally;
    }
    
    public void setGenerateFinally(boolean generateFinally)
    {
    	this.generateFinally = generateFinally;
    }
    
    public String getMethodName()
    {
        return methodName;
    }
    
    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }
    
    public String getReturnType()
    {
    	return returnType;
    }
    
    public void setReturnType(String returnType)
    {
    	this.returnType = returnType;
    }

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
    
    /**
     * Get the names that already exist in the procedure
     */
    public List getMethodNames()
    {
    	// Returns the same list object that was stored, or null before the wizard sets it.
    	return this.methodNames;
    }
    
    /**
     * Set the names that already exist in the procedure
     */
    public void setMethodNames(List methodNames)
    {
    	this.methodNames = methodNames;
    }        
    
    public boolean isUseExtent()
	{
		return useExtent;
	}

	public void setUseExtent(boolean useExtent)
	{
		this.useExtent = useExtent;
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
