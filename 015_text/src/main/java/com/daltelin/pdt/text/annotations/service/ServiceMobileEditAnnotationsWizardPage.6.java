package com.daltelin.pdt.text.annotations.service;

import com.daltelin.core.metadata.IAnnotationAttributeInfo;
import com.daltelin.core.metadata.IAnnotationInfo;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.ISchemaValidator;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.annotations.Annotation;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ServiceMobileEditAnnotationsWizardPage extends WizardPage implements Listener, ProceduresAndFuncationsSelectionCompsite.ProcFuncSelectionCallBack {

	private Text schemaNameText;
	private Text schemaFileText;
	private Map<IFile, ServiceMobileAnnotationInfo> model = new LinkedHashMap<IFile, ServiceMobileAnnotationInfo>();
	private Map<IFile, ServiceMobileMainAnnotationInfo> mobileMainAnnotationInfoMap = new LinkedHashMap<IFile, ServiceMobileMainAnnotationInfo>();
	private Map<IFile, String> mobileMainAnnotationMap = new LinkedHashMap<IFile, String>();
	private Text annotationText;
	private Label lblMain;
	private IFile selectedFile;
	private String mobileMainAnnotation;
	private Map<IFile,String> schemaNameMap = new LinkedHashMap<IFile, String>();
	private IMemberInfo selectedMember;
	private Combo combo;
	private Group grp;
	private Button retValue;
	private Label resourceURI;
	private String routineName;
	private List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList;
	private int tabState = 0;
	private Map<Object, ISchemaValidator.Status> foreignKeySchemaObject = new HashMap<>();
	private Combo annotationsCombo;
	private Label path;
	private Text foreignKeyNameText;
	private Text foreignKeySchemaFileText;
	private String resourceName;
	private Label errorLabel;
	private Label errorImage;

	protected SelectionAdapter schemaFileSelectionListener()
	{
		return new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				 // Runs after the user picks a schema file; the chosen file resets the schema name
				 // and the detail composite.
				 String selectedSchemaFile = browseSchemaFile(schemaFileText);
				 IFile file = getSelectedFile();
				 ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
				 ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
                 if(mobileMainAnnotationInfo != null)
                 {
                	 mobileMainAnnotationInfo.setNested(false);
     				 mobileMainAnnotationInfo.setSchemaFile(schemaFileText.getText());
     				 mobileMainAnnotationInfoMap.put(file, mobileMainAnnotationInfo);
     				 setMainAnnotationInfoMap(mobileMainAnnotationInfoMap);
     				 mobileMainAnnotation = mobileMainAnnotationInfo.getText();
     				 mobileMainAnnotationMap.put(file, mobileMainAnnotation);
     				 setMobileMainAnnotationMap(mobileMainAnnotationMap);
                 }

                 setSchema(selectedSchemaFile);
                 schemaNameText.setText("");
                 updateDetailAnnotationComposite();
				 // This line runs even when the main annotation info is null, unlike the block
				 // above.
				 mobileMainAnnotationInfo.setSchemaName("");
 				 mobileMainAnnotation = mobileMainAnnotationInfo.getText();
 				 mobileMainAnnotationMap.put(file, mobileMainAnnotation);
 				 setMobileMainAnnotationMap(mobileMainAnnotationMap);
 				// A new schema file clears the schema name remembered for this file.
 				if(schemaNameMap.containsKey(file))
				{
					schemaNameMap.remove(file);
				}
 				 mobileMainAnnotationInfoMap.put(file, mobileMainAnnotationInfo);
 				 updateMainAnnotationText(mobileMainAnnotationInfo);
                 validateDialog();
			}
		};
	}

	public void validateDialog()
	{
		String errMessage = validate();
		// an empty result keeps the page incomplete without showing an error
		boolean enableFinish = errMessage == null;
		if("".equals(errMessage))
		{
			errMessage = null;
		}
		// A null message marks the page complete; an empty string keeps it incomplete but is shown
		// as no error.
		setErrorMessage(errMessage);

		setPageComplete(enableFinish);
	}

	private String validate()
	{
		String schemaSelected = "";
		String resourceURI = "";
		String routineName = "";
		String operation = "";
		String resourceName = "";
		boolean isBeforeImage = false;
        boolean isInvokeCount = false;
        boolean enableFinish = false;
        String errMessage = null;
        boolean routineSelected = false;
        boolean isMainEnabled = false;

        setDescription(Messages.MobileServiceInterfaceWizard_Description);

        // Every file in the model is checked; an error from a later file overwrites one from an
        // earlier file, and only the last value is returned.
        Iterator<Map.Entry<IFile, ServiceMobileAnnotationInfo>> entries = model.entrySet().iterator();

        while (entries.hasNext())
	      {
        	Map.Entry<IFile, ServiceMobileAnnotationInfo> entry = entries.next();
        	IFile file = entry.getKey();
	        ServiceMobileAnnotationInfo mobileAnnotationInfo = entry.getValue();
	        ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
	        schemaSelected = mobileMainAnnotationInfo.getSchemaName();
	        resourceURI = mobileMainAnnotationInfo.getResourceURI();
	        resourceName = mobileMainAnnotationInfo.getName();
	        isMainEnabled = mobileMainAnnotationInfo.isEnabled();

	        if(isMainEnabled)
	        {
		        // An enabled main annotation needs a URI starting with '/' followed by at least
		        // one character; "/" alone is rejected, and an empty URI gets the format error.
		        if(!"".equals(resourceURI) && (resourceURI.charAt(0) == '/'))
		        {
		        	if(resourceURI.length() < 2)
		        	{
		        		errMessage = Messages.INVALID_RESOURCE_URI_ERROR;
		        	}else{
				        // The leading '/' is dropped so the rest can be checked with the workspace
				        // file-name rules.
				        String uri = resourceURI.substring(1);
				        IStatus status = ResourcesPlugin.getWorkspace().validateName(uri, IResource.FILE);
				        if(!status.isOK())
						{
							errMessage = status.getMessage();
							// The workspace message is cut at its first quote, so the quoted
							// offending name is not shown.
							int index = errMessage.indexOf('\'');
							if(index != -1)
							{
								errMessage = errMessage.substring(0, index);
							}
							// The workspace wording refers to a resource name; here it is reworded
							// to refer to the URI.
							errMessage = errMessage.replaceAll(Messages.RESOURCE_NAME, Messages.RESOURCE_URI);
							// This literal is matched against the workspace message to swap in the
							// page's own empty-URI text.
							if("Names cannot be empty.".equals(errMessage)) //$NON-NLS-1$
							{
								errMessage = Messages.EMPTRY_RESOURCE_URI_ERROR;
							}
						}
		        	}
		        }else{
		        	errMessage = Messages.RESOURCE_URI_FORMAT_ERROR;
		        }

		        // This check runs after the URI checks, so a bad name replaces any URI error found
		        // above.
		        IStatus status = ResourcesPlugin.getWorkspace().validateName(resourceName, IResource.FILE);
		        if(!status.isOK())
		        {
		        	errMessage = status.getMessage();
					int index = errMessage.indexOf('\'');
					if(index != -1)
					{
						errMessage = errMessage.substring(0, index);
					}
					if("Names cannot be empty.".equals(errMessage)) //$NON-NLS-1$
					{
						errMessage = Messages.RESOURCE_NAME_EMPTY_ERROR;
					}
		        }
	        }

		   // The first pass stops at the first detail entry that breaks a rule; error checks run
		   // in the order listed here.
		   List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList = mobileAnnotationInfo.getDetailAnnotationInfoList();
	   	   int countOpt = 0;
		   for(int i = 0; i < mobileDetailAnnotationInfoList.size(); i++)
	       {
		        ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo = mobileDetailAnnotationInfoList.get(i);
				routineName = mobileDetailAnnotationInfo.getName();
				operation = mobileDetailAnnotationInfo.getOperation();
				isBeforeImage = mobileDetailAnnotationInfo.isBeforeImage();

				if(Messages.COUNT.equals(operation))
				{
					countOpt++;
				}
				
				// At most one COUNT operation is allowed per file; the second COUNT reports the
				// error.
				if(countOpt > 1)
				{
					errMessage = Messages.MobileServiceInterfaceWizard_CountOperation;
					break;
				}

				// INVOKE and COUNT routines may not also be used as CRUD routines in the same
				// file.
				isInvokeCount = Messages.INVOKE.equals(operation) || Messages.COUNT.equals(operation);
				if(!"".equals(routineName) && isInvokeCount && isInvokeCrudRoutineRepeated(file, routineName))
				{
					errMessage = NLS.bind(Messages.MobileServiceInterfaceWizard_CRUD_Invoke, routineName);
	            	break;
				}

				if(!"".equals(routineName) && !isInvokeCount && !"".equals(operation))
				{
					// CRUD operations need a schema when the main annotation is enabled.
					if("".equals(schemaSelected) && isMainEnabled)
					{
						errMessage = Messages.MobileServiceInterfaceWizard_SelectSchema;
						break;
					}
					else if(isCrudRoutineRepeated(file, mobileDetailAnnotationInfo, routineName))
					{
						errMessage = NLS.bind(Messages.MobileServiceInterfaceWizard_CrudOperation, routineName);
		            	break;
					}
				}

				if(!"".equals(routineName) && !"".equals(schemaSelected))
				{
					// member type 20 is a dataset
					if((selectedMember.getType() != 20) && isBeforeImage)
                	{
						errMessage = Messages.MobileServiceInterfaceWizard_Submit_OnlyDatasets;
						break;
                	}
				}

				// SUBMIT needs before-image; tabState 1 picks a different message.
				if(!"".equals(routineName) && Messages.SUBMIT.equals(operation) && (!isBeforeImage))
				{
					if(tabState == 1)
					  {
						    errMessage = Messages.MobileServiceInterfaceWizard_Submit_BeforeImage;
					  }
					  else
					  {
						  errMessage = Messages.MobileServiceInterfaceWizard_CRUD_Submit_BeforeImage;
					  }
					break;
				} else
				if(!"".equals(routineName))
            	{
            		// Only entries with a routine name set this flag; with none selected, the
            		// routine error at the end overrides everything.
            		routineSelected = true;
                }
	        }

		    // A first-pass error ends validation for all files, and later files are not checked.
		    if(errMessage != null && !"".equals(errMessage))
		    {
		    	return errMessage;
		    }

		    for(int i = 0; i < mobileDetailAnnotationInfoList.size(); i++)
		    {
		            ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo = mobileDetailAnnotationInfoList.get(i);
		            routineName = mobileDetailAnnotationInfo.getName();
		            operation = mobileDetailAnnotationInfo.getOperation();
		            // Once enableFinish is true it stays true for the rest of the list, so one
		            // qualifying entry clears the error for the file.
		            if(enableFinish || (!getFieldAnnotationModel().isEmpty() || isMainEnabled) || (!"".equals(operation) && !"".equals(routineName)))
	            	{
	            		 enableFinish = true;
	            		 errMessage = null;
	            	}else{
	            		 errMessage = "";
	            	}
	        }

		    // With no detail entries, only an enabled main annotation clears the error; otherwise
		    // it stays as set earlier.
		    if(mobileDetailAnnotationInfoList.size() == 0)
		    {
		    	if(isMainEnabled)
		    	{
		    		enableFinish = true;
	           		errMessage = null;
		    	}
		    }
	      }

		  if(!routineSelected)
	        {
	    	 	errMessage = Messages.ROUTINE_SELECTION_ERROR;
		    }
		  return errMessage;
	}

	/**
	 * Returns null when the schema file is usable, otherwise the first applicable error, with
	 * compile errors first.
	 */
	private String isValidSchemaFile(String selectedSchema)
	{
		boolean isExportAnnotation = false;
		boolean isResourceAnnotation = false;
		boolean hasCompileError = hasCompilationErrors(selectedSchema);
		boolean hasSchemaDefinition = false;
		String errMessage = null;

		// A valid schema file needs an export annotation with type REST, a resource annotation,
		// and at least one temp-table.
		for (Object obj : foreignKeySchemaObject.keySet())
		{
			if (obj instanceof IAnnotationInfo)
			{
				IAnnotationInfo annotation = ((IAnnotationInfo)obj);
				if("openapi.openedge.export".equals(annotation.getName()))
			    {
					for (IAnnotationAttributeInfo attr : annotation.getProperties()) {
						 if("type".equals(attr.getName()) && ((attr.getValue() != null) && "REST".equals(attr.getValue())))
				         {
							 isExportAnnotation = true;
				         }
					}
			    }

				if("progress.service.resource".equals(annotation.getName()))
			    {
					for (IAnnotationAttributeInfo attribute : annotation.getProperties()) {
						 if("name".equals(attribute.getName()))
				         {
							 // This also sets the resourceName field; the last "name" attribute
							 // found wins.
							 resourceName = attribute.getValue();
				         }
					}
					  isResourceAnnotation = true;
			    }
			}else if(obj instanceof ITempTableInfo)
			{
				hasSchemaDefinition = true;
			}
		}

		boolean isValidSchema = isExportAnnotation && isResourceAnnotation;

		if(hasCompileError)
		{
			errMessage = Messages.INVALID_SCHEMA_FILE_COMPILATION_ERROR;
		}else if(isValidSchema && !foreignKeySchemaObject.isEmpty())
		{
			if(!CorePdtUtil.isNotEmptyOrNull(resourceName))
			{
				errMessage = Messages.INVALID_RESOURCE_NAME_ERROR;
			}else if(!hasSchemaDefinition)
			{
				errMessage = Messages.NO_SCHEMA_ERROR;
			}
		}else{
			errMessage = Messages.INVALID_SCHEMA_FILE_ERROR;
		}
		return errMessage;
	}

	/**
	 * The file is compiled only when no schema objects are loaded; otherwise this returns false
	 * without checking.
	 */
	private boolean hasCompilationErrors(String selectedSchema)
	{
		if(foreignKeySchemaObject.isEmpty())
		{
			IPath path = new Path(selectedSchema);
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
			try {
				return OEutil.hasCompilationErrors((IFile)resource, new NullProgressMonitor());
			} catch (Exception e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			}
		}
		return false;
	}

	/**
	 * An empty message enables Apply and hides the error icon; any other message disables Apply.
	 */
	private void validateApplyButton() {
		String errMsg = validateAnnotationField();
		boolean enable = ("".equals(errMsg));
		Image image = "".equals(errMsg) ? null : SharedImages.IMAGE_ERROR_MSG;
		errorLabel.setText(errMsg);
		errorImage.setImage(image);
		errorImage.getParent().layout(true);
		enableApplyButton(enable);
	}

	/**
	 * Only the "Foreign Key" annotation is checked; the first failing rule's message is returned,
	 * and an empty string means valid.
	 */
	private String validateAnnotationField() {
		String annotation = annotationsCombo.getItem(annotationsCombo.getSelectionIndex());
		String errMsg = "";
		if (!"Foreign Key".equals(annotation))
			return errMsg;
		if("".equals(foreignKeyNameText.getText())) {
			errMsg = Messages.FOREIGN_KEY_EMPTY_ERROR;
			return errMsg;
		}
		if(containSpecialChars(foreignKeyNameText.getText())) {
			errMsg = Messages.foreignKeyNameInvalidChar;
			return errMsg;
		}
		if(isDuplicateName(foreignKeyNameText.getText())) {
			errMsg = Messages.foreignKeyNameDuplicate;
			return errMsg;
		}
		if("".equals(foreignKeySchemaFileText.getText())) {
			errMsg = Messages.PARENT_SCHEMA_FILE_EMPTY_ERROR;
			return errMsg;
		}
		return errMsg;
	}

	private boolean containSpecialChars(String text) {
		// Only ASCII letters, digits, '$' and '_' are allowed; any other character, including a
		// space, counts as special.
		Pattern pt = Pattern.compile("[^a-zA-Z0-9$_]");
	    return pt.matcher(text).find();
	}

	/**
	 * A name counts as a duplicate if any include file already has a foreignkey annotation with
	 * that name.
	 */
	private boolean isDuplicateName(String text) {
		List<IncludeReference> includeList = getCunit().getIncludes();
		if (includeList == null)
			return false;
		for (IncludeReference inFile : includeList)
		{
			String ipath = inFile.getFileName();
			ICompilationUnit icu = createCompilationUnit(new Path(ipath));
			if(icu != null && !icu.getChildren().isEmpty())
			{
				for (Object child : icu.getChildren())
				{
					IASTNode node = (IASTNode) child;
					if ((node instanceof com.daltelin.pdt.core.ast.Annotation)
							&& ((com.daltelin.pdt.core.ast.Annotation)node).getName().endsWith("foreignkey")
							&& ((com.daltelin.pdt.core.ast.Annotation)node).getAttribute("name").equals(text))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	protected IStructuredContentProvider schemaTableContentProvider() {
		return new IStructuredContentProvider() {

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The viewer input must already be an Object array; any other input fails the
				// cast.
				return (Object[]) inputElement;
			}
		};
	}

	protected ITableLabelProvider schemaTableLableProvider() {
		return new ITableLabelProvider() {

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof IMemberInfo) {
					IMemberInfo info = (IMemberInfo) element;
					return info.getName();
				}
				return null;
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				if (element instanceof ITempTableInfo) {
					return SharedImages.IMAGE_TEMP_TABLE;
				}
				if (element instanceof IDatasetInfo) {
					return SharedImages.IMAGE_DATA_SET;
				}
				return null;
			}
		};
	}

	protected void createMainAnnotationText(Composite container)
	{
		GridData gridData = new GridData();
	      gridData.horizontalSpan = 3;
	      lblMain = new Label(container, SWT.NONE);
	      lblMain.setLayoutData(gridData);
	      lblMain.setText(Messages.MobileServiceInterfaceWizard_MainAnnotation);

	      gridData = new GridData(GridData.FILL_HORIZONTAL);
	      gridData.heightHint = 60;
	      gridData.horizontalSpan = 3;
	      annotationText = new Text(container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
	      annotationText.setLayoutData(gridData);
	      annotationText.setEditable(false);
	}

	protected void createRestGrp(Composite container)
	{
		grp = new Group(container, SWT.NONE);
		grp.setLayout(new GridLayout(4, true));
	    GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
	    layoutData.horizontalSpan = 4;
	    grp.setLayoutData(layoutData);
	    grp.setText("REST annotation details:");
	    createExecutionMode(grp);

	    createReturnValues(grp);
	}

	private void createExecutionMode(Composite container) {

		Label executionModeLabel = new Label(container, SWT.NONE);
		executionModeLabel.setText("Execution mode:");

	    combo = new Combo(container, SWT.READ_ONLY);
		GridData layoutData2 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		combo.setLayoutData(layoutData2);
	    // "singleton" is the only execution mode offered, and it is selected by default.
	    combo.add("singleton");
	    combo.select(0);
	}

	private void createReturnValues(Composite container) {
		retValue = new Button(container, SWT.CHECK);
		retValue.setText("Return value");

		retValue.addListener(SWT.Selection, this);
		retValue.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
		        IFile file = getSelectedFile();
				ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
				if(mobileAnnotationInfo != null)
				{
			        ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
			        if(mobileMainAnnotationInfo != null)
		            {
		       		  // Only the main annotation text is regenerated here; the dialog is not
		       		  // validated again.
		       		  mobileMainAnnotationInfo.setReturnValue(retValue.getSelection());
		       		  mobileMainAnnotationMap.put(file, mobileMainAnnotationInfo.getText());
		       		  updateMainAnnotationText(mobileMainAnnotationInfo);
		            }
				}
		}
			public void widgetDefaultSelected(SelectionEvent e) {
		}
		});

		Button writeDataSet = new Button(container, SWT.CHECK);
		writeDataSet.setText("Before-image");
		// Before-image is always disabled on this group.
		writeDataSet.setEnabled(false);
	}

	private IOpenEdgeProject getOpenEdgeProject() {
		IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().
		getOpenEdgeProject(selectedFile.getProject());
		return oeProject;
	}
}
