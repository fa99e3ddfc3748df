/*
 * Title-area dialog for adding a configuration variable, or for editing one, as chosen by the mode
 * string passed in. Edits to the name and location fields flow through modify listeners. These
 * store the values, refresh the read-only resolved path and rerun validateFields, which sets the
 * message and enables or disables OK. A nested selection dialog can insert a reference to another
 * variable. On OK, edit mode writes the fields back into the variable it was given. Add mode only
 * keeps the values for getVariableName and getLocation.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.ConfigurationVariable;
import com.daltelin.pdt.project.ConfigurationVariablesUtil;
import com.daltelin.pdt.project.OEPropertyStore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Configuration variable Dialog used to add a new variable or edit an
 * existing variable by entering the variable name and its location.
 * 
 */
public class ConfigurationVariableDialog extends TitleAreaDialog
{
    private Text txtVariableLocation;
    private String location;
    private Text resolvedPath;
    private Button btnVariable;
    private Text txtVariableName;
    private ConfigurationVariable selectedVariable;
    private ConfigurationVariablesModel model;
    /**
     * Compared against MODE_EDIT and MODE_ADD. A value matching neither behaves like add for
     * titles and fields, but variableAlreadyExists then finds no duplicates.
     */
    private String mode;
    private String variableName;
    private String title;
    private String description;
    private IProject project;
    private static final String MODE_EDIT = "MODE_EDIT";
    private static final String MODE_ADD = "MODE_ADD";

    public ConfigurationVariableDialog(Shell parentShell, ConfigurationVariable selectedVariable,
            ConfigurationVariablesModel model, String mode, IProject project)
    {
        super(parentShell);
        this.selectedVariable = selectedVariable;
        this.model = model;
        this.mode = mode;
        this.project = project;
    }

    protected Control createDialogArea(Composite parent)
    {
        title = Messages.getString("Title.NewVariable");
        description = Messages.getString("Description.NewVariable");

        if (mode.equals(MODE_EDIT))
        {
            title = Messages.getString("Title.EditVariable");
            description = Messages.getString("Descripton.EditVariable");
        }

        setTitle(title);
        setMessage(description);

        Composite dialogArea = (Composite) super.createDialogArea(parent);
        Composite composite = new Composite(dialogArea, SWT.NONE);
        // Four columns. Row one holds the name label and a field spanning three cells. Row two
        // holds the location label, its field and the Browse and Variables buttons. Row three
        // holds the resolved path label and a field spanning three cells.
        composite.setLayout(new GridLayout(4, false));
        composite.setLayoutData(new GridData());
        Label name = new Label(composite, SWT.NONE);
        name.setText(Messages.getString("Name") + ":");
        txtVariableName = new Text(composite, SWT.BORDER);

        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        txtVariableName.setLayoutData(layoutData);
        txtVariableName.addModifyListener(new ModifyListener()
        {
			public void modifyText(ModifyEvent e)
            {
                String variableName = txtVariableName.getText();
                setvariableName(variableName);
                validateFields();
            }
        });

        Label location = new Label(composite, SWT.NONE);
        location.setText(Messages.getString("Location"));
        txtVariableLocation = new Text(composite, SWT.BORDER);
        layoutData = new GridData();
        layoutData.widthHint = 250;
        txtVariableLocation.setLayoutData(layoutData);

        txtVariableLocation.addModifyListener(new ModifyListener()
        {
			public void modifyText(ModifyEvent e)
            {
                String location = txtVariableLocation.getText();
                setLocation(location);
                // Typing in the location re-resolves it at once, so validation checks the resolved
                // path and not the raw text.
                resolvedPath.setText(getResolvedPath(location));
                validateFields();
            }
        });

        Button btnBrowse = new Button(composite, SWT.PUSH);
        btnBrowse.setText(Messages.getString("Browse"));
        btnBrowse.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // A cancelled picker returns null, and a blank path is ignored, so the location
                // stays unchanged.
                DirectoryDialog fileDialog = new DirectoryDialog(getShell(), SWT.OPEN | SWT.SHEET);
                String selectedPath = fileDialog.open();
                if (selectedPath != null)
                {
                    selectedPath = selectedPath.trim();
                    if (selectedPath.length() > 0)
                    {
                        setSelectedFolder(selectedPath);
                    }
                }
            }
        });

        btnVariable = new Button(composite, SWT.PUSH);
        btnVariable.setText(Messages.getString("Variables"));
        btnVariable.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                selectVariable(parent.getShell());
            }
        });
        Label resolvedPathName = new Label(composite, SWT.NONE);
        resolvedPathName.setText(Messages.getString("ResolvedPath"));
        resolvedPath = new Text(composite, SWT.BORDER);
        resolvedPath.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        // Disabled so the resolved path is shown but cannot be edited.
        resolvedPath.setEnabled(false);

        // This must come after resolvedPath is created, because setText fires the modify listeners
        // and they write to resolvedPath. Validation run from here finds no OK button yet, and
        // createButtonBar later disables OK, so it stays off until a field changes.
        if (mode.equals(MODE_EDIT))
        {
            txtVariableName.setText(selectedVariable.getName());
            txtVariableLocation.setText(selectedVariable.getLocation());
            resolvedPath.setText(getResolvedPath(selectedVariable.getLocation()));
            // Variables whose names match the localized APP or DB entries keep their name fixed.
            // Only their location can be changed.
            if (selectedVariable.getName().equals(Messages.getString("APP"))
                    || selectedVariable.getName().equals(Messages.getString("DB")))
            {
                txtVariableName.setEnabled(false);
            }
        }
        return parent;
    }

    private void setvariableName(String name)
    {
        this.variableName = name;
    }

    public String getVariableName()
    {
        return this.variableName;
    }

    protected void selectVariable(Shell shell)
    {
        // Shares this dialog's model, so the picker lists the same variables that duplicate checks
        // use.
        ConfigVarSelectionDialog selectionDialog = new ConfigVarSelectionDialog(shell);
        selectionDialog.setModel(model);
        if (selectionDialog.open() == Window.OK)
        {
            String[] selectedItems = (String[]) selectionDialog.getResult();
            if (selectedItems != null && selectedItems.length > 0)
            {
                // Wraps the picked name as a reference: picking HOME sets the location to @{HOME},
                // which is then resolved for display.
                String selectedVar = "@{" + selectedItems[0] + "}";
                txtVariableLocation.setText(selectedVar);
                resolvedPath.setText(getResolvedPath(selectedVar));
            }
        }
    }

    
    public ConfigurationVariable getSelectedVariable()
    {
        return selectedVariable;
    }

    private boolean variableAlreadyExists(String variableName)
    {
        Object[] elements = model.getElements();
        for (int i = 0; i < elements.length; i++)
        {
            ConfigurationVariable configurationVariable = (ConfigurationVariable) elements[i];
            // In add mode every existing name counts. In edit mode the variable being edited is
            // skipped, so keeping its own name is not a duplicate. The name match is exact and
            // case-sensitive.
            if ((mode.equals(MODE_ADD) || (mode.equals(MODE_EDIT) && !selectedVariable
                    .equals(configurationVariable))))
            {
                if (variableName.equals(configurationVariable.getName()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void setSelectedFolder(String folderLocation)
    {
        txtVariableLocation.setText(folderLocation);
        // Setting the location text already fired the listener; this then shows the raw folder as
        // the resolved path.
        resolvedPath.setText(folderLocation);
    }

    private String getResolvedPath(String path)
    {
        // Without a project no store is looked up, and null is passed on to the resolver.
        OEPropertyStore store = null;
        if (getProject() != null)
        {
            store = OEPropertyStore.getOEPropertyStore(getProject());
        }
        return ConfigurationVariablesUtil.getResolvedPath(store, path);
    }

    protected void okPressed()
    {
        if (mode.equals(MODE_EDIT))
        {
            // Changes the given variable object in place instead of creating a new one.
            selectedVariable.setName(txtVariableName.getText());
            selectedVariable.setLocation(txtVariableLocation.getText());
        }
        super.okPressed();
    }

    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        String windowText = Messages.getString("New.Variable");
        if (mode.equals(MODE_EDIT))
        {
            windowText = Messages.getString("Edit.Variable");
        }
        newShell.setText(windowText);
    }

    protected Control createButtonBar(Composite parent)
    {
        Control control = super.createButtonBar(parent);
        Button button = getButton(IDialogConstants.OK_ID);
        if (button != null)
        {
            // OK starts disabled and is enabled only by validateFields.
            button.setEnabled(false);
        }
        return control;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    /**
     * Checks run in order, and each later check is gated on the status so far. An empty name is an
     * error. Next, only while the status is still NONE, a non-empty resolved path that does not
     * exist on disk gives a warning. Last, a duplicate name is an error that replaces the warning.
     * For example, a duplicate name with a missing path ends with the Variable.Exists message and
     * OK disabled. A warning alone leaves OK enabled.
     */
    public void validateFields()
    {
        this.description = Messages.getString("Variable.description");
        int status = IMessageProvider.NONE;
        String resolvedLocation = resolvedPath.getText();
        String variableName = txtVariableName.getText();
        if (mode.equals(MODE_EDIT))
        {
            this.description = Messages.getString("Variable.Edit.description");
        }

        if (status == IMessageProvider.NONE || status == IMessageProvider.WARNING)
        {
            if ("".equals(variableName))
            {
                this.description = Messages.getString("Provide.Variable.Name");
                status = IMessageProvider.ERROR;
            }
        }

        if (status == IMessageProvider.NONE)
        {
            if (!"".equals(resolvedLocation) && !(new Path(resolvedLocation).toFile().exists()))
            {
                this.description = Messages.getString("Path.Exists");
                status = IMessageProvider.WARNING;
            }
        }
        if (status == IMessageProvider.NONE || status == IMessageProvider.WARNING)
        {
            if (variableAlreadyExists(variableName))
            {
                this.description = Messages.getString("Variable.Exists");
                status = IMessageProvider.ERROR;
            }
        }
        // The button is null while the dialog area is still being built.
        Button button = getButton(IDialogConstants.OK_ID);
        if (button != null)
        {
            button.setEnabled(status != IMessageProvider.ERROR);
        }
        setMessage(description, status);
    }

    private IProject getProject()
    {
        return project;
    }
}
