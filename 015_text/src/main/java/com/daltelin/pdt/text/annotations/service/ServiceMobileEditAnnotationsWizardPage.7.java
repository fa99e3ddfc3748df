package com.daltelin.pdt.text.annotations.service;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.ISchemaValidator;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.annotations.AnnotationManager;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;
import com.daltelin.pdt.text.annotations.FieldAnnotationDetail;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for editing mobile service annotations.
 */
public class ServiceMobileEditAnnotationsWizardPage extends WizardPage implements Listener, ProceduresAndFuncationsSelectionCompsite.ProcFuncSelectionCallBack {
	
	private TableViewer tableViewer; 
	
	private ListViewer listViewer ; 
	
	private Vector<IFile> selectedFilesList = new Vector<IFile>();
	
	private Map<IFile, ServiceMobileAnnotationInfo> model = new LinkedHashMap<IFile, ServiceMobileAnnotationInfo>();
	
	private Map<IFile, ServiceMobileMainAnnotationInfo> mobileMainAnnotationInfoMap = new LinkedHashMap<IFile, ServiceMobileMainAnnotationInfo>();
	
	private Map<IFile, String> mobileMainAnnotationMap = new LinkedHashMap<IFile,String>();
	
	private Map<IFile, List<CallableNodeInfo>> selectedResourcesMap = new HashMap<IFile, List<CallableNodeInfo>>();
	
	private DefineServiceInterfaceWizardPage.DefinitionMode mode;
	
	private Text annotationText;
	
	private String mobileMainAnnotation; 
	
	private Map<IFile, List<CallableNodeInfo>> map ;
	
	private List<CallableNodeInfo> selectedRoutines;
	
	private ArrayList<ServiceMobileDetailAnnotationInfo> selectedRoutinesInfoList = new ArrayList<ServiceMobileDetailAnnotationInfo>();
	
	private LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>> selectedRoutinesInfoMap = new LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>>();
	
	private IStructuredSelection selection = null;
	
	private Map<ServiceMobileDetailAnnotationInfo, CallableNodeInfo> selectedMethodsMappingInfoMap = new LinkedHashMap<ServiceMobileDetailAnnotationInfo, CallableNodeInfo>();
	
	private Combo tempTable;
	
	private ArrayList<ServiceMobileDetailAnnotationInfo> crudList;
	private Map<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>> crudListInfoMap = new LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>>();
	
	private List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList;
	
	private Map<Object , ISchemaValidator.Status> schemaObjects = new HashMap<Object, ISchemaValidator.Status>();
	
	private Map<Object , ISchemaValidator.Status> foreignKeySchemaObject = new HashMap<Object, ISchemaValidator.Status>();
	
	private Map<IFile, List<FieldAnnotationDetail>> fileAnnotationMap = new HashMap<IFile, List<FieldAnnotationDetail>>();
	
	private Combo foreignKeyParentTableCombo;
	
	private Combo foreignKeyParentFieldCombo;
	
	private Text foreignKeySchemaFileText;
	
	/**
	 * The table is filled only with the top-level schema objects returned for the selected schema.
	 * If no validator is available, or loading fails and is only logged, the table is cleared.
	 */
	protected void setSchema(final String selectedSchema) {
		schemaObjects.clear();

		// get schema definition
		final ISchemaValidator schemaValidator = 
			OEPlugin.getDefault().getSchemaValidator(DefineServiceInterfaceWizardPage.DefinitionMode.DataObject);

		if (schemaValidator != null) {

			try {
				// Runs in the UI thread (fork=false) and cannot be cancelled. This lets the
				// runnable assign schemaObjects directly, and it has finished before the table
				// input is set below.
				getWizard().getContainer().run(false, false, new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException {
						schemaObjects = schemaValidator.getSchemaDefinitions(selectedSchema, 
								getOpenEdgeProject(), monitor);			 
					}				         
				});
			} catch (Exception e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			}
		}

		tableViewer.setInput(schemaObjects.keySet().toArray( new Object[schemaObjects.keySet().size()]));
		
		
	}
	
	/**
	 * The foreign-key controls are reset before loading, so a failed or invalid schema leaves them
	 * empty with Apply disabled. The full definitions are loaded here, unlike setSchema.
	 */
	private void setForeignKeySchema (final String selectedSchema) {
		
		resetForeignKeyComposite();
		
		// get schema definition
		final ISchemaValidator schemaValidator = 
			OEPlugin.getDefault().getSchemaValidator(DefineServiceInterfaceWizardPage.DefinitionMode.DataObject);

		if (schemaValidator != null) {

			try {
				getWizard().getContainer().run(false, false, new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException {
						foreignKeySchemaObject = schemaValidator.getFullSchemaDefinitions(selectedSchema, 
								getOpenEdgeProject(), monitor);			 
					}				         
				});
			} catch (Exception e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			}
		}
		
		//Schema file path validation
		String errMessage = isValidSchemaFile(selectedSchema);
		// The error is shown only after the definitions have been loaded. On error the path field
		// is cleared and the parent table list stays empty.
		if (errMessage != null) {
			//If invalid display error and return
			MessageDialog.openError(getShell(), "Invalid Schema File", errMessage);
			foreignKeySchemaFileText.setText("");
			return;
		}
		
		ArrayList<String> parentTableList = new ArrayList<String>();
		
		// Only temp-table entries become parent-table choices; any other schema objects are
		// skipped.
		for (Object obj: foreignKeySchemaObject.keySet()) {
			if (obj instanceof ITempTableInfo) {
				ITempTableInfo tempTable = (ITempTableInfo)obj;
				parentTableList.add(tempTable.getName());
			}
		}
		
		foreignKeyParentTableCombo.setItems(parentTableList.toArray(new String[parentTableList.size()]));
		// The first table is selected and a Selection event is fired by hand, because setItems and
		// select raise no event and the field list depends on the chosen table. If there are no
		// tables, select(0) does nothing.
		foreignKeyParentTableCombo.select(0);
		foreignKeyParentTableCombo.notifyListeners(SWT.Selection, new Event());
		
		
	}
	
	private void resetForeignKeyComposite() {
		
		foreignKeySchemaObject.clear();
		
		foreignKeyParentTableCombo.removeAll();
		foreignKeyParentFieldCombo.removeAll();
		enableApplyButton(false);
	}
	
	public void setMode(DefineServiceInterfaceWizardPage.DefinitionMode mode) {
		this.mode = mode;
	}	
	
	private void updateMainAnnotationText(ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo) {
		mobileMainAnnotation = mobileMainAnnotationInfo.getText();
		annotationText.setText(mobileMainAnnotation);
	}
	
	/**
	 * Looks up the annotation template named after the mode, for example "DataObject Annotation -
	 * Main". The mode must be set first.
	 */
	private String getAnnotationText(boolean main) {
		AnnotationManager annotationManager = OEPlugin.getDefault().getAnnotationManager();
		String annonationName = mode.name() + (main ? " Annotation - Main" : " Annotation - Detail");
		return annotationManager.getAnnotationText(annonationName);
	}
	
	public Map<IFile, List<CallableNodeInfo>> getSelectedResourceMap(){
		return selectedResourcesMap;
	}
	
	/**
	 * Files that already have an entry in the model keep it, so edits made earlier on this page
	 * survive a call with an overlapping map. Only files seen for the first time get a fresh main
	 * annotation and detail rows.
	 */
	public void setInput(Map<IFile, List<CallableNodeInfo>> selectedResourcesMap) {
		this.selectedResourcesMap = selectedResourcesMap;
		// Validation runs on the new map before the model is rebuilt from it.
		validateDialog();
		this.map = selectedResourcesMap;
		Iterator<Map.Entry<IFile, List<CallableNodeInfo>>> entries = map.entrySet().iterator();

		while(entries.hasNext()){
			Map.Entry<IFile, List<CallableNodeInfo>> entry = entries.next();
			IFile file = entry.getKey();

			ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
			if (mobileAnnotationInfo != null){
				continue;
			}

			mobileAnnotationInfo = new ServiceMobileAnnotationInfo();

			// The cast requires every value in the map to be an ArrayList; any other List type
			// throws ClassCastException here.
			List<CallableNodeInfo> fileCallableNodeInfoList = (ArrayList<CallableNodeInfo>)entry.getValue();
			List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList = new ArrayList<ServiceMobileDetailAnnotationInfo>();

			setSelectedFile(file);

			if (!selectedFilesList.contains(file))
				selectedFilesList.add(file);

			mobileAnnotationInfo.setFileSelected(true);
			
			ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = createServiceMobileMainAnnotationInfo(file);
			mobileAnnotationInfo.setMainAnnotationInfo(mobileMainAnnotationInfo);
			
			for (int i = 0; i < fileCallableNodeInfoList.size(); i++) {
				CallableNodeInfo callableInfo = fileCallableNodeInfoList.get(i);
				// New detail rows start with an empty alias and operation and a URI of "/" plus
				// the routine name, for example "/getCustomers".
				ServiceMobileDetailAnnotationInfo detailAnnotationInfo = new ServiceMobileDetailAnnotationInfo("", 
						callableInfo.getSignature(), 
						callableInfo.getParameters(),"", "/" + callableInfo.getName(), false, false); 
				
				detailAnnotationInfo.setNodeType(callableInfo.getNodeType());
				
				detailAnnotationInfo.setIncludeFileName(callableInfo.getIncludeFileName());
				mobileDetailAnnotationInfoList.add(detailAnnotationInfo);
			}
			mobileAnnotationInfo.setDetailAnnotationInfoList(mobileDetailAnnotationInfoList);
			model.put(file,  mobileAnnotationInfo);
		}
		
		setSelectedRoutinesInfoMap(selectedFilesList);
		listViewer.refresh();
		listViewer.setInput(selectedFilesList);
		if (selection != null && !selection.isEmpty()) {
			setSelectedFile((IFile)selection.getFirstElement());
			listViewer.setSelection(selection);
		} else {
			// With no earlier selection the first entry of the resource map is selected. The cast
			// requires the map to be a HashMap, and an empty map throws
			// ArrayIndexOutOfBoundsException on test[0].
			Set<Map.Entry<IFile, List<CallableNodeInfo>>> mapValues = ((HashMap<IFile, List<CallableNodeInfo>>)getSelectedResourceMap()).entrySet();
			Map.Entry[] test = new Map.Entry[mapValues.size()];
			mapValues.toArray(test);
			IFile file = (IFile)test[0].getKey();
			setSelectedFile(file);
			listViewer.setSelection(new StructuredSelection(file));
		}
	}
	
	
	/**
	 * Derives the resource name and the relative path from the workspace path. For
	 * "/proj/src/Cust.ord.p" the name is "Cust" (cut at the first dot, not the last) and the path
	 * is "proj/src/Cust.ord.p", giving the URI "/Cust".
	 */
	private ServiceMobileMainAnnotationInfo createServiceMobileMainAnnotationInfo(IFile file) {
		String filePath = file.getFullPath().toString();
		String[] tokens = filePath.split("\\/");
		String fileName = tokens[tokens.length - 1];
		int index = fileName.indexOf(".");
		if (index != -1) {
			fileName = fileName.substring(0, index);
		}
		
		if (filePath.charAt(0) == '/') {
			filePath = filePath.substring(1);
		}
		return new ServiceMobileMainAnnotationInfo(file, fileName, filePath, "", "/" + fileName);
	}
	
	private void setSelectedRoutinesInfoMap(Vector<IFile> selectedFilesList){
		for(IFile iFile : selectedFilesList){
			crudList = crudListInfoMap.get(iFile);
			selectedRoutinesInfoList = selectedRoutinesInfoMap.get(iFile);
			// The lists are rebuilt only when either the CRUD list or the routine list is missing,
			// so lists already built for a file are kept as they are.
			if (selectedRoutinesInfoList == null || crudList == null) {
				createSelectedRoutinesInfoList(iFile);
			}
		}
	}
	
	
	/**
	 * Builds a file's detail rows as five fixed CRUD-style rows in the order create, read, update,
	 * delete, submit, followed by one row per selected routine. Only the read row gets a default
	 * URI, "?filter={filter}". This method overwrites the shared fields crudList,
	 * selectedRoutinesInfoList, selectedRoutines and mobileDetailAnnotationInfoList, so after it
	 * returns they refer to this file's lists.
	 */
	private void createSelectedRoutinesInfoList (IFile iFile) {
		crudList = new ArrayList<ServiceMobileDetailAnnotationInfo>();
		selectedRoutinesInfoList = new ArrayList<ServiceMobileDetailAnnotationInfo>();
		mobileDetailAnnotationInfoList = new ArrayList<ServiceMobileDetailAnnotationInfo>();
		selectedRoutines = new ArrayList<CallableNodeInfo>();
		// Throws NullPointerException at the loop below if selectedResourcesMap has no entry for
		// the file.
		selectedRoutines = selectedResourcesMap.get(iFile);
		
		for (int i = 0; i < 5; i++) {
			ServiceMobileDetailAnnotationInfo detailAnnotationInfo = new ServiceMobileDetailAnnotationInfo();
			switch (i) {
				case 0:
					detailAnnotationInfo.setOperation(Messages.CREATE);
					break;
				case 1:
					detailAnnotationInfo.setOperation(Messages.READ);
					detailAnnotationInfo.setUri("?filter={filter}");
					break;
				case 2:
					detailAnnotationInfo.setOperation(Messages.UPDATE);
					break;
				case 3:
					detailAnnotationInfo.setOperation(Messages.DELETE);
					break;
				case 4:
					detailAnnotationInfo.setOperation(Messages.SUBMIT);
					break;
			}
			crudList.add(detailAnnotationInfo);
		}
		
		mobileDetailAnnotationInfoList.addAll(crudList); 
		
		crudListInfoMap.put(iFile, crudList);
		
		for(int i =0 ; i < selectedRoutines.size(); i++){
			
			ServiceMobileDetailAnnotationInfo detailAnnotationInfo = new ServiceMobileDetailAnnotationInfo();

			CallableNodeInfo callableInfo = selectedRoutines.get(i);
			String name = callableInfo.getSignature();
			detailAnnotationInfo.setAlias("");
			detailAnnotationInfo.setOperation("");
			detailAnnotationInfo.setName(name);
			detailAnnotationInfo.setParameters(callableInfo.getParameters());
			detailAnnotationInfo.setUri("/" + callableInfo.getName());
			detailAnnotationInfo.setNodeType(callableInfo.getNodeType());
			detailAnnotationInfo.setIncludeFileName(callableInfo.getIncludeFileName());
			selectedRoutinesInfoList.add(detailAnnotationInfo);
			// Each new row is mapped back to the routine it came from, keyed by the row object
			// itself.
			selectedMethodsMappingInfoMap.put(detailAnnotationInfo, callableInfo);
		}
		
		mobileDetailAnnotationInfoList.addAll(selectedRoutinesInfoList); 
    		
		ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(iFile);
		// The model is updated only when it already holds the file; otherwise only the CRUD and
		// routine maps receive the new lists.
		if (mobileAnnotationInfo != null){
			mobileAnnotationInfo.setDetailAnnotationInfoList(mobileDetailAnnotationInfoList);
			model.put(iFile, mobileAnnotationInfo);
		}
			
		selectedRoutinesInfoMap.put(iFile,selectedRoutinesInfoList);
		
	}
	
	@Override
	public void handleEvent(Event event) {

	}
	
	public Map<IFile, ServiceMobileMainAnnotationInfo> getMainAnnotationMap() {
		return mobileMainAnnotationInfoMap;
	}
	
	public void setMainAnnotationInfoMap(Map<IFile, ServiceMobileMainAnnotationInfo> mainAnnotationMap) {
		mobileMainAnnotationInfoMap  = mainAnnotationMap;
	}
	
	/**
	 * Regroups field annotations as file path, then temp table, then annotation texts, in list
	 * order. The grouping uses the path stored on each detail rather than the IFile key, so
	 * details under different keys that share a path are merged.
	 */
	public Map<String, Map<String, List<String>>> getFieldAnnotationModel(){
		
		Map<String, Map<String, List<String>>> fileTempTableMap =
			new HashMap<String, Map<String,List<String>>>();
		
		for (Map.Entry<IFile, List<FieldAnnotationDetail>> element : fileAnnotationMap.entrySet()) {
			
			List<FieldAnnotationDetail> fieldAnnotationList = element.getValue();
			
			for (Iterator<FieldAnnotationDetail> iterator = fieldAnnotationList.iterator(); iterator
					.hasNext();) {
				FieldAnnotationDetail item =  iterator.next();
				
				Map<String, List<String>> tempTableAnnotationMap = fileTempTableMap.get(item.getFilePath());
				
				if (tempTableAnnotationMap == null) {
					tempTableAnnotationMap = new HashMap<String, List<String>>();
					fileTempTableMap.put(item.getFilePath(), tempTableAnnotationMap);
				}
				
				List<String> annotations = tempTableAnnotationMap.get(item.getTempTable());
				if (annotations == null) {
					annotations = new ArrayList<String>();
					tempTableAnnotationMap.put(item.getTempTable(), annotations);
				}
				
				annotations.add(item.getAnnotaion());
			}
			
		}
		return fileTempTableMap;
	}

	public Map<IFile, String> getMobileMainAnnotationMap(){
		return mobileMainAnnotationMap;
	}

	
	public Map<IFile, ServiceMobileAnnotationInfo> getMobileAnnotationModel() {
		return model;
	}
	public void setMobileMainAnnotationMap(Map<IFile, String> mobileMainAnnotationMap) {
		this.mobileMainAnnotationMap = mobileMainAnnotationMap;
	}
	
	class CrudTableContentProvider implements IStructuredContentProvider {
		 
		public Object[] getElements(Object inputElement) {
			
			if (inputElement instanceof List<?>) {
				return ((List<?>)inputElement).toArray();
			} else {
				return new Object[0];
			}
			
		}
		
		public void dispose() {		
			
		}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {		
			
		}
	}
	
	class CrudTableLabelProvider extends LabelProvider implements ITableLabelProvider {
		 
		public String getColumnText(Object element, int columnIndex) {
			
			String retVal = "";
			
			if (element instanceof ServiceMobileDetailAnnotationInfo) {
				
				switch(columnIndex) {
				case 0:
						retVal = ((ServiceMobileDetailAnnotationInfo)element).getOperation();
					break;
				case 1:
						retVal = ((ServiceMobileDetailAnnotationInfo)element).getName();
					break;
				case 2:
 						retVal = ((ServiceMobileDetailAnnotationInfo)element).getAlias();
					break;
				}
			}
			
			return retVal;
		}

		
       public Image getColumnImage(Object element, int columnIndex) {
			
			return null;
		}
	}
	
	class InvokeTableContentProvider implements IStructuredContentProvider{
		public Object[] getElements(Object inputElement) {
			
			if(inputElement instanceof List<?>) {
				return ((List<?>)inputElement).toArray();
			} else {
				return new Object[0];
			}
		}

		
		public void dispose() {
			
		}

		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}
	   }
	
	class InvokeTableLabelProvider extends LabelProvider implements ITableLabelProvider{
		public String getColumnText(Object element, int columnIndex) {
			String retVal = "";
			
			if (element instanceof ServiceMobileDetailAnnotationInfo) {
				
				switch(columnIndex){
				case 0:
						retVal = ((ServiceMobileDetailAnnotationInfo)element).getOperation();
					break;
				case 1:
						retVal = ((ServiceMobileDetailAnnotationInfo)element).getName();
					break;
				case 2:
						retVal = ((ServiceMobileDetailAnnotationInfo)element).getAlias();
					break;
				}
			}
			
			return retVal;
		}

		
		public Image getColumnImage(Object element, int columnIndex) {
			
			return null;
		}
	
	}
	
	public boolean canFinish() {
		String validate = validate();
		boolean canFinish = (validate == null);
		return canFinish;
	}
	

	
	/**
	 * Additions are applied before removals, so files and routines that are new in procFuncMap are
	 * in the model before the removal pass compares the model against it.
	 */
	public void updateModel(Map procFuncMap) {
	 updateModelToAdd(procFuncMap);
	 updateModeToRemove(procFuncMap);
	}
	
	
	/**
	 * Drops every file that is no longer a key of procFuncMap, and within each remaining file
	 * every detail row whose routine is no longer listed for it. Removals are collected first and
	 * applied after the scans, so no list is changed while it is being iterated.
	 */
	private void updateModeToRemove(Map procFuncMap){
		
		
		Iterator<Map.Entry<IFile, ServiceMobileAnnotationInfo>> entries1 = model.entrySet().iterator();
		List<IFile> removeFilesList = new ArrayList<IFile>();
		while(entries1.hasNext()){
			Map.Entry<IFile, ServiceMobileAnnotationInfo> entry1 = entries1.next();
			IFile file = entry1.getKey();
			ServiceMobileAnnotationInfo mobileAnnotationInfo = entry1.getValue();
			if(!procFuncMap.containsKey(file)){
				removeFilesList.add(file);
				continue;
			}
			
			List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList = mobileAnnotationInfo.getDetailAnnotationInfoList();
			ArrayList<ServiceMobileDetailAnnotationInfo> selectedRoutinesInfoList = selectedRoutinesInfoMap.get(file);
			
			ArrayList<ServiceMobileDetailAnnotationInfo> removeList = new ArrayList<ServiceMobileDetailAnnotationInfo>();
			
			for (int j = 0 ; j < mobileDetailAnnotationInfoList.size(); j++){
				ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo = mobileDetailAnnotationInfoList.get(j);
				
				ArrayList<CallableNodeInfo> fileCallableNodeInfoList = (ArrayList<CallableNodeInfo>)procFuncMap.get(file);
				int flag = 0;
				for(int i=0;i<fileCallableNodeInfoList.size() ;i++){
					CallableNodeInfo callableNodeInfo = fileCallableNodeInfoList.get(i);
					// A detail row is kept when its name equals either the routine's signature or
					// its bare name, so rows built from a signature and rows built from a name
					// both survive while the routine is still selected.
					if(callableNodeInfo.getSignature().equals(mobileDetailAnnotationInfo.getName())||  callableNodeInfo.getName().equals(mobileDetailAnnotationInfo.getName())){
						flag = 1;
					}
				}
				
				if (flag == 0 ){
					removeList.add(mobileDetailAnnotationInfo);
				}
				
			}
			
			// The CRUD list is told about the removals before the model's list shrinks, so it sees
			// the full set of rows being dropped.
			updateCrudList(file,removeList);
			
			mobileDetailAnnotationInfoList.removeAll(removeList);
			mobileAnnotationInfo.setDetailAnnotationInfoList(mobileDetailAnnotationInfoList);
			model.put(file,mobileAnnotationInfo);
			
			if (selectedRoutinesInfoList != null){
				ArrayList<ServiceMobileDetailAnnotationInfo> remList = new ArrayList<ServiceMobileDetailAnnotationInfo>();
				for (int i =0 ; i < removeList.size(); i++){
					ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo = removeList.get(i);
					for (int j = 0 ; j<selectedRoutinesInfoList.size() ; j++){
						ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo2 = selectedRoutinesInfoList.get(j);
						if (mobileDetailAnnotationInfo.getName().equals(mobileDetailAnnotationInfo2.getName())){
							remList.add(mobileDetailAnnotationInfo2);
						}
					}
				}
				selectedRoutinesInfoList.removeAll(remList);
				selectedRoutinesInfoMap.put(file, selectedRoutinesInfoList);
			}
			
			updateFileMainAnnotationInfo(file);
		}
		// Files are removed from the model only after the iteration over model entries has ended;
		// removing them inside the loop would throw ConcurrentModificationException.
		for (int i = 0; i<removeFilesList.size();i++ ){
			IFile file = removeFilesList.get(i);
			model.remove(file);
			selectedFilesList.remove(file);
			updateFileMainAnnotationInfo(file);
		}
	}
}
