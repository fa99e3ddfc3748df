/*
 * Launches the constructor wizard for the class open in the editor, and enables itself only for
 * classes that are not interfaces. doActualWork fills an AddConstructorWizardData with the editor,
 * the class name, a constructor insertion-point provider and the parsed type declaration, then
 * shows the wizard in a fixed-size dialog. update runs after the base update and can only narrow
 * enablement.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.wizards.AddConstructorWizard;
import com.daltelin.pdt.text.wizards.AddConstructorWizardData;
import com.daltelin.pdt.text.wizards.EditorCodeWizardDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;

/**
 * Action delegate to launch AddConstructor wizard in edit area
 * Use as subclass to insert command to Eclipse UI
 */
public class AddConstructor extends InsertIntoEditorAction {

	public AddConstructor(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider delegate) {
		super(bundle, prefix, delegate);
	}

	protected void doActualWork() throws InvocationTargetException, InterruptedException {
	    // An invalid type declaration ends the action before any wizard data or dialog is built.
	    if (!isValidTypeDeclaration()) {
	        return; // no changes to file
	    }

        ICompilationUnit cu = getCompilationUnit(getAssistanceTimeout(), 1);
        if (cu == null)
            return;
        
        AddConstructorWizardData data = new AddConstructorWizardData();
        data.setEditor(getDelegate());
        data.setClassName(getClassName());
        data.setInsertionPositionProvider(new ClassFileInsertionPointProvider(
                getDelegate(),
                IInsertionPointProvider.InsertionType.CONSTRUCTOR));
        data.setTypeDeclaration(cu.getTypeDeclaration());
        
        AddConstructorWizard wizard = new AddConstructorWizard(data);
        WizardDialog dialog = new EditorCodeWizardDialog(getShell(), wizard) 
        {
            @Override
            protected Point getInitialSize() {
                // Fixed 400 by 400 initial size instead of the size the dialog would otherwise
                // compute.
                return new Point(400,400);
            }
            
        };
        
        dialog.open();
    }
    
    @Override
    public void update() {
        super.update();
        boolean enable = isEnabled() && isClass();
        
        // we only allow for non-interfaces
        if (enable){
            // If no compilation unit comes back, the interface check is skipped and the action
            // stays enabled as far as isEnabled and isClass allow.
            ICompilationUnit cu = getCompilationUnit(-1L, 1);
            if (cu != null) {
                enable = !OEutil.isInterface(cu);
            }
        }
        
        setEnabled(enable);
    }
}
