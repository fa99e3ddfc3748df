package com.daltelin.pdt.text.annotations.service;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.ISchemaValidator;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.annotations.Annotation;
import com.daltelin.pdt.text.annotations.AnnotationHandler;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;
import com.daltelin.pdt.text.annotations.FieldAnnotationDetail;
import com.daltelin.pdt.text.annotations.Value;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that builds the annotation editing UI: the resources list and
 * the main, CRUD, invoke and field annotation tabs.
 */
public class ServiceMobileEditAnnotationsWizardPage extends WizardPage implements Listener,
        ProceduresAndFuncationsSelectionCompsite.ProcFuncSelectionCallBack {
    
    private static final String FOREIGN_KEY_ANNOTATION = "@openapi.openedge.entity.foreignkey (name=\"%NAME%\", fields=\"%FIELD_NAME%\", parent=\"%PARENT_TABLE%\", parentFields=\"%PARENT_FIELDS%\")."; //$NON-NLS-1$

    private static final String FOREIGN_KEY         = "Foreign Key"; //$NON-NLS-1$

    private static final String TOGGLE_BOX          = "ToggleBox"; //$NON-NLS-1$

    private static final String COMBO_BOX           = "ComboBox"; //$NON-NLS-1$

    private static final String PICK_LIST           = "PickList"; //$NON-NLS-1$

    private final static String INTEGER_INPUT = "IntegerInput"; //$NON-NLS-1$

    private final static String NUMBER_INPUT = "NumberInput"; //$NON-NLS-1$

    private final static String TEXT_INPUT = "TextInput"; //$NON-NLS-1$

    private Text schemaFileText;

    private TableViewer tableViewer;

    private Text schemaNameText;

    private Text resourceNameText;

    private ListViewer listViewer;

    private TabFolder tabFolder;
    
    private static final int IMAGE_WIDTH = SharedImages.IMAGE_CHECKED.getBounds().width;    

    private Vector<IFile> selectedFilesList = new Vector<IFile>();

    private String[] crudColumnNames = { Messages.OPERATION, Messages.ROUTINE_NAME, Messages.ALIAS,
            Messages.RETURN_VALUE, Messages.BEFORE_IMAGE };

    private String[] invokeColumnNames = { Messages.OPERATION, Messages.ROUTINE_NAME, Messages.ALIAS,
            Messages.RETURN_VALUE, Messages.BEFORE_IMAGE };

    private String[] fieldColumnNames = { Messages.TEMP_TABLES, Messages.FIELDS, Messages.ANNOTATIONS };

    private Map<IFile, ServiceMobileAnnotationInfo> model = new LinkedHashMap<IFile, ServiceMobileAnnotationInfo>();

    private Map<IFile, ServiceMobileMainAnnotationInfo> mobileMainAnnotationInfoMap = new LinkedHashMap<IFile, ServiceMobileMainAnnotationInfo>();

    private Map<IFile, String> mobileMainAnnotationMap = new LinkedHashMap<IFile, String>();

    private String exportRestDetailAnnotation;

    private Map<IFile, List<CallableNodeInfo>> selectedResourcesMap = new HashMap<IFile, List<CallableNodeInfo>>();

    private DefineServiceInterfaceWizardPage.DefinitionMode mode;

    private Text annotationText;

    private Label lblMain;

    private IFile selectedFile;

    private String mobileMainAnnotation;

    private SashForm sashForm;

    private Map<IFile, List<CallableNodeInfo>> map;

    private Text detailAnnotationText;

    private Text invokeAnnotationText;

    private Label lblDetail;

    private Composite comp2;

    private Composite comp3;

    private SashForm comp4;

    private Composite annoComposite;

    private Map<String, Object> propertyModel = new HashMap<String, Object>();

    private AnnotationHandler annotationHandler = AnnotationHandler.getInstance();

    private Annotation selectedAnnotation;

    private Value selectedValue;

    private List<CallableNodeInfo> selectedRoutines;

    private ArrayList<ServiceMobileDetailAnnotationInfo> selectedRoutinesInfoList = new ArrayList<ServiceMobileDetailAnnotationInfo>();

    private LinkedHashMap<IFile, ArrayList<String>> selectedCRUDMethodMap = new LinkedHashMap<IFile, ArrayList<String>>();

    private TableViewer crudTableViewer;

    private TableViewer invokeTableViewer;

    private TableViewer fieldTableViewer;

    private LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>> selectedRoutinesInfoMap = new LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>>();

    private String detailAnnotation;

    private String mobileDetailAnnotation;

    private ServiceMobileDetailAnnotationInfo currentMethod;

    private ServiceMobileDetailAnnotationInfo currentInvokeMethod;

    private Combo tempTable;

    private Group grp;

    private String prev;

    private String routineName;

    private Label lblName;

    private Table crudTable;

    private TableColumn crudColumn1;

    private TableColumn crudColumn2;

    private TableColumn crudColumn3;

    private TableColumn crudColumn4;

    private TableColumn crudColumn5;

    private Table invokeTable;

    private TableColumn invokeColumn1;

    private TableColumn invokeColumn2;

    private TableColumn invokeColumn3;

    private TableColumn invokeColumn4;

    private TableColumn invokeColumn5;

    private List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList;

    private int tabState = 0;

    private Map<Object, ISchemaValidator.Status> schemaObjects = new HashMap<Object, ISchemaValidator.Status>();

    private Map<Object, ISchemaValidator.Status> foreignKeySchemaObject = new HashMap<Object, ISchemaValidator.Status>();

    private Combo annotationsCombo;

    private TableColumn fieldColumn1;

    private TableColumn fieldColumn2;

    private TableColumn fieldColumn3;

    private List<FieldAnnotationDetail> list;

    private ICompilationUnit cunit;

    private List<String> invokeCombo = new ArrayList<String>();

    private StackLayout layout;

    private Combo foreignKeyParentTableCombo;

    private Combo foreignKeyParentFieldCombo;

    private Text foreignKeyNameText;

    private Text foreignKeySchemaFileText;
    
    private String resourceName;

    private Label errorLabel;
    private Label errorImage;

    /**
     * Creates the page for the given wizard page name; the controls are built later in
     * createControl, so no widget field is usable until then.
     */
    public ServiceMobileEditAnnotationsWizardPage(String pageName) {
		super(pageName);
		setTitle(Messages.MobileServiceInterfaceWizard_Title);
		setDescription(Messages.MobileServiceInterfaceWizard_Description);
		// Runs during construction, before any control exists, so it may only touch plain fields
		// such as comboItems, never widgets.
		setOperationsCombo();
	}

	private void setOperationsCombo() {		
		// Seeds the operations list with an empty entry first, so index 0 always stands for "no
		// operation" in any combo filled from this list.
		comboItems.add("");
	}
	

	/**
	 * Builds a horizontal sash: the resources list on the left and the annotation tabs on the
	 * right.
	 */
	public void createControl(Composite parent) {
		sashForm = new SashForm(parent, SWT.HORIZONTAL);
		setControl(sashForm);

		Composite leftComposite = new Composite(sashForm, SWT.NONE);
		leftComposite.setLayout(new GridLayout());
		leftComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite rightComposite = new Composite(sashForm, SWT.NONE);
		rightComposite.setLayout(new GridLayout(3, false));
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create left resources list viewer
		createListResourcesViewer(leftComposite);
		// Create right tab layout
		createTabLayout(rightComposite);

		// The weights are relative and must match the number of sash children; two children here
		// give a 1:3 split, so the list gets a quarter of the width.
		sashForm.setWeights(new int[] { 1, 3 });

	}



	/**
	 * create tab layout having four tabs and attaching all components to this
	 * 
	 * @param parent
	 */
	private void createTabLayout(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label dummy = new Label(composite, SWT.NONE);
		GridData gridData = new GridData();
		gridData.heightHint = 20;
		dummy.setText(Messages.MobileServiceInterfaceWizard_AnnotationDetails);
		dummy.setLayoutData(gridData);
		tabFolder = new TabFolder(composite, SWT.NONE);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 500;
		tabFolder.setLayoutData(gd);
		// Keeps tabState in step with the selected tab (0 main, 1 CRUD, 2 invoke, 3 field) and
		// revalidates, so page messages follow the visible tab.
		tabFolder.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				TabItem item = (TabItem) e.item;
				// Tabs are matched by their localized label, ignoring case, so every tab label
				// must stay distinct; an unmatched label falls back to state 0.
				if (Messages.CRUD_ANNOTATIONS_TAB.equalsIgnoreCase(item.getText())) {
					tabState = 1;
				} else if (Messages.INVOKE_ANNOTATIONS_TAB.equalsIgnoreCase(item.getText())) {
					tabState = 2;
				}else if(Messages.FIELD_ANNOTATIONS_TAB.equalsIgnoreCase(item.getText())){
					tabState = 3;
				}
				else {
					tabState = 0;
				}
				validate();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			
			}
		});

		// create main annotations tab
		TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(Messages.MAIN__ANNOTATIONS_TAB);
		Composite comp = new Composite(tabFolder, SWT.NONE);
		comp.setLayout(new GridLayout());
		item.setControl(comp);	
		createOuterMainComposite(comp);

		// create crud annotations tab
		TabItem item2 = new TabItem(tabFolder, SWT.NONE);
		item2.setText(Messages.CRUD_ANNOTATIONS_TAB);
		comp2 = new Composite(tabFolder, SWT.NONE);
		comp2.setLayout(new GridLayout(1, false));
		item2.setControl(comp2);
		createDetailAnotationComposite(comp2);

		// create invoke annotations tab
		TabItem item3 = new TabItem(tabFolder, SWT.NONE);
		item3.setText(Messages.INVOKE_ANNOTATIONS_TAB);
		comp3 = new Composite(tabFolder, SWT.NONE);
		comp3.setLayout(new GridLayout(1, false));
		item3.setControl(comp3);
		createInvokeAnotationComposite(comp3);

		//create field annotations tab 
		TabItem item4 = new TabItem(tabFolder, SWT.NONE);
		item4.setText(Messages.FIELD_ANNOTATIONS_TAB);
		// The field tab uses a vertical SashForm rather than a plain Composite, because
		// createFieldAnnotationComposite splits it with setWeights into editor and table parts.
		comp4 = new SashForm(tabFolder, SWT.NONE);
		comp4.setOrientation(SWT.VERTICAL);
		comp4.setLayout(new GridLayout(2, false));
		item4.setControl(comp4);
		createFieldAnnotationComposite(comp4);

	}
	
	
	/**
	 * Builds the main tab: an enable check box above a three-column composite that holds the main
	 * annotation controls.
	 */
	private void createOuterMainComposite(Composite comp) {
	

		Composite enableComposite = new Composite(comp, SWT.NONE);
		enableComposite.setLayout(new GridLayout());
		enableComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		
		enableButton = new Button(enableComposite, SWT.CHECK);
		enableButton.setText("Enable Main Annotation");
		enableButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableMainAnnotation(enableButton.getSelection());
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		mainComposite = new Composite(comp, SWT.NONE);
		mainComposite.setLayout(new GridLayout(3, false));
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));		
        createMainAnotationComposite(mainComposite);		
	}
	
	


	/**
	 * Turns the main annotation on or off for the selected file and greys its controls to match;
	 * if that file has no model entry, nothing changes, not even the widgets.
	 */
	private void enableMainAnnotation(boolean enable) {
		ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(getSelectedFile());
		if(mobileAnnotationInfo == null) {
			return;
		}
		ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
		mobileMainAnnotationInfo.setEnabled(enable);
		
		Control[] children = mainComposite.getChildren();
		// Group children are switched one by one as well as the group itself, since disabling an
		// SWT Group does not grey the controls it contains.
		for(Control child : children) {
			if(child instanceof Group) {
				for(Control c : ((Group)child).getChildren()) {
					c.setEnabled(enable);
				}					
			}
			
			child.setEnabled(enable);
		}		
		
		// Revalidates after the toggle, because a disabled main annotation changes what the page
		// accepts.
		validateDialog();
	}



	/**
	 * create field annotation composite
	 * 
	 * @param comp
	 */
	private void createFieldAnnotationComposite(SashForm comp) {
		// Builds the upper pane of the field tab: a temp-table combo, a fields combo and an
		// annotation-type combo, a stacked detail area, and an apply row.
		annoDetails = new Composite(comp, SWT.BORDER);
		annoDetails.setLayoutData(new GridData(GridData.FILL_BOTH));
		annoDetails.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.heightHint = 10;
		Label label = new Label(annoDetails, SWT.NONE);
		label.setLayoutData(gridData);
		label.setText(""); //$NON-NLS-1$

		label = new Label(annoDetails, SWT.NONE);
		label.setText(Messages.TEMP_TABLES + ":"); //$NON-NLS-1$
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		tempTable = new Combo(annoDetails, SWT.DROP_DOWN | SWT.READ_ONLY);
		tempTable.setLayoutData(gridData);
		tempTable.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleTempTableSelection(e);
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
				
			}
		});
		

		label = new Label(annoDetails, SWT.NONE);
		label.setText(""); //$NON-NLS-1$
		path = new Label(annoDetails, SWT.NONE);
		path.setText(""); //$NON-NLS-1$

		label = new Label(annoDetails, SWT.NONE);
		label.setText(Messages.FIELDS + ":"); //$NON-NLS-1$
		fields = new Combo(annoDetails, SWT.DROP_DOWN | SWT.READ_ONLY);
		// One GridData instance is shared by the temp-table, fields and annotation-type combos, so
		// a change to it moves all three.
		fields.setLayoutData(gridData);
		fields.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleFieldSelection(e);
				 
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
				
			}
		});

		label = new Label(annoDetails, SWT.NONE);
		label.setText(Messages.ANNOTATION_TYPE);
		annotationsCombo = new Combo(annoDetails, SWT.DROP_DOWN | SWT.READ_ONLY);
		annotationsCombo.setLayoutData(gridData);
		annotationsCombo.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Swaps the detail area to the editor for the chosen annotation type; the index is
				// -1 when nothing is selected.
				createAnnotationLayout(annotationsCombo.getSelectionIndex());
				validateApplyButton();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
				
			}			
		});
		
		sc1  = new ScrolledComposite(annoDetails, SWT.H_SCROLL|SWT.V_SCROLL);
		sc1.setExpandHorizontal(true);
		sc1.setExpandVertical(true);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		gridData.heightHint = 170;
		sc1.setLayoutData(gridData);
		
		// A StackLayout shows one detail group at a time; each annotation type puts its group in
		// topControl and lays the composite out again.
		annoComposite = new Composite(sc1, SWT.NONE);
		layout = new StackLayout();
		annoComposite.setLayout(layout);
		
		sc1.setContent(annoComposite);
		
		// -1 for both values leaves no fixed minimum; the real minimum is set once a larger detail
		// group such as the foreign-key group has been created.
		sc1.setMinSize(-1, -1);
		
		annotationDetailGroup = new Group(annoComposite, SWT.NONE);
		annotationDetailGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		annotationDetailGroup.setText(Messages.ANNOTATION_DETAILS);
		annotationDetailGroup.setLayout(new GridLayout(2, false));
		layout.topControl = annotationDetailGroup;
		
		
		Composite applyComposite = new Composite(annoDetails, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		applyComposite.setLayoutData(gridData);
		applyComposite.setLayout(new GridLayout(3, false));
		errorImage = new Label(applyComposite, SWT.NONE);	
		
		errorLabel = new Label(applyComposite, SWT.NONE);
		errorLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		applyBtn = new Button(applyComposite, SWT.PUSH);
		applyBtn.setText(Messages.APPLY);	
		// Apply begins disabled and is enabled only by validateApplyButton once the inputs are
		// complete.
		enableApplyButton(false);	

		applyBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Builds the annotation from the current type selection; it uses the same combo
				// index that chose the detail layout.
				createAnnotationText(annotationsCombo.getSelectionIndex());

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		// Fields table
		Composite annoTableComp = new Composite(comp, SWT.BORDER);		
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		annoTableComp.setLayoutData(gridData);
		annoTableComp.setLayout(new GridLayout(2, false));

		Composite tableComp = new Composite(annoTableComp, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableComp.setLayoutData(gridData);
		tableComp.setLayout(new GridLayout());
		fieldTable = new Table(tableComp, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		fieldTable.setLinesVisible(true);
		fieldTable.setHeaderVisible(true);		
		fieldTableViewer = new TableViewer(fieldTable);

		fieldTableViewer.setColumnProperties(fieldColumnNames);

		// field table columns
		createFieldTableColumns();

		// The table composite has to take the column layout after the columns exist, so that the
		// column weights set in createFieldTableColumns take effect.
		tableComp.setLayout(fieldTableColumnLayout);

		fieldTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The content provider must be set before setInput; list may still be null at this point,
		// which leaves the table empty.
		fieldTableViewer.setInput(list);

		fieldTable.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any row selection enables Delete, and Delete disables itself again after it
				// removes a row, so it is only active while a row is chosen.
				delete.setEnabled(true);	
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});		
		
		// delete button

		Composite tableLeftComp = new Composite(annoTableComp, SWT.NONE);
		tableLeftComp.setLayout(new GridLayout());
		tableLeftComp.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
		delete = new Button(tableLeftComp, SWT.PUSH);
		delete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		delete.setText(Messages.DELETE);
		delete.setEnabled(false);
		delete.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Relies on a row being selected; the Delete button is enabled only after a
				// selection, which avoids looking up index -1.
				TableItem item = fieldTable.getItem(fieldTable.getSelectionIndex());
				FieldAnnotationDetail fdItem = (FieldAnnotationDetail) item.getData();
				// Removes the detail from the backing list and then re-sets the input, so the
				// viewer reloads from the list instead of being patched row by row.
				list.remove(fdItem);
				fieldTableViewer.setInput(list);
				delete.setEnabled(false);
				validateDialog();

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		
		// Gives the field tab's two sash children a 70:30 split, the editor above and the table
		// below; the number of weights must equal the number of children.
		comp.setWeights(new int[] {70, 30});
	}
	
	
	/**
	 * Builds the foreign-key editor (name, schema file, parent table, parent fields) as a new
	 * group in the stacked area and brings it to the front.
	 */
	private void createForeignKeyComposite() {
		Group foreignKeyGroup = new Group(annoComposite, SWT.NONE);
		foreignKeyGroup.setText(Messages.ANNOTATION_DETAILS);
		foreignKeyGroup.setLayout(new GridLayout(3, false));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The same GridData, with a span of 2, is passed on to the name text and both combos, so
		// all of them span two of the group's three columns.
		gridData.horizontalSpan = 2;
		foreignKeyGroup.setLayoutData(gridData);

		createForeignKeyNameSection(foreignKeyGroup, gridData);

		createSchemaSection(foreignKeyGroup);	
		
		createParentTableCombo(foreignKeyGroup, gridData);
		
		createParentFieldSection(foreignKeyGroup, gridData);		
	
		// The new empty form cannot be applied yet; the name text's modify listener turns Apply on
		// again through validateApplyButton.
		enableApplyButton(false);	
		
		
		// Resizes the scrolled area to the new group's preferred size, so scrollbars appear when
		// the foreign-key form is larger than the viewport.
		sc1.setMinSize(annoComposite.computeSize(-1, -1));
		layout.topControl = foreignKeyGroup;
		// layout(true) discards cached sizes so that the new topControl is actually shown.
		annoComposite.layout(true);
	}


	private void createForeignKeyNameSection(Composite foreignKeyGroup, GridData gridData) {
		Label label;
		label = new Label(foreignKeyGroup, SWT.NONE);
		label.setText(Messages.FOREIGN_KEY_NAME);
		foreignKeyNameText = new Text(foreignKeyGroup, SWT.BORDER | SWT.SINGLE);
		foreignKeyNameText.setLayoutData(gridData);
		foreignKeyNameText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				validateApplyButton();
			}
		});
	}


	private void createParentFieldSection(Composite foreignKeyGroup, GridData gridData) {
		Label label;
		label = new Label(foreignKeyGroup, SWT.NONE);
		label.setText(Messages.PARENT_FIELD);
		foreignKeyParentFieldCombo = new Combo(foreignKeyGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		foreignKeyParentFieldCombo.setLayoutData(gridData);
	}


	private void createSchemaSection(Composite foreignKeyGroup) {
		Label label = new Label(foreignKeyGroup, SWT.NONE);
		label.setText(Messages.SCHEMA_FILE);
		foreignKeySchemaFileText = new Text(foreignKeyGroup, SWT.BORDER | SWT.SINGLE);		
		// The schema path is read only and is filled through the browse button, which keeps it
		// from being typed in by hand.
		foreignKeySchemaFileText.setEditable(false);
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		foreignKeySchemaFileText.setLayoutData(gridData);
		createBrowseButton(foreignKeyGroup, foreignKeySchemaFileText);

	}

	
	private IStructuredSelection selection = null;

	private Map<ServiceMobileDetailAnnotationInfo, CallableNodeInfo> selectedMethodsMappingInfoMap = new LinkedHashMap<ServiceMobileDetailAnnotationInfo, CallableNodeInfo>();
	
	private Map<IFile, String> schemaNameMap = new LinkedHashMap<IFile, String>();

	private IMemberInfo selectedMember;

	private List<String> comboItems = new ArrayList<String>();

	private Combo combo;	
	
	private Combo fields;

	private Group annotationDetailGroup;

	private Button retValue;

	private Label resourceURI;

	private Text resourceURIText;

	private ArrayList<ServiceMobileDetailAnnotationInfo> crudList;

	private Map<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>> crudListInfoMap = new LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>>();


	
	private Table fieldTable;

	
	private ScrolledComposite sc1;

	private Composite annoDetails;

	private Button applyBtn;

	private Map<IFile, List<FieldAnnotationDetail>> fileAnnotationMap = new HashMap<IFile, List<FieldAnnotationDetail>>();

	private Button delete;

	
	private TableColumnLayout fieldTableColumnLayout;

	private Label path;

	private Composite mainComposite;

	private Button enableButton;

}
