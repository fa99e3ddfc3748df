package com.daltelin.pdt.text.annotations.service;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ServiceMobileEditAnnotationsWizardPage  extends WizardPage implements Listener, ProceduresAndFuncationsSelectionCompsite.ProcFuncSelectionCallBack{
	
	private TableViewer tableViewer;
	private ListViewer listViewer;
	private Vector<IFile> selectedFilesList =  new Vector<IFile>();
	
	// The columns names for the CRUD and invoke tables
	private String[] crudColumnNames = {Messages.OPERATION,
												   Messages.ROUTINE_NAME ,
												   Messages.ALIAS,
												   Messages.RETURN_VALUE ,
												   Messages.BEFORE_IMAGE};
	private String[] invokeColumnNames = {Messages.OPERATION,
			   Messages.ROUTINE_NAME ,
			   Messages.ALIAS,
			   Messages.RETURN_VALUE,
			   Messages.BEFORE_IMAGE};
	// This bean represents the content of this wizard. The wizard only has
	// access to it. The content is a map with:
	// Key  : the file resource
	// Value: a ServiceMobileAnnotationInfo
	private Map<IFile, ServiceMobileAnnotationInfo> model = new LinkedHashMap<IFile, ServiceMobileAnnotationInfo>();
	private String exportRestDetailAnnotation;
	private Map<IFile, List<CallableNodeInfo>> map;
	private Text detailAnnotationText;
	private Text invokeAnnotationText;
	private List<CallableNodeInfo> selectedRoutines;
	private LinkedHashMap<IFile, ArrayList<String>> selectedCRUDMethodMap = new LinkedHashMap<IFile, ArrayList<String>>();
	private LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>> selectedRoutinesInfoMap = new LinkedHashMap<IFile, 
			ArrayList<ServiceMobileDetailAnnotationInfo>>();
	private String mobileDetailAnnotation;
	private IStructuredSelection selection = null;
	private Map<ServiceMobileDetailAnnotationInfo , CallableNodeInfo>  selectedMethodsMappingInfoMap= new LinkedHashMap<ServiceMobileDetailAnnotationInfo ,
			   CallableNodeInfo>() ;
	private ServiceMobileDetailAnnotationInfo currentMethod;
	private ServiceMobileDetailAnnotationInfo currentInvokeMethod;
	private List<String> comboItems = new ArrayList<String>();
	private Map<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>> crudListInfoMap = new LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>>();
	private String prev;
	private String routineName;
	private Table crudTable;
	private List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList;

	/**
	 * Returns a listener for events on the CRUD table.
	 */
	protected Listener crudTableListener(){
	

		return 	new Listener() {
			public void handleEvent(Event e) {
				String string = "";
				final TableItem[] selection = crudTable.getSelection();
				for (int i = 0; i < selection.length; i++)
					string += selection[i] + " ";

			}
		};
	};


	
	protected ICellModifier crudTableViewerCellModifier() {
		ICellModifier cellModifier = new ICellModifier() {

			/**
			 * This method is used while editing the cell. It sets the changed
			 * value of the column to model.
			 */
			public void modify(Object element, String property, Object value) {
				
				TableItem temp = (TableItem) element;
				ServiceMobileDetailAnnotationInfo row = (ServiceMobileDetailAnnotationInfo) temp.getData();
				setCurrentmethod(row);
				int columnIndex = getColumnNames().indexOf(property);
			
				setMessage(Messages.MobileServiceInterfaceWizard_Description);
							
				// prev keeps the routine chosen before this edit so that case 1 can drop it from
				// the file's selected CRUD list once a different routine is picked.
				prev  = routineName;
				switch (columnIndex) {
				
				case 0:
					row.setOperation(value.toString());
					break;
				case 1:
					
					// The combo editor passes -1 when nothing was chosen; the row is then left
					// untouched and comboItems is never indexed with -1.
					if((Integer) value == -1) break;
					// The value is an index into comboItems, matching getValue, which hands the
					// editor comboItems.indexOf(row name) for column 1.
					routineName = comboItems.get((Integer) value);
					row.setName(routineName);
					temp.setText(columnIndex, comboItems.get(((Integer) value).intValue()));
				
					// An empty routine name clears the row's URI, alias and both flags, and
					// unchecks the item, so no stale settings remain without a routine.
					if(routineName == null || "".equals(routineName)){
						row.setUri("");
						row.setAlias("");
						row.setReturnValue(false);
						row.setBeforeImage(false);
						temp.setText(2, "");
						temp.setChecked(false);
					}
					
				// A file with no entry yet starts from a new list, which is stored back under the
				// selected file only when a matching routine is found.
				ArrayList<String> selectedCrudMethodList = selectedCRUDMethodMap.get(getSelectedFile());
				if(selectedCrudMethodList == null) selectedCrudMethodList = new ArrayList<String>();
				for(int i = 0; i<selectedRoutines.size(); i++){
					CallableNodeInfo info = selectedRoutines.get(i);
					String name = info.getSignature();
					// Routines are matched by signature, so the combo entries are expected to hold
					// signatures rather than plain names.
					if( (routineName != null && !"".equals(routineName))  && name.equals(routineName) ){
					row.setIncludeFileName(info.getIncludeFileName());	
					
					// The URI depends on the operation: SUBMIT gives "/" plus the routine name,
					// while READ gives "?filter={p}" with p taken from getParameter, for example
					// "?filter={filter}" when p is "filter". Other operations keep their URI.
					if(Messages.SUBMIT.equals(row.getOperation())){
						row.setUri("/" + info.getName());
					}
					if(Messages.READ.equals(row.getOperation())){
						String parameterName = getParameter(info);
						row.setUri("?filter={" + parameterName + "}");
					}
		
					selectedMethodsMappingInfoMap.put(row, info);
					if(!selectedCrudMethodList.contains(name)) selectedCrudMethodList.add(name);
					// This compares references, not contents, so when prev holds an equal string
					// from another instance the removal still runs and takes that name out of the
					// list just added.
					if(prev != name && selectedCrudMethodList.contains(prev)) selectedCrudMethodList.remove(prev);
		
					selectedCRUDMethodMap.put(getSelectedFile(), selectedCrudMethodList);
					
					}
				}
				updateInvokeAnnotationComposite();
					break;
				case 2:
					// Columns 2 to 4 cannot be edited until a routine is chosen; the message asks
					// for one and the method returns before the refresh and validation below.
					if("".equals(row.getName())){	
							{setSelectRoutineMessage(row.getOperation()); return;}
					}
					row.setAlias(value != null && !value.equals("") ? value.toString() : "");
					temp.setText(columnIndex, value.toString());
					break;
				case 3:
					if("".equals(row.getName())){ 
						{setSelectRoutineMessage(row.getOperation()); return;} 
					}
					// The check box value from the editor is ignored; each edit flips the stored
					// flag.
					row.setReturnValue(!row.isReturnValue());
			
					break;

				case 4:
					if("".equals(row.getName())){	
							{setSelectRoutineMessage(row.getOperation()); return;}
					}
					row.setBeforeImage(!row.isBeforeImage());
			
					break;
		
				}
				// Every successful edit refreshes the table, makes this row current, regenerates
				// the annotation text and revalidates the page, in that order.
				tableViewer.refresh();
				setCurrentmethod(row);
				updateDetailAnnotationText(row.getText());
				validateDialog();
				}

					
			
			private void setSelectRoutineMessage(String operation) {
				setMessage(NLS.bind(Messages.MobileServiceInterfaceWizard_SelectRoutine, operation));
			}

			/**
			 * This method is used for getting the current row content into the editors. It gets
			 * the value form the model on the fly.
			 */
			public Object getValue(Object element, String property) {
				
				Object result = null;
				ServiceMobileDetailAnnotationInfo row = (ServiceMobileDetailAnnotationInfo) element;
				int columnIndex = getColumnNames().indexOf(property);

				switch (columnIndex) {
			
				case 0:
					result = row.getOperation();
					break;
				
				case 1:
					String routine = row.getName();
					// This gives -1 when the row's routine is not in comboItems, and the combo
					// shows no selection.
					Integer indexOf = comboItems.indexOf(routine);
					result = indexOf;
					break;
				case 2:
					result = row.getAlias();
					break;
				case 3:
					return row.isReturnValue();
		
				case 4:
					return row.isBeforeImage();
				
				default:
					result = "";
				}
				if (result == null) {
					result = "";
				}
				setCurrentmethod(row);
				updateDetailAnnotationText(row.getText());
				return result;
			}

			/**
			 * This method is used to decide wether a particular column can
			 * be edited or not
			 */
			public boolean canModify(Object element, String property) {
				ServiceMobileDetailAnnotationInfo row = (ServiceMobileDetailAnnotationInfo) element;
				if(Messages.OPERATION.equals(property)){
					setMessage(Messages.MobileServiceInterfaceWizard_Description);
					setCurrentmethod(row);
					updateDetailAnnotationText(row.getText());
					return false;
				}
				if(Messages.RETURN_VALUE.equals(property)){
					
					setCurrentmethod(row);
					updateDetailAnnotationText(row.getText());
					if("".equals(row.getName())) return true;
					{
						if(CallableNodeInfo.NodeType.PROC !=  getNodeType(row)){ 
						setMessage(Messages.MobileServiceInterfaceWizard_returnValue_false);
						return false;
					}
				}
					
				}
				
				return true;
			}

			
			
		};

		return cellModifier;
	};
	
	/**
	 * The node type is taken from the first entry in the selected file's detail list with the same
	 * name and a non-null type. The result is null when there is no such entry, and a file with no
	 * model entry raises a NullPointerException.
	 */
	private CallableNodeInfo.NodeType getNodeType(ServiceMobileDetailAnnotationInfo row) {
		 IFile file = getSelectedFile();
		ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
		ArrayList<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList = (ArrayList<ServiceMobileDetailAnnotationInfo>) mobileAnnotationInfo.getDetailAnnotationInfoList();
		for(int i = 0 ; i < mobileDetailAnnotationInfoList.size(); i++) {
			ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo = mobileDetailAnnotationInfoList.get(i);
			if(mobileDetailAnnotationInfo.getName().equals(row.getName())){
				if(mobileDetailAnnotationInfo.getNodeType() != null) {
					return mobileDetailAnnotationInfo.getNodeType();
				}
			}
		}
		return null;
	}

	/**
	 * This checks whether another CRUD entry of the file, compared by identity, already uses
	 * routineName. A file with no CRUD list counts as no repeat.
	 */
	public boolean isCrudRoutineRepeated(IFile file, ServiceMobileDetailAnnotationInfo detailInfo, String routineName) {

		ArrayList<ServiceMobileDetailAnnotationInfo> infos = crudListInfoMap.get(file);
		if(infos == null) return false;
		for(int i = 0; i < infos.size(); i++){
			ServiceMobileDetailAnnotationInfo info = infos.get(i);
			if(info != detailInfo){
				if(info.getName().equals(routineName)) return true;
			}
		}
		return false;
	}
	

	/**
	 * Unlike isCrudRoutineRepeated, no entry is excluded, so any CRUD entry with this name counts
	 * as a repeat.
	 */
	public boolean isInvokeCrudRoutineRepeated(IFile file, String routineName) {
		ArrayList<ServiceMobileDetailAnnotationInfo> infos = crudListInfoMap.get(file);
		if(infos == null) return false;
		for(int i = 0; i < infos.size(); i++){
			ServiceMobileDetailAnnotationInfo info = infos.get(i);
			if(info.getName().equals(routineName)) return true;
		}
		return false;
	}
	

	/**
	 * Entries are compared with equals here but by identity in the two checks below. These three
	 * methods need a list to exist for the selected file.
	 */
	public boolean isInvokeURIRepeated(ServiceMobileDetailAnnotationInfo detailInfo) {
		ArrayList<ServiceMobileDetailAnnotationInfo> infos = selectedRoutinesInfoMap.get(getSelectedFile());
		for(int i = 0; i < infos.size(); i++){
			ServiceMobileDetailAnnotationInfo info = infos.get(i);
			if(!detailInfo.equals(info)){
				if(detailInfo.getUri().equals(info.getUri())) return true;
			}
		}
		return false;
	}

	/**
	 * A URI counts as repeated only when another entry has the same URI together with the same
	 * operation.
	 */
	public boolean isURIRepeated(ServiceMobileDetailAnnotationInfo detailInfo, String uri) {
		ArrayList<ServiceMobileDetailAnnotationInfo> infos = selectedRoutinesInfoMap.get(getSelectedFile());
		for(int i = 0; i < infos.size(); i++){
			ServiceMobileDetailAnnotationInfo info = infos.get(i);
			if(info != detailInfo){
				if(info.getUri().equals(uri) && info.getOperation().equals(detailInfo.getOperation())) return true;
			}
		}
		return false;
		
	}

	public boolean isOperationRepeated(ServiceMobileDetailAnnotationInfo detailInfo, String operation) {
		ArrayList<ServiceMobileDetailAnnotationInfo> infos = selectedRoutinesInfoMap.get(getSelectedFile());
		for(int i = 0; i < infos.size(); i++){
			ServiceMobileDetailAnnotationInfo info = infos.get(i);
			if(info != detailInfo){
				if(info.getOperation().equals(operation) && info.getUri().equals(detailInfo.getUri())) return true;
			}
		}
		return false;
	}


	
	/**
	 * An empty or null annotation is replaced by the export REST detail annotation and the
	 * generated mobile annotation, joined by a newline. The current method is then added to the
	 * file's detail list if it names a routine, or removed if its name is empty.
	 */
	public void updateDetailAnnotationText(String annotation) {
		IFile file = getSelectedFile();
		ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
		mobileDetailAnnotationInfoList = (List<ServiceMobileDetailAnnotationInfo>) mobileAnnotationInfo.getDetailAnnotationInfoList();
		
		if("".equals(annotation) || annotation == null) {
		mobileDetailAnnotation = getAnnotationText(false);
		 annotation = exportRestDetailAnnotation + "\n"
					+ mobileDetailAnnotation;
		}
	
		detailAnnotationText.setText(annotation);
		ServiceMobileDetailAnnotationInfo currentMethod = getCurrentMethod();
		if(currentMethod != null && annotation != null && !"".equals(currentMethod.getName()) ) {
			if(!mobileDetailAnnotationInfoList.contains(currentMethod)) mobileDetailAnnotationInfoList.add(currentMethod);
		}else if(currentMethod != null && "".equals(currentMethod.getName())){
			mobileDetailAnnotationInfoList.remove(currentMethod);
		}

				mobileAnnotationInfo.setDetailAnnotationInfoList(mobileDetailAnnotationInfoList);
				// Any change to the details marks the file's main annotation as no longer valid.
				updateFileMainAnnotationInfo();
			
	
	}
	
	public void updateInvokeAnnotationText(String annotation) {
		IFile file = getSelectedFile();
		ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
		mobileDetailAnnotationInfoList = (List<ServiceMobileDetailAnnotationInfo>) mobileAnnotationInfo.getDetailAnnotationInfoList();
		
		if("".equals(annotation) || annotation == null)
		{
		mobileDetailAnnotation = getAnnotationText(false);
		 annotation = exportRestDetailAnnotation + "\n"
					+ mobileDetailAnnotation;
		}
		invokeAnnotationText.setText(annotation);
		ServiceMobileDetailAnnotationInfo currentInvokeMethod = getCurrentMethod();
		// An invoke method whose name already appears under another instance replaces that entry,
		// which keeps one entry per routine name in the list.
		if(currentInvokeMethod != null && annotation != null && !"".equals(annotation) ) {
			if(!mobileDetailAnnotationInfoList.contains(currentInvokeMethod)) {
				ServiceMobileDetailAnnotationInfo toRemove = null;
				for(ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo : mobileDetailAnnotationInfoList){
					if(mobileDetailAnnotationInfo.getName().equals(currentInvokeMethod.getName())){
						toRemove = mobileDetailAnnotationInfo;
					}
				}
				if( toRemove != null) mobileDetailAnnotationInfoList.remove(toRemove);
				mobileDetailAnnotationInfoList.add(currentInvokeMethod);
				mobileAnnotationInfo.setDetailAnnotationInfoList(mobileDetailAnnotationInfoList);
				updateFileMainAnnotationInfo();
			}
	}

}
	private void updateFileMainAnnotationInfo() {
		IFile file = getSelectedFile();
		updateFileMainAnnotationInfo(file);
		
	}

	
	/**
	 * A file with no model entry is skipped without error.
	 */
	private void updateFileMainAnnotationInfo(IFile file) {
		ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
		if(mobileAnnotationInfo == null) return;
		ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
		mobileMainAnnotationInfo.setMainAnnotationValid(false);
	
	}

	public CallableNodeInfo getSelectedMethodCallableNodeInfo() {
		return this.selectedMethodsMappingInfoMap.get(getCurrentMethod());
	}


	
	public void setCurrentmethod(ServiceMobileDetailAnnotationInfo currentMethod) {
		this.currentMethod = currentMethod;
	}
	public ServiceMobileDetailAnnotationInfo getCurrentInvokeMethod() {
		return currentInvokeMethod;
	}

	public ServiceMobileDetailAnnotationInfo getCurrentMethod() {
		return currentMethod;
	}

	public Map<ServiceMobileDetailAnnotationInfo, CallableNodeInfo> getSelectedMethodsMappingInfoMap() {
		return selectedMethodsMappingInfoMap;
	}



	public Map<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>> getSelectedCrudListInfoMap() {
		return crudListInfoMap;
	}


	/**
	 * Column properties are the message strings, and their position here gives the column index
	 * used by the cell modifier.
	 */
	public List getColumnNames() {
		return Arrays.asList(crudColumnNames);
	}
	public List getInvokeColumnNames() {
		return Arrays.asList(invokeColumnNames);
	}



	private void createListResourcesViewer(final Composite leftComposite) {
	
	Composite composite2 = new Composite(leftComposite, SWT.NONE);
	composite2.setLayout(new GridLayout());
	composite2.setLayoutData(new GridData(GridData.FILL_BOTH));

	Label listLabel = new Label(composite2, SWT.NONE);
	listLabel.setText(Messages.MobileServiceInterfaceWizard_FileSelect);

	GridData gData = new GridData(GridData.FILL_BOTH);
	gData.widthHint = 20;

	// Create the viewer
	listViewer = new ListViewer(composite2, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
			| SWT.BORDER);
	listViewer.getList().setLayoutData(gData);
	
	// Set its content provider
	listViewer.setContentProvider(new IStructuredContentProvider() {

		public Object[] getElements(Object inputElement) {
			// The input is the selected file vector. It is declared as a vector of strings, but
			// its elements are IFiles, as the label provider expects.
			Vector<String> v = (Vector<String>) inputElement;
			return v.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}
	});
	
	// Set its input
	listViewer.setInput(getSelectedFilesList());
	
	// Set its label provider
	listViewer.setLabelProvider(new LabelProvider() {

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {

			String file = ((IFile) element).getFullPath().toString();
			// The leading "/" of the workspace path is removed, so "/proj/a.p" is shown as
			// "proj/a.p".
			if (file.charAt(0) == '/') {
				file = file.substring(1);
			}
			return file;
		}
	});

	// Set the listener
	listViewer.addSelectionChangedListener(new ISelectionChangedListener() {

		public void selectionChanged(SelectionChangedEvent event) {

			IStructuredSelection selection = (IStructuredSelection) event
					.getSelection();

			StringBuffer sb = new StringBuffer("Selection - ");
			sb.append("total " + selection.size() + " items selected: ");

			for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
				Object obj = iterator.next();

				// Choosing a file rebuilds its compilation unit before the main, detail, invoke
				// and field annotation parts are updated, and these updates depend on that order.
				if (obj instanceof IFile) {
					setSelectedFile((IFile) obj);
					
					createCompilationUnit();
					

					// Updates the annotation part
					updateMainAnnotationComposite();
					updateDetailAnnotationComposite();
					updateInvokeAnnotationComposite();
					updateFieldAnnotationComposite();
				}
			}
		}
	});
}


/**
 * The files are appended in map order. Calling this again adds them to the same vector a second
 * time.
 */
private Vector getSelectedFilesList() {
	map = getSelectedResourceMap();
	Iterator<Map.Entry<IFile, List<CallableNodeInfo>>> entries = map.entrySet().iterator();
	while (entries.hasNext()) {
		Map.Entry<IFile, List<CallableNodeInfo>> entry = entries.next();
		selectedFilesList.add(entry.getKey());
	}
	return selectedFilesList;
	}
}
