package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.ConfigurationVariable;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IProjectPropertyModifier;
import com.daltelin.pdt.project.Messages;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.properties.OEProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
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
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * The Custom Config Page.
 * 
 */
public class OECustomPage extends PropertyPage implements IWorkbenchPropertyPage, IProjectPropertyModifier
{
	/**
	 * Table Composite showing the configuration variables
	 */
	private ConfigVarTableComposite configVarTableComposite;

	/**
	 * New Button
	 */
	private Button btnNew;

	/**
	 * Edit Button
	 */
	private Button btnEdit;

	/**
	 *  Remove Button
	 */
	private Button btnRemove;

	/**
	 * Dialog for adding or editing a configuration variable
	 */
	private ConfigurationVariableDialog dialog;

	/**
	 * List of Default Configuration Variables
	 */
	private List<String> defaultVariablesList = new ArrayList<>();

	/**
	 * Instance of project
	 */
	private IProject project;

	/**
	 * Instance of ConfigurationVariablesModel
	 */
	private ConfigurationVariablesModel configVariablesModel;
	
	/**
	 * Mode. Is add or edit
	 */
	private static final String MODE_EDIT = "MODE_EDIT";
	private static final String MODE_ADD  = "MODE_ADD";

	/**
	 * Constructor
	 */
	@SuppressWarnings ( "unchecked" )
	public OECustomPage() {
		// The table composite exists before createContents so init and performOk can use it; its
		// widgets are built later in createContents.
		configVarTableComposite = new ConfigVarTableComposite();
		// Holds the localized names of the APP and DB variables, which map to fixed build
		// properties and cannot be removed.
		defaultVariablesList    = getDefaultVariablesList();
	}

	/**
	 * Creates the contents of the Page
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents( Composite parent ) {
		Composite pageComposite = new Composite( parent, SWT.NONE );
		pageComposite.setLayout( new GridLayout( 2, false ) );
		pageComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		// The table must exist before init, which fills it, and before the selection listener
		// below is attached.
		configVarTableComposite.createTableComposite( pageComposite );
		addButtons( pageComposite );
		// Loads the saved variables into a fresh model and shows them; refreshValues repeats this
		// on every reload.
		init();

		// Add listener to table
		final Table table = configVarTableComposite.getTable();
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selection = table.getSelection();
				if( selection.length == 0 ) {
					return;
				}
				// Edit and Remove act on the first selected row only.
				ConfigurationVariable selectedVariable = ( ( ConfigurationVariable )selection[ 0 ].getData() );
				enableButtons(selectedVariable);
			}
		});

		// Hide buttons Restore Defaults, Apply
		noDefaultAndApplyButton();

		// Adds a PropertyModifier
		IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject( getProject() );
		// Registers this page so the project configuration can call storeValues and refreshValues;
		// dispose removes it again.
		oeproject.getConfiguration().addPropertyModifier( this );

		// Returns the parent rather than pageComposite; the page content sits inside it either
		// way.
		return parent;
	}

	/**
	 * Enables or disables buttons Remove and Edit
	 * @param selectedVariable
	 */
	protected void enableButtons(ConfigurationVariable selectedVariable) {
		boolean isDefaultVariable = false;
		for (int i = 0; i < defaultVariablesList.size(); i++) {
			// The loop body does not use i, so this is a single membership test on the name,
			// repeated at most once.
			if (defaultVariablesList.contains( selectedVariable.getName())) {
				isDefaultVariable = true;
				break;
			}
		}
		
		btnEdit.setEnabled( true );
		// APP and DB stay editable but can never be removed, since they are backed by fixed
		// properties.
		if (isDefaultVariable) {
			btnRemove.setEnabled( false );
		}
		else {
			btnRemove.setEnabled( true );
		}
	}

	/**
	 * Create Buttons: New, Edit and Remove
	 * @param pageComposite
	 */
	private void addButtons( final Composite pageComposite ) {
		Composite btnComposite = new Composite(pageComposite, SWT.NONE);
		btnComposite.setLayout(new GridLayout(1, false));
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
		btnComposite.setLayoutData(layoutData);
		btnNew = new Button(btnComposite, SWT.NONE);
		btnNew.setText(Messages.getString( "Add" ));
		setButtonLayoutData(btnNew);
		btnNew.addSelectionListener(new SelectionAdapter() {
	 		@Override
	 		public void widgetSelected(SelectionEvent e) {
	 			updateModel( MODE_ADD, pageComposite.getShell() );
	 		}
		});
		
		btnEdit = new Button(btnComposite, SWT.NONE);
		btnEdit.setText(Messages.getString( "Edit" ));
		setButtonLayoutData(btnEdit);
		// Edit and Remove stay disabled until a row is selected, because both read the first
		// selected row.
		btnEdit.setEnabled( false );
		btnEdit.addSelectionListener(new SelectionAdapter() {
	 		@Override
	 		public void widgetSelected(SelectionEvent e) {
	 			updateModel( MODE_EDIT, pageComposite.getShell() );
	 		}
		});

		btnRemove = new Button(btnComposite, SWT.NONE);
		btnRemove.setText(Messages.getString( "Remove" ));
		setButtonLayoutData(btnRemove);
		btnRemove.setEnabled( false );
		btnRemove.addSelectionListener(new SelectionAdapter() {
	 		@Override
	 		public void widgetSelected(SelectionEvent e) {
	 			removeVariable();
	 		}
		});
	}

	/**
	 * Removes the Configuration Variable from list
	 */
	protected void removeVariable() {
		TableItem[] selection = ( TableItem[] )configVarTableComposite.getSelection();
		// Does nothing when no row is selected.
		if( selection != null && selection.length > 0 ) {
			ConfigurationVariable selectedVariable = ( ( ConfigurationVariable ) selection[ 0 ].getData() );
			configVariablesModel.remove( selectedVariable );
			configVarTableComposite.setInput( configVariablesModel.getElements() );
		}
	}

	/**
	 * Updates the Configuration Variable of the list depends on type of operation (add or edit)
	 * @param mode
	 * @param shell
	 */
	@SuppressWarnings ( "unchecked" )
	private void updateModel( final String mode, final Shell shell ) {

		TableItem[] selection = ( TableItem[] )configVarTableComposite.getSelection();
		ConfigurationVariable selectedVariable = null;
		// An empty selection leaves selectedVariable null, which is the normal case for Add.
		if( selection.length > 0 ) {
			selectedVariable = ( ( ConfigurationVariable )selection[ 0 ].getData() );
		}

		dialog = new ConfigurationVariableDialog( shell, selectedVariable , configVariablesModel, mode, getProject());
		// Only Add inserts into the model here; Edit is expected to change the model inside the
		// dialog, so only the table refresh below follows it.
		if( dialog.open() == Window.OK && mode.equals( MODE_ADD ) ) {
			configVariablesModel.updateList( new ConfigurationVariable( dialog.getVariableName(), dialog.getLocation() ) );
		}
		// Refreshes the table even after Cancel, so it always mirrors the model.
		configVarTableComposite.setInput( configVariablesModel.getElements() );
	}

	/**
	 * Get a list of the Default Configuration Variables
	 * @return list of Default Configuration Variables
	 */
	@SuppressWarnings ( "rawtypes" )
	private List getDefaultVariablesList() {
		List<String> defaultVariablesList = new ArrayList<>();
		defaultVariablesList.add( Messages.getString( "APP" ));
		defaultVariablesList.add( Messages.getString( "DB" ) );
		return defaultVariablesList;
	}

	/**
	 * Returns the instance of the project
	 * @return IProject
	 */
	private IProject getProject() {
		return ( IProject ) getElement().getAdapter( IResource.class );
	}

	/**
	 * Removes a PropertyModifier
	 * 
	 * @see com.daltelin.pdt.project.IProjectPropertyModifier
	 * @see com.daltelin.pdt.project.Configuration#removePropertyModifier(IProjectPropertyModifier)
	 * @see org.eclipse.jface.preference.PreferencePage#dispose()
	 */
	@Override
	public void dispose() {
		IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel()
				.getOpenEdgeProject( getProject() );
		oeproject.getConfiguration().removePropertyModifier( this );
		super.dispose();
	}

	/**
	 * Calls to PerformOk. Stores all configuration variables in the project properties
	 */
	public void storeValues() {
		performOk();
	}

	/**
	 * This method is called when an "Apply" or an "Ok" is pressed.
	 * 
	 * @return boolean
	 * 
	 * @see com.daltelin.pdt.project.IProjectPropertyModifier
	 * @see com.daltelin.pdt.project.Configuration#addPropertyModifier(IProjectPropertyModifier)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		Map<String, String> configVariables = configVarTableComposite.getConfigurationVariables();
		Set<String> keys = configVariables.keySet();
		StringBuffer buf = new StringBuffer();
		for( String variableName : keys ) {
			// APP and DB are saved to their own build properties; every other name gets a property
			// formed by appending the name, e.g. "X" is stored as pvm_config_path_variables_X.
			if( variableName.equals( Messages.getString( "APP" ) ) ) {
				OEProperties.setProperty( getProject(), "bld_customapppath", configVariables.get( variableName ) );
			}
			else if( variableName.equals( Messages.getString( "DB" ) ) ) {
				OEProperties.setProperty( getProject(), "bld_customdbpath", configVariables.get( variableName ) );
			}
			else {
				// A null value is saved as an empty string.
				OEProperties.setProperty( getProject(), "pvm_config_path_variables_" + variableName, configVariables.get( variableName ) == null ? "" : configVariables.get( variableName ) );
			}

			// Builds the comma list of names that init splits again; a name containing a comma
			// would be read back as two names.
			buf.append( variableName + "," );
		}

		// Drops the trailing comma, e.g. "APP,DB," becomes "APP,DB". With no variables the buffer
		// is empty and an empty list is stored.
		String keysProperty = buf.length() > 0 ? buf.substring( 0, buf.length() - 1 ) : "";
		OEProperties.setProperty( getProject(), "pvm_config_path_variables", keysProperty );

		return super.performOk();
	}

	/**
	 * Initializes the page with a list of Configuration Variables
	 */
	public void init() {
		List<ConfigurationVariable> list = new ArrayList<ConfigurationVariable>();

		// Returns the pvm config path variable names, comma separated.
		String pathVariablesNames = OEProperties.getProperty( getProject(), "pvm_config_path_variables" );

		// The names come back in the order performOk wrote them; each is looked up under the same
		// key scheme used when saving.
		String[] keyNames = pathVariablesNames.split( "," );
		for( String variableName : keyNames ) {
			String value = "";
			// Property for App property.
			if( variableName.equals( Messages.getString( "APP" ) ) ) {
				value = OEProperties.getProperty( getProject(), "bld_customapppath" );

			}
			// Property for DB property.
			else if( variableName.equals( Messages.getString( "DB" ) ) ) {
				value = OEProperties.getProperty( getProject(), "bld_customdbpath" );

			}
			// Property for all other variables.
			else {
				value = OEProperties.getProperty( getProject(), "pvm_config_path_variables_" + variableName );
			}

			list.add( new ConfigurationVariable( variableName, value ) );
		}

		// A new model each time discards unsaved edits, so a refresh shows exactly what is stored.
		configVariablesModel = new ConfigurationVariablesModel();

		configVariablesModel.init( list );
		configVarTableComposite.setInput( configVariablesModel.getElements() );
	}

	/**
	 * Reloads the configuration variables from the project properties
	 */
	@Override
	public void refreshValues() {
		init();
	}

}
