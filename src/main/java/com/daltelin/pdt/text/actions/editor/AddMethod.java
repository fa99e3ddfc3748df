/*
 * Opens the method wizard for the class in the editor, enabled only for classes. The data holds
 * the editor, a method insertion-point provider, the type declaration and the upper-cased names
 * referenced in the unit. Method bodies are skipped when the unit is an interface, and an invalid
 * type declaration ends the action with nothing opened.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.VisitorReference;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.wizards.AddMethodWizard;
import com.daltelin.pdt.text.wizards.AddMethodWizardData;
import com.daltelin.pdt.text.wizards.EditorCodeWizardDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.wizard.WizardDialog;

/**
 * Action delegate to launch AddMethod wizard in edit area
 * Use as subclass to insert command to Eclipse UI
 */
public class AddMethod extends InsertIntoEditorAction {
	
	// if in interface, skip body
	private boolean generateBody = true;

	public AddMethod(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor) {
		super(bundle, prefix, editor);
	}

	protected void doActualWork()
	{
	    if(!isValidTypeDeclaration())  return;
		ICompilationUnit cu = getCompilationUnit(getAssistanceTimeout(), 1);
		if (cu == null)
			return;

		AddMethodWizardData data = new AddMethodWizardData();
		// Extent use starts off, with -1 as the extent value.
		data.setUseExtent(false);
		data.setExtent(-1);
		data.setEditor(getDelegate());
		data.setInsertionProvider(new ClassFileInsertionPointProvider(getDelegate(), 
									IInsertionPointProvider.InsertionType.METHOD));
		data.setTypeDeclaration(cu.getTypeDeclaration());

		List<String> nameList = new ArrayList<String>();

		if(cu != null){
			VisitorReference visitor = new VisitorReference();
			cu.accept(visitor);
			// Names come from a visitor walk over the whole unit and replace the empty list
			// created above.
			nameList = visitor.getReferenceNamesUpper();
		}
		data.setMethodNames(nameList);

		// if in interface, we don't generate method body
		generateBody = !OEutil.isInterface(cu);

		// generateBody is recomputed on every run before it reaches the wizard.
		AddMethodWizard wizard = new AddMethodWizard(data, generateBody);
		WizardDialog dialog = new EditorCodeWizardDialog(getShell(), wizard);
		dialog.open();	
	}
	
	@Override
	public void update()
	{
		super.update();
		boolean enable = isEnabled() && isClass();
		setEnabled(enable);
	}

}
