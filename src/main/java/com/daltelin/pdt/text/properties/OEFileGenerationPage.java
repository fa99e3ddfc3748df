package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.ConfigurationVariablesUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IProjectPropertyModifier;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.OEPropertyStore;
import com.daltelin.pdt.project.properties.ConfigFileManager;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.util.OEMessageUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * 
 * OE File Generation Property Page class.
 *
 */
public class OEFileGenerationPage extends PropertyPage implements IWorkbenchPropertyPage, IProjectPropertyModifier
{

	/**
	 * Path Editor for sonic esb OE-path destination.
	 */
	private OEPathEditor sonicESBOEPathDest;

	/**
	 * The button for selecting variables
	 */

	private Button variable;

	/**
	 * Property store of the project
	 */
	private OEPropertyStore mOEPropertyStore;

	/**
	 * Whether the project configuration file is usable
	 */
	private boolean isValidFile;

	public Control createContents( Composite parent ) {

		PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, "com.daltelin.pdt.text.OEFileDestinationPage" );

		// The property store must exist before the Variables button can list variables from it.
		createOEPropertyStore();

		// Creation of Field Editors for OE file destination Directory.
		StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(parent.getShell());
		Composite destComp = new Composite( parent, SWT.NONE );
		destComp.setLayout( new GridLayout( 4, false ) );
		GridData gridData = new GridData( SWT.FILL, SWT.FILL, true, false );
		destComp.setLayoutData( gridData );

		Composite destComp2 = new Composite( destComp, SWT.NONE );
		destComp2.setLayout( new GridLayout( 3, false ) );
		gridData = new GridData( SWT.FILL, SWT.FILL, true, false );
		gridData.horizontalSpan = 2;
		destComp2.setLayoutData( gridData );
		// The key doubles as the project property name that initFields reads and performOk writes.
		sonicESBOEPathDest = new OEPathEditor("bld_esboe_key", "ESB files :", destComp2);

		variable = new Button( destComp, SWT.PUSH );
		variable.setText(Messages.getString("Variables"));
		setButtonLayoutData(variable);

		variable.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {

		// The variable list is rebuilt from the property store on every click, so it reflects the
		// current configuration.
		dialog.setElements(ConfigurationVariablesUtil.getElements(mOEPropertyStore));
		
		if (dialog.open() == Window.OK) {
		// The chosen expression passes through ConfigurationVariablesUtil before it replaces the
		// whole text of the field.
		sonicESBOEPathDest.getTextControl().setText(ConfigurationVariablesUtil.getModifiedVariableExpression(dialog.getVariableExpression(), mOEPropertyStore));

			}
		}
		});

		// This composite and the second section below are placeholders that hold no controls.
		destComp2 = new Composite( destComp, SWT.NONE );
		destComp2.setLayout( new GridLayout( 1, false ) );
		gridData = new GridData( SWT.FILL, SWT.FILL, true, false );
		gridData.horizontalSpan = 2;
		destComp2.setLayoutData( gridData );

		Label separator = new Label( destComp, SWT.SEPARATOR | SWT.HORIZONTAL );
		GridData layoutData = new GridData( GridData.FILL_HORIZONTAL );
		layoutData.horizontalSpan = 3;
		separator.setLayoutData( layoutData );

		// Second section of the page.
		destComp = new Composite( parent, SWT.NONE );
		destComp.setLayout( new GridLayout( 4, false ) );
		gridData = new GridData( SWT.FILL, SWT.FILL, true, true );
		destComp.setLayoutData( gridData );

		destComp2 = new Composite( destComp, SWT.NONE );
		destComp2.setLayout( new GridLayout( 3, false ) );
		gridData = new GridData( SWT.FILL, SWT.FILL, true, false );
		gridData.horizontalSpan = 2;
		destComp2.setLayoutData( gridData );

		// Call to initFields
		initFields();

		return parent;
	}

	/**
	 * this method is for creating OE property store Instance.
	 * 
	 */
	private void createOEPropertyStore() {
		mOEPropertyStore = OEPropertyStore.getOEPropertyStore(getProject().getProject());
	}

	/**
	 * Initializes the fields from the project properties
	 */
	public void initFields() {
		// When the build config is unusable an error is shown, the fields are disabled and
		// performOk saves nothing.
		isValidFile = ConfigFileManager.getConfigFileManager().isProjectConfigUsable( getProject() );
		if( !isValidFile ) {
			OEMessageUtil.messageError( "Project configuration file is invalid. Fix the build.config file manually." );
			disableAllFields();
		}
		// sets the value for ESB OE Path destination text box.
		sonicESBOEPathDest.setStringValue( OEProperties.getProperty(getProject(),
		"bld_esboe_key") );
		

		
	}

	/**
	 * If project build config file is invalid, disables all fields
	 */
	private void disableAllFields() {
		sonicESBOEPathDest.setEnabled( false );
		variable.setEnabled( false );	
	}

	/**
	 * This method is called when Restore Default button is pressed.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// Restores the default value to the Text Box.
		sonicESBOEPathDest.setStringValue( "" );

		super.performDefaults();
	}

	/**
	 * This method is called when an "Apply" or an "Ok" is pressed.
	 * 
	 * @return boolean
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {

		if( !isValidFile ) {
			// With an unusable config nothing is written; the page closes as usual.
			return super.performOk();
		}

		// Save properties
		OEProperties.setProperty( getProject(), "bld_esboe_key",
				sonicESBOEPathDest.getStringValue() );
		
		// Returns true directly; super.performOk is only reached on the unusable path.
		return true;
	}

	/**
	 * Returns the instance of the project
	 * 
	 * @return IProject
	 */
	private IProject getProject() {
		return getElement().getAdapter( IProject.class );
	}

	/**
	 * Calls to initFields Method - This method is called when Refresh is clicked in propertyDialog
	 */
	public void refreshValues() {
		initFields();
	}

	/**
	 * Calls to PerformOK Method - This method is called when PropertyDialog is closed
	 */
	public void storeValues() {
		performOk();
	}

	/**
	 * This method gets called when the dialog closes, either by clicking the Ok or Cancel button.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#dispose()
	 */
	@Override
	public void dispose() {
		IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject( getProject() );
		// The project model may return null, so deregistration is skipped in that case.
		if( oeproject != null ) {
			oeproject.getConfiguration().removePropertyModifier( this );
		}
		super.dispose();
	}
}
