package com.daltelin.pdt.text.annotations.service;
import com.daltelin.core.metadata.IDataRelationInfo;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;
import com.daltelin.pdt.text.annotations.FieldAnnotationDetail;
import com.daltelin.pdt.text.editor.ProjectASTContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ServiceMobileEditAnnotationsWizardPage extends WizardPage implements Listener,
		ProceduresAndFuncationsSelectionCompsite.ProcFuncSelectionCallBack {

    private Text schemaFileText;
    private TableViewer tableViewer;
    private Text schemaNameText;
    private Text resourceNameText;
    private ListViewer listViewer;
    private Map<IFile, ServiceMobileAnnotationInfo> model = new LinkedHashMap<IFile, ServiceMobileAnnotationInfo> ();
    private Map<IFile, ServiceMobileMainAnnotationInfo> mobileMainAnnotationInfoMap = new LinkedHashMap<IFile, ServiceMobileMainAnnotationInfo> ();
    private Map<IFile, String> mobileMainAnnotationMap = new LinkedHashMap<IFile, String> ();
    private String exportRestDetailAnnotation;
    private Map<IFile, List<CallableNodeInfo>> selectedResourcesMap =  
            new HashMap<IFile, List<CallableNodeInfo>> ();
    private IFile selectedFile;
    private String mobileMainAnnotation;
    private Text detailAnnotationText;
    private Text invokeAnnotationText;
	private Label lblDetail;
    private List<CallableNodeInfo> selectedRoutines;
    private ArrayList<ServiceMobileDetailAnnotationInfo>  selectedRoutinesInfoList = 
    		new ArrayList<ServiceMobileDetailAnnotationInfo> ();
    private TableViewer crudTableViewer;
    private TableViewer invokeTableViewer;
    private TableViewer fieldTableViewer;
    private LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>> selectedRoutinesInfoMap = 
                       new LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>> ();
    private String detailAnnotation;
    private String mobileDetailAnnotation;
    private IStructuredSelection selection = null;
    private Map<IFile, String> schemaNameMap = new LinkedHashMap<IFile, String>();
    private IMemberInfo selectedMember;
    private List<String> comboItems = new ArrayList<>();
    private Combo tempTable;
    private Combo fields;
    private Group annotationDetailGroup;
    private Button retValue;	
    private Label resourceURI;
    private Text resourceURIText;
    private ArrayList<ServiceMobileDetailAnnotationInfo> crudList;
    private Map<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>> crudListInfoMap = 
              new LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>> ();
    private Label lblName;
    private Combo annotationsCombo;
    private List<FieldAnnotationDetail> list ;
    private Map<IFile, List<FieldAnnotationDetail>>  fileAnnotationMap = new HashMap<IFile, List<FieldAnnotationDetail>>();
	private Button delete;	     
	private Label path;
	private Button enableButton;
	
	
    
    private void createDetailAnnotationText(Composite rightComposite) {
        GridData gridData;
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.heightHint = 40;
        Label dummyLabel = new Label(rightComposite, SWT.NONE);
        dummyLabel.setLayoutData(gridData);
        dummyLabel.setText("");  // $NON-NLS-1$       
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        lblDetail = new Label(rightComposite, SWT.NONE);
        lblDetail.setLayoutData(gridData);
        lblDetail.setText(Messages.MobileServiceInterfaceWizard_DetailAnnotation);
                
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 80;
        gridData.horizontalSpan = 2;
        detailAnnotationText = new Text(rightComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        detailAnnotationText.setLayoutData(gridData);
        detailAnnotationText.setEditable(false);
        // This is a one-character string holding a double quote. It wraps each attribute value,
        // giving type="REST", useReturnValue="false" and writeDataSetBeforeImage="false".
        String st = String.valueOf('"');
        StringBuilder mainAnnotation = new StringBuilder();
        mainAnnotation
        .append("@openapi.openedge.export(type=").append(st).append("REST").append(st)
        .append(", useReturnValue=").append(st).append(false).append(st)
        .append(", writeDataSetBeforeImage=").append(st).append(false).append(st)
        .append(").");
        exportRestDetailAnnotation = mainAnnotation.toString();
        // The visible detail text is the export line followed by the detail annotation on a new
        // line.
        mobileDetailAnnotation = exportRestDetailAnnotation + "\n" + detailAnnotation;
        detailAnnotationText.setText(mobileDetailAnnotation);
     }   
    
    private void createInvokeAnnotationText(Composite rightComposite) {
		 GridData gridData;
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.heightHint = 40;
        Label dummyLabel = new Label(rightComposite, SWT.NONE);
        dummyLabel.setLayoutData(gridData);
        dummyLabel.setText("");  // $NON-NLS-1$     	
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        // This label reuses the lblDetail field, so the field refers to whichever detail label was
        // created last.
        lblDetail = new Label(rightComposite, SWT.NONE);
        lblDetail.setLayoutData(gridData);
        lblDetail.setText(Messages.MobileServiceInterfaceWizard_DetailAnnotation);
                
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 80;
        gridData.horizontalSpan = 2;
        invokeAnnotationText = new Text(rightComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        invokeAnnotationText.setLayoutData(gridData);
        invokeAnnotationText.setEditable(false);
        String st = String.valueOf('"');
        StringBuilder mainAnnotation = new StringBuilder();
        mainAnnotation
        .append("@openapi.openedge.export(type=").append(st).append("REST").append(st)
        .append(", useReturnValue=").append(st).append(false).append(st)
        .append(", writeDataSetBeforeImage=").append(st).append(false).append(st)
        .append(").");
        exportRestDetailAnnotation = mainAnnotation.toString();
        mobileDetailAnnotation = exportRestDetailAnnotation + "\n" + detailAnnotation;
        invokeAnnotationText.setText(mobileDetailAnnotation);
    }
    
    public void setSelectedFile(IFile selectedFile) {
        this.selectedFile = selectedFile;
    }
    
    public IFile getSelectedFile() {
        return this.selectedFile;
    }
    
    private ICompilationUnit cunit;
	/**
	 * @return the cunit
	 */
	public ICompilationUnit getCunit() {
		return cunit;
	}
	
	/**
	 * @param cunit the cunit to set
	 */
	public void setCunit(ICompilationUnit cunit) {
		this.cunit = cunit;
	}
	
	 private void createCompilationUnit()
	    {
	        // The selected file must be set before this runs. Its local location is parsed through
	        // the file's OpenEdge project context.
	        IPath rpath = getSelectedFile().getLocation();
	        ICompilationUnit cu = createCompilationUnit(rpath);
	        setCunit(cu);    
	    } 
	 private ICompilationUnit createCompilationUnit(IPath rpath)
	    {
	        IOpenEdgeProject project = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getSelectedFile());
	        return ASTManager.getASTManager().createAST(rpath.toFile(), new ProjectASTContext(project),
	                new NullProgressMonitor(), 1);
	    }  
    
    private void updateMainAnnotationComposite() {
    	IFile file = getSelectedFile();
        ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
        ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
        // A file whose info has no main annotation leaves every field as it was for the previously
        // shown file.
        if(mobileMainAnnotationInfo == null)
        	return;
        // ".cls" files always have the return-value option off and disabled. Other files show the
        // stored flag.
        if(("cls").equals(getSelectedFile().getFileExtension())){
        	 retValue.setEnabled(false);
        	 retValue.setSelection(false);
        }
        else{
        	retValue.setEnabled(true);
        	retValue.setSelection(mobileMainAnnotationInfo.isReturnValue());
        }		
		resourceNameText.setText(mobileMainAnnotationInfo.getName());
		resourceURIText.setText(mobileMainAnnotationInfo.getResourceURI());
        
        String schemaFile = mobileMainAnnotationInfo.getSchemaFile();
        schemaFileText.setText(schemaFile);
        
        IPath path = new Path(schemaFile);
        
        /**checking if schemaFile is absolute path**/
        if(path.toString().contains(":")){
        	setSchema(schemaFile);
        }
        else{
        	IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        	setSchema(iFile.getLocation().toString());
        }
        schemaNameText.setText(mobileMainAnnotationInfo.getSchemaName());
        // The detail tables are refreshed only when a schema name is stored for this file.
        if(!("").equals(schemaNameText.getText())) {
        	updateDetailAnnotationComposite();
        }
        // The enable state is restored last so its listeners see the name, URI and schema fields
        // already filled in for the selected file.
        boolean isEnabled = mobileMainAnnotationInfo.isEnabled();
        enableButton.setSelection(isEnabled);
        // Setting the selection programmatically does not fire SWT.Selection. The event is sent by
        // hand so the enable button's listeners run and update the widgets that depend on it for
        // this file.
        enableButton.notifyListeners(SWT.Selection, new Event());		
        updateMainAnnotationText(mobileMainAnnotationInfo);
    }
    
    private void updateDetailAnnotationComposite() {
        IFile file = getSelectedFile();
        crudList = crudListInfoMap.get(file);
        selectedRoutines = selectedResourcesMap.get(file);
        comboItems.clear();
        // The first combo entry is blank so a CRUD row can be left without a routine. Routine
        // signatures follow in their list order.
        comboItems.add("");
        for (int i = 0; i < selectedRoutines.size(); i++) {
            CallableNodeInfo info = selectedRoutines.get(i);
            String name = info.getSignature();
            comboItems.add(name);
        }
        String[] cItems = comboItems.toArray(new String[0]);
        CellEditor[] cellEditors = crudTableViewer.getCellEditors();
        // The routine combo is assumed to be the cell editor in column 1. Cell editors are only
        // updated when at least two exist.
        if (null != cellEditors && cellEditors.length > 1) {
            ((ComboBoxCellEditor) cellEditors[1]).setItems(cItems);
        }
        // These disposed checks come after the cell editor update. The page may be rebuilt or
        // closed while a file selection is still being handled.
        if(crudTableViewer.getTable().isDisposed()) {
        		return;
        }
        
        if(listViewer.getControl().isDisposed()) {
            return;
        }
        crudTableViewer.setInput(crudList);
        // With no method selected, the detail text is reset to its empty state.
        if (getCurrentMethod() == null) {
            updateDetailAnnotationText(""); //$NON-NLS-1$
        }
    }
    
    private void updateInvokeAnnotationComposite() {
    	IFile selectedFile = getSelectedFile();
		selectedRoutinesInfoList = 
                selectedRoutinesInfoMap.get(selectedFile);
		 if(invokeTableViewer.getTable().isDisposed()) {
				
	            return;
	    }
	    
	    if(listViewer.getControl().isDisposed()) {
	        return;
	    }
		invokeTableViewer.setInput(selectedRoutinesInfoList);
	    if (getCurrentMethod() == null) {
	        updateInvokeAnnotationText(""); //$NON-NLS-1$
	    }
    }
    
	private void updateFieldAnnotationComposite() {
		path.setText("");
		fields.removeAll();
		annotationsCombo.removeAll();
		enableApplyButton(false);
		delete.setEnabled(false);
		clearAnnotationDetailGroup();
		// The input is cleared first so the viewer refreshes fully, even when the map returns the
		// same list instance as before.
		fieldTableViewer.setInput(null);
		fieldTableViewer.setInput(fileAnnotationMap.get(getSelectedFile()));
		// When an entry exists, "list" is the same object stored in the map, so later edits to it
		// change that file's entry. A new list is not put into the map here.
		if(fileAnnotationMap.containsKey(getSelectedFile())){
			list = fileAnnotationMap.get(getSelectedFile());
		}
		else
			list = new ArrayList<FieldAnnotationDetail>();
		
		// The temp-table combo is rebuilt last, after the field widgets are cleared, so its
		// selection event fills an empty detail group.
		setTempTable();
	}
	
	private void setTempTable() {
		List<String> tempTableList = new ArrayList<String>();
		List<TemptableDeclaration> tempTables = getTempTableList();
		if (null != tempTables && !tempTables.isEmpty()) {
			for (TemptableDeclaration element : tempTables) { 
				// A declaration is kept when it has no file name, meaning it belongs to the
				// current unit, or when its file resolves inside the workspace.
				if (isTTinCurrFile(element) || isWorkSpaceFile((element)))
					tempTableList.add(element.getTableName());
            		
            }			
		}
        tempTable.setItems(tempTableList.toArray(new String[tempTableList.size()]));
        // Index 0 is selected and the event is fired by hand. This happens even when the list is
        // empty and the combo has no selection.
        tempTable.select(0);
        tempTable.notifyListeners(SWT.Selection, new Event());		
	}
	
	/*
	 * Returns true if the temp table is in files from workspace, False otherwise
	 */
	private boolean isWorkSpaceFile(TemptableDeclaration element) {
		// getFileForLocation returns null for locations outside the workspace. This method only
		// tests for that null.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
				new Path(element.getFileName()));
		if (null != file) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Returns True if the temp table referred is of the current file, else return false.
	 * Helps to ignore the temp tables referred which are present in other files
	 */
	private boolean isTTinCurrFile(TemptableDeclaration element) {
		if (null == element.getFileName()) {
			return true;
		} else {
			return false;
		}
	}

	
	private void clearAnnotationDetailGroup() {
		int size = annotationDetailGroup.getChildren().length;
		// Children are disposed from last to first because each dispose shrinks the array that
		// getChildren() returns. Counting down keeps every index below the current length, so no
		// child is skipped and no index goes out of range.
		for(int i= size-1; i>=0; i--){
			annotationDetailGroup.getChildren()[i].dispose();
		}
	} 
	
    public void createMainAnotationComposite(Composite container) {
		Label heading = new Label(container, SWT.NONE);
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		layoutData.heightHint = 10;
		heading.setLayoutData(layoutData);
		heading.setText("");
		createRestGrp(container);
		Label dummy = new Label(container, SWT.NONE);
		dummy.setText("");//$NON-NLS-1$
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.heightHint = 10;
		dummy.setLayoutData(gridData);
		
       	createResourceComposite(container);
        createSchemaComposite(container);
        createMainAnnotationText(container);
    }

 
    private void createResourceComposite( Composite container) {
		lblName = new Label(container, SWT.NONE);
		lblName.setText("&Resource name:"); //$NON-NLS-1$
		resourceNameText = new Text(container, SWT.SINGLE | SWT.BORDER);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
        resourceNameText.setLayoutData(layoutData);
        resourceNameText.addModifyListener(resourceNameTextModifyListener());
        resourceURI = new Label(container, SWT.NONE);
        resourceURI.setText("&Resource URI:"); //$NON-NLS-1$
        resourceURIText = new Text(container, SWT.SINGLE | SWT.BORDER);
        resourceURIText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));   
        // The page itself also receives Modify events from this text, in addition to the dedicated
        // listener added next.
        resourceURIText.addListener(SWT.Modify, this);
        resourceURIText.addModifyListener(resoureURITextModifyListener());
	       
	}
    
    protected ModifyListener resoureURITextModifyListener() {
    	return new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				String text = resourceURIText.getText().trim();
				ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = null;
				ServiceMobileAnnotationInfo mobileAnnotationInfo = null;
				IFile file = getSelectedFile();			
				mobileAnnotationInfo = model.get(file);
				if (mobileAnnotationInfo != null) {
					mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
					// The URI is written to the main annotation info, and that info's rendered
					// text is cached per file in mobileMainAnnotationMap.
					mobileMainAnnotationInfo.setResourceURI(text);
					mobileMainAnnotationMap.put(file,  mobileMainAnnotationInfo.getText());
					updateMainAnnotationText(mobileMainAnnotationInfo);
				}	
				// Validation runs even when the file has no model entry, so the page state tracks
				// every keystroke.
				validateDialog();
			}
		};  	
	}

	protected ModifyListener resourceNameTextModifyListener() {
		return new ModifyListener() {
		
			@Override
			public void modifyText(ModifyEvent e) {
				String text = resourceNameText.getText().trim();
				IFile file = getSelectedFile();
				ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
				if (mobileAnnotationInfo != null) {
					ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
					// Names typed for a file without main annotation info are not stored anywhere,
					// but validation still runs.
					if (mobileMainAnnotationInfo != null) {
						mobileMainAnnotationInfo.setName(text);
						mobileMainAnnotationMap.put(file,  mobileMainAnnotationInfo.getText());
						updateMainAnnotationText(mobileMainAnnotationInfo);
					}
				}	
				validateDialog();
			}
		};
	}

	protected void createSchemaComposite(Composite container) {
        Label lblSchemaFile = new Label(container, SWT.NONE);
        lblSchemaFile.setText("&Schema file:"); //$NON-NLS-1$
        schemaFileText = new Text(container, SWT.SINGLE | SWT.BORDER);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        schemaFileText.setLayoutData(layoutData);
        // The schema file field can only be filled through the Browse button, so its value always
        // comes from the selection dialog or the stored info.
        schemaFileText.setEditable(false);
        Button btnBrowse = new Button(container, SWT.PUSH);
        btnBrowse.setText("Browse...");
        btnBrowse.addSelectionListener(schemaFileSelectionListener());
        
        Label lblDataModel = new Label(container, SWT.NONE);
        lblDataModel.setText("&Schema:");//$NON-NLS-1$
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        lblDataModel.setLayoutData(gridData);
        tableViewer = new TableViewer(container);
        GridData gData = new GridData(GridData.FILL_HORIZONTAL);
        gData.horizontalSpan = 3;
        gData.heightHint=30;
		tableViewer.getTable().setLayoutData(gData);
		tableViewer.setContentProvider(schemaTableContentProvider());
        tableViewer.setLabelProvider(schemaTableLableProvider());
        tableViewer.addSelectionChangedListener(schemaSelectionListener());
		Label lblName = new Label(container, SWT.NONE);
        lblName.setText("&Schema name:"); //$NON-NLS-1$
        lblName.setEnabled(false);
        schemaNameText = new Text(container, SWT.SINGLE | SWT.BORDER);
        schemaNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // The schema name is display-only and is set from the schema table selection.
        schemaNameText.setEnabled(false);
        schemaNameText.setEditable(false);
        
    }
    /**
     * Listener used to update the main annotation text
     * 
     * @return selection listener
     */
    protected ISelectionChangedListener schemaSelectionListener() {
    	return new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IFile file = getSelectedFile();
				ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
		        ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
				ISelection selection = event.getSelection();
				if(selection instanceof IStructuredSelection)
				{
				Object obj = ((IStructuredSelection)selection).getFirstElement();
				String selectedDataModel = "";
				if (obj instanceof IMemberInfo)
                {
                    // selectedMember is a field, so a selection that is not an IMemberInfo keeps
                    // the previously chosen member. The empty selectedDataModel stops that old
                    // member from setting the nested flag.
                    selectedMember = (IMemberInfo)obj;
                    selectedDataModel = ((IMemberInfo)obj).getName();
        			if (!("").equals(selectedDataModel)) {
    					// The nested flag is reset first and set again only if the chosen dataset
    					// has at least one nested relation.
    					mobileMainAnnotationInfo.setNested(false);
        			}
                }
				if (selectedMember instanceof IDatasetInfo)
                {
                    IDataRelationInfo[] relationInfos = ((IDatasetInfo)selectedMember).getRelations();
                    for(IDataRelationInfo info  : relationInfos ){
                    	if(info.isNested() && !("").equals(selectedDataModel)){
                    		mobileMainAnnotationInfo.setNested(true);
                    		break;
                    	}
                    }
                }
				schemaNameText.setText(selectedDataModel);
				if (("").equals(selectedDataModel)){
					String selectedSchemaFile= schemaFileText.getText();
					// Both paths are split on backslashes and their last segments compared. With
					// '/' separators the whole path is compared instead. For example, "C:\a\b.xsd"
					// gives "b.xsd".
					String[] tokens = selectedSchemaFile.split("\\\\");
					String file1 = tokens[tokens.length - 1];
					IFile selectedFile = getSelectedFile();
					String selectedFilePath = selectedFile.getLocation().toString();
					tokens = selectedFilePath.split("\\\\");
					String file2 = tokens[tokens.length - 1];
					
					// An empty selection keeps the stored schema name when the schema file matches
					// the edited file, or when a name was chosen for this file earlier. Otherwise
					// the name is cleared.
					if (!(file1.equals(file2))
							&& (schemaNameMap.get(getSelectedFile())) == null) {
						schemaNameText.setText("");
						mobileMainAnnotationInfo.setSchemaName("");
					}
					else {		
						schemaNameText.setText(mobileMainAnnotationInfo.getSchemaName());				
					}	
					updateDetailAnnotationComposite();				
					// The schema file is stored only on this empty-selection branch. A named
					// selection stores just the schema name.
					mobileMainAnnotationInfo.setSchemaFile(schemaFileText.getText());
				}
				else {
					// The chosen name is remembered per file so that a later empty selection does
					// not clear it.
					schemaNameMap.put(getSelectedFile(), selectedDataModel);
					mobileMainAnnotationInfo.setSchemaName(selectedDataModel);
				}
				// The info is stored per file both as an object and as rendered text, and both
				// maps are handed on through their setters each time.
				if (mobileMainAnnotationInfo != null) {
					mobileMainAnnotation = mobileMainAnnotationInfo.getText();
					mobileMainAnnotationInfoMap.put(file, mobileMainAnnotationInfo);
					setMainAnnotationInfoMap(mobileMainAnnotationInfoMap);
					mobileMainAnnotationMap.put(file, mobileMainAnnotation);
					setMobileMainAnnotationMap(mobileMainAnnotationMap);
					updateMainAnnotationText(mobileMainAnnotationInfo);
				}
			}
				validateDialog();
		}	
		};
	}
    
}
