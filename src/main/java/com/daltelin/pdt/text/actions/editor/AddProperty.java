/*
 * Opens the property wizard for the class in the editor, enabled only for classes. The data starts
 * with a fresh DataTypeProperty whose extent is -1 and with extent use turned off, plus the
 * editor, a property insertion-point provider and the type declaration. The wizard is told to skip
 * the property body for interfaces.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.core.metadata.DataTypeProperty;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.wizards.AddPropertyWizard;
import com.daltelin.pdt.text.wizards.AddPropertyWizardData;
import com.daltelin.pdt.text.wizards.EditorCodeWizardDialog;

import java.util.ResourceBundle;

import org.eclipse.jface.wizard.WizardDialog;

/**
 * Action delegate to launch AddProperty wizard in openedge editor&explorer view
 * Use as subclass to insert command to Eclipse UI
 */
public class AddProperty extends InsertIntoEditorAction {

	// if in interface, skip body
	private boolean generateBody = true;

	public AddProperty(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor) {
		super(bundle, prefix, editor);
	}

	protected void doActualWork() {
	    
	    // An invalid type declaration stops the action before anything is built.
	    if(!isValidTypeDeclaration())  return;
	        
		ICompilationUnit cu = getCompilationUnit(getAssistanceTimeout(), 1);
		if (cu == null)
			return;

		AddPropertyWizardData data = new AddPropertyWizardData();
		data.setUseExtent(false);
		DataTypeProperty prop = new DataTypeProperty();
		prop.setExtent(-1);
		data.setProperty(prop); 
		data.setEditor(getDelegate());
		data.setInsertionPointProvider(new ClassFileInsertionPointProvider(getDelegate(), 
				IInsertionPointProvider.InsertionType.PROPERTY));
		data.setTypeDeclaration(cu.getTypeDeclaration());

		// if in interface, we don't generate property body
		generateBody = !OEutil.isInterface(cu);

		// generateBody is set on every run just before this, so the wizard always gets the value
		// for the current unit.
		AddPropertyWizard addPropertyWizard = new AddPropertyWizard(data, generateBody);
		WizardDialog dialog = new EditorCodeWizardDialog(getShell(), addPropertyWizard);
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
