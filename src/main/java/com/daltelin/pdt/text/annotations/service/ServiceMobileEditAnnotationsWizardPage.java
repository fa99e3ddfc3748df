package com.daltelin.pdt.text.annotations.service;
import com.daltelin.core.metadata.IAnnotationAttributeInfo;
import com.daltelin.core.metadata.IAnnotationInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IDataRelationInfo;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.FieldDeclaration;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.ui.IResourceFilter;
import com.daltelin.pdt.project.util.ProjectPdtUtil;
import com.daltelin.pdt.text.ISchemaValidator;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.annotations.Annotation;
import com.daltelin.pdt.text.annotations.AnnotationHandler;
import com.daltelin.pdt.text.annotations.AnnotationManager;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;
import com.daltelin.pdt.text.annotations.FieldAnnotationDetail;
import com.daltelin.pdt.text.annotations.Property;
import com.daltelin.pdt.text.annotations.Value;
import com.daltelin.pdt.text.editor.ProjectASTContext;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Wizard page that builds the annotation editing UI: the resources list and
 * the main, CRUD, invoke and field annotation tabs.
 */
public class ServiceMobileEditAnnotationsWizardPage extends WizardPage implements Listener,
        ProceduresAndFuncationsSelectionCompsite.ProcFuncSelectionCallBack {
    
    /**
     * Foreign-key annotation template; each token between percent signs is a placeholder for the
     * key name, the child field, the parent table or the parent fields.
     */
    private static final String FOREIGN_KEY_ANNOTATION = "@openapi.openedge.entity.foreignkey (name=\"%NAME%\", fields=\"%FIELD_NAME%\", parent=\"%PARENT_TABLE%\", parentFields=\"%PARENT_FIELDS%\")."; //$NON-NLS-1$

    /**
     * Label of the pseudo annotation type that handleFieldSelection appends to the annotation-type
     * combo; choosing it swaps the property-driven form for the foreign-key form.
     */
    private static final String FOREIGN_KEY         = "Foreign Key"; //$NON-NLS-1$

    /**
     * Editor kinds a Property can ask for; createProperties switches on these same strings to pick
     * a check box, a read-only combo, a multi-select list, or a single-line text for the three
     * input kinds.
     */
    private static final String TOGGLE_BOX          = "ToggleBox"; //$NON-NLS-1$

    private static final String COMBO_BOX           = "ComboBox"; //$NON-NLS-1$

    private static final String PICK_LIST           = "PickList"; //$NON-NLS-1$

    private final static String INTEGER_INPUT = "IntegerInput"; //$NON-NLS-1$

    private final static String NUMBER_INPUT = "NumberInput"; //$NON-NLS-1$

    private final static String TEXT_INPUT = "TextInput"; //$NON-NLS-1$

    /**
     * Read-only display of the main schema file; only the Browse button or
     * updateMainAnnotationComposite sets it, and its text is what gets stored as the file's schema
     * file.
     */
    private Text schemaFileText;

    /**
     * Lists the temp-tables and datasets that setSchema finds in the main schema file; selecting
     * one sets the schema name of the current file through schemaSelectionListener.
     */
    private TableViewer tableViewer;

    /**
     * Read-only name of the schema member chosen for the current file; an empty value makes CRUD
     * rows fail validation while the main annotation is enabled.
     */
    private Text schemaNameText;

    /**
     * Editable resource name of the current file; its modify listener stores the trimmed text in
     * the file's main annotation info.
     */
    private Text resourceNameText;

    /**
     * Left-hand list of files; its selection listener is the single place that switches
     * selectedFile, reparses cunit and refreshes all four tabs.
     */
    private ListViewer listViewer;

    private TabFolder tabFolder;
    
    /**
     * Width of the checked image, read once when the class loads; both paint listeners use it to
     * centre the check images in their columns.
     */
    private static final int IMAGE_WIDTH = SharedImages.IMAGE_CHECKED.getBounds().width;    

    /**
     * Files shown in the left list, in the order they were added; setInput and updateModelToAdd
     * check contains before adding, and updateModeToRemove drops files that are no longer
     * selected.
     */
    private Vector<IFile> selectedFilesList = new Vector<IFile>();

    // The columns names for the CRUD and invoke tables
    private String[] crudColumnNames = { Messages.OPERATION, Messages.ROUTINE_NAME, Messages.ALIAS,
            Messages.RETURN_VALUE, Messages.BEFORE_IMAGE };

    /**
     * Column properties of the invoke table; the cell modifier turns a property into a column
     * index with indexOf, so this order must match the editors array and the switch cases.
     */
    private String[] invokeColumnNames = { Messages.OPERATION, Messages.ROUTINE_NAME, Messages.ALIAS,
            Messages.RETURN_VALUE, Messages.BEFORE_IMAGE };

    /**
     * Column properties of the field-annotation table: temp-table, field and annotation text.
     */
    private String[] fieldColumnNames = { Messages.TEMP_TABLES, Messages.FIELDS, Messages.ANNOTATIONS };

    // This bean represents the content of this wizard. The wizard only has
    // access to it. The content is a map with:
    // Key  : the file resource
    // Value: a ServiceMobileAnnotationInfo
    private Map<IFile, ServiceMobileAnnotationInfo> model = new LinkedHashMap<IFile, ServiceMobileAnnotationInfo>();

    /**
     * Main annotation info per file, written when a schema file or schema member is chosen and
     * returned by getMainAnnotationMap.
     */
    private Map<IFile, ServiceMobileMainAnnotationInfo> mobileMainAnnotationInfoMap = new LinkedHashMap<IFile, ServiceMobileMainAnnotationInfo>();

    /**
     * Rendered main annotation text per file, rewritten whenever the name, URI, return value or
     * schema of that file changes.
     */
    private Map<IFile, String> mobileMainAnnotationMap = new LinkedHashMap<IFile, String>();

    /**
     * Fixed REST export annotation built when the CRUD and invoke text areas are created; it is
     * put in front of the mode's detail template whenever a table shows no row text.
     */
    private String exportRestDetailAnnotation;

    /**
     * Routines selected for each file, replaced as a whole by setInput;
     * updateDetailAnnotationComposite reads the current file's list to fill the CRUD routine
     * combo.
     */
    private Map<IFile, List<CallableNodeInfo>> selectedResourcesMap = new HashMap<IFile, List<CallableNodeInfo>>();

    /**
     * Definition mode whose name picks the annotation template in getAnnotationText; it must be
     * set before a default detail text is rendered.
     */
    private DefineServiceInterfaceWizardPage.DefinitionMode mode;

    /**
     * Read-only view of the current file's main annotation text.
     */
    private Text annotationText;

    private Label lblMain;

    /**
     * File picked in the left list; almost every handler reads model.get of this file and expects
     * an entry to be there.
     */
    private IFile selectedFile;

    /**
     * Last main annotation text rendered for any file; updateMainAnnotationText and the schema
     * listeners overwrite it.
     */
    private String mobileMainAnnotation;

    private SashForm sashForm;

    /**
     * Points at the same map as selectedResourcesMap; set by getSelectedFilesList and setInput.
     */
    private Map<IFile, List<CallableNodeInfo>> map;

    /**
     * Read-only CRUD-tab view of the current row's annotation text, or of the export annotation
     * plus the detail template.
     */
    private Text detailAnnotationText;

    /**
     * Read-only invoke-tab view of the current row's annotation text, filled the same way as the
     * CRUD view.
     */
    private Text invokeAnnotationText;

    private Label lblDetail;

    /**
     * Content composite of the CRUD tab.
     */
    private Composite comp2;

    /**
     * Content composite of the invoke tab.
     */
    private Composite comp3;

    /**
     * Vertical sash of the field tab: annotation form above, table of applied annotations below.
     */
    private SashForm comp4;

    /**
     * Host with a StackLayout: only its topControl is visible, which is either
     * annotationDetailGroup or the foreign-key group built by createForeignKeyComposite.
     */
    private Composite annoComposite;

    /**
     * Property key to widget or default string; createAnnotationText reads each entry to fill the
     * matching %key% placeholder, and it is cleared whenever the form is rebuilt.
     */
    private Map<String, Object> propertyModel = new HashMap<String, Object>();

    /**
     * Shared source of annotation definitions, property lists and value groups.
     */
    private AnnotationHandler annotationHandler = AnnotationHandler.getInstance();

    /**
     * Definition of the annotation type chosen in the field tab; its text is the base that
     * createAnnotationText fills in.
     */
    private Annotation selectedAnnotation;

    /**
     * Value chosen in a combo that has child properties; when its annotation text is non-empty it
     * replaces the text of selectedAnnotation.
     */
    private Value selectedValue;

    /**
     * Routines of the current file; the CRUD cell modifier matches the chosen routine against
     * their signatures.
     */
    private List<CallableNodeInfo> selectedRoutines;

    /**
     * Scratch reference to one file's invoke rows, reassigned by setSelectedRoutinesInfoMap,
     * createSelectedRoutinesInfoList and updateInvokeAnnotationComposite.
     */
    private ArrayList<ServiceMobileDetailAnnotationInfo> selectedRoutinesInfoList = new ArrayList<ServiceMobileDetailAnnotationInfo>();

    /**
     * Signatures of routines assigned to CRUD rows, per file; the routine cell modifier adds the
     * newly chosen routine and drops the previous one.
     */
    private LinkedHashMap<IFile, ArrayList<String>> selectedCRUDMethodMap = new LinkedHashMap<IFile, ArrayList<String>>();

    /**
     * Viewer over the current file's five CRUD rows.
     */
    private TableViewer crudTableViewer;

    /**
     * Viewer over the current file's invoke rows, one per routine.
     */
    private TableViewer invokeTableViewer;

    /**
     * Viewer over the field annotations applied to the current file.
     */
    private TableViewer fieldTableViewer;

    /**
     * Invoke rows per file, one per routine, created with an empty operation and URI "/" plus the
     * routine name; the URI and operation repeat checks read the current file's entry.
     */
    private LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>> selectedRoutinesInfoMap = new LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>>();

    private String detailAnnotation;

    private String mobileDetailAnnotation;

    /**
     * Row last touched in either table; the update methods use it to add that row to, or remove it
     * from, the file's detail list.
     */
    private ServiceMobileDetailAnnotationInfo currentMethod;

    private ServiceMobileDetailAnnotationInfo currentInvokeMethod;

    /**
     * Temp-tables of the current file, or of workspace files it references, from which a field is
     * picked.
     */
    private Combo tempTable;

    private Group grp;

    /**
     * Routine name chosen by the previous edit of the CRUD routine column; the modifier uses it to
     * take the old routine out of the file's signature list.
     */
    private String prev;

    /**
     * Routine name chosen by the latest CRUD routine edit; it is a page field, so it carries over
     * between rows.
     */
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

    /**
     * Scratch reference to a file's detail row list, reassigned by the update methods before they
     * change it.
     */
    private List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList;

    /**
     * Tab shown: 0 main, 1 CRUD, 2 invoke, 3 field; validate uses 1 to choose the CRUD wording of
     * the submit before-image error.
     */
    private int tabState = 0;

    /**
     * Members of the main schema file mapped to their status, as returned by the schema validator;
     * its keys are the input of tableViewer.
     */
    private Map<Object, ISchemaValidator.Status> schemaObjects = new HashMap<Object, ISchemaValidator.Status>();

    /**
     * Full definitions of the foreign-key parent schema file, including annotations and
     * temp-tables; isValidSchemaFile checks it and the parent table and field combos are filled
     * from it.
     */
    private Map<Object, ISchemaValidator.Status> foreignKeySchemaObject = new HashMap<Object, ISchemaValidator.Status>();

    /**
     * Annotation types for a field plus the foreign-key entry; it is filled the first time a field
     * is picked and emptied when another file is selected.
     */
    private Combo annotationsCombo;

    private TableColumn fieldColumn1;

    private TableColumn fieldColumn2;

    private TableColumn fieldColumn3;

    /**
     * Field annotations of the current file; once stored in fileAnnotationMap it is the same list
     * object, so adds and deletes here change the map too.
     */
    private List<FieldAnnotationDetail> list;

    /**
     * Parse of the current file, replaced whenever a file is selected; the temp-table, field and
     * include lookups read it.
     */
    private ICompilationUnit cunit;

    /**
     * Operation choices of the invoke table (empty, invoke, count); the combo editor works with
     * indexes into this list, so modify and getValue depend on this order.
     */
    private List<String> invokeCombo = new ArrayList<String>();

    private StackLayout layout;

    /**
     * Parent temp-tables of the foreign-key schema; this widget and the three below are recreated
     * each time the foreign-key form is built.
     */
    private Combo foreignKeyParentTableCombo;

    private Combo foreignKeyParentFieldCombo;

    private Text foreignKeyNameText;

    private Text foreignKeySchemaFileText;
    
    /**
     * Resource name read from the parent schema's resource annotation by isValidSchemaFile; it
     * prefixes the parent table in the foreign-key text.
     */
    private String resourceName;

    /**
     * Message beside Apply, and the error icon below it, set by validateApplyButton.
     */
    private Label errorLabel;
    private Label errorImage;

    /**
     * Field initializers run before the constructor body, so comboItems already exists when
     * setOperationsCombo adds to it.
     */
    public ServiceMobileEditAnnotationsWizardPage(String pageName) {
		super(pageName);
		setTitle(Messages.MobileServiceInterfaceWizard_Title);
		setDescription(Messages.MobileServiceInterfaceWizard_Description);
		setOperationsCombo();
	}

	/**
	 * Seeds the routine choices with an empty entry so a CRUD row can be cleared;
	 * updateDetailAnnotationComposite rebuilds the list the same way for each file.
	 */
	private void setOperationsCombo() {		
		comboItems.add("");
	}
	

	/**
	 * Splits the page into the file list and the tab area; weights 1 and 3 give the list a quarter
	 * of the width.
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

		// Heading above the tabs, 20 pixels high.
		Label dummy = new Label(composite, SWT.NONE);
		GridData gridData = new GridData();
		gridData.heightHint = 20;
		dummy.setText(Messages.MobileServiceInterfaceWizard_AnnotationDetails);
		dummy.setLayoutData(gridData);
		tabFolder = new TabFolder(composite, SWT.NONE);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 500;
		tabFolder.setLayoutData(gd);
		// Maps the selected tab's text to tabState before validating, because validate picks the
		// submit before-image message from tabState.
		tabFolder.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				TabItem item = (TabItem) e.item;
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
		// Main tab: enable check box above the resource, schema and main annotation controls.
		item.setText(Messages.MAIN__ANNOTATIONS_TAB);
		Composite comp = new Composite(tabFolder, SWT.NONE);
		comp.setLayout(new GridLayout());
		item.setControl(comp);	
		createOuterMainComposite(comp);

		// create crud annotations tab
		TabItem item2 = new TabItem(tabFolder, SWT.NONE);
		// CRUD tab: five fixed operation rows, each of which can be bound to one of the file's
		// routines.
		item2.setText(Messages.CRUD_ANNOTATIONS_TAB);
		comp2 = new Composite(tabFolder, SWT.NONE);
		comp2.setLayout(new GridLayout(1, false));
		item2.setControl(comp2);
		createDetailAnotationComposite(comp2);

		// create invoke annotations tab
		TabItem item3 = new TabItem(tabFolder, SWT.NONE);
		// Invoke tab: one row per routine, whose operation can be invoke or count.
		item3.setText(Messages.INVOKE_ANNOTATIONS_TAB);
		comp3 = new Composite(tabFolder, SWT.NONE);
		comp3.setLayout(new GridLayout(1, false));
		item3.setControl(comp3);
		createInvokeAnotationComposite(comp3);

		//create field annotations tab 
		TabItem item4 = new TabItem(tabFolder, SWT.NONE);
		item4.setText(Messages.FIELD_ANNOTATIONS_TAB);
		// Field tab: a vertical sash whose weights are set at the end of
		// createFieldAnnotationComposite.
		comp4 = new SashForm(tabFolder, SWT.NONE);
		comp4.setOrientation(SWT.VERTICAL);
		comp4.setLayout(new GridLayout(2, false));
		item4.setControl(comp4);
		createFieldAnnotationComposite(comp4);

	}
	
	
	private void createOuterMainComposite(Composite comp) {
	

		// Holds the check box that turns the current file's main annotation on or off.
		Composite enableComposite = new Composite(comp, SWT.NONE);
		enableComposite.setLayout(new GridLayout());
		enableComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		
		enableButton = new Button(enableComposite, SWT.CHECK);
		enableButton.setText("Enable Main Annotation");
		enableButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The stored flag and the enabled state of the widgets follow the check box.
				enableMainAnnotation(enableButton.getSelection());
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		// Three-column grid that holds everything createMainAnotationComposite builds;
		// enableMainAnnotation enables or disables its children.
		mainComposite = new Composite(comp, SWT.NONE);
		mainComposite.setLayout(new GridLayout(3, false));
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));		
        createMainAnotationComposite(mainComposite);		
	}
	
	


	/**
	 * Stores the flag in the current file's main info, enables or disables each child of
	 * mainComposite and, for a Group, its children one level down, then revalidates because
	 * validate checks the resource name and URI only for enabled files. Returns early when the
	 * file has no model entry yet.
	 */
	private void enableMainAnnotation(boolean enable) {
		ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(getSelectedFile());
		if(mobileAnnotationInfo == null) {
			return;
		}
		ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
		mobileMainAnnotationInfo.setEnabled(enable);
		
		Control[] children = mainComposite.getChildren();
		for(Control child : children) {
			if(child instanceof Group) {
				for(Control c : ((Group)child).getChildren()) {
					c.setEnabled(enable);
				}					
			}
			
			child.setEnabled(enable);
		}		
		
		validateDialog();
	}



	/**
	 * create field annotation composite
	 * 
	 * @param comp
	 */
	private void createFieldAnnotationComposite(SashForm comp) {
		// Upper pane: temp-table, field and annotation-type combos, a scrolling stacked detail
		// form and an Apply row; the lower pane built further down lists applied annotations with
		// a Delete button.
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
		// Picking a temp-table fills the field combo, which in turn may fill the annotation-type
		// combo.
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
		// Shows the workspace-relative path of the file that declares the chosen temp-table.
		path = new Label(annoDetails, SWT.NONE);
		path.setText(""); //$NON-NLS-1$

		label = new Label(annoDetails, SWT.NONE);
		label.setText(Messages.FIELDS + ":"); //$NON-NLS-1$
		// Picking a field fills the annotation types the first time only; the chosen field is read
		// again when Apply is pressed.
		fields = new Combo(annoDetails, SWT.DROP_DOWN | SWT.READ_ONLY);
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
				// Rebuilds the form for the chosen type, then recomputes the Apply state because
				// foreign keys need a name and a parent schema first.
				createAnnotationLayout(annotationsCombo.getSelectionIndex());
				validateApplyButton();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
				
			}			
		});
		
		// Scrolls the detail form; its minimum size is recomputed after each rebuild so scrollbars
		// appear when the form outgrows 170 pixels.
		sc1  = new ScrolledComposite(annoDetails, SWT.H_SCROLL|SWT.V_SCROLL);
		sc1.setExpandHorizontal(true);
		sc1.setExpandVertical(true);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		gridData.heightHint = 170;
		sc1.setLayoutData(gridData);
		
		annoComposite = new Composite(sc1, SWT.NONE);
		layout = new StackLayout();
		annoComposite.setLayout(layout);
		
		sc1.setContent(annoComposite);
		
		// SWT.DEFAULT in both directions until a form is built.
		sc1.setMinSize(-1, -1);
		
		// Holds the widgets of a property-driven form; it is never disposed, only its children
		// are, so the StackLayout can switch back to it.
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
		// Apply row: error icon, stretching message label, button.
		errorImage = new Label(applyComposite, SWT.NONE);	
		
		errorLabel = new Label(applyComposite, SWT.NONE);
		errorLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		applyBtn = new Button(applyComposite, SWT.PUSH);
		applyBtn.setText(Messages.APPLY);	
		// Apply starts disabled; validateApplyButton or a child-property combo enables it.
		enableApplyButton(false);	

		applyBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Builds the text for the chosen type and appends a row for the current file.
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
		// Full-row selection so the selected item can be read back by Delete.
		fieldTable = new Table(tableComp, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		fieldTable.setLinesVisible(true);
		fieldTable.setHeaderVisible(true);		
		fieldTableViewer = new TableViewer(fieldTable);

		fieldTableViewer.setColumnProperties(fieldColumnNames);

		// field table columns
		createFieldTableColumns();

		// Replaces the grid layout: a TableColumnLayout must be the layout of the table's parent
		// for the column weights to apply, and createFieldTableColumns must run first because it
		// creates that layout.
		tableComp.setLayout(fieldTableColumnLayout);

		fieldTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// list is still null here; ArrayContentProvider yields no elements for input that is
		// neither an array nor a collection.
		fieldTableViewer.setInput(list);

		fieldTable.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Delete becomes usable only once a row is selected.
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
				// Relies on a row being selected, which holds because Delete is enabled only by a
				// selection and disabled after each removal; the detail object is removed from the
				// list shared with fileAnnotationMap.
				TableItem item = fieldTable.getItem(fieldTable.getSelectionIndex());
				FieldAnnotationDetail fdItem = (FieldAnnotationDetail) item.getData();
				list.remove(fdItem);
				fieldTableViewer.setInput(list);
				delete.setEnabled(false);
				validateDialog();

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		
		// 70/30 split between the annotation form and the applied-annotations table.
		comp.setWeights(new int[] {70, 30});
	}
	
	
	private void createForeignKeyComposite() {
		// Disposes any earlier foreign-key group but keeps annotationDetailGroup, so each pick of
		// the foreign-key type starts from empty name, schema and parent combos.
		for (Control child : annoComposite.getChildren()) {
			if (child != annotationDetailGroup) {
				child.dispose();
			}
		}
		Group foreignKeyGroup = new Group(annoComposite, SWT.NONE);
		foreignKeyGroup.setText(Messages.ANNOTATION_DETAILS);
		// Three columns: label, field spanning two cells, or label, schema text and Browse button.
		foreignKeyGroup.setLayout(new GridLayout(3, false));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		foreignKeyGroup.setLayoutData(gridData);

		createForeignKeyNameSection(foreignKeyGroup, gridData);

		createSchemaSection(foreignKeyGroup);	
		
		createParentTableCombo(foreignKeyGroup, gridData);
		
		createParentFieldSection(foreignKeyGroup, gridData);		
	
		// Apply stays off until a name is typed and a parent schema file is chosen and passes
		// validation.
		enableApplyButton(false);	
		
		
		// The new group is sized into the scroll area before it is made visible.
		sc1.setMinSize(annoComposite.computeSize(-1, -1));
		layout.topControl = foreignKeyGroup;
		annoComposite.layout(true);
	}


	/**
	 * Name row; every keystroke reruns validateApplyButton, which checks emptiness, allowed
	 * characters and duplicates in included files.
	 */
	private void createForeignKeyNameSection(Composite foreignKeyGroup, GridData gridData) {
		Label label;
		label = new Label(foreignKeyGroup, SWT.NONE);
		label.setText(Messages.FOREIGN_KEY_NAME);
		foreignKeyNameText = new Text(foreignKeyGroup, SWT.BORDER | SWT.SINGLE);
		// The shared GridData spans two columns, so the text fills the rest of the three-column
		// row.
		foreignKeyNameText.setLayoutData(gridData);
		foreignKeyNameText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				validateApplyButton();
			}
		});
	}


	/**
	 * Parent field combo, filled by handleParentTableSelection from the chosen parent table's
	 * columns.
	 */
	private void createParentFieldSection(Composite foreignKeyGroup, GridData gridData) {
		Label label;
		label = new Label(foreignKeyGroup, SWT.NONE);
		label.setText(Messages.PARENT_FIELD);
		foreignKeyParentFieldCombo = new Combo(foreignKeyGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		foreignKeyParentFieldCombo.setLayoutData(gridData);
	}


	/**
	 * Schema row: read-only text set by browseParentSchemaFile, followed by its Browse button.
	 */
	private void createSchemaSection(Composite foreignKeyGroup) {
		Label label = new Label(foreignKeyGroup, SWT.NONE);
		label.setText(Messages.SCHEMA_FILE);
		foreignKeySchemaFileText = new Text(foreignKeyGroup, SWT.BORDER | SWT.SINGLE);		
		foreignKeySchemaFileText.setEditable(false);
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		foreignKeySchemaFileText.setLayoutData(gridData);
		createBrowseButton(foreignKeyGroup, foreignKeySchemaFileText);

	}

	
	/**
	 * When non-empty, setInput selects its first file instead of the first entry of the resource
	 * map.
	 */
	private IStructuredSelection selection = null;

	/**
	 * Row object to its routine: set for invoke rows on creation and for CRUD rows when a routine
	 * is chosen; getSelectedMethodCallableNodeInfo looks up the current row here.
	 */
	private Map<ServiceMobileDetailAnnotationInfo, CallableNodeInfo> selectedMethodsMappingInfoMap = new LinkedHashMap<ServiceMobileDetailAnnotationInfo, CallableNodeInfo>();
	
	/**
	 * Schema member chosen per file; schemaSelectionListener uses its absence to clear the schema
	 * name, and browsing a new schema file removes the entry.
	 */
	private Map<IFile, String> schemaNameMap = new LinkedHashMap<IFile, String>();

	/**
	 * Last member picked in the schema table, kept across files and across empty selections;
	 * validate reads its type whenever a schema name is set.
	 */
	private IMemberInfo selectedMember;

	/**
	 * Routine choices of the CRUD routine editor: an empty entry followed by the current file's
	 * signatures, so index 0 clears a row and index i picks routine i-1.
	 */
	private List<String> comboItems = new ArrayList<String>();

	/**
	 * Execution mode combo; it only ever holds "singleton".
	 */
	private Combo combo;	
	
	private Combo fields;

	private Group annotationDetailGroup;

	/**
	 * Return-value check box of the main annotation; updateMainAnnotationComposite disables and
	 * clears it for class files.
	 */
	private Button retValue;

	private Label resourceURI;

	private Text resourceURIText;

	/**
	 * Scratch reference to a file's CRUD rows.
	 */
	private ArrayList<ServiceMobileDetailAnnotationInfo> crudList;

	/**
	 * Five CRUD rows per file, in the order create, read, update, delete, submit;
	 * isCrudRoutineRepeated and isInvokeCrudRoutineRepeated scan them.
	 */
	private Map<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>> crudListInfoMap = new LinkedHashMap<IFile, ArrayList<ServiceMobileDetailAnnotationInfo>>();


	
	private Table fieldTable;

	
	private ScrolledComposite sc1;

	private Composite annoDetails;

	private Button applyBtn;

	/**
	 * Applied field annotations per file; getFieldAnnotationModel regroups them, and the
	 * validation treats any entry as enough to finish.
	 */
	private Map<IFile, List<FieldAnnotationDetail>> fileAnnotationMap = new HashMap<IFile, List<FieldAnnotationDetail>>();

	private Button delete;

	
	/**
	 * Weighted column layout of the field table, created by createFieldTableColumns.
	 */
	private TableColumnLayout fieldTableColumnLayout;

	private Label path;

	private Composite mainComposite;

	private Button enableButton;

    private void createBrowseButton(Composite foreignKeyGroup, final Text foreignKeySchemaFileText)
    {
        // Browse opens a resource dialog; a non-empty choice loads the parent schema and rechecks
        // Apply, while cancelling changes nothing.
        Button btnBrowse = new Button(foreignKeyGroup, SWT.PUSH);
        btnBrowse.setText(Messages.BROWSE);
        btnBrowse.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                String selectedSchemaFile = browseParentSchemaFile(foreignKeySchemaFileText);
                if (!"".equals(selectedSchemaFile)){
                    setForeignKeySchema(selectedSchemaFile);
                    validateApplyButton();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
    }

    private void createParentTableCombo(Composite foreignKeyGroup,	GridData gridData)
    {
        // Parent table row; a selection fills the parent field combo.
        Label label = new Label(foreignKeyGroup, SWT.NONE);
        label.setText(Messages.PARENT_TABLE);

        foreignKeyParentTableCombo = new Combo(foreignKeyGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        foreignKeyParentTableCombo.setLayoutData(gridData);
        foreignKeyParentTableCombo.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                handleParentTableSelection();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
    }

    private void enableApplyButton(boolean enable)
    {
        // Single place that switches Apply on or off.
        applyBtn.setEnabled(enable);
    }

    private void createAnnotationText()
    {
        // The selected value's text, when non-empty, replaces the annotation's own text; a null
        // result after that means nothing is added.
        String annoText = selectedAnnotation.getAnnotationText();
        if (selectedValue != null)
        {
            String temp = selectedValue.getAnnotationText();
            if (temp != null && !"".equals(temp))
            {
                annoText = temp;
            }
        }

        // Expects a field and a temp-table to be selected; both names go into the new row.
        String fieldName = fields.getItem(fields.getSelectionIndex());
        String tempTableName = tempTable.getItem(tempTable.getSelectionIndex());
        if (annoText == null)
            return;

        // replaceAll treats the replacement as a regular expression replacement, so the field name
        // is quoted: an ABL name may contain '$'.
        annoText = annoText.replaceAll(Messages.FIELD_NAME, Matcher.quoteReplacement(fieldName));
        // Fills each %key% placeholder from its widget: check box gives true or false, text gives
        // its value, combo its selected item, a plain string is used as is, and a list gives its
        // selected items joined by ", ".
        for (Map.Entry<String, Object> element : propertyModel.entrySet())
        {
            String widgetLabel = element.getKey();
            Object obj = element.getValue();
            if (obj instanceof Button)
            {
                Boolean b = ((Button)obj).getSelection();
                // Example: a check box stored under "readOnly" and ticked turns %readOnly% into
                // true.
                annoText = annoText.replaceAll("%" + widgetLabel + "%", b.toString());
            }
            else if (obj instanceof Text)
            {
                String value = ((Text)obj).getText();
                if(!"".equals(value))
                {
                    // quoteReplacement keeps a '$' or '\' typed by the user from being read as a
                    // group reference.
                    annoText = annoText.replaceAll("%" + widgetLabel + "%", Matcher.quoteReplacement(value));
                }
                else
                {
                    // An empty text removes the whole comma, quoted key, colon and placeholder
                    // pair; for example "a": "1", "b" : %b% becomes "a": "1" when b is empty.
                    annoText = annoText.replaceAll(",\\s*\""+widgetLabel+"\"\\s*:\\s*%"+widgetLabel+"%", value);
                }
            }
            else if (obj instanceof Combo)
            {
                Combo combo = ((Combo)obj);
                // A combo with no selection leaves its placeholder in the text.
                if (combo.getSelectionIndex() != -1)
                    annoText = annoText.replaceAll("%" + widgetLabel + "%", combo.getItem(combo.getSelectionIndex()));
            }
            else if (obj instanceof String)
            {
                annoText = annoText.replaceAll("%" + widgetLabel + "%", (String)obj);
            }
            else if (obj instanceof org.eclipse.swt.widgets.List)
            {
                // Joins the list's selected items; selecting "A" and "B" gives "A, B".
                String selection = new String();
                String[] selectedItems = ((org.eclipse.swt.widgets.List) obj).getSelection();
                for (int i=0; i< selectedItems.length; i++)
                {
                    if (i !=0)
                        selection = selection.concat(", ");
                    String str = selectedItems[i];
                    selection = selection.concat(str);
                }
                annoText = annoText.replaceAll("%" + widgetLabel + "%", selection);
            }
        }

        // Adds the row, then revalidates the page because field annotations alone can allow
        // finishing.
        setFileAnnotationMap(annoText, fieldName, tempTableName, null);
        validateDialog();
    }

    /**
     * Reuses the file's existing list or starts a new one, and points the list field at it so
     * Delete acts on the same object; the row records the path of the declaring file and, for
     * foreign keys only, the key name.
     */
    private void setFileAnnotationMap(String annoText, String fieldName,	String tempTableName, String fkName)
    {
        if ( fileAnnotationMap.containsKey(getSelectedFile()))
        {
            list = fileAnnotationMap.get(getSelectedFile());
        }
        else
        {
            list = new ArrayList<FieldAnnotationDetail>();
        }
        list.add(new FieldAnnotationDetail(tempTableName, fieldName, annoText, getTempTablePath(tempTableName), fkName));
        fileAnnotationMap.put(getSelectedFile(), list);
        fieldTableViewer.setInput(list);
    }

    /**
     * Fills the foreign-key template: the child field becomes its serialize name, the parent table
     * and field are resolved in a parse of the parent schema file, the parent table is prefixed
     * with resourceName and a dot, and the typed key name is inserted.
     */
    private void createForeignKeyAnnotationText()
    {
        String annoText = "@openapi.openedge.entity.foreignkey (name=\"%NAME%\", fields=\"%FIELD_NAME%\", parent=\"%PARENT_TABLE%\", parentFields=\"%PARENT_FIELDS%\").";

        final String tempTableName = tempTable.getItem(tempTable.getSelectionIndex());
        String fieldName = fields.getItem(fields.getSelectionIndex());

        // The serialize name, not the declared name, is also what the new row shows in the field
        // column.
        fieldName = getSerializedFieldName(tempTableName, fieldName);
        annoText = annoText.replace(Messages.FIELD_NAME, fieldName);

        String parentFieldName = foreignKeyParentFieldCombo.getItem(foreignKeyParentFieldCombo.getSelectionIndex());

        // The schema text holds a workspace-relative path, so it is resolved against the workspace
        // root.
        IResource pResource = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(foreignKeySchemaFileText.getText()));

        String parentTableSerName = null;
        String parentTableName = foreignKeyParentTableCombo.getItem(foreignKeyParentTableCombo.getSelectionIndex());

        // If the parent file cannot be parsed, the declared parent table and field names are used
        // as they are.
        ICompilationUnit pcu = createCompilationUnit(pResource.getLocation());
        if (pcu != null)
        {
            parentTableSerName = getSerializedTableName(pcu, parentTableName);
            parentFieldName = getSerializedFieldName(pcu, parentTableName, parentFieldName);
        }

        // Example: resourceName "Orders" and parent table ttCust with serialize name "customer"
        // give parent="Orders.customer".
        annoText = annoText.replace(Messages.PARENT_TABLE_VARIABLE, resourceName + "." + (parentTableSerName != null ? parentTableSerName : parentTableName));
        annoText = annoText.replace(Messages.PARENT_FIELDS_VARIABLE, parentFieldName);

        String fkname = foreignKeyNameText.getText();
        annoText = annoText.replace(Messages.FOREIGN_KEY_NAME_VARIABLE, fkname);

        // The key name is also stored in the row.
        setFileAnnotationMap(annoText, fieldName, tempTableName, foreignKeyNameText.getText());
        validateDialog();
    }

    /**
     * Returns the serialize name of the first temp-table with this declared name, which can be
     * null, and falls back to the given name when no table matches.
     */
    private String getSerializedTableName(ICompilationUnit pcu, String parentTableName)
    {
        // Based on the parent table name fetch the serialized table name
        List<TemptableDeclaration> tempTableList = pcu.getTempTables();
        Iterator iterator = tempTableList.iterator();
        TemptableDeclaration table;
        while (iterator.hasNext())
        {
            table = (TemptableDeclaration) iterator.next();
            if (!table.getName().equals(parentTableName))
                continue;
            return table.getSerializeName();
        }
        return parentTableName;
    }

    /**
     * Maps the field through each parent temp-table whose declared name matches, so the last
     * matching table decides; with no compilation unit the name is returned unchanged.
     */
    private String getSerializedFieldName(ICompilationUnit pcu, String parentTableName, String parentFieldName)
    {
        //Based on the parent table and field name fetch the serialized field name
        if (pcu != null)
        {
            List<TemptableDeclaration> tempTableList =	pcu.getTempTables();
            for (TemptableDeclaration table : tempTableList){
                if (table.getName().equals(parentTableName))
                {
                    parentFieldName = getSerializedFieldName(table, parentFieldName);
                }
            }
            return parentFieldName;
        }
        return parentFieldName; //Return the original name if there is no compilation unit
    }

    /**
     * Resolves the field against the current file's temp-table; a table not found there leaves the
     * name as given.
     */
    private String getSerializedFieldName(String tempTableName,	String fieldName)
    {
        TemptableDeclaration ttDesc = getTempTable(tempTableName);
        if (ttDesc != null){
            //the temp-table is declared in the current compilation unit
            fieldName = getSerializedFieldName(ttDesc, fieldName);
        }
        return fieldName;
    }

    /**
     * Only a FieldDeclaration with a non-null serialize name is renamed; for example custNum with
     * serialize name "customerNumber" becomes "customerNumber", while any other column keeps its
     * name.
     */
    private String getSerializedFieldName(TemptableDeclaration ttDesc, String fieldName)
    {
        //Based on the tabledeclaration get the serialized field name for the fieldname passed
        IField field =  ttDesc.getColumn(fieldName);
        if (field instanceof FieldDeclaration
                && (((FieldDeclaration)field).getSerializeName() != null))
        {
            fieldName = ((FieldDeclaration)field).getSerializeName();
        }
        return fieldName;
    }

    /**
     * Linear search by declared name; expects cunit to be set, since getTempTableList gives null
     * without it.
     */
    private TemptableDeclaration getTempTable(String tempTableName)
    {
        //Find the temp-table declaration with the given name
        List<TemptableDeclaration> tempTableList = getTempTableList();
        Iterator iterator = tempTableList.iterator();
        TemptableDeclaration table;
        while (iterator.hasNext())
        {
            table = (TemptableDeclaration) iterator.next();
            if (!table.getName().equals(tempTableName))
                continue;
            return table;
        }
        return null;
    }

    /**
     * Defaults to the current file's location; a table found by table name with no file name of
     * its own is declared in the current file, so the default path is used again.
     */
    private String getTempTablePath(String tempTableName)
    {
        String filePath = getSelectedFile().getLocation().toOSString();
        List<TemptableDeclaration> tempTables = getTempTableList();
        if (tempTables != null && !tempTables.isEmpty())
        {
            Iterator iterator = tempTables.iterator();
            TemptableDeclaration element;
            while (iterator.hasNext())
            {
                element = (TemptableDeclaration)iterator.next();
                if (element.getTableName().equals(tempTableName))
                {
                    filePath = element.getFileName();
                    if (filePath == null) //It is a temp-table defined in current file
                        filePath = getSelectedFile().getLocation().toOSString();
                    break;
                }
            }
        }
        return filePath;
    }

    /**
     * Null, not empty, when no file has been parsed yet.
     */
    private List<TemptableDeclaration> getTempTableList() {
        List<TemptableDeclaration> tempTableList = null;
        ICompilationUnit cu = getCunit();
        if (cu != null){
            tempTableList = cu.getTempTables();
        }
        return tempTableList;
    }

    /**
     * Clears the form and the property model, forgets any chosen value, then creates the widgets
     * of each property of the named annotation and makes the group the visible stack entry.
     */
    private void createAnnotationLayout(String annotation)
    {
        clearAnnotationDetailGroup();
        propertyModel.clear();
        selectedValue = null;
        selectedAnnotation = annotationHandler.getAnnotation(annotation);
        Property property = null;
        Map<String, Property> properties = annotationHandler.getProperties(annotation);
        for (Map.Entry<String, Property> element : properties.entrySet())
        {
            property = element.getValue();
            createProperties(property, element.getKey());
        }
        sc1.setMinSize(annoComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        annotationDetailGroup.layout(true);
        layout.topControl = annotationDetailGroup;
        annoComposite.layout(true);
    }

    /**
     * Returns the child properties of the value whose key equals name, or null when there is none.
     */
    private Map<String, Property> getProperty(Map<String, Value> values,
            String name)
            {
        Set<String> keys = values.keySet();
        Map<String, Property> properties = null;
        for (String key : keys)
        {
            if (key.equals(name))
            {
                properties = values.get(key).getProperties();
                break;
            }
        }
        return properties;
            }


    /**
     * A property with no editor adds its default value to propertyModel as a hidden string and
     * gets no widget; otherwise a widget is added to the two-column group, labelled with the
     * property's label or else its key.
     */
    private void createProperties(final Property property, final String label){

        if (property == null)
            return;

        if (property.getEditor() == null)
        {
            // The default may be null; createAnnotationText skips entries that are not widgets or
            // strings.
            propertyModel.put(label, property.getDefaultValue());
        }
        else
        {
            String labelText = label;
            if (property.getLabel() != null ){
                labelText = property.getLabel();
            }
            switch (property.getEditor())
            {
            case "TextInput":
            case "NumberInput":
            case "IntegerInput":
                // Text inputs: the label comes first, then the text, prefilled with the default.
                Label l = new Label(annotationDetailGroup, SWT.NULL);
                l.setText(labelText + ":");
                final Text t = new Text(annotationDetailGroup, SWT.SINGLE|SWT.BORDER);
                if(property.getDefaultValue() != null) {
                    t.setText(property.getDefaultValue());
                }
                // Tags the text widget with its editor kind.
                t.setData(property.getEditor());
                propertyModel.put(label, t);
                t.addModifyListener(new ModifyListener() {

                    @Override
                    public void modifyText(ModifyEvent e) {
                    }
                });
                break;
            // The check box comes before its label, unlike the other editors.
            case "ToggleBox":
                final Button b = new Button(annotationDetailGroup, SWT.CHECK);
                if (property.getDefaultValue() != null)
                {
                    // Only "true", in any case, ticks the box.
                    Boolean sel = Boolean.parseBoolean(property.getDefaultValue());
                    b.setSelection(sel);
                }
                propertyModel.put(label, b);
                Label l1 = new Label(annotationDetailGroup, SWT.NULL);
                l1.setText(labelText + ":");
                break;
            case "ComboBox":
                Label l2 = new Label(annotationDetailGroup, SWT.NULL);
                l2.setText(labelText + ":");
                final Combo combo = new Combo(annotationDetailGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
                // Items starting with "@" name a value group, whose keys become the choices;
                // otherwise the items are used as they are, and both are sorted alphabetically.
                final List<String> items = property.getItems();
                //populate combo with values
                if (items.size() > 0)
                {
                    String[] itemsArray; //Array used to sort and load after loading it from List of items
                    if (items.get(0).startsWith("@"))
                    {
                        Map<String, Value> map1 = annotationHandler.getValues(items.get(0));
                        itemsArray = map1.keySet().toArray(new String[map1.keySet().size()]);
                    }
                    else
                        itemsArray = items.toArray(new String[property.getItems().size()]);

                    Arrays.sort(itemsArray);
                    combo.setItems(itemsArray);
                }
                propertyModel.put(label, combo);
                if (property.getDefaultValue() != null){
                    // A default that is not among the items gives index -1, which SWT ignores, so
                    // the combo is left with no selection.
                    combo.select(combo.indexOf(property.getDefaultValue()));
                }else{
                    combo.select(0);
                }
                // Only a combo with child properties rebuilds the form; the same value-group
                // lookup assumes the first item names the group.
                if (property.isHasChildProperties())
                {
                    combo.addSelectionListener(new SelectionListener() {

                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            // Enables Apply and leaves the model holding just this combo plus the
                            // child properties rebuilt below.
                            enableApplyButton(true);
                            propertyModel.clear();
                            propertyModel.put(label, combo);
                            String selection = combo.getItem(combo.getSelectionIndex());
                            Map<String, Property> map = getProperty(annotationHandler.getValues(items.get(0)), selection);
                            // The chosen value is stored so that its annotation text can replace
                            // the base text later.
                            selectedValue = ServiceMobileEditAnnotationsWizardPage.this.getValue(selection, items.get(0));
                            // dispose the child property widgets, keeping the combo and its label
                            int size = annotationDetailGroup.getChildren().length;
                            // Stops at this combo's index so the combo and every child laid out
                            // before it, including the combo's label, survive.
                            int keep = Arrays.asList(annotationDetailGroup.getChildren()).indexOf(combo);
                            // With children label, combo, child label, child text (size 4) and the
                            // combo at index 1, the loop disposes indexes 3 and then 2.
                            for (int i=size -1; i>keep; i--)
                            {
                                annotationDetailGroup.getChildren()[i].dispose();
                            }
                            sc1.setMinSize(annoComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                            annotationDetailGroup.layout(true);
                            if (map != null)
                            {
                                for (Map.Entry<String, Property> element : map.entrySet())
                                {
                                    // Child properties are built by the same method, so nested
                                    // combos rebuild their own children in turn.
                                    createProperties(element.getValue(), element.getKey());
                                }
                            }
                        }

                        @Override
                        public void widgetDefaultSelected(SelectionEvent e) {}
                    });
                }
                // Fires the listener once for the initial selection so the default value's child
                // properties appear at once; it does nothing when no listener was attached.
                combo.notifyListeners(SWT.Selection, new Event());
                break;
            case "PickList":
                Label l3 = new Label(annotationDetailGroup, SWT.NULL);
                l3.setText(labelText + ":");
                final org.eclipse.swt.widgets.List lst = new org.eclipse.swt.widgets.List(annotationDetailGroup, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
                lst.setItems(property.getItems().toArray(new String[property.getItems().size()]));
                if (property.getDefaultValue() != null){
                    // Defaults are split on commas only; each piece must equal an item exactly to
                    // be selected.
                    String[] defaultsSplits = property.getDefaultValue().split(",");
                    lst.setSelection(defaultsSplits);
                }
                propertyModel.put(label, lst);
            }
        }
        // Recomputed after each property so the scroll area always fits the full form.
        sc1.setMinSize(annoComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        annotationDetailGroup.layout(true);
    }

    /**
     * Returns the Value stored under item in the named value group, or null when it is absent.
     */
    private Value getValue(String item, String valueName)
    {
        HashMap<String, Value> value = annotationHandler.getValues(valueName);
        Set<Entry<String, Value>> entrySet = value.entrySet();
        Value value2 = null;
        Iterator<Entry<String, Value>> iterator = entrySet.iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Value> element = iterator.next();
            if (element.getKey().equals(item))
            {
                value2 = element.getValue();
                break;
            }
        }
        return value2;
    }

    /**
     * Three columns weighted 20, 20 and 80, so the annotation text gets two thirds of the width
     * (80 of 120) and the others a sixth each.
     */
    private void createFieldTableColumns()
    {
        fieldTableColumnLayout = new TableColumnLayout();

        TableViewerColumn viewerCol1 = new TableViewerColumn(fieldTableViewer, SWT.NONE);
        fieldColumn1 = viewerCol1.getColumn();
        fieldColumn1.setText(Messages.TEMP_TABLES);
        viewerCol1.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                FieldAnnotationDetail field = (FieldAnnotationDetail) element;
                return field.getTempTable();
            }
        });
        fieldTableColumnLayout.setColumnData(fieldColumn1, new ColumnWeightData(20));

        TableViewerColumn viewerCol2 = new TableViewerColumn(fieldTableViewer, SWT.NONE);
        fieldColumn2 = viewerCol2.getColumn();
        fieldColumn2.setText(Messages.FIELDS);
        viewerCol2.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                FieldAnnotationDetail field = (FieldAnnotationDetail) element;
                return field.getField();
            }
        });
        fieldTableColumnLayout.setColumnData(fieldColumn2, new ColumnWeightData(20));

        TableViewerColumn viewerCol3 = new TableViewerColumn(fieldTableViewer, SWT.NONE);
        fieldColumn3 = viewerCol3.getColumn();
        fieldColumn3.setText(Messages.ANNOTATIONS);
        viewerCol3.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                FieldAnnotationDetail field = (FieldAnnotationDetail) element;
                return field.getAnnotaion();
            }
        });
        fieldTableColumnLayout.setColumnData(fieldColumn3, new ColumnWeightData(80));

    }

    private void handleFieldSelection(SelectionEvent e)
    {
        // Fills the annotation types only while the combo is empty, so later field picks keep the
        // chosen type and form.
        if (annotationsCombo.getItemCount() == 0)
        {
            // A null list from the handler is treated as no field annotations.
            List<String> annotationList = annotationHandler.getAnnotations("field");
            if (annotationList == null){
                annotationList = new ArrayList<String>();
            }
            // add foreign key under field
            annotationList.add("Foreign Key");
            Collections.sort(annotationList);
            annotationsCombo.setItems(annotationList.toArray(new String[annotationList.size()]));
            // Index 1 is the second entry after a case-sensitive sort: "format" and "label" plus
            // "Foreign Key" sort to Foreign Key, format, label, so "format" is picked; with only
            // the foreign-key entry the index is out of range, nothing is selected and the fired
            // event builds no form.
            annotationsCombo.select(1);
            annotationsCombo.notifyListeners(SWT.Selection, new Event());
        }
    }

    private void handleTempTableSelection(SelectionEvent e)
    {
        // A combo with no items has index -1, and the fields are then left as they were.
        int index = tempTable.getSelectionIndex();
        if(index >= 0)
        {
            String tempTableName = tempTable.getItem(index);
            List<String> fieldNames = getFieldNames(tempTableName);
            String filePath = getTempTablePath(tempTableName);
            IPath workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();

            // Example: workspace at /ws and a declaring file /ws/proj/a.i show proj/a.i.
            String relative = new Path(filePath).makeRelativeTo(workspacePath).toOSString();
            path.setText(relative);
            annoDetails.layout(true);
            Collections.sort(fieldNames);
            fields.setItems(fieldNames.toArray(new String[fieldNames.size()]));
            fields.select(0);
            // Selecting the first field and firing the event fills the annotation types on first
            // use.
            fields.notifyListeners(SWT.Selection, new Event());
        }
    }

	/**
	 * Lists become arrays; any other input, including null, gives an empty table.
	 */
	class CrudTableContentProvider implements IStructuredContentProvider {
		
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof List) {
				return ((List)inputElement).toArray();
			}
			return new Object[0];
		}

		public void dispose() {
			
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}
		
	}

	class CrudTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * Only the first three columns get text; the paint listener draws the two check columns.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			String retVal = "";
			if(element instanceof ServiceMobileDetailAnnotationInfo) {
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
		
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	
	/**
	 * Same contract as the CRUD content provider, for the invoke rows.
	 */
	class InvokeTableContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof List) {
				return ((List)inputElement).toArray();
			}
			return new Object[0];
		}

		public void dispose() {
			
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}
		
	}

	class InvokeTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * Text for operation, routine and alias; the check columns stay blank for the paint
		 * listener.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			String retVal = "";
			if(element instanceof ServiceMobileDetailAnnotationInfo) {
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
		
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
		
	/**
	 * For each temp-table with this table name, collects the non-empty labels of its resolved
	 * columns and then the non-empty names of its declared columns; empty when nothing is parsed
	 * or no table matches.
	 */
	private List<String> getFieldNames(String tempTableName) {
		List<String> fieldNames = new ArrayList<>();
		List<TemptableDeclaration> tempTables = getTempTableList();
		if (tempTables != null && !tempTables.isEmpty()) {
			for (TemptableDeclaration element : tempTables) {
				if (element.getTableName().equals(tempTableName)) {
					List<IField> fieldResolvedList = element.getResolvedColumns();
					for (IField field : fieldResolvedList) {
						if (!"".equals(field.getColumnLabel())) { //$NON-NLS-1$
							fieldNames.add(field.getColumnLabel());
						}
					}
					List<IField> fieldList = element.getColumns();
					for (IField field : fieldList) {
						if (!"".equals(field.getName())) { //$NON-NLS-1$
							fieldNames.add(field.getName());
						}
					}
				}
			}
			return fieldNames;
		}
		
		return fieldNames;
	}

	private void createInvokeAnotationComposite(Composite rightComposite) {
		GridData gridData = new GridData();
		// 40-pixel spacer above the table.
		gridData.heightHint = 40;

		Label label = new Label(rightComposite, SWT.NULL);
	    label.setLayoutData(gridData);
	    label.setText(""); //$NON-NLS-1$
	   
	    Composite tableComp = new Composite(rightComposite, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The table area is fixed at 150 pixels high.
		gridData.heightHint = 150;
		tableComp.setLayoutData(gridData);
		tableComp.setLayout(new GridLayout());

		invokeTable = new Table(tableComp, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		invokeTable.setLinesVisible(true);
		invokeTable.setHeaderVisible(true);
		
		invokeTableViewer = new TableViewer(invokeTable);
		invokeTableViewer.setColumnProperties(invokeColumnNames);	
		// One editor per column, indexed the same way as invokeColumnNames.
		CellEditor[] editors = new CellEditor[invokeColumnNames.length];
	

	    // The order here is the index order used by the operation combo editor and the cell
	    // modifier.
	    invokeCombo.add("");
	    invokeCombo.add(Messages.INVOKE);
	    invokeCombo.add(Messages.COUNT);

		String[] operationArr = invokeCombo.toArray(new String[invokeCombo.size()]);
		// Editors: operation combo, routine and alias texts, and check boxes for return value and
		// before-image.
		editors[0] = new ComboBoxCellEditor(invokeTable, operationArr);
	    editors[1] = new TextCellEditor(invokeTable);
		editors[2] = new TextCellEditor(invokeTable);	    
	    editors[3] = new CheckboxCellEditor(invokeTable);
	    editors[4] = new CheckboxCellEditor(invokeTable);

		createInvokeTableColumns(tableComp);
		
		invokeTableViewer.setCellEditors(editors);		
		invokeTableViewer.setCellModifier(invokeTableCellModifier());
		invokeTableViewer.setContentProvider(new InvokeTableContentProvider());
		invokeTableViewer.setLabelProvider(new InvokeTableLabelProvider());
		
		invokeTable.addListener(SWT.Selection, new Listener() {
			   @Override
			   public void handleEvent(Event event) {
				   String selection = "";
			      for (TableItem item : invokeTable.getSelection()) {
			        selection += item + " ";
			      }
			   }
		});
		
		// Draws check images in the two boolean columns instead of text.
		invokeTable.addListener(SWT.PaintItem, invokeTablePaintListener());
		
		Composite textComp = new Composite(rightComposite, SWT.NONE);
		textComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textComp.setLayout(new GridLayout());
		createInvokeAnnotationText(textComp);
		
	}

	/**
	 * Draws a checked, unchecked or disabled image centred in columns 3 and 4: x = event.x +
	 * width/2 - IMAGE_WIDTH/2, so a 100-pixel column and a 16-pixel image start 42 pixels in.
	 * Return value is greyed for rows that are not procedures, before-image for count rows.
	 */
	protected Listener invokeTablePaintListener() {
		return new Listener() {
		  @Override
		  public void handleEvent(Event event) {
		    Widget item = event.item;
		    ServiceMobileDetailAnnotationInfo model = (ServiceMobileDetailAnnotationInfo) item.getData();
			boolean disabled = false;
			
			if (getNodeType(model) != CallableNodeInfo.NodeType.PROC) {
				if (event.index == 3) {
					disabled = true;
				}
			}
			
			if (model != null && Messages.COUNT.equals(model.getOperation())) {
				if (event.index == 4) {
					disabled = true;
				}
			}
					
		    boolean checked = false;
		    int width;
		    // Columns other than 3 and 4 keep their normal text rendering.
		    if (event.index == 3) {
		      if (model==null) {
		    	return;  
		      }
		      
		      checked = model.isReturnValue();
		      width = invokeColumn4.getWidth();
		    }
		    else if (event.index == 4) {
			      if (model==null) {
			    	return;  
			      }
			      
			      checked = model.isBeforeImage();
			      width = invokeColumn5.getWidth();		    	
		    }
		    else  {
		      return;
		    }
					    
			if(!disabled) {
				event.gc.drawImage(checked ? SharedImages.IMAGE_CHECKED : SharedImages.IMAGE_UN_CHECKED, event.x + width / 2 - IMAGE_WIDTH / 2, event.y);
			}
			else {
				event.gc.drawImage(SharedImages.IMAGE_UN_CHECKED_DISABLED, event.x + width / 2 - IMAGE_WIDTH / 2, event.y);
			}
		  }
		};
	}
	
	/**
	 * Five equal weights of 20, so each column takes a fifth of the table width.
	 */
	protected void createInvokeTableColumns(Composite tableComp) {
		// Format using TableColumnLayout.
		TableColumnLayout invokeTableColumnLayout = new TableColumnLayout();
		
		TableViewerColumn viewerCol1 = new TableViewerColumn(invokeTableViewer, SWT.NONE);
		invokeColumn1 = viewerCol1.getColumn();
		invokeColumn1.setText(Messages.OPERATION);
		invokeTableColumnLayout.setColumnData(invokeColumn1, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol2 = new TableViewerColumn(invokeTableViewer, SWT.NONE);
		invokeColumn2 = viewerCol2.getColumn();
		invokeColumn2.setText(Messages.ROUTINE_NAME);
		invokeTableColumnLayout.setColumnData(invokeColumn2, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol3 = new TableViewerColumn(invokeTableViewer, SWT.NONE);
		invokeColumn3 = viewerCol3.getColumn();
		invokeColumn3.setText(Messages.ALIAS);
		invokeTableColumnLayout.setColumnData(invokeColumn3, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol4 = new TableViewerColumn(invokeTableViewer, SWT.NONE);
		invokeColumn4 = viewerCol4.getColumn();
		invokeColumn4.setText(Messages.RETURN_VALUE);
		invokeTableColumnLayout.setColumnData(invokeColumn4, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol5 = new TableViewerColumn(invokeTableViewer, SWT.NONE);
		invokeColumn5 = viewerCol5.getColumn();
		invokeColumn5.setText(Messages.BEFORE_IMAGE);
		invokeTableColumnLayout.setColumnData(invokeColumn5, new ColumnWeightData(20));
		tableComp.setLayout(invokeTableColumnLayout);
	}

	/**
	 * Edits invoke rows: the operation is picked from invokeCombo, and alias, return value and
	 * before-image need an operation first.
	 */
	protected ICellModifier invokeTableCellModifier() {
		return new ICellModifier() {
			public void modify(Object element, String property, Object value) {
				TableItem tableItem = (TableItem) element;
				
				ServiceMobileDetailAnnotationInfo row = (ServiceMobileDetailAnnotationInfo) tableItem.getData();					

				// Property name to column index through invokeColumnNames.
				int columnIndex = getInvokeColumnNames().indexOf(property);

				setMessage(Messages.MobileServiceInterfaceWizard_Description);

				String fieldValue = "";
				if(value != null && ! value.equals("")) {
					fieldValue = value.toString();
				}

				switch(columnIndex) {
					case 0:
						// The combo editor gives an Integer index; -1 means nothing was picked and
						// the row is left unchanged.
						int index = (int)value;
						if(index == -1) {
							break;
						}
						row.setOperation(invokeCombo.get((int)value));
						tableItem.setText(columnIndex, invokeCombo.get((int)value));
						// The method name is the routine name up to its first space; count adds
						// the first parameter as a filter, so routine getOrders with parameter
						// pFilter gets /getOrders?filter={pFilter}, while invoke gets /getOrders.
						String[] methodArr = row.getName().split(" ");
						String methodName = methodArr[0];
						if(Messages.COUNT.equals(row.getOperation())){
							String parameterName = getParameter(row);
							row.setUri("/"+methodName+"?filter={"+parameterName+"}");
						} else {
							row.setUri("/"+methodName);
						}
						// Changing the operation clears the alias and before-image on the row and
						// in the alias cell.
						row.setAlias("");
						row.setBeforeImage(false);
						tableItem.setText(2, "");
						break;
					case 1:
						row.setName(fieldValue);
						tableItem.setText(columnIndex, fieldValue);
						break;
					case 2:				     
						// Without an operation the edit is refused and the page message names the
						// routine instead.
						if("".equals(row.getOperation())) {
							setInvokeMessage(row.getName());
							return;
						}
						row.setAlias(fieldValue);
						tableItem.setText(columnIndex, fieldValue);
						break;
					case 3:
						if("".equals(row.getOperation())) {
							setInvokeMessage(row.getName());
							return;
						}
						// The check editor's value is not used; the stored flag is flipped.
						row.setReturnValue(!row.isReturnValue());
						break;
					case 4:
						if("".equals(row.getOperation())) {
							setInvokeMessage(row.getName());
							return;
						}
						row.setBeforeImage(!row.isBeforeImage());
						break;
				}
	
				tableViewer.refresh();
				// Makes this row current, shows its annotation text and revalidates.
				setCurrentmethod(row);
				updateInvokeAnnotationText(row.getText());
				validateDialog();
				
			}
			
			private void setInvokeMessage(String name) {
				setMessage(NLS.bind(Messages.MobileServiceInterfaceWizard_SelectInvokeOperation, name));
				
			}

			// Loads a cell into its editor; as a side effect the row becomes current and its
			// annotation text is shown, so simply starting an edit updates the text area.
			public Object getValue(Object element, String property) {
				ServiceMobileDetailAnnotationInfo row = (ServiceMobileDetailAnnotationInfo)element;
				int columnIndex = getInvokeColumnNames().indexOf(property);
				Object result = null;
				switch (columnIndex) {
					case 0:
						String operation = row.getOperation();
						// Case-insensitive lookup of the operation's index; if it is not found,
						// null is returned as is.
						for(int i=0; i<invokeCombo.size(); i++) {
							if(invokeCombo.get(i).equalsIgnoreCase(operation)) {
								result = i;
								break;
							}
						}
						return result;
					case 1:
						result = row.getName();
						break;
					case 2:
						result = row.getAlias();
						break;
					case 3:
						result = row.isReturnValue();
						return result;
					case 4:
						result = row.isBeforeImage();
						return result;
					default:
						result = "";
				}
				if(result == null) {
					result = "";
				}	
				
				setCurrentmethod(row);
				updateInvokeAnnotationText(row.getText());
				
				return result;
				
			}
			
			// Decides if a cell can be edited; a refused cell still makes the row current and
			// shows its text, which is how clicking the routine name selects a row.
			public boolean canModify(Object element, String property) {
				ServiceMobileDetailAnnotationInfo row = (ServiceMobileDetailAnnotationInfo) element;
				if (Messages.ROUTINE_NAME.equals(property)) {
					setMessage(Messages.MobileServiceInterfaceWizard_Description);
					setCurrentmethod(row);
					updateInvokeAnnotationText(row.getText());
					return false;
				}
				
				if (Messages.RETURN_VALUE.equals(property)) {
					// Return value is only editable on procedure rows.
					if (CallableNodeInfo.NodeType.PROC != row.getNodeType()) {
						setMessage(Messages.MobileServiceInterfaceWizard_returnValue_false);
						setCurrentmethod(row);
						updateInvokeAnnotationText(row.getText());
					
						return false;
					}
				}

				if (Messages.BEFORE_IMAGE.equals(property)) {
					// Before-image is not editable on count rows.
					if (Messages.COUNT.equals(row.getOperation())) {
						setMessage(Messages.MobileServiceInterfaceWizard_returnValue_count);
						setCurrentmethod(row);
						updateInvokeAnnotationText(row.getText());
					
						return false;
					}
				}
					
				return true;
			}
		};
	}
	
	/**
	 * CRUD tab: a 40-pixel spacer, a 150-pixel table, then the annotation text area.
	 */
	private void createDetailAnotationComposite(Composite rightComposite) {
		GridData gridData = new GridData();
		gridData.heightHint = 40;

		Label label = new Label(rightComposite, SWT.NULL);
	    label.setLayoutData(gridData);
	    label.setText(""); //$NON-NLS-1$
	   
	    Composite crudTableComp = new Composite(rightComposite, SWT.NONE);
		GridData gData = new GridData(GridData.FILL_HORIZONTAL);
		gData.heightHint = 150;
		crudTableComp.setLayoutData(gData);
		crudTableComp.setLayout(new GridLayout());

		crudTable = new Table(crudTableComp, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		crudTable.setLinesVisible(true);
		crudTable.setHeaderVisible(true);
		// Snapshot taken while comboItems holds only the empty entry;
		// updateDetailAnnotationComposite later replaces the editor's items for each file.
		String[] cItems = comboItems.toArray(new String[0]);
		
		crudTableViewer = new TableViewer(crudTable);
		crudTableViewer.setColumnProperties(crudColumnNames);
		CellEditor[] editors = new CellEditor[crudColumnNames.length];
		
		// Operation column editor; canModify refuses the operation column, so the five operations
		// stay fixed.
		editors[0] = new TextCellEditor(crudTable);	    
		// Read-only routine combo; its index maps into comboItems.
		editors[1] = new ComboBoxCellEditor(crudTable, cItems, SWT.READ_ONLY);
		editors[2] = new TextCellEditor(crudTable);
		editors[3] = new CheckboxCellEditor(crudTable);
	    editors[4] = new CheckboxCellEditor(crudTable);
	    crudTableViewer.setCellEditors(editors);

		createCrudTableColumns(crudTableComp);
		
		crudTableViewer.setCellModifier(crudTableViewerCellModifier());
		crudTableViewer.setContentProvider(new CrudTableContentProvider());
		crudTableViewer.setLabelProvider(new CrudTableLabelProvider());
		
		crudTable.addListener(SWT.Selection, crudTableListener());
		
		// Draws the check images of the two boolean columns.
		crudTable.addListener(SWT.PaintItem, crudTablePaintListener());
		
		Composite textComp = new Composite(rightComposite, SWT.NONE);
		textComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textComp.setLayout(new GridLayout());
		createDetailAnnotationText(rightComposite);
		
	}
	
	/**
	 * Same centring as the invoke paint listener; return value is greyed only when the row has a
	 * routine that is not a procedure.
	 */
	protected Listener crudTablePaintListener() {
		return new Listener() {
		  @Override
		  public void handleEvent(Event event) {
		    Widget item = event.item;
		    ServiceMobileDetailAnnotationInfo model = (ServiceMobileDetailAnnotationInfo) item.getData();
			boolean disabled = false;
			
			if (model != null && !"".equals(model.getName())) {
				if (getNodeType(model) != CallableNodeInfo.NodeType.PROC) {
					if (event.index == 3) {
						disabled = true;
					}
				}
			}
					    
		    boolean checked = false;
		    int width;
		    if (event.index == 3) {
		      if (model==null) {
		    	return;  
		      }
		      
		      checked = model.isReturnValue();
		      width = crudColumn4.getWidth();
		    }
		    else if (event.index == 4) {
			      if (model==null) {
			    	return;  
			      }
			      
			      checked = model.isBeforeImage();
			      width = crudColumn5.getWidth();		    	
		    }
		    else  {
		      return;
		    }
					    
			if(!disabled) {
				event.gc.drawImage(checked ? SharedImages.IMAGE_CHECKED : SharedImages.IMAGE_UN_CHECKED, event.x + width / 2 - IMAGE_WIDTH / 2, event.y);
			}
			else {
				event.gc.drawImage(SharedImages.IMAGE_UN_CHECKED_DISABLED, event.x + width / 2 - IMAGE_WIDTH / 2, event.y);
			}
		  }
		};
	}

	/**
	 * Five equal weights, the same layout as the invoke table.
	 */
	protected void createCrudTableColumns(Composite crudTableComp) {
		// Format using TableColumnLayout.
		TableColumnLayout crudTableColumnLayout = new TableColumnLayout();
		
		TableViewerColumn viewerCol1 = new TableViewerColumn(crudTableViewer, SWT.NONE);
		crudColumn1 = viewerCol1.getColumn();
		crudColumn1.setText(Messages.OPERATION);
		crudTableColumnLayout.setColumnData(crudColumn1, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol2 = new TableViewerColumn(crudTableViewer, SWT.NONE);
		crudColumn2 = viewerCol2.getColumn();
		crudColumn2.setText(Messages.ROUTINE_NAME);
		crudTableColumnLayout.setColumnData(crudColumn2, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol3 = new TableViewerColumn(crudTableViewer, SWT.NONE);
		crudColumn3 = viewerCol3.getColumn();
		crudColumn3.setText(Messages.ALIAS);
		crudTableColumnLayout.setColumnData(crudColumn3, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol4 = new TableViewerColumn(crudTableViewer, SWT.NONE);
		crudColumn4 = viewerCol4.getColumn();
		crudColumn4.setText(Messages.RETURN_VALUE);
		crudTableColumnLayout.setColumnData(crudColumn4, new ColumnWeightData(20));
		
		TableViewerColumn viewerCol5 = new TableViewerColumn(crudTableViewer, SWT.NONE);
		crudColumn5 = viewerCol5.getColumn();
		crudColumn5.setText(Messages.BEFORE_IMAGE);
		crudTableColumnLayout.setColumnData(crudColumn5, new ColumnWeightData(20));
		crudTableComp.setLayout(crudTableColumnLayout);
	}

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


	
	/**
	 * Edits CRUD rows: the routine column binds a row to one of the file's routines, and alias,
	 * return value and before-image need a routine first.
	 */
	protected ICellModifier crudTableViewerCellModifier() {
		ICellModifier cellModifier = new ICellModifier() {

			/**
			 * This method is used while editing the cell. It sets the changed
			 * value of the column to model.
			 */
			public void modify(Object element, String property, Object value) {
				
				TableItem temp = (TableItem) element;
				ServiceMobileDetailAnnotationInfo row = (ServiceMobileDetailAnnotationInfo) temp.getData();
				// Made current before the switch so every later call sees this row.
				setCurrentmethod(row);
				int columnIndex = getColumnNames().indexOf(property);
			
				setMessage(Messages.MobileServiceInterfaceWizard_Description);
							
				// Keeps the previous choice so it can be removed from the file's signature list
				// below.
				prev  = routineName;
				switch (columnIndex) {
				
				case 0:
					row.setOperation(value.toString());
					break;
				case 1:
					
					// -1 from the combo editor means nothing was picked.
					if((Integer) value == -1) break;
					routineName = comboItems.get((Integer) value);
					row.setName(routineName);
					temp.setText(columnIndex, comboItems.get(((Integer) value).intValue()));
				
					// Choosing the empty entry clears the row's URI, alias and both flags, and the
					// alias cell.
					if(routineName == null || "".equals(routineName)){
						row.setUri("");
						row.setAlias("");
						row.setReturnValue(false);
						row.setBeforeImage(false);
						temp.setText(2, "");
						temp.setChecked(false);
					}
					
				// Per-file list of signatures in use, created on first use.
				ArrayList<String> selectedCrudMethodList = selectedCRUDMethodMap.get(getSelectedFile());
				if(selectedCrudMethodList == null) selectedCrudMethodList = new ArrayList<String>();
				for(int i = 0; i<selectedRoutines.size(); i++){
					CallableNodeInfo info = selectedRoutines.get(i);
					String name = info.getSignature();
					// Matches the row to the routine by signature; submit gets URI "/" plus the
					// routine name and read gets "?filter={p}" with p the first parameter, for
					// example "?filter={pKey}", or "filter" when there is none.
					if( (routineName != null && !"".equals(routineName))  && name.equals(routineName) ){
					row.setIncludeFileName(info.getIncludeFileName());	
					
					if(Messages.SUBMIT.equals(row.getOperation())){
						row.setUri("/" + info.getName());
					}
					if(Messages.READ.equals(row.getOperation())){
						String parameterName = getParameter(info);
						row.setUri("?filter={" + parameterName + "}");
					}
		
					// Records the routine so getSelectedMethodCallableNodeInfo can find it for
					// this row.
					selectedMethodsMappingInfoMap.put(row, info);
					if(!selectedCrudMethodList.contains(name)) selectedCrudMethodList.add(name);
					if(prev != name && selectedCrudMethodList.contains(prev)) selectedCrudMethodList.remove(prev);
		
					selectedCRUDMethodMap.put(getSelectedFile(), selectedCrudMethodList);
					
					}
				}
				// Refreshes the invoke tab after a CRUD assignment.
				updateInvokeAnnotationComposite();
					break;
				case 2:
					// Without a routine the edit is refused and the message names the operation.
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
					// Flips the stored flag rather than using the editor's value.
					row.setReturnValue(!row.isReturnValue());
			
					break;

				case 4:
					if("".equals(row.getName())){	
							{setSelectRoutineMessage(row.getOperation()); return;}
					}
					row.setBeforeImage(!row.isBeforeImage());
			
					break;
		
				}
				tableViewer.refresh();
				// Makes the row current, shows its text and revalidates.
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
					// Index of the row's routine in comboItems, -1 when it is absent; the ""
					// fallback below only covers null.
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
				// The operation is never editable; return value is editable on rows without a
				// routine, where modify then shows the select-routine message, and otherwise only
				// for procedures.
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
	 * Node type of the first row in the current file's detail list with the same name and a
	 * non-null type; null when there is none. Expects the current file to be in model.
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
	 * True when a CRUD row of the file other than this one (compared by identity) uses the same
	 * routine name; false when the file has no CRUD rows.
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
	 * True when any CRUD row of the file uses the routine; validate uses it to forbid a routine
	 * that is both a CRUD and an invoke or count target.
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
	 * True when another invoke row of the current file, compared with equals, has the same URI.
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
	 * True when another row has both the given URI and the same operation as this row.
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

	/**
	 * True when another row has the given operation and the same URI as this row.
	 */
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
	 * Shows the row's text, or for null or empty text the export annotation, a newline and the
	 * mode's detail template; then a current row with a routine is added once to the file's detail
	 * list, and one without a routine is removed. The main annotation is finally marked as not
	 * valid.
	 */
	public void updateDetailAnnotationText(String annotation) {
		IFile file = getSelectedFile();
		ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
		mobileDetailAnnotationInfoList = mobileAnnotationInfo.getDetailAnnotationInfoList();
		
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
				updateFileMainAnnotationInfo();
			
	
	}
	
	/**
	 * Like updateDetailAnnotationText for the invoke tab, except that a current row not yet in the
	 * list replaces any row with the same name and only then marks the main annotation as not
	 * valid.
	 */
	public void updateInvokeAnnotationText(String annotation) {
		IFile file = getSelectedFile();
		ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
		mobileDetailAnnotationInfoList = mobileAnnotationInfo.getDetailAnnotationInfoList();
		
		if("".equals(annotation) || annotation == null)
		{
		mobileDetailAnnotation = getAnnotationText(false);
		 annotation = exportRestDetailAnnotation + "\n"
					+ mobileDetailAnnotation;
		}
		invokeAnnotationText.setText(annotation);
		ServiceMobileDetailAnnotationInfo currentInvokeMethod = getCurrentMethod();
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
	/**
	 * Marks the current file's main annotation as not valid.
	 */
	private void updateFileMainAnnotationInfo() {
		IFile file = getSelectedFile();
		updateFileMainAnnotationInfo(file);
		
	}

	
	/**
	 * Any change to a file's routines or rows clears the valid flag of its main annotation; does
	 * nothing for a file that is not in model.
	 */
	private void updateFileMainAnnotationInfo(IFile file) {
		ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
		if(mobileAnnotationInfo == null) return;
		ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
		mobileMainAnnotationInfo.setMainAnnotationValid(false);
	
	}

	/**
	 * Routine bound to the current row, or null when the row was never mapped.
	 */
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
	 * Fixed-size list over the CRUD column names, used to turn a property into a column index.
	 */
	public List getColumnNames() {
		return Arrays.asList(crudColumnNames);
	}
	public List getInvokeColumnNames() {
		return Arrays.asList(invokeColumnNames);
	}



	private void createListResourcesViewer(final Composite leftComposite) {
	
	// Left pane: a label above a single-selection list of files.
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
			// The input must be a Vector, as selectedFilesList is.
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

			// Shows the full workspace path without its leading slash, so /proj/src/a.p shows as
			// proj/src/a.p.
			String file = ((IFile) element).getFullPath().toString();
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

				// Parses the file before refreshing the tabs because the field tab reads
				// temp-tables from cunit; the order is main, CRUD, invoke, field.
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
 * Appends every file key of the resource map to selectedFilesList, with no duplicate check, and
 * returns that list.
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
	
	
    
    /**
     * Builds an export annotation with type REST and both useReturnValue and
     * writeDataSetBeforeImage set to "false", stores it as exportRestDetailAnnotation and shows it
     * with the detail text in a read-only area.
     */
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
        String st = String.valueOf('"');
        StringBuilder mainAnnotation = new StringBuilder();
        mainAnnotation
        .append("@openapi.openedge.export(type=").append(st).append("REST").append(st)
        .append(", useReturnValue=").append(st).append(false).append(st)
        .append(", writeDataSetBeforeImage=").append(st).append(false).append(st)
        .append(").");
        exportRestDetailAnnotation = mainAnnotation.toString();
        mobileDetailAnnotation = exportRestDetailAnnotation + "\n" + detailAnnotation;
        detailAnnotationText.setText(mobileDetailAnnotation);
     }   
    
    /**
     * Same text area for the invoke tab; it stores the same export annotation in
     * exportRestDetailAnnotation again.
     */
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
	
	 /**
	  * Reparses the selected file and replaces cunit.
	  */
	 private void createCompilationUnit()
	    {
	        IPath rpath = getSelectedFile().getLocation();
	        ICompilationUnit cu = createCompilationUnit(rpath);
	        setCunit(cu);    
	    } 
	 /**
	  * Parses any path in the project of the selected file, including parent schema and include
	  * files, without progress reporting.
	  */
	 private ICompilationUnit createCompilationUnit(IPath rpath)
	    {
	        IOpenEdgeProject project = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getSelectedFile());
	        return ASTManager.getASTManager().createAST(rpath.toFile(), new ProjectASTContext(project),
	                new NullProgressMonitor(), 1);
	    }  
    
    /**
     * Loads the current file's main info into the main tab; for each text it sets, the modify
     * listener writes the trimmed value back and re-renders the annotation.
     */
    private void updateMainAnnotationComposite() {
    	IFile file = getSelectedFile();
        ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
        ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
        if(mobileMainAnnotationInfo == null)
        	return;
        // Class files, by a case-sensitive extension match, cannot use a return value, so the box
        // is disabled and cleared.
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
        
        // A path containing ':' is taken as an absolute OS path; any other is resolved against the
        // workspace root before loading schema members.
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
        // A set schema name also refreshes the CRUD tab.
        if(!("").equals(schemaNameText.getText())) {
        	updateDetailAnnotationComposite();
        }
        boolean isEnabled = mobileMainAnnotationInfo.isEnabled();
        enableButton.setSelection(isEnabled);
        // setSelection sends no selection event, so one is fired to reapply the stored enabled
        // state to the widgets.
        enableButton.notifyListeners(SWT.Selection, new Event());		
        updateMainAnnotationText(mobileMainAnnotationInfo);
    }
    
    /**
     * Rebuilds comboItems as an empty entry followed by the current file's signatures, pushes them
     * into the routine editor, shows the file's CRUD rows, and shows the default detail text when
     * no row is current. Expects the file to be in selectedResourcesMap.
     */
    private void updateDetailAnnotationComposite() {
        IFile file = getSelectedFile();
        crudList = crudListInfoMap.get(file);
        selectedRoutines = selectedResourcesMap.get(file);
        comboItems.clear();
        comboItems.add("");
        for (int i = 0; i < selectedRoutines.size(); i++) {
            CallableNodeInfo info = selectedRoutines.get(i);
            String name = info.getSignature();
            comboItems.add(name);
        }
        String[] cItems = comboItems.toArray(new String[0]);
        CellEditor[] cellEditors = crudTableViewer.getCellEditors();
        if (null != cellEditors && cellEditors.length > 1) {
            ((ComboBoxCellEditor) cellEditors[1]).setItems(cItems);
        }
        // Stops when the page's widgets have already been disposed.
        if(crudTableViewer.getTable().isDisposed()) {
        		return;
        }
        
        if(listViewer.getControl().isDisposed()) {
            return;
        }
        crudTableViewer.setInput(crudList);
        if (getCurrentMethod() == null) {
            updateDetailAnnotationText(""); //$NON-NLS-1$
        }
    }
    
    /**
     * Shows the current file's invoke rows and the default text when no row is current; stops when
     * the widgets are disposed.
     */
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
    
	/**
	 * Resets the field form for a new file, shows its applied annotations and points list at its
	 * stored list, or at a new list that is stored on the first Apply; then refills the
	 * temp-tables.
	 */
	private void updateFieldAnnotationComposite() {
		path.setText("");
		fields.removeAll();
		annotationsCombo.removeAll();
		enableApplyButton(false);
		delete.setEnabled(false);
		clearAnnotationDetailGroup();
		fieldTableViewer.setInput(null);
		fieldTableViewer.setInput(fileAnnotationMap.get(getSelectedFile()));
		if(fileAnnotationMap.containsKey(getSelectedFile())){
			list = fileAnnotationMap.get(getSelectedFile());
		}
		else
			list = new ArrayList<FieldAnnotationDetail>();
		
		setTempTable();
	}
	
	/**
	 * Offers temp-tables declared in the current file or in a file that maps into the workspace,
	 * selects the first and fires the event to fill the fields; with none, select(0) is ignored
	 * and the handler sees index -1.
	 */
	private void setTempTable() {
		List<String> tempTableList = new ArrayList<String>();
		List<TemptableDeclaration> tempTables = getTempTableList();
		if (null != tempTables && !tempTables.isEmpty()) {
			for (TemptableDeclaration element : tempTables) { 
				if (isTTinCurrFile(element) || isWorkSpaceFile((element)))
					tempTableList.add(element.getTableName());
            		
            }			
		}
        tempTable.setItems(tempTableList.toArray(new String[tempTableList.size()]));
        tempTable.select(0);
        tempTable.notifyListeners(SWT.Selection, new Event());		
	}
	
	/*
	 * Returns true if the temp table is in files from workspace, False otherwise
	 */
	private boolean isWorkSpaceFile(TemptableDeclaration element) {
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

	
	/**
	 * Disposes from the last child down, re-reading the children each time so the falling index
	 * stays valid.
	 */
	private void clearAnnotationDetailGroup() {
		int size = annotationDetailGroup.getChildren().length;
		for(int i= size-1; i>=0; i--){
			annotationDetailGroup.getChildren()[i].dispose();
		}
	} 
	
    /**
     * Main tab content in three columns: spacer, REST group, spacer, resource rows, schema rows
     * and the annotation text.
     */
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

 
    /**
     * Resource name and URI rows; both texts span the two right-hand columns.
     */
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
        resourceURIText.addListener(SWT.Modify, this);
        resourceURIText.addModifyListener(resoureURITextModifyListener());
	       
	}
    
    /**
     * Stores the trimmed URI in the current file's main info, caches and shows its text, and
     * always revalidates because the URI rules apply to enabled files.
     */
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
					mobileMainAnnotationInfo.setResourceURI(text);
					mobileMainAnnotationMap.put(file,  mobileMainAnnotationInfo.getText());
					updateMainAnnotationText(mobileMainAnnotationInfo);
				}	
				validateDialog();
			}
		};  	
	}

	/**
	 * Stores the trimmed name in the current file's main info, caches and shows its text, and
	 * always revalidates.
	 */
	protected ModifyListener resourceNameTextModifyListener() {
		return new ModifyListener() {
		
			@Override
			public void modifyText(ModifyEvent e) {
				String text = resourceNameText.getText().trim();
				IFile file = getSelectedFile();
				ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
				if (mobileAnnotationInfo != null) {
					ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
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

	/**
	 * Schema file row with Browse, a 30-pixel member table, and a disabled, read-only schema name.
	 */
	protected void createSchemaComposite(Composite container) {
        Label lblSchemaFile = new Label(container, SWT.NONE);
        lblSchemaFile.setText("&Schema file:"); //$NON-NLS-1$
        schemaFileText = new Text(container, SWT.SINGLE | SWT.BORDER);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        schemaFileText.setLayoutData(layoutData);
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
        schemaNameText.setEnabled(false);
        schemaNameText.setEditable(false);
        
    }
    /**
     * Listener used to update the main annotation text
     * 
     * @return selection listener
     */
    protected ISelectionChangedListener schemaSelectionListener() {
    	// Handles a pick in the schema member table and writes the result into the current file's
    	// main info.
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
                    // A chosen member clears the nested flag, which a dataset with any nested
                    // relation then sets again.
                    selectedMember = (IMemberInfo)obj;
                    selectedDataModel = ((IMemberInfo)obj).getName();
        			if (!("").equals(selectedDataModel)) {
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
				// With nothing chosen, the name is cleared when the last backslash-separated
				// segments of the schema path and the current file's location differ and no name
				// is remembered for the file; otherwise the stored name is shown. A path without
				// backslashes is compared whole.
				if (("").equals(selectedDataModel)){
					String selectedSchemaFile= schemaFileText.getText();
					String[] tokens = selectedSchemaFile.split("\\\\");
					String file1 = tokens[tokens.length - 1];
					IFile selectedFile = getSelectedFile();
					String selectedFilePath = selectedFile.getLocation().toString();
					tokens = selectedFilePath.split("\\\\");
					String file2 = tokens[tokens.length - 1];
					
					if (!(file1.equals(file2))
							&& (schemaNameMap.get(getSelectedFile())) == null) {
						schemaNameText.setText("");
						mobileMainAnnotationInfo.setSchemaName("");
					}
					else {		
						schemaNameText.setText(mobileMainAnnotationInfo.getSchemaName());				
					}	
					updateDetailAnnotationComposite();				
					mobileMainAnnotationInfo.setSchemaFile(schemaFileText.getText());
				}
				else {
					// Remembers the member per file and stores it as the schema name.
					schemaNameMap.put(getSelectedFile(), selectedDataModel);
					mobileMainAnnotationInfo.setSchemaName(selectedDataModel);
				}
				if (mobileMainAnnotationInfo != null) {
					// Caches the rendered text and the info for the file and shows the updated
					// annotation.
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

	/**
	 * Lets the user pick a main schema file; cancelling leaves everything as it was.
	 */
	protected SelectionAdapter schemaFileSelectionListener()
	{
		return new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				 String selectedSchemaFile = browseSchemaFile(schemaFileText);
				 if ("".equals(selectedSchemaFile))
					 return;
				 IFile file = getSelectedFile();
				 ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
				 ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
                 if(mobileMainAnnotationInfo != null)
                 {
                	 // A new schema file resets the nested flag and records the path text shown.
                	 mobileMainAnnotationInfo.setNested(false);
     				 mobileMainAnnotationInfo.setSchemaFile(schemaFileText.getText());
     				 mobileMainAnnotationInfoMap.put(file, mobileMainAnnotationInfo);
     				 setMainAnnotationInfoMap(mobileMainAnnotationInfoMap);
     				 mobileMainAnnotation = mobileMainAnnotationInfo.getText();
     				 mobileMainAnnotationMap.put(file, mobileMainAnnotation);
     				 setMobileMainAnnotationMap(mobileMainAnnotationMap);
                 }

                 // Loads members from the absolute path chosen in the dialog, while the text shows
                 // its workspace-relative form.
                 setSchema(selectedSchemaFile);
                 schemaNameText.setText("");
                 updateDetailAnnotationComposite();
				 // A new schema file means no member is chosen yet, so the stored name and the
				 // remembered per-file name are dropped.
				 mobileMainAnnotationInfo.setSchemaName("");
 				 mobileMainAnnotation = mobileMainAnnotationInfo.getText();
 				 mobileMainAnnotationMap.put(file, mobileMainAnnotation);
 				 setMobileMainAnnotationMap(mobileMainAnnotationMap);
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

	/**
	 * A null result completes the page; an error message is shown and blocks it.
	 */
	public void validateDialog()
	{
		String errMessage = validate();
		// an empty result keeps the page incomplete without showing an error
		boolean enableFinish = errMessage == null;
		if("".equals(errMessage))
		{
			errMessage = null;
		}
		setErrorMessage(errMessage);

		setPageComplete(enableFinish);
	}

	/**
	 * Checks every file in model and returns the first error found, or "" when nothing allows
	 * finishing yet, or null when the page can finish; if no row in any file has a routine, the
	 * routine-selection error is returned in place of every other result.
	 */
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
		        // Example: "/orders" has "orders" checked as a file name, "/" alone is an invalid
		        // URI, and "orders" with no slash is a format error.
		        if(!"".equals(resourceURI) && (resourceURI.charAt(0) == '/'))
		        {
		        	if(resourceURI.length() < 2)
		        	{
		        		errMessage = Messages.INVALID_RESOURCE_URI_ERROR;
		        	}else{
				        String uri = resourceURI.substring(1);
				        IStatus status = ResourcesPlugin.getWorkspace().validateName(uri, IResource.FILE);
				        if(!status.isOK())
						{
							errMessage = status.getMessage();
							// Keeps the platform message up to its first apostrophe, swaps the
							// resource-name wording for URI wording, and maps the empty-name text
							// to the empty-URI message.
							int index = errMessage.indexOf('\'');
							if(index != -1)
							{
								errMessage = errMessage.substring(0, index);
							}
							errMessage = errMessage.replaceAll(Messages.RESOURCE_NAME, Messages.RESOURCE_URI);
							if("Names cannot be empty.".equals(errMessage)) //$NON-NLS-1$
							{
								errMessage = Messages.EMPTRY_RESOURCE_URI_ERROR;
							}
						}
		        	}
		        }else{
		        	errMessage = Messages.RESOURCE_URI_FORMAT_ERROR;
		        }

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

		   List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList = mobileAnnotationInfo.getDetailAnnotationInfoList();
	   	   // Counts count operations in this file; a second one ends the scan with an error.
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
				
				if(countOpt > 1)
				{
					errMessage = Messages.MobileServiceInterfaceWizard_CountOperation;
					break;
				}

				// Invoke and count routines must not also be bound to a CRUD row.
				isInvokeCount = Messages.INVOKE.equals(operation) || Messages.COUNT.equals(operation);
				if(!"".equals(routineName) && isInvokeCount && isInvokeCrudRoutineRepeated(file, routineName))
				{
					errMessage = NLS.bind(Messages.MobileServiceInterfaceWizard_CRUD_Invoke, routineName);
	            	break;
				}

				// CRUD rows need a schema when the main annotation is enabled and a routine used
				// by no other CRUD row.
				if(!"".equals(routineName) && !isInvokeCount && !"".equals(operation))
				{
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

				// A submit row without before-image is an error; the wording depends on whether
				// the CRUD tab is the one shown.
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
            		routineSelected = true;
                }
	        }

		    // A row error, or a main-annotation error of this file, is returned before the next
		    // file is checked.
		    if(errMessage != null && !"".equals(errMessage))
		    {
		    	return errMessage;
		    }

		    // Once any row qualifies, enableFinish stays true for the rest of the rows and files;
		    // rows qualify through existing field annotations, an enabled main annotation, or an
		    // operation with a routine.
		    for(int i = 0; i < mobileDetailAnnotationInfoList.size(); i++)
		    {
		            ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo = mobileDetailAnnotationInfoList.get(i);
		            routineName = mobileDetailAnnotationInfo.getName();
		            operation = mobileDetailAnnotationInfo.getOperation();
		            if(enableFinish || (!getFieldAnnotationModel().isEmpty() || isMainEnabled) || (!"".equals(operation) && !"".equals(routineName)))
	            	{
	            		 enableFinish = true;
	            		 errMessage = null;
	            	}else{
	            		 errMessage = "";
	            	}
	        }

		    // A file with no rows can still finish when its main annotation is enabled.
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
	 * Accepts the parent schema only if it compiles, has an export annotation of type REST and a
	 * resource annotation with a non-empty name, and declares at least one temp-table; returns
	 * null when accepted, else the matching message.
	 */
	private String isValidSchemaFile(String selectedSchema)
	{
		boolean isExportAnnotation = false;
		boolean isResourceAnnotation = false;
		// Checked before the loop; it only compiles when no definitions were loaded.
		boolean hasCompileError = hasCompilationErrors(selectedSchema);
		boolean hasSchemaDefinition = false;
		String errMessage = null;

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
							 // Side effect: the resource name is kept for the foreign-key text.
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
	 * Compiles the workspace-relative path only when no definitions were loaded; any exception is
	 * logged and counts as no errors.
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
	 * Shows the field-form message with an error icon when it is not empty, and enables Apply only
	 * when it is empty.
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
	 * Non-foreign-key types, and no type at all, pass; a foreign key needs a name, allowed
	 * characters, a name not used in included files and a parent schema file, checked in that
	 * order.
	 */
	private String validateAnnotationField() {
		if (annotationsCombo.getSelectionIndex() == -1)
			return "";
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

	/**
	 * True when the text has any character other than letters, digits, '$' and '_'; "fk_1" passes
	 * and "fk-1" fails.
	 */
	private boolean containSpecialChars(String text) {
		Pattern pt = Pattern.compile("[^a-zA-Z0-9$_]");
	    return pt.matcher(text).find();
	}

	/**
	 * Parses each include file of the current unit and looks for a top-level annotation ending in
	 * "foreignkey" whose name attribute equals the text exactly; only include files are scanned.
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

	/**
	 * The input must be an Object[], as setSchema provides.
	 */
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
				return (Object[]) inputElement;
			}
		};
	}

	/**
	 * Shows member names, with a temp-table or dataset icon.
	 */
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

	/**
	 * Read-only, three-column-wide area for the main annotation text.
	 */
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

	/**
	 * REST group in four equal columns: execution mode and its combo, then return value and
	 * before-image.
	 */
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

	/**
	 * Only one execution mode is offered.
	 */
	private void createExecutionMode(Composite container) {

		Label executionModeLabel = new Label(container, SWT.NONE);
		executionModeLabel.setText("Execution mode:");

	    combo = new Combo(container, SWT.READ_ONLY);
		GridData layoutData2 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		combo.setLayoutData(layoutData2);
	    combo.add("singleton");
	    combo.select(0);
	}

	/**
	 * Return value writes its state into the current file's main info and re-renders; before-image
	 * is created disabled.
	 */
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
		writeDataSet.setEnabled(false);
	}

	/**
	 * Project of the selected file; expects a file to be selected.
	 */
	private IOpenEdgeProject getOpenEdgeProject() {
		IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().
		getOpenEdgeProject(selectedFile.getProject());
		return oeProject;
	}
	
	/**
	 * Replaces the schema members by those the validator finds in the given file and shows them;
	 * the lookup runs through the wizard container without forking or cancelling, and failures are
	 * logged, leaving the table empty.
	 */
	protected void setSchema(final String selectedSchema) {
		schemaObjects.clear();

		// get schema definition
		final ISchemaValidator schemaValidator = 
			OEPlugin.getDefault().getSchemaValidator(DefineServiceInterfaceWizardPage.DefinitionMode.DataObject);

		if (schemaValidator != null) {

			try {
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
	 * Loads the full definitions of the parent schema, rejects an invalid file with an error
	 * dialog and clears its text; otherwise lists its temp-tables, selects the first and fires the
	 * event to fill the parent fields.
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
		if (errMessage != null) {
			//If invalid display error and return
			MessageDialog.openError(getShell(), "Invalid Schema File", errMessage);
			foreignKeySchemaFileText.setText("");
			return;
		}
		
		ArrayList<String> parentTableList = new ArrayList<String>();
		
		for (Object obj: foreignKeySchemaObject.keySet()) {
			if (obj instanceof ITempTableInfo) {
				ITempTableInfo tempTable = (ITempTableInfo)obj;
				parentTableList.add(tempTable.getName());
			}
		}
		
		foreignKeyParentTableCombo.setItems(parentTableList.toArray(new String[parentTableList.size()]));
		foreignKeyParentTableCombo.select(0);
		foreignKeyParentTableCombo.notifyListeners(SWT.Selection, new Event());
		
		
	}
	
	/**
	 * Drops the loaded definitions and both parent combos, and disables Apply.
	 */
	private void resetForeignKeyComposite() {
		
		foreignKeySchemaObject.clear();
		
		foreignKeyParentTableCombo.removeAll();
		foreignKeyParentFieldCombo.removeAll();
		enableApplyButton(false);
	}
	
	public void setMode(DefineServiceInterfaceWizardPage.DefinitionMode mode) {
		this.mode = mode;
	}	
	
	/**
	 * Renders the main info and shows it.
	 */
	private void updateMainAnnotationText(ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo) {
		mobileMainAnnotation = mobileMainAnnotationInfo.getText();
		annotationText.setText(mobileMainAnnotation);
	}
	
	/**
	 * Template name is the mode name plus " Annotation - Main" or " Annotation - Detail", for
	 * example "DataObject Annotation - Detail".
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
	 * Takes the files and routines to annotate; new files get a model entry with main info and one
	 * row per routine (URI "/" plus the routine name), existing entries are kept, then CRUD and
	 * invoke rows are ensured and a file is selected, which refreshes every tab.
	 */
	public void setInput(Map<IFile, List<CallableNodeInfo>> selectedResourcesMap) {
		this.selectedResourcesMap = selectedResourcesMap;
		validateDialog();
		this.map = selectedResourcesMap;
		Iterator<Map.Entry<IFile, List<CallableNodeInfo>>> entries = map.entrySet().iterator();

		while(entries.hasNext()){
			Map.Entry<IFile, List<CallableNodeInfo>> entry = entries.next();
			IFile file = entry.getKey();

			ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
			if (mobileAnnotationInfo != null){
				// Files already in model keep their edits.
				continue;
			}

			mobileAnnotationInfo = new ServiceMobileAnnotationInfo();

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
		
		// Files lacking CRUD or invoke rows get them here.
		setSelectedRoutinesInfoMap(selectedFilesList);
		listViewer.refresh();
		listViewer.setInput(selectedFilesList);
		if (selection != null && !selection.isEmpty()) {
			setSelectedFile((IFile)selection.getFirstElement());
			listViewer.setSelection(selection);
		} else {
			// Expects a non-empty HashMap and selects the first file in its iteration order.
			Set<Map.Entry<IFile, List<CallableNodeInfo>>> mapValues = ((HashMap<IFile, List<CallableNodeInfo>>)getSelectedResourceMap()).entrySet();
			Map.Entry[] test = new Map.Entry[mapValues.size()];
			mapValues.toArray(test);
			IFile file = (IFile)test[0].getKey();
			setSelectedFile(file);
			// Setting the selection notifies the list's listener, which parses the file and
			// refreshes the tabs.
			listViewer.setSelection(new StructuredSelection(file));
		}
	}
	
	
	/**
	 * Derives defaults from the workspace path: "/proj/src/order.svc.p" gives name "order", path
	 * "proj/src/order.svc.p" and "/order".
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
	
	/**
	 * Creates rows for each file missing its CRUD list or its invoke list.
	 */
	private void setSelectedRoutinesInfoMap(Vector<IFile> selectedFilesList){
		for(IFile iFile : selectedFilesList){
			crudList = crudListInfoMap.get(iFile);
			selectedRoutinesInfoList = selectedRoutinesInfoMap.get(iFile);
			if (selectedRoutinesInfoList == null || crudList == null) {
				createSelectedRoutinesInfoList(iFile);
			}
		}
	}
	
	
	/**
	 * Creates five CRUD rows, read with the default filter URI, and one invoke row per routine,
	 * then replaces the file's model detail list with the CRUD rows followed by the invoke rows
	 * and maps each invoke row to its routine.
	 */
	private void createSelectedRoutinesInfoList (IFile iFile) {
		crudList = new ArrayList<ServiceMobileDetailAnnotationInfo>();
		selectedRoutinesInfoList = new ArrayList<ServiceMobileDetailAnnotationInfo>();
		mobileDetailAnnotationInfoList = new ArrayList<ServiceMobileDetailAnnotationInfo>();
		selectedRoutines = new ArrayList<CallableNodeInfo>();
		selectedRoutines = selectedResourcesMap.get(iFile);
		
		// The loop index sets the fixed order create, read, update, delete, submit shown in the
		// table.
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
			selectedMethodsMappingInfoMap.put(detailAnnotationInfo, callableInfo);
		}
		
		mobileDetailAnnotationInfoList.addAll(selectedRoutinesInfoList); 
    		
		ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(iFile);
		if (mobileAnnotationInfo != null){
			mobileAnnotationInfo.setDetailAnnotationInfoList(mobileDetailAnnotationInfoList);
			model.put(iFile, mobileAnnotationInfo);
		}
			
		selectedRoutinesInfoMap.put(iFile,selectedRoutinesInfoList);
		
	}
	
	/**
	 * Registered on the URI text and the return-value box; it does nothing.
	 */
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
	 * Groups every annotation string by the declaring file path and then by temp-table, keeping
	 * the order rows were added; two rows on ttOrder declared in /w/a.i give {"/w/a.i":
	 * {"ttOrder": [first, second]}}.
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
	
	/**
	 * True only for a null validation result; "" still blocks finishing.
	 */
	public boolean canFinish() {
		String validate = validate();
		boolean canFinish = (validate == null);
		return canFinish;
	}
	

	
	/**
	 * Adds first, so the removal pass also sees newly added files and keeps them.
	 */
	public void updateModel(Map procFuncMap) {
	 updateModelToAdd(procFuncMap);
	 updateModeToRemove(procFuncMap);
	}
	
	
	/**
	 * Drops files no longer selected and, in kept files, rows matching no routine by signature or
	 * name; CRUD rows bound to a dropped routine are reset, invoke rows with that name removed,
	 * and the main annotation marked as not valid.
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
				
				// Expects the map's values to be ArrayLists.
				ArrayList<CallableNodeInfo> fileCallableNodeInfoList = (ArrayList<CallableNodeInfo>)procFuncMap.get(file);
				int flag = 0;
				for(int i=0;i<fileCallableNodeInfoList.size() ;i++){
					CallableNodeInfo callableNodeInfo = fileCallableNodeInfoList.get(i);
					if(callableNodeInfo.getSignature().equals(mobileDetailAnnotationInfo.getName())||  callableNodeInfo.getName().equals(mobileDetailAnnotationInfo.getName())){
						flag = 1;
					}
				}
				
				if (flag == 0 ){
					removeList.add(mobileDetailAnnotationInfo);
				}
				
			}
			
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
		// Files are collected first and removed after the loop so the model is not changed while
		// it is iterated.
		for (int i = 0; i<removeFilesList.size();i++ ){
			IFile file = removeFilesList.get(i);
			model.remove(file);
			selectedFilesList.remove(file);
			fileAnnotationMap.remove(file);
			updateFileMainAnnotationInfo(file);
		}
	}

  @SuppressWarnings("rawtypes")
  private void updateModelToAdd(Map procFuncMap) {
    Iterator<java.util.Map.Entry<IFile, List<CallableNodeInfo>>> entries =
        procFuncMap.entrySet().iterator();

    while (entries.hasNext()) {
      java.util.Map.Entry<IFile, List<CallableNodeInfo>> entry = entries.next();
      IFile file = entry.getKey();
      List<CallableNodeInfo> fileCallableNodeInfoList = entry.getValue();

      if (!model.containsKey(file)) {

        ServiceMobileAnnotationInfo mobileAnnotationInfo = new ServiceMobileAnnotationInfo();
        List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList = new ArrayList<>();
        if (!selectedFilesList.contains(file)) {
          selectedFilesList.add(file);
        }
        mobileAnnotationInfo.setFileSelected(true);

        ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo =
            createServiceMobileMainAnnotationInfo(file);
        mobileAnnotationInfo.setMainAnnotationInfo(mobileMainAnnotationInfo);

        for (int i = 0; i < fileCallableNodeInfoList.size(); i++) {
          CallableNodeInfo callableInfo = fileCallableNodeInfoList.get(i);
          ServiceMobileDetailAnnotationInfo detailAnnotationInfo =
              new ServiceMobileDetailAnnotationInfo("", callableInfo.getSignature(),
                  callableInfo.getParameters(), "", "/" + callableInfo.getName(), false, false);
          detailAnnotationInfo.setIncludeFileName(callableInfo.getIncludeFileName());
          detailAnnotationInfo.setNodeType(callableInfo.getNodeType());
          mobileDetailAnnotationInfoList.add(detailAnnotationInfo);
        }

        mobileAnnotationInfo.setDetailAnnotationInfoList(mobileDetailAnnotationInfoList);
        model.put(file, mobileAnnotationInfo);
      } else {
        ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
        List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList =
            mobileAnnotationInfo.getDetailAnnotationInfoList();
        List<ServiceMobileDetailAnnotationInfo> addList = new ArrayList<>();

        ArrayList<ServiceMobileDetailAnnotationInfo> selectedRoutinesInfoList =
            selectedRoutinesInfoMap.get(file);
        if (selectedRoutinesInfoList == null)
          selectedRoutinesInfoList = new ArrayList<>();

        for (int i = 0; i < fileCallableNodeInfoList.size(); i++) {
          CallableNodeInfo callableNodeInfo = fileCallableNodeInfoList.get(i);
          ServiceMobileDetailAnnotationInfo detailAnnotationInfo = null;
          int flag = 0;
          for (int j = 0; j < mobileDetailAnnotationInfoList.size(); j++) {
            ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo =
                mobileDetailAnnotationInfoList.get(j);
            if (callableNodeInfo.getSignature().equals(mobileDetailAnnotationInfo.getName())
                || callableNodeInfo.getName().equals(mobileDetailAnnotationInfo.getName())) {
              flag = 1;
            }
          }

          if (flag == 0) {
            detailAnnotationInfo =
                new ServiceMobileDetailAnnotationInfo("", callableNodeInfo.getSignature(),
                    callableNodeInfo.getParameters(), "", "/" + callableNodeInfo.getName(), false, false);
            detailAnnotationInfo.setIncludeFileName(callableNodeInfo.getIncludeFileName());
            detailAnnotationInfo.setNodeType(callableNodeInfo.getNodeType());
            addList.add(detailAnnotationInfo);
          }
        }

        mobileDetailAnnotationInfoList.addAll(addList);
        selectedRoutinesInfoList.addAll(addList);
        mobileAnnotationInfo.setDetailAnnotationInfoList(mobileDetailAnnotationInfoList);
        model.put(file, mobileAnnotationInfo);
        selectedRoutinesInfoMap.put(file, selectedRoutinesInfoList);
      }
      updateFileMainAnnotationInfo(file);
    }
  }


  /**
   * For each dropped row that has a name and is not an invoke row, any CRUD row with the same name
   * is replaced at the same index by a blank row keeping its operation, with read getting a filter
   * URI from the dropped row's first parameter.
   */
  private void updateCrudList(IFile file,
      ArrayList<ServiceMobileDetailAnnotationInfo> removeList) {
    ArrayList<ServiceMobileDetailAnnotationInfo> crudList = crudListInfoMap.get(file);
    if (crudList == null) {
      return;
    }

    ArrayList<ServiceMobileDetailAnnotationInfo> detailAnnotationInfoList =
        removeList;
    ArrayList<ServiceMobileDetailAnnotationInfo> detailAnnotationInfoList2 =
        new ArrayList<ServiceMobileDetailAnnotationInfo>();
    // Iterates over a copy so the index used for the replacement stays tied to the original
    // positions.
    for (int i = 0; i < crudList.size(); i++) {
      detailAnnotationInfoList2.add(crudList.get(i));
    }
    for (int i = 0; i < detailAnnotationInfoList.size(); i++) {
      ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo =
          detailAnnotationInfoList.get(i);
      for (int j = 0; j < detailAnnotationInfoList2.size(); j++) {
        ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo2 =
            detailAnnotationInfoList2.get(j);
        if ((mobileDetailAnnotationInfo.getName()
            .equals(mobileDetailAnnotationInfo2.getName()))
            && (!Messages.INVOKE
                .equals(mobileDetailAnnotationInfo.getOperation()))
            && (!"".equals(mobileDetailAnnotationInfo.getName()))) {
          String operation = mobileDetailAnnotationInfo2.getOperation();
          ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo3 =
              new ServiceMobileDetailAnnotationInfo();
          mobileDetailAnnotationInfo3.setOperation(operation);
          if (Messages.READ.equals(operation)) {
            String parameterName = getParameter(mobileDetailAnnotationInfo);
            mobileDetailAnnotationInfo3.setUri("?filter={" + parameterName + "}");
          }
          crudList.remove(mobileDetailAnnotationInfo2);
          crudList.add(j, mobileDetailAnnotationInfo3);
        }
      }
    }
    crudListInfoMap.put(file, crudList);
  }

  /**
   * First parameter name, or "filter" when there are none or the name is "<Non-standard name>";
   * parameters pKey and pMax give "pKey".
   */
  private String getParameter(ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo) {
    String parameterName = null;
    if (!mobileDetailAnnotationInfo.getParameters().isEmpty()) {
      parameterName = mobileDetailAnnotationInfo.getParameters().get(0).getName();
    }
    if ((parameterName == null)
        || (parameterName.equalsIgnoreCase("<Non-standard name>"))) {
      parameterName = "filter";
    }
    return parameterName;
  }

  /**
   * Same rule for a routine's parameters.
   */
  private String getParameter(CallableNodeInfo info) {
    String parameterName = null;
    if (!info.getParameters().isEmpty()) {
      parameterName = info.getParameters().get(0).getName();
    }
    if ((parameterName == null)
        || (parameterName.equalsIgnoreCase("<Non-standard name>"))) {
      parameterName = "filter";
    }
    return parameterName;
  }

  /**
   * Callback from the routine selection composite; it does nothing here.
   */
  @Override
  public void checkPageComplete() {}

  /**
   * Indexes annotations by name: top-level ones under their own name, and those on procedures and
   * functions under "routine#__#annotation", for example "getOrders#__#" followed by the
   * annotation name; returns an empty map for a null unit.
   */
  public java.util.Map<String, java.util.List<com.daltelin.pdt.core.ast.Annotation>> getAllAnnotation(
      ICompilationUnit cu) {
    Map<String, List<com.daltelin.pdt.core.ast.Annotation>> map =
        new HashMap<String, List<com.daltelin.pdt.core.ast.Annotation>>();
    if (cu != null) {
      for (com.daltelin.pdt.core.ast.Annotation ann : cu.getAnnotations()) {
        if (map.get(ann.getName()) == null) {
          map.put(ann.getName(), new ArrayList<com.daltelin.pdt.core.ast.Annotation>());
        }
        map.get(ann.getName()).add(ann);

      }
      java.util.List<IASTNode> nodes = new java.util.ArrayList<IASTNode>();
      nodes.addAll(cu.getProcedures());
      nodes.addAll(cu.getFunctions());
      for (IASTNode iastNode : nodes) {
        for (com.daltelin.pdt.core.ast.Annotation ann : AnnotationUtil.getAnnotations(iastNode)) {
          if (map.get(iastNode.getName() + "#__#" + ann.getName()) == null) {
            map.put(iastNode.getName() + "#__#" + ann.getName(),
                new ArrayList<com.daltelin.pdt.core.ast.Annotation>());
          }
          map.get(iastNode.getName() + "#__#" + ann.getName()).add(ann);

        }

      }

      return map;
    } else {
      return map;
    }
  }

  /**
   * First resource-mapping annotation of the routine, or null.
   */
  public com.daltelin.pdt.core.ast.Annotation getMobileDetailAnnotation(
      java.util.Map<String, java.util.List<com.daltelin.pdt.core.ast.Annotation>> annMap, ICompilationUnit cu,
      String routineName) {
    Map<String, com.daltelin.pdt.core.ast.Annotation> operationAnnMap = getResourceMappingAnnotations(annMap);
    com.daltelin.pdt.core.ast.Annotation ann = operationAnnMap.get(routineName);
    return ann;
  }

  /**
   * First REST export annotation of the routine, or null.
   */
  public com.daltelin.pdt.core.ast.Annotation getRestDetailAnnotation(
      java.util.Map<String, java.util.List<com.daltelin.pdt.core.ast.Annotation>> annMap, ICompilationUnit cu,
      String routineName) {
    Map<String, com.daltelin.pdt.core.ast.Annotation> operationAnnMap = getRestDetailAnnotation(annMap);
    com.daltelin.pdt.core.ast.Annotation ann = operationAnnMap.get(routineName);
    return ann;
  }

  /**
   * Keeps one annotation per routine for keys naming the export annotation; the part before "#__#"
   * is the routine, so a top-level key without the separator is kept under its whole name.
   */
  private Map<String, com.daltelin.pdt.core.ast.Annotation> getRestDetailAnnotation(
      Map<String, List<com.daltelin.pdt.core.ast.Annotation>> annMap) {
    Map<String, com.daltelin.pdt.core.ast.Annotation> operationAnnMap =
        new HashMap<String, com.daltelin.pdt.core.ast.Annotation>();
    Set<String> keys = annMap.keySet();
    for (String key : keys) {
      if (key.contains("openapi.openedge.export")) {
        String[] parts = key.split("#__#");
        String operationName = null;
        if (parts != null && parts.length > 0)
          operationName = parts[0];
        if (operationName != null) {
          List<com.daltelin.pdt.core.ast.Annotation> ann = annMap.get(key);
          if (ann != null && ann.size() > 0)
          operationAnnMap.put(operationName, ann.get(0));
        }
      }
    }
    return operationAnnMap;
  }

  /**
   * Same grouping for the resource-mapping annotation.
   */
  private Map<String, com.daltelin.pdt.core.ast.Annotation> getResourceMappingAnnotations(
      Map<String, List<com.daltelin.pdt.core.ast.Annotation>> annMap) {
    Map<String, com.daltelin.pdt.core.ast.Annotation> operationAnnMap =
        new HashMap<String, com.daltelin.pdt.core.ast.Annotation>();
    Set<String> keys = annMap.keySet();
    for (String key : keys) {
      if (key.contains("progress.service.resourceMapping")) {
        String[] parts = key.split("#__#");
        String operationName = null;
        if (parts != null && parts.length > 0)
          operationName = parts[0];
        if (operationName != null) {
          List<com.daltelin.pdt.core.ast.Annotation> ann = annMap.get(key);
          if (ann != null && ann.size() > 0)
          operationAnnMap.put(operationName, ann.get(0));
        }
      }
    }
    return operationAnnMap;
  }

  /**
   * Callback stubs with no behaviour on this page.
   */
  @Override
  public IRunnableContext getRunnableContext() {
    return null;
  }

  @Override
  public List<CallableNodeInfo> getOperations(IFile file, IProgressMonitor monitor) {
    return null;
  }

  @Override
  public void updatePersistentAttribute() {

  }

  @Override
  public void updateExecutionMode() {

  }

  @Override
  public ISelection getSelection() {
    return null;
  }


  @Override
  public void setExecutionMode(DefineServiceInterfaceWizardPage.DefinitionMode newDefinitionMode) {

  }


  @Override
  public DefineServiceInterfaceWizardPage.DefinitionMode getExecutionMode() {
    return null;
  }


  /**
   * Fills the parent field combo with the chosen table's column names, sorted, and selects the
   * first; a table with no columns leaves the previous items in place.
   */
  private void handleParentTableSelection() {
    int x = foreignKeyParentTableCombo.getSelectionIndex();
    if (x != -1) {
      String parentTableName = foreignKeyParentTableCombo.getItem(x);
      for (Object obj : foreignKeySchemaObject.keySet()) {
        if (obj instanceof ITempTableInfo) {
          if (((ITempTableInfo) obj).getName().equals(parentTableName)) {
            ITempTableInfo parentTable = (ITempTableInfo) obj;
            IColumnInfo[] columnList = parentTable.getColumns();
            ArrayList<String> parentFieldList = new ArrayList<>();
            for (IColumnInfo col : columnList) {
              parentFieldList.add(col.getName());
            }
            if (!parentFieldList.isEmpty()) {
              Collections.sort(parentFieldList);
              foreignKeyParentFieldCombo.setItems(parentFieldList.toArray(new String[parentFieldList.size()]));
              foreignKeyParentFieldCombo.select(0);
            }
          }
        }
      }
    }
  }


  /**
   * True only for the foreign-key entry, matched exactly.
   */
  private boolean isForeignKeyType(String annotation) {
    return "Foreign Key".equals(annotation);
  }

  /**
   * Builds the text for the type at this index, via the foreign-key or the generic path; -1 does
   * nothing.
   */
  private void createAnnotationText(int x) {
    if (x != -1) {
      String annotation = annotationsCombo.getItem(x);
      if (isForeignKeyType(annotation)) {
        createForeignKeyAnnotationText();
      } else {
        createAnnotationText();
      }
    }
  }

  /**
   * Shows the foreign-key form or the property form for the type at this index; -1 does nothing.
   */
  private void createAnnotationLayout(int x) {
    if (x == -1) {
      return;
    }
    String annotation = annotationsCombo.getItem(x);
    if (!isForeignKeyType(annotation)) {
      createAnnotationLayout(annotation);
    } else {
      createForeignKeyComposite();
    }
  }

  /**
   * Opens a file dialog starting at the workspace location with source-file filters; cancelling
   * gives "", otherwise the absolute path is returned and a workspace file is shown by its full
   * path without the leading slash.
   */
  private String browseSchemaFile(Text schemaFileText) {
    String currSchemaFile = schemaFileText.getText();
    String selectedSchemaFile = ProjectPdtUtil.openFileDialog(getShell(),
        currSchemaFile,
        new String[] { "*.cls; *.p; *.i; *.w", "*.*" }, //$NON-NLS-1$ //$NON-NLS-2$
        new String[] { "OpenEdge Files (*.p, *.cls, *.i, *.w)", "All files (*.*)" }, //$NON-NLS-1$ //$NON-NLS-2$
        ResourcesPlugin.getWorkspace().getRoot()
            .getLocation().toOSString());
    if (selectedSchemaFile == null) {
      return ""; //$NON-NLS-1$
    }
    org.eclipse.core.runtime.IPath absolutePath = new org.eclipse.core.runtime.Path(selectedSchemaFile);
    IResource resource =
        ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(absolutePath);
    // The file lies outside the workspace. Without a ":" the path is not treated as having a drive
    // letter, and its first character is dropped from the shown text, e.g. "/home/x/a.p" is shown
    // as "home/x/a.p".
    if (resource == null) {
      String shownSchemaFile = selectedSchemaFile;
      if (!selectedSchemaFile.contains(":")) //$NON-NLS-1$
      {
        shownSchemaFile = selectedSchemaFile.substring(1);
      }
      schemaFileText.setText(shownSchemaFile);
    } else {
      String path = resource.getFullPath().toString();
      path = path.substring(1);
      schemaFileText.setText(path);
    }
    return selectedSchemaFile;
  }

  /**
   * Opens a resource dialog limited to .p and .cls files of the current project; cancelling gives
   * "", otherwise the path is shown without its first character.
   */
  private String browseParentSchemaFile(Text schemaFileText) {
    String selectedSchemaFile = ProjectPdtUtil.openResourceDialog(getShell(), Messages.PARENT_SCHEMA_FILE_SELECTION,
        Messages.SELECT_SCHEMA_FILE, 0, getResourceFilter(new String[] { "p", "cls" }, getOpenEdgeProject()));
    if (selectedSchemaFile == null) {
      return "";
    }

    org.eclipse.core.runtime.IPath path = new org.eclipse.core.runtime.Path(
        selectedSchemaFile);
    IResource resource =
        ResourcesPlugin.getWorkspace().getRoot().getFile(path);

    if (resource != null) {
      schemaFileText.setText(path.toOSString().substring(1));
    }
    return selectedSchemaFile;
  }

  /**
   * Keeps files with a listed extension (case-insensitive), the current project, and folders whose
   * names do not start with '.'; everything else is filtered out.
   */
  private IResourceFilter getResourceFilter(final String[] extensions, final IOpenEdgeProject project) {
    return new com.daltelin.pdt.project.ui.IResourceFilter() {

      @Override
      public boolean include(IResource resource) {
        if (resource instanceof IFile) {
          IFile file = (IFile) resource;
          String fileExt = file.getFileExtension();
          for (final String ext : extensions) {
            if (ext.equalsIgnoreCase(fileExt)) {
              return true;
            }
          }
        } else if (resource instanceof IProject) {
          IProject proj = (IProject) resource;
          if (project.getName().equals(proj.getName()))
            return true;
        } else if (resource instanceof IFolder) {
          IFolder folder = (IFolder) resource;
          // hidden folders are skipped
          if (!folder.getName().startsWith(".")) //$NON-NLS-1$
            return true;
        }
        return false;
      }
    };
  }

}
