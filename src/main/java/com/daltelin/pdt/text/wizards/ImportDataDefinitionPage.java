package com.daltelin.pdt.text.wizards;

import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.core.runtime.IDatabaseSchemaReference;
import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.text.SharedImages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Contains the wizard UI for importing the data definition file.
 *  
 *
 */
public class ImportDataDefinitionPage  extends WizardPage implements Listener{

	/**
	 * SUCCESS status message    
	 */
	public static final String SUCCESS_STAUS = "SUCCESS"; //$NON-NLS-1$

	private Button browseFile;
	private Text fileTextBox;
	private Combo connectedDB;	
	private String dbName;
	private DatabaseConnectionProfile[] profiles;
	private Button forceCommit;
	private Button addObjOnline;
	
	
	private static final String COMPILE_PROGRAM = "runtime/_loaddatadefinition.p"; //$NON-NLS-1$
	private static final File COMPILER_FILE = CoreUtil.getPluginFile("com.daltelin.pdt.project", COMPILE_PROGRAM); //$NON-NLS-1$
	
	/**
	 * The constructor.
	 * @param pageName
	 */
	protected ImportDataDefinitionPage(String pageName) {
		super(pageName);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	@Override
	public void handleEvent(Event event) {
		if (event.type ==SWT.FocusIn || event.type ==SWT.FocusOut ){
			handleFocusEvent(event);
			return;
		}
		
		if (event.widget.equals(browseFile)) {
			FileDialog dlg = new FileDialog(browseFile.getShell(), SWT.OPEN);
			dlg.setFilterPath(fileTextBox.getText());
			dlg.setFilterExtensions(new String[] { "*.df" }); //$NON-NLS-1$
			dlg.open();
			if(!"".equals(dlg.getFilterPath()) && !"".equals(dlg.getFileName())) { //$NON-NLS-1$ //$NON-NLS-2$
				fileTextBox.setText(dlg.getFilterPath()+ File.separator + dlg.getFileName());
			}
		}else if(event.widget.equals(connectedDB) && event.type == SWT.Selection){	
			if(!isValidConnProfile())
				setPageComplete(false);
		}else if(event.widget.equals(forceCommit)){
			if(forceCommit.getSelection())
				addObjOnline.setEnabled(false);
			else
				addObjOnline.setEnabled(true);		
		}else if(event.widget.equals(addObjOnline)){
			if(addObjOnline.getSelection())
				forceCommit.setEnabled(false);
			else
				forceCommit.setEnabled(true);
		}
		
		if (fileTextBox != null && fileTextBox.getText() != null && !"".equals(fileTextBox.getText()) && event.type == SWT.Selection && 
				connectedDB != null && connectedDB.getText() != null && !"".equals(connectedDB.getText()) && isValidConnProfile()) { //$NON-NLS-1$
			setPageComplete(true);
		}
	}
	
	private void handleFocusEvent(Event event) {
		// Show a help message
		String message = null;
		if( event.widget.equals( fileTextBox )) {
			message = Messages.ImportDataDefinitionPage_message2; 
		}
		else if( event.widget.equals( connectedDB )) {
			message = Messages.ImportDataDefinitionPage_message7;
		}
		
		if (getErrorMessage() == null && message != null) {
			setMessage(message);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.ImportDataDefinition"); //$NON-NLS-1$
		setPageComplete(false);
		setImageDescriptor(SharedImages.getImageDescriptor("icons/16/datadefinition_import_wizard.gif")); //$NON-NLS-1$

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		setControl(composite);
	
		setTitle(Messages.ImportDataDefinitionPage_message1); 
		setMessage(Messages.ImportDataDefinitionPage_message2);			
		
		createView(composite);
	}
	
	/**
	 * Create the view.
	 * @param parent
	 */
	private void createView(Composite parent) {
		Composite fileComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		fileComposite.setLayout(layout);
		fileComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fileComposite.setFont(parent.getFont());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		fileComposite.setLayoutData(data);
				
		createFileLocation(fileComposite);
		addDatabaseCombo(fileComposite);				
		
		new Label(fileComposite, SWT.NONE);new Label(fileComposite, SWT.NONE); // create two empty labels to align the option
		forceCommit = new Button(fileComposite, SWT.CHECK);
		forceCommit.setText("Force Commit");
		forceCommit.addListener(SWT.Selection, this);
		
		new Label(fileComposite, SWT.NONE);new Label(fileComposite, SWT.NONE);
		addObjOnline = new Button(fileComposite, SWT.CHECK);
		addObjOnline.setText("Add Object Online");
		addObjOnline.addListener(SWT.Selection, this);		
		
	}
	
	private boolean isValidConnProfile() {
		DatabaseConnectionManager dbMgr = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		IOpenEdgeProject[] oeprojects = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProjects();
		dbName = WizardUtil.getDatabaseName(connectedDB.getText());
		for(IOpenEdgeProject oeproject : oeprojects) {
			IDatabaseSchemaReference reference = dbMgr.getSchemaCache(oeproject.getProject(), dbName);
			if (reference != null) {
				setErrorMessage(null);
				setMessage(Messages.ImportDataDefinitionPage_message7);
				return true;				
			}
		}
		setErrorMessage(Messages.ImportDataDefinitionPage_invalid_connection);
		return false;
	}

	/**
	 * Add database connected to project
	 */
	private void addDatabaseCombo(Composite fileComposite) {
		Label toConnectedDB = new Label(fileComposite,SWT.NONE);
		toConnectedDB.setText(Messages.ImportDataDefinitionPage_message3);
		connectedDB = new Combo(fileComposite,SWT.BORDER | SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		connectedDB.setLayoutData(data);
		connectedDB.addListener(SWT.Modify, this); 
		connectedDB.addListener(SWT.Selection, this);
		connectedDB.addListener(SWT.FocusIn, this);
		connectedDB.addListener(SWT.Selection, this);
		
		DatabaseConnectionManager dbMgr = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		IOpenEdgeProject[] oeprojects = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProjects();
		List<String> dbList = new ArrayList<String>();
		for(IOpenEdgeProject oeproject : oeprojects) {
			List<DatabaseConnectionProfile> connProfiles = dbMgr.getProjectDBConnectionProfiles(oeproject.getProject());
				for (DatabaseConnectionProfile profile : connProfiles ) {
				if(!dbList.contains(profile.getName())){
					connectedDB.add(profile.getName());
					dbList.add(profile.getName());
				}
			}
		}	
	}

	/**
	 * Add the data definition file location
	 */
	private void createFileLocation(Composite fileComposite) {
		Label fromDataDefFile = new Label(fileComposite,SWT.NONE);
		fromDataDefFile.setText(Messages.ImportDataDefinitionPage_message4);
		fileTextBox = new Text(fileComposite,SWT.BORDER | SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		fileTextBox.setLayoutData(data);
		fileTextBox.addListener(SWT.Modify, this);
		fileTextBox.addListener(SWT.Selection, this);
		fileTextBox.addListener(SWT.FocusIn, this);
		fileTextBox.addListener(SWT.Selection, this);
		
		browseFile = new Button(fileComposite,SWT.NULL);
		browseFile.setText(Messages.ImportDataDefinitionPage_message5);
		browseFile.addListener(SWT.Selection, this);
	}

	/**
	 * Runs the import when the finish button is clicked
	 * @return
	 */
	public boolean finish() {
		String params = createParams();
		String cmd = COMPILER_FILE.getAbsolutePath();
		ProgressCommand command = new ProgressCommand(cmd, params, "EXTERNAL"); //$NON-NLS-1$
		command.setResultUsesLongChar(true);
		IAVMOwner runtime = getRuntime();
		IStatus status;
		try {
			status   = WizardUtil.sendProgressCommand(command, runtime);
			String errorText = command.getResult();
			if(!(SUCCESS_STAUS.equals(errorText))){
				if(!SUCCESS_STAUS.equals(errorText) ) {
					//open message box with failed message;					
					String[] messages = errorText != null ? errorText.split("\n") : null; //$NON-NLS-1$
					displayErrorDialog(messages);
					CorePdtUtil.console(Messages.ImportDataDefinitionPage_unsuccess);
				}
			}else{
				CorePdtUtil.console(Messages.ImportDataDefinitionPage_success);
			}
		} catch (InterruptedException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.project"); //$NON-NLS-1$
			displayErrorDialog(new String[] { e.getMessage() });
			return false;
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e , "com.daltelin.pdt.project"); //$NON-NLS-1$
			displayErrorDialog(new String[] { e.getMessage() });
			return false;
		}
		return true;
	}

	/**
	 * gets IAVMOwner object
	 * @return
	 */
	private IAVMOwner getRuntime() {
		DatabaseConnectionManager dbMgr = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		IOpenEdgeProject[] oeprojects = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProjects();
		for(IOpenEdgeProject oeproject : oeprojects) {
			IDatabaseSchemaReference reference = dbMgr.getSchemaCache(oeproject.getProject(), dbName);
			if (reference != null) {
				return oeproject;
			}
		}
		return null;
	}

	/**
	 * 
	 * Creates parameters string to be sent to the OpenEdge process
	 * 
	 * @return String
	 */
	private String createParams() {
		StringBuffer cmdbuf = new StringBuffer();
		cmdbuf.append("DB");				//$NON-NLS-1$
		cmdbuf.append('\u0004');
		dbName = WizardUtil.getDatabaseName(connectedDB.getText()); 
		cmdbuf.append(dbName);
		cmdbuf.append('\u0003');
		cmdbuf.append("INPUT");			 //$NON-NLS-1$
		cmdbuf.append('\u0004');
		cmdbuf.append(fileTextBox.getText());
		cmdbuf.append('\u0003');
		cmdbuf.append("OPTIONS");			//$NON-NLS-1$
		cmdbuf.append('\u0004');
		String forcecommit = forceCommit.isEnabled() && forceCommit.getSelection() ? "ForceCommit":""; //$NON-NLS-1$ //$NON-NLS-2$
		if(!"".equals(forcecommit)) //$NON-NLS-1$
			cmdbuf.append(forcecommit);
		String addObjOnlineOpt = addObjOnline.isEnabled() && addObjOnline.getSelection() ? "AddObjectsOnline":""; //$NON-NLS-1$ //$NON-NLS-2$
		if(!"".equals(addObjOnlineOpt)) //$NON-NLS-1$
			cmdbuf.append(addObjOnlineOpt);
				
		return cmdbuf.toString();
	}
	
	
	/**
	 * Error dialog to display if import fails 
	 * @param messages
	 */
	private void displayErrorDialog(String[] messages) {
		OEProjectPlugin.getDefault();
		String pluginID = "com.daltelin.pdt.project"; //$NON-NLS-1$
		MultiStatus multiStatus = new MultiStatus(pluginID, IStatus.ERROR, Messages.ImportDataDefinitionPage_unsuccess_details, null);
		if(messages != null){
			for(String msg : messages) {			
				multiStatus.add(new Status(IStatus.ERROR, "com.daltelin.pdt.text" , msg)); //$NON-NLS-1$
			}
		}
		ErrorDialog.openError(getShell(), "Import Data Definition", Messages.ImportDataDefinitionPage_unsuccess, multiStatus); //$NON-NLS-1$
	}
}
