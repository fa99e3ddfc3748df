/*
 * Opens the event wizard for the class in the editor, enabled only when the editor holds a class.
 * The wizard data carries the editor, an event insertion-point provider, the type declaration and
 * the upper-cased names of the events already declared. The wizard is told to skip event bodies
 * when the unit is an interface.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.wizards.AddEventWizard;
import com.daltelin.pdt.text.wizards.AddEventWizardData;
import com.daltelin.pdt.text.wizards.EditorCodeWizardDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.wizard.WizardDialog;

/**
 * Action delegate to launch AddEvent wizard in openedge editor&explorer view
 * Use as subclass to insert command to Eclipse UI
 */
public class AddEvent extends InsertIntoEditorAction {

	// if in interface, skip body
	private boolean generateBody = true;

	public AddEvent(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor) {
		super(bundle, prefix, editor);
	}

	protected void doActualWork()
	{
	    // An invalid type declaration stops the action before any wizard data is built.
	    if(!isValidTypeDeclaration())  return;
		ICompilationUnit cu = getCompilationUnit(getAssistanceTimeout(), 1);
		if (cu == null)
			return;

		AddEventWizardData data = new AddEventWizardData();
		
		data.setEditor(getDelegate());
		data.setInsertionProvider(new ClassFileInsertionPointProvider(getDelegate(), 
									IInsertionPointProvider.InsertionType.EVENT));
		data.setTypeDeclaration(cu.getTypeDeclaration());
		
		// Existing event names are stored in upper case only, so an event named Changed is listed
		// as CHANGED.
		List<String> nameList = new ArrayList<String>();
		List<EventDeclaration> list = cu.getEvents();
		for (Iterator<EventDeclaration> iter = list.iterator(); iter.hasNext();) {
			EventDeclaration element = iter.next();
			nameList.add(element.getName().toUpperCase());
		}
		
		data.setEventNames(nameList);

		// if in interface, we don't generate the body
		generateBody = !OEutil.isInterface(cu);
		
		// generateBody is overwritten on every run just before this point, so its initial true is
		// never what the wizard receives.
		AddEventWizard wizard = new AddEventWizard(data, generateBody);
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
