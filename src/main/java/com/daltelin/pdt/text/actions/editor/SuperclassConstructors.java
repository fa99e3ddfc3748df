/*
 * Opens the add-superclass-constructors wizard for the editor's current type and decides when that
 * action is enabled. doActualWork stops unless the type declaration is valid. Otherwise it builds
 * wizard data that carries the editor delegate and an insertion-point provider for constructor
 * positions, and shows the wizard in an EditorCodeWizardDialog. update narrows the inherited
 * enablement to classes that the compilation unit does not mark as an interface.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.wizards.AddSuperConstructorsWizard;
import com.daltelin.pdt.text.wizards.AddSuperConstructorsWizardData;
import com.daltelin.pdt.text.wizards.EditorCodeWizardDialog;

import java.util.ResourceBundle;

import org.eclipse.jface.wizard.WizardDialog;

public class SuperclassConstructors extends InsertIntoEditorAction {

    public SuperclassConstructors(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor) {
        super(bundle, prefix, editor);
    }

    @Override
    protected void doActualWork() {
        
        if (!this.isValidTypeDeclaration()){
            return;
        }

        AddSuperConstructorsWizardData data = new AddSuperConstructorsWizardData();
        data.setEditor(this.getDelegate());
        // Generated constructors go where the provider places CONSTRUCTOR-type insertions in the
        // delegate's file.
        data.setInsertionPointProvider(new ClassFileInsertionPointProvider(this.getDelegate(), IInsertionPointProvider.InsertionType.CONSTRUCTOR));
        AddSuperConstructorsWizard wizard = new AddSuperConstructorsWizard(data);
        WizardDialog dialog = new EditorCodeWizardDialog(this.getShell(), wizard);
        dialog.open();
    }
    
    public void update() {
        super.update();
        boolean enabled = this.isEnabled() && this.isClass();
        if (enabled) {
           // If no compilation unit comes back, the class check alone decides enablement.
           ICompilationUnit cu = this.getCompilationUnit(-1L, 1);
            if (cu != null) {
                enabled = !OEutil.isInterface(cu);
            }
        }
        this.setEnabled(enabled);        
    }
}
