/*
 * Opens the function wizard for files that are not classes. Two insertion-point providers are
 * built, one for the function prototype and one for its implementation. If either cannot be
 * calculated, the error is logged, shown to the user, and no wizard opens. Names referenced in the
 * parsed unit are collected with a visitor and passed along, and subclasses can supply a different
 * wizard through getFunctionWizard.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.VisitorReference;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.wizards.AddFunctionWizard;
import com.daltelin.pdt.text.wizards.AddFunctionWizardData;
import com.daltelin.pdt.text.wizards.EditorCodeWizardDialog;

import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.wizard.WizardDialog;

/**
 * Action delegate to launch AddFunction wizard in openedge editor&explorer view
 * Use as subclass to insert command to Eclipse UI
 */
public class AddFunction extends InsertIntoEditorAction {

	/**
	 * Resource-key prefix handed to the base constructor, fixed for this action rather than
	 * supplied by the caller.
	 */
	private final static String PREFIX = "AddFunction.";

	public AddFunction(ResourceBundle bundle, IOESourceEditorActionsDataProvider editor) {
		super(bundle, PREFIX, editor);
		setHelpContextId("com.daltelin.pdt.text.AddFunction");
		setActionDefinitionId("com.daltelin.pdt.text.editor.actions.addfunction");
	}

	protected void doActualWork()
	{
		ICompilationUnit cu = getCompilationUnit(getAssistanceTimeout(), 1);

		AddFunctionWizardData data = new AddFunctionWizardData();
		// The wizard starts with extent use turned off and -1 as its extent value.
		data.setUseExtent(false);
		data.setExtent(-1);
		data.setEditor(getDelegate());

		IInsertionPointProvider pointProvider = null;
		try
        {
            pointProvider = new ProcedureFileInsertionPointProvider(getDelegate(), 
                    IInsertionPointProvider.InsertionType.FUNCTION_PROTOTYPE);
        } 
        catch (InsertionPositionCalculationException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            OEMessageUtil.message(e.getMessage());
            return;
        }
        
        IInsertionPointProvider pointProvider2 = null;
        try
        {
            // A failure here also returns early, so the prototype provider built above is
            // discarded.
            pointProvider2 = new ProcedureFileInsertionPointProvider(getDelegate(), 
                    IInsertionPointProvider.InsertionType.FUNCTION);
        } 
        catch (InsertionPositionCalculationException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            OEMessageUtil.message(e.getMessage());
            return;
        }
        
        data.setFuncPrototyeInsertionPointProvider(pointProvider);
        data.setFuncImplInsertionPointProvider(pointProvider2);

		List<String> nameList = null;

		// When no compilation unit is available, the declaration list is set to null and the
		// non-include list is never set.
		if(cu != null){
			VisitorReference visitor = new VisitorReference();
			cu.accept(visitor);
			
			// Both name lists come from the same single visitor pass over the unit.
			nameList = visitor.getReferenceNamesUpper();
			data.setNonIncludeDeclarationList(visitor.getReferenceNonIncludedNames());
		}

		data.setDeclarationList(nameList);
		
		AddFunctionWizard wizard = getFunctionWizard(data);
		// The empty braces create an anonymous subclass that overrides nothing.
		WizardDialog dialog = new EditorCodeWizardDialog(getShell(), wizard) {};
		dialog.open();
	}
	
	/**
	 * Hook for subclasses to return their own AddFunctionWizard built from the same data.
	 */
	protected AddFunctionWizard getFunctionWizard(AddFunctionWizardData data){
		return new AddFunctionWizard(data);
	}

	@Override
	public void update()
	{
		super.update();
		// Enabled only when the file is not a class, the opposite of the class-member actions.
		boolean enable = isEnabled() && !isClass();
		setEnabled(enable);
	}
}
