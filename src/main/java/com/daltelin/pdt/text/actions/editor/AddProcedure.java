/*
 * Opens the procedure wizard for files that are not classes. A procedure insertion-point provider
 * is built first; if its calculation fails, the error is logged, shown to the user, and the action
 * stops before any wizard opens. Names found by a visitor over the parsed unit become the
 * declaration list, and subclasses may substitute the wizard through getProcedureWizard.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.VisitorReference;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.wizards.AddProcedureWizard;
import com.daltelin.pdt.text.wizards.AddProcedureWizardData;
import com.daltelin.pdt.text.wizards.EditorCodeWizardDialog;

import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.wizard.WizardDialog;

/**
 * Action delegate to launch AddProcedure wizard in openedge editor&explorer view
 * Use as subclass to insert command to Eclipse UI
 */
public class AddProcedure extends InsertIntoEditorAction {

	/**
	 * Fixed resource-key prefix handed to the base constructor.
	 */
	private final static String PREFIX = "AddProcedure.";

	public AddProcedure(ResourceBundle bundle, IOESourceEditorActionsDataProvider editor) {
		super(bundle, PREFIX, editor);
		setHelpContextId("com.daltelin.pdt.text.AddProcedure");
		setActionDefinitionId("com.daltelin.pdt.text.editor.actions.addprocedure");
	}

	protected void doActualWork()
	{
		ICompilationUnit cu = getCompilationUnit(getAssistanceTimeout(), 1);

		AddProcedureWizardData data = new AddProcedureWizardData();
		data.setEditor(getDelegate());

		IInsertionPointProvider pointProvider = null;
		try {
			pointProvider = new ProcedureFileInsertionPointProvider(getDelegate(), 
			                                                        IInsertionPointProvider.InsertionType.PROCEDURE);
		} catch (InsertionPositionCalculationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			OEMessageUtil.message(e.getMessage());
			return;
		}
		data.setInsertionProvider(pointProvider);
		List<String> nameList = null;

		// Without a compilation unit the declaration list is set to null and the non-include list
		// is left unset.
		if(cu != null){
			VisitorReference visitor = new VisitorReference();
			cu.accept(visitor);
			
			nameList = visitor.getReferenceNamesUpper();
			data.setNonIncludeDeclarationList(visitor.getReferenceNonIncludedNames());
		}

		data.setDeclarationList(nameList);
		
		AddProcedureWizard wizard = getProcedureWizard(data);
		WizardDialog dialog = new EditorCodeWizardDialog(getShell(), wizard);
		dialog.open();
	}
	
	/**
	 * Subclasses override this to return a different AddProcedureWizard for the same data.
	 */
	protected AddProcedureWizard getProcedureWizard(AddProcedureWizardData data){
		return new AddProcedureWizard(data);
	}

	@Override
	public void update()
	{
		super.update();
		// Only files that are not classes enable this action.
		boolean enable = isEnabled() && !isClass();
		setEnabled(enable);
	}
}
