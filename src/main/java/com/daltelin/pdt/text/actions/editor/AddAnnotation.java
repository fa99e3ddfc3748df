/*
 * Opens the annotation-generation wizard in a dialog over the editor's shell. When the editor has
 * a backing resource, that resource is handed to the wizard as a one-element selection so the
 * wizard starts from it. Otherwise the wizard opens with no selection.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.text.wizards.AnnotationGenerationWizard;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Action delegate to launch AddAnnotation wizard in openedge editor&explorer view
 * Use as subclass to insert command to Eclipse UI
 */
public class AddAnnotation extends InsertIntoEditorAction {

	public AddAnnotation(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider delegate) {
		super(bundle, prefix, delegate);
	}

	@Override
	protected void doActualWork() {
        AnnotationGenerationWizard annWizard = new AnnotationGenerationWizard();
		IResource resource = getResource();
		// A null resource only skips the selection; the dialog still opens.
		if (resource != null) {
			StructuredSelection selection = new StructuredSelection(resource);
			annWizard.setSelection(selection);
		}
        WizardDialog dialog = new WizardDialog(getShell(), annWizard);
        dialog.open();
	}
}
