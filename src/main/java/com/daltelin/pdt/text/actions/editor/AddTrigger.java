/*
 * Editor action that parses the current source, collects its widgets and, when there are any,
 * opens a wizard dialog seeded with those widgets and the editor. Wizard data is created lazily by
 * getWizardData and discarded once the dialog returns, so each invocation that reaches the dialog
 * starts with a fresh instance.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.wizards.ABLWidget;
import com.daltelin.pdt.text.wizards.AddTriggerWizard;
import com.daltelin.pdt.text.wizards.AddTriggerWizardData;
import com.daltelin.pdt.text.wizards.EditorCodeWizardDialog;
import com.daltelin.pdt.text.wizards.WidgetDataProvider;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.WizardDialog;

public class AddTrigger extends InsertIntoEditorAction
{
    private final static String PREFIX = "AddTrigger.";  //$NON-NLS-1$
    
    private AddTriggerWizardData wizardData;
    
    /**
     * @param bundle res
     * @param delegate editor action provider 
     */
    public AddTrigger(ResourceBundle bundle, IOESourceEditorActionsDataProvider delegate)
    {
        super(bundle, PREFIX, delegate);
        setHelpContextId("com.daltelin.pdt.text.AddTrigger"); //$NON-NLS-1$
        setActionDefinitionId("com.daltelin.pdt.text.editor.actions.addtrigger"); //$NON-NLS-1$
    }
    
    @Override
    protected void doActualWork() throws InvocationTargetException, InterruptedException
    {
        // The compilation unit is what WidgetDataProvider scans for widgets. The null progress
        // monitor means this step reports no progress and cannot be cancelled.
        ICompilationUnit cu = getCompilationUnit(true, new NullProgressMonitor(), 1); 

        getWizardData().setEditor(getDelegate());
        
        WidgetDataProvider provider = new WidgetDataProvider();
        Map<String, ABLWidget> widgets = provider.getWidgets(cu);
        
        // With no widgets there is nothing to attach triggers to, so an info message is shown and
        // the dialog is never opened. At this point the wizard data already holds the editor.
        if (widgets.isEmpty())
        {
            // In MessageFormat, doubled apostrophes produce literal single quotes, so the editor
            // title appears quoted in the message.
            String msg = MessageFormat.format("''{0}'' has no widgets to define triggers for.", //$NON-NLS-1$
                    getDelegate().getTextEditor().getTitle());
            OEMessageUtil.messageInfo(msg);
            return;
        }
        getWizardData().setWidgets(widgets);
        
        AddTriggerWizard wizard = new AddTriggerWizard(getWizardData());
        WizardDialog dialog = new EditorCodeWizardDialog(getShell(), wizard); 
        dialog.open();
        
        // Clearing the field makes the next getWizardData call create a new instance, so entries
        // from this run do not carry over.
        setWizardData(null);
    }
    public void setWizardData(AddTriggerWizardData wizardData)
    {
        this.wizardData = wizardData;
    }
    /**
     * Creates the wizard data on first access. After setWizardData(null), the next access creates
     * a new, empty instance.
     */
    public AddTriggerWizardData getWizardData()
    {
        if (wizardData == null)
        {
            wizardData = new AddTriggerWizardData();
        }
        return wizardData;
    }
}
