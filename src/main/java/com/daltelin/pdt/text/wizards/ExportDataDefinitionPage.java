package com.daltelin.pdt.text.wizards;

import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.core.runtime.IDatabaseSchemaReference;
import com.daltelin.core.runtime.IDatabaseTable;
import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.text.SharedImages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * Exports data definition for selected databases
 */
public class ExportDataDefinitionPage extends WizardPage implements Listener 
{
	// controls
    private Combo fileTextBox;
    // Browse File
    private Button browseFile;
    // checkbox
	private Button incrementalCheckBox;
	private Combo incrementalDB;
	private Text toDataDefText;
	private Button selectTable;
    // runtime used to run the dump procedure
    private IAVMOwner runtime;
    
    // list of tables
	private List<IDatabaseTable> tables = new ArrayList<IDatabaseTable>();
    private Object[] initialTables = null;
    
    private static final String DUMP_DATA_DEFINITION = "runtime/_dumpdatadefinition.p";
    private static final String INCR_DUMP_DATA_DEFINITION = "runtime/_dumpdatadefinition_incr.p";
	
	// variables to build the command to be sent to runtime
    private String dbName;
    private String incrDBName;
    private String dumpTables = "";
    // Source connection profile name
    private String sourceConnProfileName=null;
	    
    protected ExportDataDefinitionPage(String pageName) 
	{
		super(pageName);
	}

	@Override
	public void handleEvent(Event event)
	{
    	if (event.type == SWT.FocusOut || event.type == SWT.FocusIn)
    	{
			handleFocusEvent(event);
			return;
        }
    	else if (event.widget.equals(browseFile)) 
    	{
			openBrosweDialog();
		}
		else if (event.widget.equals(selectTable))
		{
			openTableSelectionDialog();
		}
		else if (event.widget.equals(incrementalCheckBox) && event.type == SWT.Selection)
		{
			incrementalDB.setEnabled(incrementalCheckBox.getSelection());				
			validateDBSelection();
		}
		else if (event.widget.equals(fileTextBox))
		{
			if (fileTextBox != null && fileTextBox.getText() != null && !"".equals(fileTextBox.getText()))
			{
				// only reinitialize when the selected source changes
				if(!fileTextBox.getText().equals(sourceConnProfileName))
				{
					
					sourceConnProfileName=fileTextBox.getText();
					dbName = WizardUtil.getDatabaseName(sourceConnProfileName);
					if(getReference(sourceConnProfileName) != null)
					{
						selectTable.setEnabled(true);
						incrementalCheckBox.setEnabled(true);
						initialTables = null;
						updateDbnameAndTablesToDisplay();
					}
					else
					{
						selectTable.setEnabled(false);
						incrementalCheckBox.setEnabled(false);
						initialTables = null;
					}
					validateDBSelection();
				}
				
			}
		}
		else if (incrementalDB != null && incrementalDB.getText() != null && !"".equals(incrementalDB.getText()))
		{
			incrDBName = WizardUtil.getDatabaseName(incrementalDB.getText());						
			validateDBSelection();
		}
		
		// enable or disable ok button for user
		if (fileTextBox != null && fileTextBox.getText() != null && !"".equals(fileTextBox.getText())
			&& toDataDefText != null && toDataDefText.getText() != null && !"".equals(toDataDefText.getText()))
		{
			boolean pagecomplete = validateDBSelection();
			if (incrementalCheckBox.getSelection())
			{
				pagecomplete = pagecomplete && (incrementalDB.getText() != null && !"".equals(incrementalDB.getText()));
				pagecomplete = pagecomplete && validateDBSelection();

			}
			
			if (pagecomplete)
				setMessage(Messages.ExportDataDefinitionPage_message4);
			
			setPageComplete(pagecomplete);
		}
			
	}

    private void handleFocusEvent(Event event)
	{
		String message = null;
		if (event.widget.equals(fileTextBox))
		{
			message = Messages.ExportDataDefinitionPage_message4;
		}
		else if (event.widget.equals(incrementalCheckBox) || event.widget.equals(incrementalDB))
		{
			message = Messages.ExportDataDefinitionPage_message11;
		}		
		else if (event.widget.equals(toDataDefText) || event.widget.equals(browseFile))
		{
			message = Messages.ExportDataDefinitionPage_message12;
		}
		if (getErrorMessage() == null && message != null)
			setMessage(message);
	}
	// Validates the source and incremental database selections and rejects the same DB for both
	private boolean validateDBSelection()
	{
		String message = null;
		if(sourceConnProfileName != null && getReference(sourceConnProfileName)== null)
			message = Messages.ExportDataDefinitionPage_invalid_source;
		else if (incrementalCheckBox.getSelection() && incrementalDB != null && !isEmpty(incrementalDB.getText()) && 
				getReference(incrementalDB.getText())== null)
			message = Messages.ExportDataDefinitionPage_invalid_targete;
		else if(incrementalCheckBox.getSelection() && !isEmpty(fileTextBox.getText()) && !isEmpty(incrementalDB.getText()) 
				&& WizardUtil.getDatabaseName(fileTextBox.getText()).equals(WizardUtil.getDatabaseName(incrementalDB.getText())))
		{
				message = Messages.ExportDataDefinitionPage_message13;
		}
			
		if (message != null)
		{
			setErrorMessage(message);
			return false;
		}
		setErrorMessage(null);
		
		return true;
	}
	
	private boolean isEmpty(String str)
	{
		if(str != null && "".equals(str))
			return true;
		return false;
	}
	     
	private IDatabaseSchemaReference getReference(String connProfileName)
	{
		IDatabaseSchemaReference reference = null;
		String databaseName=WizardUtil.getDatabaseName(connProfileName);
		
         DatabaseConnectionManager dbMgr = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
         IOpenEdgeProject[] oeprojects = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProjects();

         for (IOpenEdgeProject oeproject : oeprojects)
         {
                 reference = dbMgr.getSchemaCache(oeproject.getProject(), databaseName);
                 if (reference != null)
                 	break;
                 dbMgr.getSchemasForProject((OEProject)oeproject);
                 reference = dbMgr.getSchemaCache(oeproject.getProject(), databaseName);
                 if(reference != null)
                 	break;
         }
		return reference; 
	}
	
	private void updateDbnameAndTablesToDisplay()
	{
		dbName = WizardUtil.getDatabaseName(fileTextBox.getText());
		DatabaseConnectionManager dbMgr = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		IOpenEdgeProject[] oeprojects = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProjects();
    	// load the project schemas when no cached reference exists yet
		for (IOpenEdgeProject oeproject : oeprojects)
        {
				IDatabaseSchemaReference reference = dbMgr.getSchemaCache(oeproject.getProject(), dbName);
                if (reference == null)
                {
                 dbMgr.getSchemasForProject((OEProject)oeproject);
                 reference = dbMgr.getSchemaCache(oeproject.getProject(), dbName);
                }
                if (reference != null)
                {
                	runtime = oeproject;
                	tables = reference.getSchemaRoot().getTables();
                	
                    if (initialTables == null)
                    {
	                    Iterator<IDatabaseTable> iter = tables.iterator();
	                    StringBuffer buffer = new StringBuffer();
	                    while (iter.hasNext())
	                    {
	                        buffer.append(iter.next().toString());
	                        if (iter.hasNext())
	                        {
	                            buffer.append(",");
	                        }
	                    }
	                    dumpTables = buffer.toString(); 
                    }
                }
		}
       
	}
	
	private void openBrosweDialog()
	{
		FileDialog dlg = new FileDialog(browseFile.getShell(), SWT.SAVE);
		dlg.setFilterExtensions(new String[] { "*.df" });
		dlg.setFilterPath(toDataDefText.getText());
		
		String filePath = dlg.open();

		if (filePath != null && filePath.length() > 1)
		{
			if (!filePath.endsWith(".df"))
				filePath = filePath + ".df";
			toDataDefText.setText(filePath);
		}
		
	}
	
	private void openTableSelectionDialog()
	{
		IStructuredContentProvider contentProvider = new IStructuredContentProvider()
		{
			public Object[] getElements(Object inputElement)
			{
				return ( (List<?>)inputElement ).toArray();
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		};
		
		ILabelProvider labelProvider = new LabelProvider()
		{
			public String getText(Object element)
			{
				if (element instanceof IDatabaseTable)
				{
					return ( (IDatabaseTable)element ).getTable();
				}
				return element.toString();
			}
		};
		 ListSelectionDialog dialog = new ListSelectionDialog(getShell(), tables, contentProvider, labelProvider,
				 Messages.ExportDataDefinitionPage_message1) 
			{
				public void create()
				{
					super.create();
					// disabling ok button when all tables are deselected
					getButton(IDialogConstants.DESELECT_ALL_ID).addSelectionListener(new SelectionListener()
					{
						public void widgetSelected(SelectionEvent e)
						{
							getButton(IDialogConstants.OK_ID).setEnabled(false);
						}
						public void widgetDefaultSelected(SelectionEvent e) {}
					});
					getButton(IDialogConstants.SELECT_ALL_ID).addSelectionListener(new SelectionListener()
					{
						public void widgetSelected(SelectionEvent e)
						{
							getButton(IDialogConstants.OK_ID).setEnabled(true);
						}
						public void widgetDefaultSelected(SelectionEvent e) {}
					});
					getViewer().addCheckStateListener(new ICheckStateListener()
					{
						public void checkStateChanged(CheckStateChangedEvent event)
						{	
							getButton(IDialogConstants.OK_ID).setEnabled(getViewer().getCheckedElements().length > 0);
						}
					});
				}
				
			};
			dialog.setTitle(Messages.ExportDataDefinitionPage_message2);
			if(initialTables != null && initialTables.length > 0 )
				dialog.setInitialSelections(initialTables);
			else if (initialTables == null)
				dialog.setInitialElementSelections(tables);
			int openResult = dialog.open();
		if (openResult == ListSelectionDialog.OK)
		{
			Object[] selectedTables = dialog.getResult();
			initialTables = selectedTables;
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < selectedTables.length; i++)
			{
				if (i != 0)
					buffer.append(",");
				buffer.append(selectedTables[i].toString());
			}
			dumpTables = buffer.toString();
		}
	}

	public void createControl(Composite parent)
	{
    	PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.ExportDataDefinition");
		setPageComplete(false);
        setImageDescriptor(SharedImages.getImageDescriptor("icons/16/datadefinition_export_wizard.gif"));
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		setControl(composite);

		setTitle(Messages.ExportDataDefinitionPage_message3);
		setMessage(Messages.ExportDataDefinitionPage_message4);

		createView(composite);

	}

	private void createView(Composite parent)
	{
	
		// create file composite
		Composite fileComposite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns=3;
        fileComposite.setLayout(layout);
        fileComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fileComposite.setFont(parent.getFont());	
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        fileComposite.setLayoutData(data);
        
        // create connection input text
	    createDBConnectionInputText(fileComposite);

        // create incremental option
	    createIncrementalOption(fileComposite);
        
        // create data definition destination
	    createDataDefinitionDestination(fileComposite);
	}    
	
	private void createDataDefinitionDestination(Composite fileComposite)
	{
        Label toDataDefLabel = new Label(fileComposite, SWT.NONE);
        toDataDefLabel.setText(Messages.ExportDataDefinitionPage_message5);
        
        toDataDefText = new Text(fileComposite,  SWT.BORDER | SWT.READ_ONLY);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        toDataDefText.setLayoutData(data);
        toDataDefText.addListener(SWT.Modify, this);
        toDataDefText.addListener(SWT.FocusIn, this);

        toDataDefText.addListener(SWT.Selection, this);

        browseFile = new Button(fileComposite, SWT.NONE);
        browseFile.setText(Messages.ExportDataDefinitionPage_message6);
        browseFile.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        browseFile.addListener(SWT.Selection, this);
        browseFile.addListener(SWT.FocusIn, this);
	}
	
	private void createIncrementalOption(Composite fileComposite)
	{
		
        // empty cell to align the checkbox with the input column
        new Label(fileComposite, SWT.NONE);
		incrementalCheckBox = new Button(fileComposite, SWT.CHECK);
		incrementalCheckBox.setText(Messages.ExportDataDefinitionPage_message7);		
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		incrementalCheckBox.setLayoutData(data);
		incrementalCheckBox.setSelection(false);
		incrementalCheckBox.addListener(SWT.Modify, this);
		incrementalCheckBox.addListener(SWT.FocusOut, this);
		incrementalCheckBox.addListener(SWT.Selection, this);
		incrementalCheckBox.setEnabled(false);
		
		Label incrementalDatabase = new Label(fileComposite, SWT.NONE);
		incrementalDatabase.setText(Messages.ExportDataDefinitionPage_message10);
		
		incrementalDB = new Combo(fileComposite, SWT.BORDER | SWT.READ_ONLY);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		incrementalDB.setLayoutData(data);
		incrementalDB.setEnabled(false);
		incrementalDB.addListener(SWT.Modify, this);
		incrementalDB.addListener(SWT.Selection, this);
		incrementalDB.addListener(SWT.FocusOut, this);

		addDBConnections(incrementalDB);

		
		
	}
	
	private void createDBConnectionInputText(Composite fileComposite)
	{
        Label toDatabaseConnectionLabel = new Label(fileComposite, SWT.NONE);
        toDatabaseConnectionLabel.setText(Messages.ExportDataDefinitionPage_message8);

	    fileTextBox = new Combo(fileComposite, SWT.BORDER | SWT.READ_ONLY);
	    GridData data = new GridData(GridData.FILL_HORIZONTAL);
	    fileTextBox.setLayoutData(data);
	    fileTextBox.addListener(SWT.Modify, this);
	    fileTextBox.addListener(SWT.FocusOut, this);
	    fileTextBox.addListener(SWT.Selection, this);
	    
	    addDBConnections(fileTextBox);
	    
	    selectTable = new Button(fileComposite, SWT.NONE);
	    selectTable.setLayoutData( new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	    selectTable.setText(Messages.ExportDataDefinitionPage_message9);
	    selectTable.addListener(SWT.Selection, this);
	    selectTable.setEnabled(false);
	}
	
	private void addDBConnections(Combo db)
	{
		 DatabaseConnectionManager dbMgr = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
         IOpenEdgeProject[] oeprojects = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProjects();
         List<String> dbList = new ArrayList<String>();
         for (IOpenEdgeProject oeproject : oeprojects)
         {
                 List<DatabaseConnectionProfile> connProfiles = dbMgr.getProjectDBConnectionProfiles(oeproject.getProject());
                 for (DatabaseConnectionProfile profile : connProfiles)
                 {
                         if (!dbList.contains(profile.getName()))
                         {
                                 db.add(profile.getName());
                                 dbList.add(profile.getName());
                         }
                 }
         }
	}

	public boolean finish()
	{
		String params = createParams();
		String cmd = getCommand();
		ProgressCommand command = new ProgressCommand(cmd, params, "EXTERNAL");

		try
		{
			IStatus status = WizardUtil.sendProgressCommand(command, runtime);
			if (status == null || (status != null && status.isOK()))
			{
				CorePdtUtil.console(Messages.ExportDataDefinitionPage_success);
			}
			else if (status != null && ((status.getSeverity() == 8) || (status.getSeverity() == 4)))
			{
				CorePdtUtil.console(Messages.ExportDataDefinitionPage_unuccess);			
			}
		}
		catch (InterruptedException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");				
		}
		return true;
	}
	
	private String getCommand()
	{
		if (incrementalCheckBox.getSelection())
		{
			return CoreUtil.getPluginFile("com.daltelin.pdt.project", INCR_DUMP_DATA_DEFINITION).getAbsolutePath();
		}
		else
		{
			return CoreUtil.getPluginFile("com.daltelin.pdt.project", DUMP_DATA_DEFINITION).getAbsolutePath();
		}
	}
	
	private String createParams()
	{
        StringBuffer cmdbuf = new StringBuffer();
        cmdbuf.append("DB");
        cmdbuf.append('\u0004');
        cmdbuf.append(dbName);
        cmdbuf.append('\u0003');
        
        if (incrementalCheckBox.getSelection())
        {
        	cmdbuf.append("INCRDB");
	        cmdbuf.append('\u0004');
	        cmdbuf.append(incrDBName);
	        cmdbuf.append('\u0003');

        }
        else
        {
	        cmdbuf.append("INPUT");
	        cmdbuf.append('\u0004');
	        cmdbuf.append(dumpTables);
	        cmdbuf.append('\u0003');
        }
       
        cmdbuf.append("OUTPUT");
        cmdbuf.append('\u0004');
        cmdbuf.append(toDataDefText.getText());
         
        return cmdbuf.toString();
	}
}
