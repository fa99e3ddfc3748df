/*
 * Opens a wizard that generates overriding methods in the current class, passing it the editor
 * delegate and a member insertion point provider. doActualWork returns early unless
 * isValidTypeDeclaration holds. update keeps the action enabled only for a class, not an
 * interface, whose ABL context has a project.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.wizards.EditorCodeWizardDialog;
import com.daltelin.pdt.text.wizards.OverrideMethodsWizard;
import com.daltelin.pdt.text.wizards.OverrideMethodsWizardData;

import java.util.ResourceBundle;

import org.eclipse.jface.wizard.WizardDialog;

public class OverrideMethods extends InsertIntoEditorAction {

	public OverrideMethods(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor) {
		super(bundle, prefix, editor);
	}

	@Override
	protected void doActualWork() {
		if (!isValidTypeDeclaration())
			return;
		
		OverrideMethodsWizardData wizardData = new OverrideMethodsWizardData();
		wizardData.setEditor(getDelegate());
		wizardData.setMemberInsertionPointProvider(new ClassFileInsertionPointProvider(getDelegate(), IInsertionPointProvider.InsertionType.MEMBER));

		OverrideMethodsWizard wizard = new OverrideMethodsWizard(wizardData);
		WizardDialog dialog = new EditorCodeWizardDialog(getShell(), wizard);
		dialog.open();
	}

	@Override
	public void update() {
		super.update();
		boolean enabled = isEnabled();
		enabled = enabled && isClass();
		
		if (enabled) {
			// The AST is looked up with a -1 timeout and level 1. If no AST is returned, the
			// interface check is skipped, and enabling then depends only on the project check.
			ICompilationUnit cu = getCompilationUnit(-1L, 1);
			if (cu != null) {
				enabled = !OEutil.isInterface(cu);
			}
			enabled = enabled && getDelegate().getABLContext().getOEProject() != null;
		}
		setEnabled(enabled);
	}
}
