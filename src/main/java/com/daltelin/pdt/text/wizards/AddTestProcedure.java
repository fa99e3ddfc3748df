/*
 * Editor action that gathers context for the test-procedure wizard and then opens it. It reads the
 * editor's compilation unit and collects the procedure names referenced in the file. It also
 * builds an insertion-point provider for procedures. All of this goes into one wizard-data object,
 * which is handed to the wizard shown in a dialog. The action is enabled only for files with the
 * "p" extension.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.VisitorReference;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertIntoEditorAction;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;
import com.daltelin.pdt.text.actions.editor.ProcedureFileInsertionPointProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.wizard.WizardDialog;

public class AddTestProcedure extends InsertIntoEditorAction
{

    public AddTestProcedure(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor)
    {
	super(bundle, prefix, editor);
    }

    protected void doActualWork() throws InvocationTargetException, InterruptedException
    {
	ICompilationUnit cu = getCompilationUnit(getAssistanceTimeout(), 1);

	AddTestProcedureWizardData wizardData = new AddTestProcedureWizardData();
	wizardData.setEditor(getDelegate());

	IInsertionPointProvider insertionProvider = null;
	try
	{
	    // If the provider cannot work out an insertion point, the error is logged and shown to the
	    // user, and no wizard opens.
	    insertionProvider = new ProcedureFileInsertionPointProvider(getDelegate(),
		    IInsertionPointProvider.InsertionType.PROCEDURE);
	}
	catch (InsertionPositionCalculationException e)
	{
	    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
	    OEMessageUtil.message(e.getMessage());
	    return;
	}
	wizardData.setInsertionProvider(insertionProvider);

	// get procedures from AST
	List declarationList = null;
	// With no compilation unit, the declaration list stays null and the non-included list is never
	// set; the wizard's finish step re-parses the file and fills both before its duplicate check.
	if (cu != null)
	{
	    VisitorReference visitor = new VisitorReference();
	    cu.accept(visitor);

	    // Now get list of referenced procedures from this file
	    declarationList = visitor.getReferenceNamesUpper();
	    wizardData.setNonIncludeDeclarationList(visitor.getReferenceNonIncludedNames());
	}
	wizardData.setDeclarationList(declarationList);

	AddTestProcedureWizard wizard = getProcedureWizard(wizardData);
	WizardDialog dialog = new EditorCodeWizardDialog(getShell(), wizard);
	dialog.open();

    }

    /**
     * Protected, so a subclass may return a different wizard built from the same data.
     */
    protected AddTestProcedureWizard getProcedureWizard(AddTestProcedureWizardData wizardData)
    {
	return new AddTestProcedureWizard(wizardData);
    }

    /**
     * @see org.eclipse.jface.action.IAction#update()
     */
    public void update()
    {
	super.update();
	// Enabled only if the base class enables the action and the extension equals "p" ignoring
	// case, so "P" also qualifies; a null extension disables it.
	boolean enabled = isEnabled() && isProcFile();
	setEnabled(enabled);
    }

    private boolean isProcFile()
    {
	String fileExt = getFileExtension();
	if (fileExt != null && fileExt.equalsIgnoreCase("p"))
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }
}
