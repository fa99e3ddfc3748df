package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.VisitorReference;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.actions.editor.ClassFileInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertIntoEditorAction;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.wizard.WizardDialog;

public class AddTestMethod extends InsertIntoEditorAction
{
    private boolean generateBody = true;
    
    /**
     * Constructor for AddTestMethod.
     * @param bundle
     * @param prefix
     * @param delegate
     */
    public AddTestMethod(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider delegate)
    {
        super(bundle, prefix, delegate);
    }

    @Override
    protected  void doActualWork() throws InvocationTargetException, InterruptedException
    {
        // Verify the current selection
        if (!isValidTypeDeclaration())
            return;
        
        // Get the compilation unit for the top-level selection
        ICompilationUnit cu = getCompilationUnit(getAssistanceTimeout(), 1);
        if (cu == null)
            return;
                        
        // Create the wizard data and set up the values
        AddTestMethodWizardData wizardData = new AddTestMethodWizardData();
        
        // Extent is off by default, and -1 marks that no extent has been set.
        wizardData.setUseExtent(false);
        wizardData.setExtent(-1);
        
        // Set up insertion position info
        wizardData.setEditor(getDelegate());
        wizardData.setInsertionProvider(new ClassFileInsertionPointProvider(getDelegate(),
                IInsertionPointProvider.InsertionType.METHOD));
               
        // Set up type information
        wizardData.setTypeDeclaration(cu.getTypeDeclaration());
        
        // Populate existing method names and initialize prototypes for dialog
        List<String> methodNamesUpperList = new ArrayList<String>();
        
        if (cu != null)
        {
        	VisitorReference visitor = new VisitorReference();
        	cu.accept(visitor);

        	methodNamesUpperList = visitor.getReferenceNamesUpper();
        }
        wizardData.setMethodNames(methodNamesUpperList);
        
        // As interface method simply add the test method, as class also add body
        generateBody = !OEutil.isInterface(cu);
        
        // Now show the wizard
        AddTestMethodWizard wizard = new AddTestMethodWizard(wizardData, generateBody);
        WizardDialog dialog = new EditorCodeWizardDialog(getShell(), wizard);
        dialog.open();
    }
    
    @Override
    public void update() {
    	super.update();
        // Enabled only inside a class, on top of the base enabling rules.
        boolean enabled = isEnabled() && isClass() ;
        setEnabled(enabled);
    }
}
