/*
 * Dialog that lists configuration variables in a two-column table and returns the name of the row
 * the user picks. The caller must call setModel before opening, because createDialogArea fills the
 * table from the model's elements.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.ConfigurationVariable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.SelectionDialog;

public class ConfigVarSelectionDialog extends SelectionDialog
{

	private ConfigVarTableComposite configurationVariablesTableGroup;
	private ConfigurationVariablesModel model;
	
	public ConfigVarSelectionDialog(Shell parentShell)
	{
		super(parentShell);
		configurationVariablesTableGroup = new ConfigVarTableComposite();
	}
	
	protected Control createDialogArea(Composite parent)
	  {
	    Composite dialogArea = (Composite)super.createDialogArea(parent);

	    // Builds the table first so that setInput has a viewer to feed.
	    configurationVariablesTableGroup.createContents(dialogArea);
	    configurationVariablesTableGroup.setInput(model.getElements()); 
	    
	    return dialogArea;
	  }
	
	
	protected void okPressed()
	{
		// The cast holds because Table.getSelection returns a real TableItem array. Only the first
		// selected row is used; with nothing selected, no result is set.
		TableItem[] selectionitem = (TableItem[]) configurationVariablesTableGroup.getSelection();
		if (selectionitem != null && selectionitem.length > 0)
		{
			setSelectionResult(new String[]{((ConfigurationVariable)(selectionitem[0]).getData()).getName()});
		}
		
		super.okPressed();
	}
	
	protected void configureShell(Shell newShell) {
	    newShell.setText(Messages.getString("variable.select"));
	    super.configureShell(newShell);
	  }
	
	
	public void setModel(ConfigurationVariablesModel model)
	{
		this.model = model;
	}
	
}
