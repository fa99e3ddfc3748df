/*
 * Edits configuration path variables in a table with Add, Edit and Remove buttons. They are stored
 * in CorePreferences as a comma-separated name list under "configPathVariables", plus one entry
 * per name under "configPathVariables_" + name that holds its location. When the name list is
 * empty, init(IWorkbench) seeds the store with a DLC variable taken from the default installed
 * version. createContents reads the store into a ConfigurationVariablesModel, button actions
 * change that model and refresh the table, and performOk writes the table back in the same
 * two-level form.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.core.preference.CorePreferences;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformSupport;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.ConfigurationVariable;
import com.daltelin.pdt.project.Messages;
import com.daltelin.pdt.text.properties.ConfigVarTableComposite;
import com.daltelin.pdt.text.properties.ConfigurationVariableDialog;
import com.daltelin.pdt.text.properties.ConfigurationVariablesModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ConfigVarPreferences extends PreferencePage implements
		IWorkbenchPreferencePage {

	private Button btnNew;

	private Button btnEdit;

	private Button btnRemove;

	private ConfigurationVariableDialog dialog;

	private ConfigVarTableComposite configVarTableComposite;

	private ConfigurationVariablesModel configVariablesModel;

	/**
	 * Holds the names that cannot be edited or removed; getDefaultVariablesList puts only the
	 * localized DLC name here.
	 */
	private List<String> defaultVariablesList = new ArrayList<String>();

	private static final String ADD = "Add";

	private static final String EDIT = "Edit";

	private static final String REMOVE = "Remove";

	/**
	 * The mode is passed through to the dialog; updateModel only adds a variable itself for
	 * MODE_ADD.
	 */
	private static final String MODE_EDIT = "MODE_EDIT";

	private static final String MODE_ADD = "MODE_ADD";

	private static final String DLC = "DLC";

	public ConfigVarPreferences() {
		super();
		configVarTableComposite = new ConfigVarTableComposite();
		defaultVariablesList = getDefaultVariablesList();

	}

	protected Control createContents(Composite parent) {
		Composite pageComposite = new Composite(parent, SWT.NONE);
		pageComposite.setLayout(new GridLayout(2, false));
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		configVarTableComposite.createTableComposite(pageComposite);
		addButtons(pageComposite);
		// init must follow createTableComposite, because setInput needs the table to exist.
		init();
		final Table table = configVarTableComposite.getTable();
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selection = table.getSelection();
				if (selection.length == 0) {
					return;
				}
				// Each table item's data is a ConfigurationVariable, and the first selected item
				// decides the button state.
				ConfigurationVariable selectedVariable = (ConfigurationVariable) selection[0].getData();
				enableButtons(selectedVariable);
			}
		});

		// This page has no Restore Defaults or Apply button, so changes are stored only through
		// performOk.
		noDefaultAndApplyButton();
		return pageComposite;
	}

	private void init() {
		List<ConfigurationVariable> list = new ArrayList<ConfigurationVariable>();
		
		//read the config variable names
		String pathVariablesNames = CorePreferences.getPreference("configPathVariables");

		// For example, "DLC,WRK" gives the lookups "configPathVariables_DLC" and
		// "configPathVariables_WRK".
		String[] keys =  pathVariablesNames.split(",");
		
		for (String variableName: keys) {
			
			String value = CorePreferences.getPreference("configPathVariables_"+variableName);
			
			// A value equal to the key wrapped in exclamation marks is treated as unset and shown
			// as an empty location.
			if (value.equals("!configPathVariables_"+variableName+"!")){
				value = "";
			}
			list.add(new ConfigurationVariable(variableName, value));
		}
		configVariablesModel = new ConfigurationVariablesModel();
		configVariablesModel.init(list);
		configVarTableComposite.setInput(configVariablesModel.getElements());
	}

	/**
	 * Edit and Remove are enabled exactly when the selected name is not in defaultVariablesList;
	 * if that list is empty, both are always enabled.
	 */
	protected void enableButtons(ConfigurationVariable selectedVariable) {

		boolean isDefaultVariable = false;
		for (int i = 0; i < defaultVariablesList.size(); i++) {

			if (defaultVariablesList.contains(selectedVariable.getName())) {
				isDefaultVariable = true;
				break;
			}
		}
		btnEdit.setEnabled(!isDefaultVariable);
		btnRemove.setEnabled(!isDefaultVariable);
	}

	private void addButtons(final Composite pageComposite) {

		Composite btnComposite = new Composite(pageComposite, SWT.NONE);
		btnComposite.setLayout(new GridLayout(1, false));
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
		btnComposite.setLayoutData(layoutData);

		btnNew = new Button(btnComposite, SWT.NONE);
		btnNew.setText(Messages.getString(ADD));
		setButtonLayoutData(btnNew);
		btnNew.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateModel(MODE_ADD, pageComposite.getShell());
			}
		});

		btnEdit = new Button(btnComposite, SWT.NONE);
		btnEdit.setText(Messages.getString(EDIT));
		setButtonLayoutData(btnEdit);
		// Edit and Remove start disabled and are enabled only through enableButtons after a row is
		// selected.
		btnEdit.setEnabled(false);
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateModel(MODE_EDIT, pageComposite.getShell());

			}
		});

		btnRemove = new Button(btnComposite, SWT.NONE);
		btnRemove.setText(Messages.getString(REMOVE));
		setButtonLayoutData(btnRemove);
		btnRemove.setEnabled(false);
		btnRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeVariable();
			}
		});

	}

	protected void removeVariable() {

		// Removes only the first selected variable; nothing happens when there is no selection.
		TableItem[] selection = (TableItem[]) configVarTableComposite.getSelection();
		if(selection!=null && selection.length>0)
		{
			ConfigurationVariable selectedVariable = (ConfigurationVariable) selection[0].getData();
			configVariablesModel.remove(selectedVariable);
			configVarTableComposite.setInput(configVariablesModel.getElements());
		}
		

	}

	/**
	 * With no selection, the dialog receives a null variable. In add mode, OK appends a variable
	 * built from the dialog's name and location; in edit mode this method adds nothing. The table
	 * is reloaded from the model whether the dialog returns OK or Cancel.
	 */
	private void updateModel(String mode, Shell shell) {

		TableItem[] selection = (TableItem[]) configVarTableComposite.getSelection();
		ConfigurationVariable selectedVariable = null;
		if (selection.length > 0) {
			selectedVariable = (ConfigurationVariable) selection[0].getData();
		}
		dialog = new ConfigurationVariableDialog(shell, selectedVariable,
				configVariablesModel, mode, null);
		if (dialog.open() == Window.OK) {
			if (mode.equals(MODE_ADD))
				configVariablesModel.updateList(new ConfigurationVariable(dialog
						.getVariableName(), dialog.getLocation()));
		}
		configVarTableComposite.setInput(configVariablesModel.getElements());

	}

	

	private List<String> getDefaultVariablesList() {
		List<String> defaultVariablesList = new ArrayList<String>();
		defaultVariablesList.add(Messages.getString(DLC));
		return defaultVariablesList;
	}
	

	/**
	 * Writes each variable's location under its prefixed key, then stores the names joined with
	 * commas, cutting the trailing comma; e.g. DLC and WRK become "DLC,WRK", in the map's key-set
	 * order.
	 */
	@Override
	public boolean performOk() {
		//get the list of config variables
		Map<String, String> configVariables = configVarTableComposite.getConfigurationVariables();
		//get the key set of the config variables
		Set<String> keys = configVariables.keySet();
		
		
		StringBuffer buf = new StringBuffer();
		for (String variableName : keys) {
			
			CorePreferences.setPreference("configPathVariables_"
					+ variableName, configVariables.get(variableName));
			//Add the variable name in preference store
			//since they are stored as comma separated list
			buf.append(variableName + ",");
		}
		String keysPropery = buf.substring(0, buf.length() - 1).toString();
		CorePreferences.setPreference("configPathVariables",
				keysPropery);
		return super.performOk();
	}
	
	/**
	 * Seeding happens only on first use, when the stored name list is the empty string. The DLC
	 * path comes from the default version's installation as an OS-specific path string.
	 */
	public void init(IWorkbench workbench) {
		String pathVariablesNames = CorePreferences.getPreference("configPathVariables");
		// if this is the first time, create the default
		if ("".equals(pathVariablesNames)) {
			//list of config variables
			List<ConfigurationVariable> list = new ArrayList<ConfigurationVariable>();

			// get the plugin
			PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
			//get default progress version
			String version = CorePdtUtil.getDefaultProgressVersion();
			// get the version installed
			Proversion proversion = platformSupport.getProversion(version);
			// get the DLC from the version installed
			String dlc = proversion.getDLC().toOSString();
			//add the default variable in config variables
			list.add(new ConfigurationVariable(Messages.getString(DLC), dlc));

			StringBuffer buf = new StringBuffer();
			// put in preferences
			for (int i = 0; i < list.size(); i++) {
				ConfigurationVariable variable=list.get(i);

				CorePreferences.setPreference("configPathVariables_"
						+ variable.getName(), variable.getLocation());
				buf.append(variable.getName() + ",");
			}
			// Here the list always holds just the DLC variable, so the stored name list is that
			// single name.
			String keysPropery = buf.substring(0, buf.length() - 1).toString();
			CorePreferences.setPreference("configPathVariables",
					keysPropery);
			return;
		}
	}
}
