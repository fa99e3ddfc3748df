/*
 * Builds and checks the page where a new class is defined. createControl lays out a scrolled,
 * three-column form with fields for container, package and name, modifier checkboxes, the
 * superclass, the implemented interfaces, stub generation, error handling and generation style. It
 * registers this page as the Listener for the form's modify, selection and focus events.
 * validateEvent runs the inherited checks and then a fixed chain of set... methods that copy
 * widget state into the shared ClassInfo, stopping at the first that returns false. The superclass
 * and interface choices come from selection dialogs fed by the project's code model, with gatherer
 * classes deciding which types are offered. The typeInfo field holds the last resolved superclass
 * and is read later by the serializable check, so setSuperClassName must run before
 * setSerializable.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.ClassInfo;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.InvalidNameException;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.metadata.search.CodeModelElementProvider;
import com.daltelin.core.metadata.search.ICodeElementProvider;
import com.daltelin.core.metadata.search.IOpenEdgeElementGatherer;
import com.daltelin.core.metadata.search.ITypeFilter;
import com.daltelin.core.metadata.search.TypeInfoGatherer;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.preferences.OEProjectPreferences;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.dialogs.ClassLabelProvider;
import com.daltelin.pdt.text.dialogs.ClassesSelectionDialog;
import com.daltelin.pdt.text.dialogs.MultipleClassSelectionDialog;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ClassWizardPage extends InterfaceWizardPage implements
        Listener {
    /**
     * Final and abstract exclude each other: checking either one clears and disables the other, so
     * at most one is selected when the setters read them.
     */
    protected Button finalButton;
    protected Button abstractButton;
    protected Button constructorButton;
    protected Button destructorButton;
    /**
     * Copied into ClassInfo by setGenerateInheritedConstructors each time the validation chain
     * gets that far.
     */
    protected Button inheritedConstructorsButton;
    /**
     * Holds the superclass full name, typed or picked. handleSuperClass also stores the picked
     * ITypeInfo as widget data. Its trimmed text is what setSuperClassName checks.
     */
    protected Text txtSuperClass;
    protected Button addButton;
    protected Table tableInterface;
    /**
     * Input of interfaceViewer. Because it is a HashSet, adding an equal ITypeInfo twice keeps one
     * entry. The viewer shows changes only after refresh is called.
     */
    protected HashSet<ITypeInfo> interfaceSet;
    protected Button removeButton;
    protected Button userWidgetPoolButton;
    protected Button serializableButton;
    protected TableViewer interfaceViewer;
    /**
     * Model shared with the wizard. Each set... method writes its widget's state here, and the
     * error-handling choices are first seeded into it from preferences while the controls are
     * built.
     */
    protected ClassInfo wizardInfo;
    
    protected Button listSuperClassesButton;
    protected Label containerLabel;
    protected Label packageLabel;
    protected Label nameLabel;
    protected Label interfacesLabel;
    protected Label superclassLabel;
    protected Label purposeLabel;
    protected Label descriptionLabel;
    /**
     * Radio pair choosing routine-level or block-level error handling; both are enabled only while
     * errorHandlingStatement is checked.
     */
    private Button addRoutinelevelButton;
    private Button addBlocklevelButton;
    private Button generateExceptions;
    private Button generateDefaults;
    /**
     * Receives the file name from setClassName. It also supplies the package name against which
     * package-private superclass constructors are judged accessible.
     */
    private FileContainerData containerData;
    /**
     * Starts as the raw preference value. After setGenerationStyle it is exactly "mExceptions" or
     * "mdefaults".
     */
    private String methodGenerationStyle;
    private Button errorHandlingStatement;
    /**
     * Last resolved superclass type, set either by the selection dialog or by the code-model
     * lookup in setSuperClassName. setSerializable reads it to decide whether a serializable class
     * may extend it.
     */
    private ITypeInfo typeInfo;
    
    /**
     * Sets the page title, description and image, sets the wizard's window title and turns off
     * wizard help. The ClassInfo is given to the superclass through setModelInfo and also kept in
     * wizardInfo for the setters below.
     */
    public ClassWizardPage(NewClassWizard wizard,
            ISelection selection, ClassInfo wizardInfo, FileContainerData containerData) {
        
        super(wizard, selection, containerData);        
        this.setTitle(Messages.ClassWizardPage_wizard_title);
        this.setDescription(Messages.ClassWizardPage_wizard_description);
        this.setImageDescriptor(SharedImages.getImageDescriptor("icons/16/Class.gif")); //$NON-NLS-1$
        this.selection = selection;
        wizard.setWindowTitle(Messages.ClassWizardPage_window_title);
        wizard.setHelpAvailable(false);
        this.setModelInfo(wizardInfo);
        this.wizardInfo = wizardInfo;
        this.containerData = containerData;
    }
    
    /**
     * Returns the ClassInfo that the set... methods fill in during validation.
     */
    public Object getModelInfo() {
        return wizardInfo;
    }    

    public void createControl(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
                "com.daltelin.pdt.text.NewClassWizard"); //$NON-NLS-1$

        // The page starts incomplete and is set incomplete again at the end, after the initial
        // texts have been filled in.
        setPageComplete(false); 
        // mainShell parents the information dialog that showSuperClasses opens while the code
        // model is still building.
        mainShell = parent.getShell();
        // scrollable container holding the wizard contents
        ScrolledComposite scrollComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.BORDER);
        // Expanding both ways lets the form fill the visible area. The minimum size set at the end
        // makes the vertical scrollbar appear once the page is smaller than the form.
        scrollComposite.setExpandHorizontal(true);
        scrollComposite.setExpandVertical(true);
        
        // The form's three-column GridLayout is set only near the end. Cells are still filled in
        // creation order, so the number of widgets created here, empty Labels included, decides
        // the column each control lands in.
        Composite container = new Composite(scrollComposite, SWT.NONE);        

        // Container/directory of the file to be created
        containerLabel = new Label(container, SWT.NONE);
        containerLabel.setText(Messages.ClassWizardPage_package_root_label);

        txtContainer = new Text(container, SWT.BORDER);
        txtContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Every text and button registers this page for FocusIn, so handleFocusEvent can show the
        // hint for the focused control.
        txtContainer.addListener(SWT.FocusIn, this);

        containerSelectionButton = new Button(container, SWT.NONE);
        containerSelectionButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        containerSelectionButton.setText(Messages.ClassWizardPage_select_package_root_label);
        containerSelectionButton.addListener(SWT.FocusIn, this);
        containerSelectionButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                showContainer();
            }
        });

        // Package to create the Class/Interface in
        packageLabel = new Label(container, SWT.NONE);
        packageLabel.setText(Messages.ClassWizardPage_package_label);

        txtPackage = new Text(container, SWT.BORDER);
        txtPackage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        txtPackage.addListener(SWT.FocusIn, this);

        // Modify events from the container and package fields, like those from the name,
        // description, purpose and superclass fields, are routed to this page's handleEvent.
        txtContainer.addListener(SWT.Modify, this);
        txtPackage.addListener(SWT.Modify, this);

        packageSelectionButton = new Button(container, SWT.NONE);
        packageSelectionButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        packageSelectionButton.setText(Messages.ClassWizardPage_select_package_label);
        packageSelectionButton.addListener(SWT.FocusIn, this);

        packageSelectionButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                showPackage();
            }
        });

        // Seperator
        Label label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        // Full-width separator spanning all three columns between the location rows and the name
        // row.
        label.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, false, false, 3, 1));

        // Name of class/interface
        nameLabel = new Label(container, SWT.NONE);
        nameLabel.setText(Messages.ClassWizardPage_class_name_label);

        txtName = new Text(container, SWT.BORDER);
        txtName.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        txtName.addListener(SWT.Modify, this);
        txtName.addListener(SWT.FocusIn, this);

        //empty label for formating purposes
        new Label(container, SWT.NONE);

        //modifiers label
        label = new Label(container, SWT.NONE);
        label.setText(Messages.ClassWizardPage_modifiers_label);

        Composite modifiersComp = new Composite(container, SWT.NONE);
        // Four columns, one per modifier checkbox, with no side margin so the boxes line up with
        // the fields above.
        GridLayout layout = new GridLayout(4, false);
        layout.marginWidth = 0;
        modifiersComp.setLayout(layout);
        // Spans the field and button columns so the four checkboxes sit in one row.
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        modifiersComp.setLayoutData(gridData);

        // Final button
        finalButton = new Button(modifiersComp, SWT.CHECK);
        finalButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        finalButton.setText(Messages.ClassWizardPage_is_final_label);
        finalButton.setToolTipText(Messages.ClassWizardPage_is_final_tooltip);

        finalButton.addListener(SWT.FocusIn, this);
        // The page listener and the exclusion listener below both receive each Selection event, in
        // the order they were added.
        finalButton.addListener(SWT.Selection, this);

        // on selection, set and disable abstract button if checked
        finalButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {            
                if (finalButton.getSelection()) {
                    abstractButton.setSelection(false);
                    abstractButton.setEnabled(false);
                } else if (!abstractButton.getEnabled()) {
                    abstractButton.setEnabled(true);
                }                
            }
        });        

        // Abstract button
        abstractButton = new Button(modifiersComp, SWT.CHECK);
        abstractButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        abstractButton.setText(Messages.ClassWizardPage_is_abstract_label);
        abstractButton.setToolTipText(Messages.ClassWizardPage_is_abstract_tooltip);

        abstractButton.addListener(SWT.FocusIn, this);
        abstractButton.addListener(SWT.Selection, this);

        // on selection, set and disable final button if checked
        abstractButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {            
                if (abstractButton.getSelection()) {
                    finalButton.setSelection(false);
                    finalButton.setEnabled(false);
                } else if (!finalButton.getEnabled()) {
                    finalButton.setEnabled(true);
                }
            }
        });        

        // UseWidgetPool button
        userWidgetPoolButton = new Button(modifiersComp, SWT.CHECK);
        userWidgetPoolButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        userWidgetPoolButton.setText(Messages.ClassWizardPage_use_widgetpool_label);
        userWidgetPoolButton.setToolTipText(Messages.ClassWizardPage_use_widgetpool_tooltip);

        userWidgetPoolButton.addListener(SWT.FocusIn, this);
        userWidgetPoolButton.addListener(SWT.Selection, this);
        
        // Serializable button
        serializableButton = new Button(modifiersComp, SWT.CHECK);
        serializableButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        serializableButton.setText(Messages.ClassWizardPage_serializable_label);
        serializableButton.setToolTipText(Messages.ClassWizardPage_serializable_tooltip);

        serializableButton.addListener(SWT.FocusIn, this);
        serializableButton.addListener(SWT.Selection, this);

        // Adds the superclass label, text and select button as one full row. Subclasses may
        // override createInheritsField to change that row.
        createInheritsField(container);

        // Interfaces to implement
        interfacesLabel = new Label(container, SWT.NONE);
        // The label spans two rows so the table beside it and the Add and Remove buttons, stacked
        // in the third column, share its height.
        interfacesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));
        interfacesLabel.setText(Messages.ClassWizardPage_implements_label);

        tableInterface = new Table(container, SWT.MULTI | SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
        // Height hint of 35 pixels, so the table's preferred height does not depend on how many
        // interfaces are listed.
        gridData.heightHint = 35;
        tableInterface.setLayoutData(gridData);
        interfaceViewer = new TableViewer(tableInterface);
        interfaceViewer.setContentProvider(new InterfaceContentProvider());
        interfaceViewer.setLabelProvider(new ClassLabelProvider());
        // The viewer reads this live set through InterfaceContentProvider. Later code changes the
        // set and calls refresh instead of setting a new input.
        interfaceSet = new HashSet<ITypeInfo>();
        interfaceViewer.setInput(interfaceSet);

        // Selecting rows only toggles Remove; nothing is removed until Remove is pressed.
        interfaceViewer.getTable().addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                enableInterfaceRemoveButton();
            }
        });

        addButton = new Button(container, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
        addButton.setLayoutData(gridData);
        addButton.setText(Messages.ClassWizardPage_add_implements_label);
        addButton.addListener(SWT.FocusIn, this);

        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The interface dialog is parented to the Add button's shell.
                showInterfaces(addButton.getShell());
            }
        });

        removeButton = new Button(container, SWT.NONE);
        removeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        removeButton.setText(Messages.ClassWizardPage_remove_implements_label);
        // Starts disabled because no table row is selected yet.
        removeButton.setEnabled(false);
        removeButton.addListener(SWT.FocusIn, this);

        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeInterface();
            }
        });

        //Code elements options  checkbox        
        label = new Label(container, SWT.NONE);
        label.setText(Messages.ClassWizardPage_code_elements_options_label);
        gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        gridData.horizontalSpan = 3;
        label.setLayoutData(gridData);

        //Empty label for formating purposes
        new Label(container, SWT.NONE);
        
        //Generate code stubs
        label = new Label(container, SWT.NONE);
        label.setText(Messages.ClassWizardPage_code_method_stubs_label);

        //composite to contain the group of checkboxes
        // empty label for formatting purpose        
        new Label(container, SWT.NONE);
        // Empty Label is created to align the contents of the groups to be in line with the superclass fields 
        new Label(container, SWT.NONE);

        // Indented by 20 pixels so the checkboxes sit under their heading label.
        Composite codeGenComposite = new Composite(container, SWT.NONE);
        layout = new GridLayout(3,false);
        layout.marginWidth = 20;        
        codeGenComposite.setLayout(layout);
        
        gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        gridData.horizontalSpan = 2;
        
        codeGenComposite.setLayoutData(gridData);
        
        //Generate Constructor/Destructor checkbox
        createMethodsSection(codeGenComposite);
        
        // addSeperator adds an empty first-column label and a two-column separator, which keeps
        // the grid aligned.
        addSeperator(container);

        //empty label for formatting purposes
        new Label(container, SWT.NONE);
        // The preference seeds the model before the checkbox reads its initial state back from it.
        wizardInfo.setErrorHandle(OEPreferences.getBoolean("addErrorhandling")); //$NON-NLS-1$
        
        errorHandlingStatement = new Button(container, SWT.CHECK);                
        errorHandlingStatement.setText(Messages.ClassWizardPage_error_handle_stmt);
        
        errorHandlingStatement.addListener(SWT.FocusIn, this);       
        errorHandlingStatement.addListener(SWT.Selection, this);
        errorHandlingStatement.setSelection(wizardInfo.isErrorHandle());
        
        //add error handling statements checkbox is checked or unchecked.
        errorHandlingStatement.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                boolean isSelected = errorHandlingStatement.getSelection();
                wizardInfo.setErrorHandle(isSelected);
                // The two radio buttons matter only with the statement, so their enablement
                // follows its checked state. Their selection is kept while they are disabled.
                addBlocklevelButton.setEnabled(isSelected);
                addRoutinelevelButton.setEnabled(isSelected);
            }
        }); 
        
        //empty label for formatting purposes
        new Label(container, SWT.NONE);
        
        //empty label for formatting purposes
        new Label(container, SWT.NONE);
        
        //composite to hold the two checkboxes : addRoutineLevel and addBlockLevel
        Composite errorHandlingComposite = new Composite(container, SWT.NONE);
        layout = new GridLayout(3, true);
        layout.marginWidth = 20;      
        errorHandlingComposite.setLayout(layout);
        gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        gridData.horizontalSpan = 2;
        errorHandlingComposite.setLayoutData(gridData);
        // The block-level and routine-level preferences are each loaded into the model and then
        // shown on their radio buttons.
        wizardInfo.setAddBlockLevel(OEPreferences.getBoolean("addBlockLevelStmt")); //$NON-NLS-1$
            
        addBlocklevelButton = new Button(errorHandlingComposite, SWT.RADIO);
        addBlocklevelButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        addBlocklevelButton.setText(Messages.ClassWizardPage_block_level_error_label);

        addBlocklevelButton.addListener(SWT.FocusIn, this);
        addBlocklevelButton.addListener(SWT.Selection, this);
        addBlocklevelButton.setSelection(wizardInfo.isAddBlockLevel());
        
        // Enablement follows the checkbox state as already set from the model.
        addBlocklevelButton.setEnabled(errorHandlingStatement.getSelection());
        
        wizardInfo.setAddRountineLevel(OEPreferences.getBoolean("addRoutineLevelStmt")); //$NON-NLS-1$
        
        addRoutinelevelButton = new Button(errorHandlingComposite, SWT.RADIO);
        addRoutinelevelButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        addRoutinelevelButton.setText(Messages.ClassWizardPage_routine_level_error_label);

        addRoutinelevelButton.addListener(SWT.FocusIn, this);
        addRoutinelevelButton.addListener(SWT.Selection, this);
        addRoutinelevelButton.setSelection(wizardInfo.isAddRountineLevel());
        
        addRoutinelevelButton.setEnabled(errorHandlingStatement.getSelection());
        
        // If neither preference selected a level, error handling is turned on with block level, so
        // the pair never starts with no choice. Example: both level preferences false gives the
        // statement checked, block selected and both radios enabled, even when the error-handling
        // preference was false.
        if(!addBlocklevelButton.getSelection() && !addRoutinelevelButton.getSelection()){
        	errorHandlingStatement.setSelection(true);
        	addBlocklevelButton.setSelection(true);
	        wizardInfo.setAddBlockLevel(addBlocklevelButton.getSelection());
	        wizardInfo.setErrorHandle(errorHandlingStatement.getSelection());
	        addRoutinelevelButton.setEnabled(errorHandlingStatement.getSelection());
	        addBlocklevelButton.setEnabled(errorHandlingStatement.getSelection());
        }
        
        //empty label for formatting purposes
        new Label(container, SWT.NONE);
        
        //horizontal separator        
        label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.horizontalSpan = 2;
        gridData.heightHint = 5;
        label.setLayoutData(gridData);
        
        //get Generation style from preference setting
        methodGenerationStyle = OEPreferences.getPreference("generatedmethodstyle"); //$NON-NLS-1$

        Label genLabel = new Label(container, SWT.NONE);
        genLabel.setText(Messages.ClassWizardPage_interface_methods_generation_style_label);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.horizontalSpan = 3;
        genLabel.setLayoutData(gridData);
        
        //empty label for formatting purposes
        new Label(container, SWT.NONE);
        
        //method generation style option
        Composite generationStyleComp = new Composite(container, SWT.NONE);
        layout = new GridLayout();
        layout.marginWidth = 0;   
        generationStyleComp.setLayout(layout);
        
        gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        gridData.horizontalSpan = 2;
        
        generationStyleComp.setLayoutData(gridData);
        
        generateExceptions = new Button(generationStyleComp, SWT.RADIO);
        generateExceptions.setText(Messages.ClassWizardPage_generate_exceptions_for_method_button);
        generateExceptions.addListener(SWT.FocusIn, this);
        generateExceptions.addListener(SWT.Selection, this);
        // Comparisons are exact and case-sensitive. A stored value matching neither literal leaves
        // both radios unselected, and setGenerationStyle then yields "mdefaults".
        generateExceptions.setSelection(methodGenerationStyle.equals("mExceptions")); //$NON-NLS-1$
        
        generateDefaults = new Button(generationStyleComp, SWT.RADIO);        
        generateDefaults.setText(Messages.ClassWizardPage_generate_default_values_method_button);
        generateDefaults.addListener(SWT.FocusIn, this);
        generateDefaults.addListener(SWT.Selection, this);       
        generateDefaults.setSelection(methodGenerationStyle.equals("mdefaults")); //$NON-NLS-1$
                        
        //Description text box
        createDescription(container);

        //Purpose text box
        createPurpose(container);

        // A non-empty workbench selection moves focus straight to the name field. selection must
        // not be null here.
        if (!selection.isEmpty()) {
            txtName.setFocus();
        }

        showContainerFromSelection(); //Show the current container on the wizard if there is one
       
        // Pre-fills the superclass from the model. In SWT, setText fires a Modify event, which
        // reaches this page's listener.
        txtSuperClass.setText(wizardInfo.getSuperClassName());
        
        // clear old error/warning/information messages
        clearErrorMessages();

        // Set false again because the Modify events raised by the texts set above pass through
        // this page's handler.
        setPageComplete(false);
        // Three columns: label, field, button. Every row above was built to fill exactly three
        // cells.
        GridLayout gridLayout = new GridLayout(3,false);
        container.setLayout(gridLayout);
        
        scrollComposite.setContent(container);
        // The minimum size equals the form's preferred size, so the ScrolledComposite scrolls
        // instead of squeezing the controls.
        scrollComposite.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        setControl(scrollComposite);
    }

    /**
     * Adds a full-width separator, the description label and a wrapping multi-line text whose
     * Modify and FocusIn events reach this page.
     */
    protected void createDescription(Composite container) {
        //Seperator
        Label label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        label.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, false, false, 3, 1));

        // Description label
        descriptionLabel = new Label(container, SWT.NONE);
        descriptionLabel.setText(Messages.ClassWizardPage_class_description_label);

        // Description text area
        txtDescription = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        txtDescription.addListener(SWT.Modify, this);
        txtDescription.addListener(SWT.FocusIn, this);
        
        // Spans two columns and two rows. The cell left under the description label is taken by
        // the empty label that createPurpose adds first.
        GridData gdDesc = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2);
        
        // Set a specific height for this text area
        gdDesc.heightHint = 40;
        txtDescription.setLayoutData(gdDesc);
    }

    /**
     * Must follow createDescription: its first empty label fills the first column of the
     * description's second row, so the purpose label starts a fresh row.
     */
    protected void createPurpose(Composite container) {
        //empty label for formatting purposes
        new Label(container, SWT.NONE);
        
        // Purpose label
        purposeLabel = new Label(container, SWT.NONE);
        purposeLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        purposeLabel.setText(Messages.ClassWizardPage_class_purpose_label);

        // Purpose text area
        txtPurpose = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        txtPurpose.addListener(SWT.Modify, this);
        txtPurpose.addListener(SWT.FocusIn, this);
        
        // Same two-by-two span as the description, with a 40-pixel height hint so both text areas
        // start at the same size.
        GridData gdDesc = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2);
        // Set a specific height for this text area
        gdDesc.heightHint = 40;
        txtPurpose.setLayoutData(gdDesc);
    }    
    
    /**
     * Puts the constructor, destructor and inherited-constructors checkboxes in one row of the
     * three-column codeGenComposite. Their states reach ClassInfo only through the matching set...
     * methods during validation.
     */
    protected void createMethodsSection(Composite codeGenComposite) {
        constructorButton = new Button(codeGenComposite, SWT.CHECK);
        constructorButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        constructorButton.setText(Messages.ClassWizardPage_generate_constructor_label);
        constructorButton.addListener(SWT.Selection, this);
        constructorButton.addListener(SWT.FocusIn, this);
        
        //Generate Destructor checkbox
        destructorButton = new Button(codeGenComposite, SWT.CHECK);
        destructorButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        destructorButton.setText(Messages.ClassWizardPage_generate_destructor_label);
        destructorButton.addListener(SWT.FocusIn, this);
        destructorButton.addListener(SWT.Selection, this);
        
        inheritedConstructorsButton = new Button(codeGenComposite, SWT.CHECK);        
        inheritedConstructorsButton.setText(Messages.ClassWizardPage_generate_superclass_constructors_label);
        GridData igd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        inheritedConstructorsButton.setLayoutData(igd);
        inheritedConstructorsButton.addListener(SWT.FocusIn, this);
        inheritedConstructorsButton.addListener(SWT.Selection, this);
    }
    
    /**
     * Indented separator row: an empty first cell plus a 1-pixel separator across the other two
     * columns.
     */
    protected void addSeperator(Composite container) {
        //empty label for formating purposes
        new Label(container, SWT.NONE);
        
        //Seperator
        Label label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);        
        gd.horizontalSpan = 2;
        gd.heightHint = 1;
        label.setLayoutData(gd);
    }
    
    /**
     * Adds the superclass row. Unlike the container and package fields, its text field does not
     * take extra width.
     */
    protected void createInheritsField(Composite container) {
        // Superclass text
        superclassLabel = new Label(container, SWT.NONE);
        superclassLabel.setText(Messages.ClassWizardPage_superclass_label);

        txtSuperClass = new Text(container, SWT.BORDER);
        txtSuperClass.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        txtSuperClass.addListener(SWT.Modify, this);
        txtSuperClass.addListener(SWT.FocusIn, this);

        // Superclass button
        listSuperClassesButton = new Button(container, SWT.NONE);
        listSuperClassesButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        listSuperClassesButton.setText(Messages.ClassWizardPage_select_superclass_label);

        listSuperClassesButton.addListener(SWT.FocusIn, this);

        // Picking from the dialog replaces the text. Typing is still possible and is checked by
        // the same validation.
        listSuperClassesButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                handleSuperClass();
            }
        });
    }
    
    /**
     * Opens a multi-select dialog of interfaces from the container's project code model and merges
     * the choices into interfaceSet. Types added with the dialog's Add button are applied at once
     * and remembered in selectedInterfaces. On OK the dialog result is merged as well and pushed
     * to the model through setInterfaces; on cancel the Add-button additions are taken back out.
     */
    protected void showInterfaces(Shell parent) {

        IOpenEdgeProject oeproject = null;
        // With no container or no project the code model stays null, and that null is passed on to
        // CodeModelElementProvider.
        if (containerResource != null)
            oeproject =  OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(containerResource);
        
        ICodeModel codeModel = (oeproject == null ? null : oeproject.getCodeModel());

        // Restricts the dialog to the types InterfaceGatherer accepts.
        InterfaceGatherer ifaceGatherer = new InterfaceGatherer();
        ICodeElementProvider elementProvider = new CodeModelElementProvider(codeModel, ifaceGatherer);
        List<ITypeInfo> selectedInterfaces = new ArrayList<ITypeInfo>();
        final MultipleClassSelectionDialog dialog = new MultipleClassSelectionDialog(parent, elementProvider, Messages.ClassWizardPage_implements_dialog_title);

        dialog.setMatchingtype(Messages.ClassWizardPage_implements_matching_types);
        dialog.setHelpId("com.daltelin.pdt.text.InterfaceSelection");
        dialog.setRunnableContext(getContainer());

        // Add listener to "ADD' a class to the table
        Listener listener = new Listener() {

            public void handleEvent(Event event) {

                // Reads the dialog's current selection each time Add is pressed; a null selection
                // does nothing.
                Object[] selection = dialog.getCurrentSelectedElements();
                if (selection == null)
                    return;

                for (Object object: selection) {
                    ITypeInfo typeInfo = (ITypeInfo) object;
                    // Types already in the set are reported in the dialog's status line instead of
                    // being added again.
                    if (interfaceSet.contains(typeInfo)) {

                        // Just report that this class already exists in the status area.
                        dialog.updateStatus(new Status(IStatus.INFO, "com.daltelin.pdt.text", IStatus.OK, typeInfo.getFullName() + Messages.ClassWizardPage_implements_present_message, null)); //$NON-NLS-1$
                    } else {
                        selectedInterfaces.add(typeInfo);

                        // Just report that this class was added to the table.
                        dialog.updateStatus(new Status(IStatus.INFO, "com.daltelin.pdt.text", IStatus.OK, typeInfo.getFullName() + Messages.ClassWizardPage_implements_added_message, null)); //$NON-NLS-1$
                    }
                }
                // Adding to the set right away lets the table behind the dialog show the new rows
                // before the dialog closes. Repeating addAll for earlier presses has no effect on
                // a set.
                interfaceSet.addAll(selectedInterfaces);

                interfaceViewer.refresh(true);
            }
        };

        // Add the listener to the dialog
        dialog.addButtonListener(listener);        

        // OK merges the final dialog result. The contains check skips types already present.
        if (dialog.open() == Window.OK) {
            Object[] elObject = dialog.getResult();
            for (int i=0; i < elObject.length; i++) {
                if(!interfaceSet.contains(elObject[i]))
                    interfaceSet.add((ITypeInfo) elObject[i]);
            }
            
            setInterfaces();
        } else {           
            // Cancel removes every type added through Add during this dialog session. Example:
            // adding A and B, then cancelling, leaves the set as it was before the dialog opened.
            interfaceSet.removeAll(selectedInterfaces);
        }
        interfaceViewer.refresh(true);
    }
    
    /**
     * Offers only non-generic interfaces and leaves out the one interface whose full name matches
     * the string below.
     */
    private class InterfaceGatherer extends TypeInfoGatherer {
        public boolean gather(ITypeInfo type) {
            if (type.isInterface() && !type.isGeneric()) { 
                if (!"Progress.Lang.Error".equals(type.getFullName())) //$NON-NLS-1$
                    return true;
            }
            return false;
        }
    }
    /**
     * Shows the superclass dialog. If an ITypeInfo comes back, it is stored in typeInfo, its full
     * name is written into txtSuperClass and the type is kept as that widget's data. A null
     * result, as on cancel or while the model builds, leaves the field unchanged.
     */
    protected void handleSuperClass() {
    	
        Object result = showSuperClasses(listSuperClassesButton.getShell());
        
        if ( result != null && ( result instanceof ITypeInfo ) ) {
            typeInfo = ( ITypeInfo ) result;
            txtSuperClass.setText(typeInfo.getFullName());
            txtSuperClass.setData(typeInfo);
        }
    }

    /**
     * Hook for subclasses. By default only non-final, non-interface, non-generic classes are
     * offered.
     */
    protected IOpenEdgeElementGatherer getTypeGatherer() {
        return new ClassGatherer();
    }
    
    /**
     * No filter by default. A subclass may return one, which showSuperClasses passes to the
     * dialog.
     */
    public ITypeFilter getClassFilter() {
        return null;
    }
    
    /**
     * Returns the first picked element, or null when the dialog is cancelled or the code model is
     * still building. The dialog's filter starts from the current superclass text.
     */
    protected Object showSuperClasses(Shell parent) {
        
        IOpenEdgeProject oeproject = null;
        if (containerResource != null)
            oeproject =  OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(containerResource);
        
        ICodeModel codeModel = (oeproject == null ? null : oeproject.getCodeModel());
        
        // While the model is building, an information box is shown and null is returned without
        // opening the dialog.
        if (codeModel != null && codeModel.isModelBuilding()) {
            MessageDialog.openInformation(mainShell, "Info", Messages.ClassWizardPage_inherits_While_ToolingInProgress); //$NON-NLS-1$
            return null;
        }

        IOpenEdgeElementGatherer typeGatherer = getTypeGatherer();
        // The optional initial gatherer from getInitialTypeGatherer is passed alongside the main
        // one. It is null unless a subclass overrides the hook.
        ICodeElementProvider elementProvider = new CodeModelElementProvider(codeModel, typeGatherer, getInitialTypeGatherer());
        ClassesSelectionDialog dialog = new ClassesSelectionDialog(parent, elementProvider, getSuperclassDialogTitle() );

        dialog.setMatchingtype(Messages.ClassWizardPage_superclass_matching_types);
        dialog.setHelpId("com.daltelin.pdt.text.ClassSelection");

        dialog.setTypeFilter(getClassFilter());
        dialog.setRunnableContext(getContainer());

        String superClassName = txtSuperClass.getText().trim();
        dialog.setFilter(superClassName);     
        if (dialog.open() == Window.OK) {
            // Only the first element of the result is used.
            return dialog.getResult()[0];
        }
        return null;
    }

    /**
     * Hook that returns null by default; subclasses can supply a second gatherer for the
     * superclass dialog.
     */
    protected IOpenEdgeElementGatherer getInitialTypeGatherer() {
		return null;
	}

	/**
	 * Hook so subclasses can retitle the superclass dialog.
	 */
	protected String getSuperclassDialogTitle() {
		return Messages.ClassWizardPage_superclass_dialog_title;
	}

	/**
	 * Fixed default superclass name; subclasses may override it.
	 */
	protected String getDefaultSuperClass() {        
        return "Progress.Lang.Object"; //$NON-NLS-1$
    }

    /**
     * Offers classes that are not final, not interfaces and not generic, and remembers by full
     * name every type it rejects. A later type with a rejected full name is refused too. Example:
     * if a final type a.B is gathered first, a non-final type with the same full name met
     * afterwards is refused, but in the reverse order the first one is let through.
     */
    protected class ClassGatherer extends TypeInfoGatherer {

        /**
         * Keyed by full name; this gatherer only adds entries to it, and it lasts as long as the
         * gatherer.
         */
        Map<String, ITypeInfo> ignoredClasses = new HashMap<String, ITypeInfo>();

        public ClassGatherer() {            
        }

        public boolean gather(ITypeInfo type) {
            if (!type.isFinal() && !type.isInterface() && !type.isGeneric()) {
                return !ignoredClasses.containsKey(type.getFullName());
            } else {
                ignoredClasses.put(type.getFullName(), type);
            }
            return false;
        }
    }

    /** Validate class has accessible constructors 
     * 
     * @param type Type to be validated
     * 
     * @return True if valid otherwise false.
     */
    protected boolean hasAccessibleConstructors(ITypeInfo type) {
        
        IMethodInfo constructors[] = type.getConstructors();
                
        // A type listing zero constructors returns false, so a superclass must list at least one
        // constructor to pass.
        if (constructors.length == 0) {
            return false;
        }
        
        for ( IMethodInfo constructor : constructors) {
            if (constructor.isStatic())
                continue;
            
            if ( constructor.getAccessMode() == AccessMode.PUBLIC
                    || constructor.getAccessMode() == AccessMode.PROTECTED 
                    || constructor.getAccessMode() == AccessMode.PACKAGE_PROTECTED ) {
                return true;
            }
            
            // Example: a package-private constructor on a type in package a.b qualifies only when
            // containerData's package name is exactly "a.b"; the comparison is case-sensitive.
            if ( constructor.getAccessMode() == AccessMode.PACKAGE_PRIVATE 
                    && type.getPackageName().equals(containerData.getPackageName())) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Trimmed, so " a.B " and "a.B" are checked alike.
     */
    protected String getSuperClassName() {
        return txtSuperClass.getText().trim();
    }

    /**
     * Stores the superclass name in the model. When a container is known and the name is
     * non-empty, it resolves the name in the project code model into typeInfo and rejects unknown,
     * name-mismatched, final or non-extendable types. Each failure sets one error message and
     * returns false. The self-inheritance and restricted-name checks run last, with or without a
     * container.
     */
    protected boolean setSuperClassName() {
        String superClass = getSuperClassName();

        try {
            // The model's setter rejects a malformed name before any lookup is tried.
            wizardInfo.setSuperClassName(superClass);
        } catch ( InvalidNameException e) {
            setErrorMessage(Messages.ClassWizardPage_invalid_superclass_error);
            return false;
        }
                
        // With no container or an empty name the lookup is skipped and typeInfo is left as it was.
        if ( containerResource != null && CorePdtUtil.isNotEmptyOrNull(superClass)) {           
                        
             OEProjectPlugin oeplugin = OEProjectPlugin.getDefault();
             IOpenEdgeProject codeProject = oeplugin.getOpenEdgeModel().getOpenEdgeProject(containerResource);
             if ( codeProject != null ) {                  
                 ICodeModel codeModel = codeProject.getCodeModel();
                 typeInfo = codeModel.getType(superClass); 

                 if ( typeInfo == null ) {
                    // The message depends on a project preference: with it off, the error points
                    // at that setting instead of saying the class does not exist.
                    if (!OEProjectPreferences.getBoolean("cachedlcproceduresstartup")) { //$NON-NLS-1$
                        setErrorMessage(Messages.ClassWizardPage_class_cache_unchecked);
                    } else {
                        setErrorMessage(Messages.ClassWizardPage_superclass_doesnt_exist);
                    }
                    return false;                 
                 }

                 // class is NOT an abl type nor exactly a qualified match
                 if ((!codeModel.isABLType(typeInfo)) && (!OEProjectUtil.isQualifiedNameExactMatch(superClass, typeInfo)) ) {
                        // Only types for which isABLType is false must match the typed name
                        // exactly through OEProjectUtil.isQualifiedNameExactMatch; types for which
                        // it is true pass as found.
                        setErrorMessage(Messages.classWizardPageErrorSuperCaseNotMatch);
                        return false;
                    }

                 if (typeInfo.isFinal()) {
                     setErrorMessage(MessageFormat.format(Messages.ClassWizardPage_error_super_is_final, new Object[]{superClass}));                    
                     return false;
                 }

                 if ( !hasAccessibleConstructors(typeInfo)) {
                     setErrorMessage(MessageFormat.format(Messages.ClassWizardPage_error_no_accessible_constructors, new Object[]{superClass}));
                     return false;
                 }
                // Once the superclass passes, a warning left on the page is replaced with the
                // superclass hint.
                if ( getMessageType() == IMessageProvider.WARNING ) {
                    setMessage(Messages.ClassWizardPage_superclass_message);
                }
            }
        }
        
        // Runs even when the lookup was skipped, so a class cannot name itself as its superclass
        // without a project.
        if (!checkClassHierarchyRecursion())
            return false;
        
        if(!checkRestrictedClasses())
        	return false;
        
        return true;
    }
    
    /**
     * This method checks that cannot extend certain classes.
     * 
     * If user selects one of the restricted classes from project cache the corresponding error message is displayed in the Wizard.
     */
    private boolean checkRestrictedClasses() {
    	String superClassName = getSuperClassName();
    	// Case-insensitive comparison against each name in NewClassWizard.VORBOTTEN_SUPER_CLASSES.
    	// A match reuses the final-superclass error message.
    	for (String vorbottenClass : NewClassWizard.VORBOTTEN_SUPER_CLASSES) {
			if(vorbottenClass.equalsIgnoreCase(superClassName)){
				setErrorMessage(MessageFormat.format(Messages.ClassWizardPage_error_super_is_final, new Object[]{vorbottenClass}));                    
	            return false;
			}
		}
		return true;
	}

	/**
	 * Builds the new class's full name from the package and the name, and fails when the
	 * superclass equals it, ignoring case. A blank name has nothing to compare. Example: package
	 * "a.b." or "a.b" with name "Foo" gives "a.b.Foo", so superclass "A.B.FOO" fails.
	 */
	@Override
    protected boolean checkClassHierarchyRecursion() {
        
        String className = txtName.getText();        
        String packageName = txtPackage.getText();
        
        if (className.trim().length() == 0) {
            return true;
        }
        StringBuilder fullClassName = new StringBuilder();
        if (packageName.trim().length() > 0) {
            fullClassName.append(packageName.trim());
            // Accepts a package typed with or without a trailing dot.
            if (!packageName.endsWith(".")) {
                fullClassName.append(".");
            }
        }
        fullClassName.append(className.trim());
        String superClassName = getSuperClassName();
        if (superClassName.equalsIgnoreCase(fullClassName.toString())) {
            setErrorMessage(MessageFormat.format(Messages.ClassWizardPage_error_cannot_inherit_self, new Object[] { fullClassName.toString()}));
            return false;
        }
        return true;
    }

    /**
     * Always succeeds and hands the current interfaceSet to the model.
     */
    @Override
    protected boolean setInterfaces() {
        wizardInfo.setInterfaceNames(interfaceSet);    
        return true;
    }
    
    /**
     * This setter and the similar ones below each copy one checkbox into the model and never fail.
     * They return boolean only to fit the validation chain.
     */
    protected boolean setFinal () {
        wizardInfo.setFinal(finalButton.getSelection());
        return true;
    }
    
    protected boolean setAbstract () {
        wizardInfo.setAbstract(abstractButton.getSelection());
        return true;
    }
    
    protected boolean setWidgetPool () {
        wizardInfo.setUseWidgetPool(userWidgetPoolButton.getSelection());
        return true;
    }
    
    /**
     * Records the checkbox, then allows it only when the superclass text is empty or typeInfo is
     * serializable. Example: checked, with superclass "a.B" resolved to a non-serializable type,
     * gives the error; unchecked always passes.
     */
    protected boolean setSerializable () {
        
        boolean selection = serializableButton.getSelection();
        wizardInfo.setSerializable(selection);
        
        String superClassName = txtSuperClass.getText();
        boolean isValid = false;
        // true already implies that typeInfo is non-null.
        boolean serializable = typeInfo != null && typeInfo.isSerializable();
        if(selection) {
            // The raw, untrimmed text must be exactly empty to count as no superclass.
            if(("").equals(superClassName)) {
                isValid = true;
            } else { 
                if(typeInfo != null && serializable) {
                    isValid = true;
                } 
            }                  
        } else {
            isValid = true;
        }
        
        if(!isValid) {
            setErrorMessage(MessageFormat.format(Messages.ClassWizardPage_serializable_error, new Object[]{superClassName}));
            return false;
        }
        return true;
    }
    
    protected boolean setGenerateDefaultConstructor() {
        wizardInfo.setGenerateConstructor(constructorButton.getSelection());
        return true;
    }
    
    protected boolean setGenerateDestructor() {
        wizardInfo.setGenerateDestructor(destructorButton.getSelection()); 
        return true;
    }
    
    /**
     * A checked exceptions radio gives "mExceptions"; any other state, including neither radio
     * checked, gives "mdefaults".
     */
    protected boolean setGenerationStyle() {
        methodGenerationStyle = (generateExceptions.getSelection() ? "mExceptions" : "mdefaults"); //$NON-NLS-1$ //$NON-NLS-2$
        return true;
    }
    
    /**
     * Removes every selected row from interfaceSet, refreshes the table, then lets
     * enableInterfaceRemoveButton reflect whatever is still selected.
     */
    protected void removeInterface() {

        // The cast relies on TableViewer returning a StructuredSelection.
        StructuredSelection selection = (StructuredSelection) interfaceViewer.getSelection();
        if (selection == null || selection.isEmpty())
            return;

        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            interfaceSet.remove(iter.next());
        }
        interfaceViewer.refresh(true);
        enableInterfaceRemoveButton();
    }
    
    protected void enableInterfaceRemoveButton() {
        // Enabled exactly when at least one table row is selected.
        removeButton.setEnabled(!interfaceViewer.getSelection().isEmpty());
    }

    /**
     * Runs the inherited checks, then the setters in a fixed order, stopping at the first false.
     * Setters after a failure are skipped, so their widgets' state is not copied into the model
     * for that event. Order matters here: setSuperClassName refreshes typeInfo before
     * setSerializable reads it.
     */
    public boolean validateEvent(Event event) {

    	boolean valid = super.validateEvent(event);        
        
        if (valid) {
            if (!setFinal()) {
                valid = false;
            } else if (!setAbstract()) {
                valid = false;
            } else if(!setWidgetPool()) {
                valid = false;
            } else if(!setSuperClassName()) {
                valid = false;
            } else if (!setGenerateDestructor()) {
                valid = false;
            } else if (!setGenerateDefaultConstructor()) {
                valid = false; 
            } else if (!setGenerateInheritedConstructors()) {
                valid = false; 
            } else if (!setGenerationStyle()) {
            	valid = false;
            } else if (!setRoutineLevel()) {
            	valid = false;
            } else if (!setBlockLevel()) {
            	valid = false;
            } else if (!setSerializable()) {
                valid = false;
            }
        }

        return valid;       
        
    }
    
    protected boolean setGenerateInheritedConstructors() {
        wizardInfo.setGenerateInheritedConstructors(inheritedConstructorsButton.getSelection());
        return true;
    }
    
    /**
     * The null check covers calls made before createControl has built the radio buttons.
     */
    protected boolean setRoutineLevel() {
    	if (addRoutinelevelButton != null) {
    		wizardInfo.setAddRountineLevel(addRoutinelevelButton.getSelection());
    	}
    	return true;
    }
    
    protected boolean setBlockLevel() {
    	if (addBlocklevelButton != null) {
    		wizardInfo.setAddBlockLevel(addBlocklevelButton.getSelection());
    	}
    	return true;
    }
    
    /**
     * Sets the block-level radio and the model together so they agree. A programmatic setSelection
     * on an SWT radio does not deselect its sibling.
     */
    protected void setBlockLevelSelection(boolean selection){
    	addBlocklevelButton.setSelection(selection);
    	wizardInfo.setAddBlockLevel(selection);
    }

    /**
     * Maps the focused widget to its hint and shows it as the page message. A widget not in the
     * list leaves the current message in place.
     */
    @Override
    protected void handleFocusEvent(Event event) {
        String msg = ""; //$NON-NLS-1$

        if (event.widget == txtContainer)
            msg = Messages.ClassWizardPage_package_root_message;
        else if (event.widget == txtName)
            msg = Messages.ClassWizardPage_class_name_message;
        else if (event.widget == txtPackage)
            msg = Messages.ClassWizardPage_package_message;
        else if (event.widget == txtDescription)
            msg = Messages.ClassWizardPage_class_description_message;
        else if (event.widget == txtPurpose)
            msg = Messages.ClassWizardPage_class_purpose_message;
        else if (event.widget == txtSuperClass)
            msg = Messages.ClassWizardPage_superclass_message;
        else if (event.widget == finalButton)
            msg = Messages.ClassWizardPage_isfinal_message;
        else if (event.widget == abstractButton)
            msg = Messages.ClassWizardPage_isabstract_message;
        else if (event.widget == constructorButton)
            msg = Messages.ClassWizardPage_generate_constructor_message;
        else if (event.widget == destructorButton)
            msg = Messages.ClassWizardPage_generate_desctructor_message;
        else if (event.widget == userWidgetPoolButton)
            msg = Messages.ClassWizardPage_use_widgetpool_message;
        else if (event.widget == serializableButton)
            msg = Messages.ClassWizardPage_serializable_message;
        else if (event.widget == addButton)
            msg =Messages.ClassWizardPage_implements_message;
        else if (event.widget == removeButton)
            msg = Messages.ClassWizardPage_remove_implements_message;
        else if (event.widget == containerSelectionButton)
            msg = Messages.ClassWizardPage_select_package_root_message;
        else if (event.widget == packageSelectionButton)
            msg = Messages.ClassWizardPage_select_package_message;
        else if (event.widget == listSuperClassesButton)
            msg = Messages.ClassWizardPage_select_superclass_message;
        else if (event.widget == addRoutinelevelButton )
        	msg = Messages.ClassWizardPage_addRoutinelevel;
        else if (event.widget == addBlocklevelButton)
        	msg = Messages.ClassWizardPage_addBlocklevel;
        else if (event.widget == errorHandlingStatement)
        	msg = Messages.ClassWizardPage_addErrorStatement;
        else if (event.widget == generateExceptions)
        	msg = Messages.ClassWizardPage_generate_exceptions_for_method_msg;
        else if (event.widget == generateDefaults)
        	msg = Messages.ClassWizardPage_generate_default_values_method_msg;
        else if (event.widget == inheritedConstructorsButton)
        	msg = Messages.ClassWizardPage_generate_superclass_constructors_msg;

        // An empty string means no widget matched.
        if ( msg.length() > 0 ) {
            setMessage(msg);
        }
    }
    
    /**
     * Word placed into the shared name error messages.
     */
    protected String getFileNameType() {
        return "Class"; //$NON-NLS-1$
    }
    
    /**
     * Checks the class name in order: no spaces, not blank, a valid file path under the container,
     * then OOABLUtil.isValid and the model's own setter. On success the name becomes the file name
     * and self-inheritance is checked. Example: "My Class" stops at the first check, a name of two
     * spaces also fails the space check, and "" fails as blank.
     */
    @Override
    protected boolean setClassName() {
        String className = txtName.getText();

        if (className.indexOf(' ') != -1) {
            setErrorMessage(MessageFormat.format(Messages.InterfaceWizardPage_class_name_has_spaces_error, new Object[]{getFileNameType()}));
            return false;
        }
        
        if (className.trim().length() == 0 ) {
            setErrorMessage(MessageFormat.format(Messages.InterfaceWizardPage_interface_name_is_blank, new Object[]{getFileNameType()}));
            return false;
        }
        
        // getWizard() must be a WizardContainer. getContainerHandle turns the container text into
        // a resource handle for the path check.
        IContainer containerHandle = ((WizardContainer)getWizard()).getContainerHandle(txtContainer.getText());
        // validateFilePath returns null when the path is acceptable, otherwise the message to
        // show.
        String msg = validateFilePath(containerHandle, txtPackage.getText(), txtName.getText());
        if(msg != null) {   
            setErrorMessage(msg);
            return false;
        }
        
        if (!OOABLUtil.isValid(className)) {
            setErrorMessage(MessageFormat.format(Messages.ClassWizardPage_invalid_class_name_error, new Object[]{getFileNameType()}));
            return false;
        }
        
        try {
            wizardInfo.setClassName(className);
        } catch (InvalidNameException e1) {
            setErrorMessage(e1.getMessage());
            return false;
        }
        // Only a name that passed every check above reaches containerData.
        containerData.setFileName(className);
        
        if (!checkClassHierarchyRecursion())
            return false;
        
        return true;
    }
    
    /**
     * The last style computed by setGenerationStyle, or the raw preference value before any
     * validation has run.
     */
    public String getMethodGenerationStyle(){
    	return methodGenerationStyle;
    }
    /**
     * Read from the model, which setRoutineLevel updates on each validation that gets that far.
     */
    public boolean isAddRountineLevel(){
    	return wizardInfo.isAddRountineLevel();
    }
    public boolean isAddBlockLevel(){
    	return wizardInfo.isAddBlockLevel();
    }
    public boolean isErrorHandling(){
    	return wizardInfo.isErrorHandle();
    }
}
