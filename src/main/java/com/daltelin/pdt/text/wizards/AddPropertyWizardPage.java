/*
 * Builds the wizard page that collects a new property's name, access modes, accessor settings,
 * data type or class type, extent and insertion point, and writes each choice into the shared
 * AddPropertyWizardData and the property object it holds. The page itself listens to almost every
 * widget. handleEvent routes each Selection or Modify event by its source widget, updates the
 * data, reruns validate and sets page completion, while FocusIn events only show a hint. Three
 * nested listeners keep the property, Get and Set access radios consistent, and two anonymous
 * listeners keep Static and Abstract apart. Switching between the data-type and class kinds
 * disposes the type group and rebuilds it, copying the shared settings into a newly created
 * property.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.DataTypeProperty;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.OOABLProperty;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.metadata.PropertyFactory;
import com.daltelin.core.metadata.ReferenceProperty;
import com.daltelin.core.otm.OTMUtil;
import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.SharedImages;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for creating properties in OO source file Property is
 * represented by name, mode (what access type) and type (return type)
 * mode = [ public | private | protected ] type = 1. datatype, 2. class
 * name
 */

@SuppressWarnings("restriction")
public class AddPropertyWizardPage extends WizardPage implements Listener {

    /**
     * Each access radio registers one of these listeners before the page itself, and SWT notifies
     * listeners in the order they were added. So a click runs the listener first, and handleEvent
     * then revalidates with the mode the listener has just stored.
     */
    private AccessModifierListner accessModifierListner = new AccessModifierListner();
    private GetAccessModifierListener getAccessModifierListener = new GetAccessModifierListener();
    private SetAccessModifierListener setAccessModifierListener = new SetAccessModifierListener();
    /**
     * These strings label the Readable and Writable check boxes. disableChildControles also uses
     * them to recognise those boxes by their text and leave them enabled, so the labels and that
     * check always share the same value.
     */
    private static final String ENABLE_GET = "Readable"; //$NON-NLS-1$
    private static final String ENABLE_SET = "Writable"; //$NON-NLS-1$
    /**
     * Holds the type group most recently made by createGroup; it is replaced each time the kind
     * radios switch between data type and class.
     */
    private Group dataTypeGroup;
    private Text dataTypeConstantText;
    private Group getGroup;
    private Group setGroup;
    private Text nameText;
    private InsertionPositionComposite insertionPostionComposite;
    private Combo dataTypeSelectionCombo;
    /**
     * The class-kind widgets exist only after the class kind has been chosen. Until then they are
     * null, and the equals tests against them in handleEvent and handleFocusIn simply do not
     * match.
     */
    private Text classNameText;
    private Button browseButton;
    private Button classNoUndoButton;
    private Button dataTypeNoUndoButton;
    /**
     * Created with the data-type group. After a switch to the class kind the widget is disposed
     * but this field still refers to it, which is why validate tests isDisposed before reading its
     * selection.
     */
    private Button initialValueButton;
    private Button setBodyButton;
    private Button setButton;
    private Button getBodyButton;
    private Button getButton;
    private Button classButton;
    private Button dataTypeButton;
    private Composite kindComposite;
    private Button publicButton;
    private Button packageProtectedButton;
    private Button packagePrivateButton;
    private Button protectedButton;
    private Button privateButton;
    private Button getPublicButton;
    private Button getPackageProtectedButton;
    private Button getPackagePrivateButton;
    private Button getProtectedButton;
    private Button getPrivateButton;
    private Button setPublicButton;
    private Button setPackageProtectedButton;
    private Button setPackagePrivateButton;
    private Button setProtectedButton;
    private Button setPrivateButton;
    private Button staticButton;
    private Button abstractButton;
    private Button dataTypeExtentButton;
    private Button classExtentButton;
    private Text dataTypeExtentSize;
    private Text classExtentSize;
    /**
     * Shared with the rest of the wizard. The handlers write each choice both to its top-level
     * fields (name, modes, flags, extent use) and to the property object it holds, and validate
     * reads both back.
     */
    private AddPropertyWizardData wizardData;
    /**
     * When false, the access radios, Static, the two body boxes and the initial-value box are
     * created disabled, and isAbstractEnabled is false. That leaves the name, kind, type, extent,
     * No-Undo and the Readable/Writable boxes editable.
     */
    private boolean generateBody;

    /*
     * Past state of custom initial value button. Used to set & reset state (for
     * abstract property)
     */
    private boolean previousInitialValueButtonState = false;

    /*
     * This is used in enabling/disabling the abstract button.
     */
    final boolean isAbstractEnabled;
    /**
     * True when the enclosing type declaration has a named package. The package-protected and
     * package-private radios in all three access groups can be enabled only when this holds.
     */
    final boolean isNamedPackage;

    /**
     * Stores the shared data and the body flag, then derives the two fixed flags from the
     * enclosing type declaration; no widgets exist until createControl runs. Example: with bodies
     * generated, an abstract class gives isAbstractEnabled true, while an interface or a concrete
     * class gives false.
     */
    protected AddPropertyWizardPage(AddPropertyWizardData wizardData, boolean generateBody) {
        super("addpropertypage"); //$NON-NLS-1$
        this.wizardData = wizardData;
        this.generateBody = generateBody;
        setTitle(Messages.AddPropertyWizardPage_wizard_page_title);
        setImageDescriptor(SharedImages.getImageDescriptor("icons/16/property_wiz.gif")); //$NON-NLS-1$

        isAbstractEnabled = generateBody
                    && wizardData.getTypeDeclaration().isAbstract()
                    && !wizardData.getTypeDeclaration().isInterface();
        isNamedPackage = wizardData.getTypeDeclaration().hasNamedPackage();
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The property group uses four columns; the name row, the access row and the kind row each
        // span all four, so they stack vertically.
        Group propertyGroup = new Group(container, SWT.NONE);
        propertyGroup.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        GridLayout gridLayout_5 = new GridLayout(4, false);
        propertyGroup.setLayout(gridLayout_5);

        Composite propertyComposite = new Composite(propertyGroup, SWT.NONE);
        propertyComposite.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 4, 0));
        propertyComposite.setLayout(new GridLayout(2, false));

        Label nameLabel = new Label(propertyComposite, SWT.None);
        nameLabel.setText(Messages.AddPropertyWizardPage_property_name_label);

        nameText = new Text(propertyComposite, SWT.BORDER);
        // The name is capped at 128 characters. Each Modify event copies the trimmed text into the
        // data and the property and then revalidates.
        nameText.setTextLimit(128);
        nameText.setLayoutData(new GridData(GridData.FILL, SWT.LEFT, true, false));
        nameText.addListener(SWT.Modify, this);
        nameText.addListener(SWT.FocusIn, this);

        Composite accessCompostie = new Composite(propertyGroup, SWT.None);
        accessCompostie.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 4, 1));
        accessCompostie.setLayout(new GridLayout(1, true));
        createAccessModifier(accessCompostie);

        // Holds the two kind radios and, below them, the type group. A kind switch disposes only
        // Group children, so the radios survive every rebuild.
        kindComposite = new Composite(propertyGroup, SWT.None);
        kindComposite.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 4, 1));
        kindComposite.setLayout(new GridLayout(3, false));

        dataTypeButton = new Button(kindComposite, SWT.RADIO);
        dataTypeButton.setText(Messages.AddPropertyWizardPage_datatype_label);
        // Data type is the starting kind, matching the createDataTypeKind call at the end of this
        // method. handleEvent compares the kind radios against wizardData.getType(), so this
        // selection and that value have to agree.
        dataTypeButton.setSelection(true);
        dataTypeButton.addListener(SWT.Selection, this);
        dataTypeButton.addListener(SWT.FocusIn, this);

        classButton = new Button(kindComposite, SWT.RADIO);
        classButton.setText(Messages.AddPropertyWizardPage_asclass_label);
        classButton.addListener(SWT.Selection, this);
        classButton.addListener(SWT.FocusIn, this);

        getGroup = new Group(container, SWT.None);
        getGroup.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false, false));
        getGroup.setText(Messages.AddPropertyWizardPage_get_group_label);
        getGroup.setLayout(new GridLayout(2, false));

        getButton = new Button(getGroup, SWT.CHECK);
        getButton.setText(ENABLE_GET);
        getButton.addListener(SWT.Selection, this);
        getButton.addListener(SWT.FocusIn, this);
        // Both accessors start enabled with their public radios preselected, matching the
        // preselected public property radio, so validate's mode check passes from the start.
        getButton.setSelection(true);
        getBodyButton = new Button(getGroup, SWT.CHECK);
        getBodyButton.setText(Messages.AddPropertyWizardPage_get_body_label);
        getBodyButton.addListener(SWT.Selection, this);
        getBodyButton.addListener(SWT.FocusIn, this);
        // The body boxes are only meaningful when bodies are generated, so they are created
        // disabled otherwise.
        getBodyButton.setEnabled(generateBody);

        Composite getAccessCompostie = new Composite(getGroup, SWT.None);
        getAccessCompostie.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
        getAccessCompostie.setLayout(new GridLayout(1, true));
        createGetAccessModifier(getAccessCompostie);

        setGroup = new Group(container, SWT.NONE);
        setGroup.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false, false));
        setGroup.setText(Messages.AddPropertyWizardPage_set_group_label);
        setGroup.setLayout(new GridLayout(2, false));

        setButton = new Button(setGroup, SWT.CHECK);
        setButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        setButton.setText(ENABLE_SET);
        setButton.addListener(SWT.Selection, this);
        setButton.addListener(SWT.FocusIn, this);
        setButton.setSelection(true);
        setBodyButton = new Button(setGroup, SWT.CHECK);
        setBodyButton.setText(Messages.AddPropertyWizardPage_set_body_label);
        setBodyButton.addListener(SWT.Selection, this);
        setBodyButton.addListener(SWT.FocusIn, this);
        setBodyButton.setEnabled(generateBody);

        Composite setAccessCompostie = new Composite(setGroup, SWT.None);
        setAccessCompostie.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
        setAccessCompostie.setLayout(new GridLayout(1, true));
        createSetAccessModifier(setAccessCompostie);

        // The composite receives this page, and its changes reach handleEvent with the composite
        // as the event widget.
        insertionPostionComposite = new InsertionPositionComposite(container, 8, wizardData
                .getInsertionPointProvider(), this);
        insertionPostionComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        // The initial insertion position is copied at once so the data holds a position even if
        // the user never touches the composite.
        wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());

        // This must run after createAccessModifier, because createDataTypeKind reads
        // abstractButton's selection. The name field gets focus last so typing starts there.
        createDataTypeKind(createGroup(kindComposite, Messages.AddPropertyWizardPage_data_type_label));
        nameText.setFocus();
        setControl(container);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.daltelin.pdt.text.AddProperty"); //$NON-NLS-1$

        // Building the widgets already fires events: setting the extent text fires Modify, so
        // handleEvent runs and validate reports the blank name. These two calls reset the page to
        // a neutral, incomplete state. Finish stays disabled until a later event validates
        // successfully.
        setErrorMessage(null);
        setPageComplete(false);
    }

    /**
     * Runs the full validation. On failure it puts the caret in the name field with the text
     * selected, since the first checks concern the name. It returns the validation result
     * unchanged.
     */
    protected boolean revalidate() {
        boolean ok = validate();
        if (!ok) {
            nameText.setFocus();
            nameText.selectAll();
        }
        return ok;
    }

    /**
     * Validate the fields
     * 
     * @return true if all fields are valid
     */
    private boolean validate() {
        // The checks run in a fixed order, and the first failure sets its message and returns
        // false, so only one error shows at a time. Example: a name of only spaces trims to length
        // 0 and reports the blank-name error before the syntax check runs.
        if (wizardData.getName().trim().length() == 0) {
            setErrorMessage(Messages.AddPropertyWizardPage_property_name_blank_error);
            return false;
        }
        if (!OOABLUtil.isValid(wizardData.getName())) {
            setErrorMessage(Messages.AddPropertyWizardPage_invalid_name_label);
            return false;
        }

        // isPropertyExists sets its own error message for the clash it finds.
        if (isPropertyExists()) {
            return false;
        }

        // At least one of Readable and Writable must be ticked; a property with neither accessor
        // is rejected.
        if (!wizardData.getProperty().isGet() && !wizardData.getProperty().isSet()) {
            setErrorMessage(Messages.AddPropertyWizardPage_not_read_write_errror);
            return false;
        }

        // The initial-value box counts only while it still exists (it is disposed in the class
        // kind), is ticked and is enabled. Then a blank constant is an error. Example: ticked with
        // text " " trims to "" and fails, while a disabled box, for example with Extent on, is
        // skipped.
        if (initialValueButton != null
                && !initialValueButton.isDisposed()
                && initialValueButton.getSelection()
                && initialValueButton.isEnabled()
                && "".equals(dataTypeConstantText.getText().trim())) { //$NON-NLS-1$
            setErrorMessage(Messages.AddPropertyWizardPage_no_initial_value_error);
            return false;
        }

        // validateReturnType fails only on a missing or VOID type. An unknown type just sets a
        // warning, and validation continues.
        if (!validateReturnType()) {
            return false;
        }

        // handleEvent stores -1 for an empty size field, -2 for negative or unparsable text, and
        // otherwise the number. So -1 passes, -2 reports the too-small error, and any value above
        // 28000 is rejected; for example, 30000 shows the too-big message formatted with 28000.
        // The range is checked only while Extent is ticked.
        if (wizardData.isUseExtent()) {
            int extent = wizardData.getProperty().getExtent();
            if (extent < -1) {
                setErrorMessage(Messages.AddPropertyWizardPage_error_extent_size_too_small);
                return false;
            } else if (extent > 28000) {
                setErrorMessage(MessageFormat.format(Messages.AddPropertyWizardPage_error_extent_size_too_big,
                        Integer.valueOf(28000)));
                return false;
            }
        }

        // Check if Get mode is same as property mode (If Get is enabled)
        // or Set mode is same as property mode (If Set is enabled)
        if (!((wizardData.getProperty().isGet() && wizardData.getPropertyAccessMode() == wizardData.getGetAccessMode()) || (wizardData
                .getProperty().isSet() && wizardData.getPropertyAccessMode() == wizardData.getSetAccessMode()))) {
            // Example: the property is protected (2), only Writable is ticked, and the Set radio
            // is changed to private (0). Since 2 is not 0 and Get is off, this error shows. The
            // property access listener resets both accessor modes to the property mode, so a
            // mismatch appears only after an accessor radio is changed on its own.
            setErrorMessage(Messages.AddPropertyWizardPage_get_set_mode_error);
            return false;
        }

        // All checks passed. A warning set by validateReturnType may still be showing through
        // setMessage, because it does not block completion.
        return true;
    }

    private boolean validateReturnType() {
        // The type comes from the current property. createClassKind sets no type and copyProperty
        // copies none, so in the class kind the type stays whatever the new property holds until a
        // valid qualified name is entered.
        String type = wizardData.getProperty().getType();
        if (type == null || type.trim().length() == 0) {
            // The message is a shared prefix followed by a suffix chosen by kind: the data-type
            // suffix for a DataTypeProperty and the class suffix otherwise.
            String errorMessage = Messages.AddPropertyWizardPage_select_datatype_error_1;
            errorMessage += (wizardData.getProperty() instanceof DataTypeProperty) ? Messages.AddPropertyWizardPage_select_datatype_error_2
                    : Messages.AddPropertyWizardPage_select_datatype_error_3;
            setErrorMessage(errorMessage);
            return false;
        }
        IDataType dataType = DataTypes.getDataType(type);
        // A type that resolves to VOID is a hard error with the type name in the message, unlike
        // an unknown type.
        if (dataType != null && DataTypes.VOID.equals(dataType)) {
            setErrorMessage(MessageFormat.format(Messages.AddPropertyWizardPage_error_property_is_void, type));
            return false;
        }
        String classWarningMessage = Messages.AddPropertyWizardPage_invalid_class_name;
        // For both kinds an unrecognised type only sets a warning and the method still returns
        // true, so the page can finish with it. The earlier error is cleared first. With a valid
        // type, the default hint replaces the message only when one of the warnings is showing, so
        // a focus hint set by handleFocusIn stays in place. The data-type branch also clears a
        // class warning left over from a kind switch.
        if (wizardData.getProperty() instanceof DataTypeProperty) {
            boolean validType = WizardUtil.isValidInbuiltType(type);
            String dataTypeWarningMessage = Messages.AddPropertyWizardPage_invalid_inbuilt_type;
            setErrorMessage(null);
            if (!validType) {
                setMessage(dataTypeWarningMessage, IMessageProvider.WARNING);
            } else {
                if (dataTypeWarningMessage.equals(this.getMessage())
                        || classWarningMessage.equals(this.getMessage())) {
                    setMessage(Messages.AddPropertyWizardPage_data_type_combo_message);
                }
            }
        } else {
            // A class name is checked against the classes visible to the editor, given by
            // wizardData.getEditor().
            boolean validType = WizardUtil.isValidClassName(type, wizardData.getEditor());
            setErrorMessage(null);
            if (!validType) {
                setMessage(classWarningMessage, IMessageProvider.WARNING);
            } else {
                if (classWarningMessage.equals(this.getMessage())) {
                    setMessage(Messages.AddPropertyWizardPage_class_name_message);
                }
            }
        }
        return true;
    }

    private boolean isPropertyExists() {
        // A null or empty declaration list means there is nothing to clash with.
        if (wizardData.getDeclarationList() == null) {
            return false;
        }
        if (wizardData.getDeclarationList().isEmpty()) {
            return false;
        }
        // Names are compared case-insensitively, and the first match ends the search. Example: an
        // existing declaration named Count blocks the name COUNT. The error text is chosen by the
        // kind of declaration found.
        Iterator<AbstractDeclaration> iter = wizardData.getDeclarationList().iterator();
        while (iter.hasNext()) {
            IASTNode element = iter.next();
            if (element.getName().equalsIgnoreCase(wizardData.getName())) {
                if (element instanceof BufferDeclaration)
                    setErrorMessage(Messages.AddPropertyWizardPage_buffer_exists_error);
                else if (element instanceof PropertyDeclaration)
                    setErrorMessage(Messages.AddPropertyWizardPage_property_exists_error);
                else if (element instanceof VariableDeclarationStatement)
                    setErrorMessage(Messages.AddPropertyWizardPage_variable_exists_error);
                else if (element instanceof TemptableDeclaration)
                    setErrorMessage(Messages.AddPropertyWizardPage_temp_table_exists_error);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the data-type group: type combo, extent box and size, initial-value box and constant,
     * and No-Undo box. It then replaces the data's property with a new DataTypeProperty typed from
     * the combo and carrying the previous property's shared settings, so a kind switch keeps the
     * name, modes, flags and extent. On first creation there is no previous property, so the new
     * one is copied onto itself.
     */
    private void createDataTypeKind(Composite pComposite) {
        DataTypeProperty newProperty = PropertyFactory.createDataTypeProperty();
        // The cast relies on every property here being a ReferenceProperty. DataTypeProperty is
        // passed to copyProperty's ReferenceProperty parameter, so it is one.
        ReferenceProperty oldProperty = (ReferenceProperty) wizardData.getProperty();
        if (oldProperty == null) {
            oldProperty = newProperty;
        }

        Label dataTypeLabel = new Label(pComposite, SWT.NONE);
        dataTypeLabel.setText(Messages.AddPropertyWizardPage_type_label);
        dataTypeSelectionCombo = new Combo(pComposite, SWT.NONE);
        dataTypeSelectionCombo.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1));

        fillDataTypes(dataTypeSelectionCombo);
        // The listeners are added only after the combo has been filled, so filling and
        // preselecting the first entry do not reach handleEvent.
        dataTypeSelectionCombo.addListener(SWT.Modify, this);
        dataTypeSelectionCombo.addListener(SWT.FocusIn, this);
        dataTypeSelectionCombo.addListener(SWT.Selection, this);

        // The empty label takes the first of the group's three columns, so the extent controls
        // line up under the combo.
        new Label(pComposite, SWT.NONE);
        Composite eg = new Composite(pComposite, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        eg.setLayoutData(gd);
        eg.setLayout(gl);

        dataTypeExtentButton = new Button(eg, SWT.CHECK);
        dataTypeExtentButton.setText(Messages.AddPropertyWizardPage_extent_label);
        dataTypeExtentButton.addListener(SWT.FocusIn, this);
        dataTypeExtentButton.addListener(SWT.Selection, this);
        // The size field filters typed input to digits and holds at most five typed characters.
        // The largest such value, 99999, parses without overflow and is then rejected by
        // validate's 28000 limit.
        dataTypeExtentSize = makeIntegerField(eg);
        dataTypeExtentSize.addListener(SWT.FocusIn, this);
        dataTypeExtentSize.addListener(SWT.Modify, this);
        gd = new GridData();
        gd.widthHint = 40;
        dataTypeExtentSize.setLayoutData(gd);
        // This first follows the new, unticked box. The size field's enabled state is set again
        // below from the data once the previous extent setting is known.
        dataTypeExtentSize.setEnabled(dataTypeExtentButton.getSelection());
        dataTypeExtentSize.setTextLimit(5); // 5 digits

        // The box and the constant text share one row of the three-column group, with No-Undo in
        // the third cell.
        initialValueButton = new Button(pComposite, SWT.CHECK);
        initialValueButton.setText(Messages.AddPropertyWizardPage_initial_value_label);
        initialValueButton.addListener(SWT.Selection, this);
        initialValueButton.addListener(SWT.FocusIn, this);

        // This needs abstractButton, which createAccessModifier creates earlier. An initial value
        // is offered only when bodies are generated, no extent is used and Abstract is not ticked.
        // handleEvent applies the same rule again when Extent or Abstract changes.
        initialValueButton.setEnabled(generateBody && !wizardData.isUseExtent() && !abstractButton.getSelection());

        dataTypeConstantText = new Text(pComposite, SWT.BORDER);
        dataTypeConstantText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));

        // The constant text starts disabled because the box starts unticked. Ticking the box in
        // handleEvent enables it.
        dataTypeConstantText.setEnabled(false);
        dataTypeConstantText.addListener(SWT.Modify, this);
        dataTypeConstantText.addListener(SWT.FocusIn, this);
        dataTypeNoUndoButton = new Button(pComposite, SWT.CHECK);
        dataTypeNoUndoButton.setText(Messages.AddPropertyWizardPage_no_undo_label);
        // The No-Undo box takes its starting state from the previous property so the setting
        // survives a kind switch.
        dataTypeNoUndoButton.setSelection(oldProperty.isNoUndo());
        dataTypeNoUndoButton.addListener(SWT.Selection, this);
        dataTypeNoUndoButton.addListener(SWT.FocusIn, this);

        // The type is set before copying because copyProperty never copies the type; it only reads
        // the old type to decide whether to quote the initial value.
        newProperty.setType(dataTypeSelectionCombo.getText());
        copyProperty(oldProperty, newProperty);
        // The property must be placed on the data before the setText calls below. Their Modify
        // events run handleEvent's size branch, which writes the extent to
        // wizardData.getProperty().
        wizardData.setProperty(newProperty);

        dataTypeExtentButton.setSelection(wizardData.isUseExtent());
        dataTypeExtentSize.setEnabled(wizardData.isUseExtent());
        // A stored extent of -1 shows as an empty field, and other values show as digits; for
        // example, 5 shows "5". The Modify event from setText then stores the same value back.
        int size = oldProperty.getExtent();
        if (size == -1) {
            dataTypeExtentSize.setText(""); //$NON-NLS-1$
        } else {
            dataTypeExtentSize.setText(String.valueOf(size));
        }
    }

    /**
     * Builds the class group with the class name text, Browse, the extent controls and No-Undo.
     * The new ReferenceProperty gets the shared settings but no type, so the class name has to be
     * entered or browsed again after each switch.
     */
    private void createClassKind(Composite pComposite) {
        ReferenceProperty newProperty = PropertyFactory.createReferenceProperty();
        ReferenceProperty oldProperty = (ReferenceProperty) wizardData.getProperty();
        if (oldProperty == null) {
            oldProperty = newProperty;
        }

        Label referringTypeLabel = new Label(pComposite, SWT.NONE);
        referringTypeLabel.setText(Messages.AddPropertyWizardPage_class_type_label);
        // The class name is checked as a qualified name on every Modify event before it becomes
        // the property type.
        classNameText = new Text(pComposite, SWT.BORDER);
        classNameText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
        classNameText.addListener(SWT.Modify, this);
        classNameText.addListener(SWT.FocusIn, this);

        browseButton = new Button(pComposite, SWT.NONE);
        browseButton.setText(Messages.AddPropertyWizardPage_browse_class_label);
        browseButton.addListener(SWT.Selection, this);
        browseButton.addListener(SWT.FocusIn, this);

        new Label(pComposite, SWT.NONE);
        Composite eg = new Composite(pComposite, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        eg.setLayoutData(gd);
        eg.setLayout(gl);

        // The extent controls follow the same layout and rules as in the data-type group. The size
        // value is shared through the property, and the box through wizardData's extent flag.
        classExtentButton = new Button(eg, SWT.CHECK);
        classExtentButton.setText(Messages.AddPropertyWizardPage_extent_label);
        classExtentButton.addListener(SWT.FocusIn, this);
        classExtentButton.addListener(SWT.Selection, this);
        classExtentSize = makeIntegerField(eg);
        classExtentSize.addListener(SWT.FocusIn, this);
        classExtentSize.addListener(SWT.Modify, this);
        gd = new GridData();
        gd.widthHint = 40;
        classExtentSize.setLayoutData(gd);
        classExtentSize.setEnabled(classExtentButton.getSelection());
        classExtentSize.setTextLimit(5); // 5 digits
        classExtentSize.addListener(SWT.Modify, this);

        // No-Undo again starts from the previous property, then is written to the new property by
        // copyProperty below.
        classNoUndoButton = new Button(pComposite, SWT.CHECK);
        classNoUndoButton.setText(Messages.AddPropertyWizardPage_no_undo_label);
        classNoUndoButton.setSelection(oldProperty.isNoUndo());
        classNoUndoButton.addListener(SWT.Selection, this);
        classNoUndoButton.addListener(SWT.FocusIn, this);

        copyProperty(oldProperty, newProperty);
        wizardData.setProperty(newProperty);

        classExtentButton.setSelection(wizardData.isUseExtent());
        classExtentSize.setEnabled(wizardData.isUseExtent());
        // The same -1 to empty mapping as in the data-type group. The Modify event from setText
        // stores the extent on the new property that has just been placed on the data.
        int size = oldProperty.getExtent();
        if (size == -1) {
            classExtentSize.setText(""); //$NON-NLS-1$
        } else {
            classExtentSize.setText(String.valueOf(size));
        }
    }

    /**
     * Copies the settings both kinds share: name, mode, accessor flags, body flags, static,
     * extent, No-Undo and abstract. The type is not copied. When the target is a DataTypeProperty
     * and the source type is CHARACTER or LONGCHAR, ignoring case, the target's own initial value
     * is wrapped in single quotes; for example, abc becomes 'abc'.
     */
    private void copyProperty(ReferenceProperty fromProperty, ReferenceProperty toProperty) {
        toProperty.setName(fromProperty.getName());
        toProperty.setMode(fromProperty.getMode());
        toProperty.setGet(fromProperty.isGet());
        toProperty.setGetBody(fromProperty.isGetBody());
        toProperty.setSet(fromProperty.isSet());
        toProperty.setSetBody(fromProperty.isSetBody());
        toProperty.setStatic(fromProperty.isStatic());
        toProperty.setExtent(fromProperty.getExtent());
        toProperty.setNoUndo(fromProperty.isNoUndo());
        toProperty.setAbstract(fromProperty.isAbstract());

        if (toProperty instanceof DataTypeProperty) {
            DataTypeProperty dataTypeProperty = (DataTypeProperty) toProperty;
            String type = fromProperty.getType();
            if ("CHARACTER".equalsIgnoreCase(type) //$NON-NLS-1$
                    || "LONGCHAR".equalsIgnoreCase(type)) { //$NON-NLS-1$
                dataTypeProperty.setInitialValue("\'" + dataTypeProperty.getInitialValue() + "\'"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Creates a three-column group that spans all three columns of the kind composite, so it
     * starts on its own row below the kind radios. It records the group in dataTypeGroup and
     * returns it for the caller to fill.
     */
    private Composite createGroup(Composite pComposite, String groupName) {
        dataTypeGroup = new Group(pComposite, SWT.NONE);
        dataTypeGroup.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 3, 1));
        dataTypeGroup.setLayout(new GridLayout(3, false));
        dataTypeGroup.setText(groupName);

        return dataTypeGroup;
    }

    /**
     * Builds the property's own access radios, with each mode number stored as widget data: public
     * 4, package-protected 3, protected 2, package-private 1 and private 0. It also builds the
     * Static and Abstract boxes. The listeners read these numbers back, and validate compares them
     * across the property, Get and Set groups, so each level must carry the same number in all
     * three.
     */
    private void createAccessModifier(Composite parent) {
        Group accessModifiers = new Group(parent, SWT.None);
        accessModifiers.setLayout(new GridLayout(3, true));
        GridData data = new GridData(GridData.FILL, GridData.CENTER, true, false);
        accessModifiers.setLayoutData(data);
        accessModifiers.setText(Messages.AddPropertyWizardPage_modifiers_group_label);

        publicButton = new Button(accessModifiers, SWT.RADIO);
        publicButton.setText(Messages.AddPropertyWizardPage_public_label);
        publicButton.setData(4);
        publicButton.setSelection(true);
        publicButton.addListener(SWT.Selection, accessModifierListner);
        publicButton.addListener(SWT.Selection, this);
        publicButton.addListener(SWT.FocusIn, this);
        // Every access radio follows generateBody, and the two package-level radios also need a
        // named package.
        publicButton.setEnabled(generateBody);

        packageProtectedButton = new Button(accessModifiers, SWT.RADIO);
        packageProtectedButton.setText(Messages.AddPropertyWizardPage_packageProtected_label);
        packageProtectedButton.setData(3);
        packageProtectedButton.addListener(SWT.Selection, accessModifierListner);
        packageProtectedButton.addListener(SWT.Selection, this);
        packageProtectedButton.addListener(SWT.FocusIn, this);
        packageProtectedButton.setEnabled(generateBody && isNamedPackage);

        protectedButton = new Button(accessModifiers, SWT.RADIO);
        protectedButton.setText(Messages.AddPropertyWizardPage_protected_label);
        protectedButton.setData(2);
        protectedButton.addListener(SWT.Selection, accessModifierListner);
        protectedButton.addListener(SWT.Selection, this);
        protectedButton.addListener(SWT.FocusIn, this);
        protectedButton.setEnabled(generateBody);

        packagePrivateButton = new Button(accessModifiers, SWT.RADIO);
        packagePrivateButton.setText(Messages.AddPropertyWizardPage_packagePrivate_label);
        packagePrivateButton.setData(1);
        packagePrivateButton.addListener(SWT.Selection, accessModifierListner);
        packagePrivateButton.addListener(SWT.Selection, this);
        packagePrivateButton.addListener(SWT.FocusIn, this);
        packagePrivateButton.setEnabled(generateBody && isNamedPackage);

        privateButton = new Button(accessModifiers, SWT.RADIO);
        privateButton.setText(Messages.AddPropertyWizardPage_private_label);
        privateButton.setData(0);
        privateButton.addListener(SWT.Selection, accessModifierListner);
        privateButton.addListener(SWT.Selection, this);
        privateButton.addListener(SWT.FocusIn, this);
        privateButton.setEnabled(generateBody);
        // Spanning two columns completes the second row, so Static and Abstract start a row of
        // their own.
        privateButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

        staticButton = new Button(accessModifiers, SWT.CHECK);
        staticButton.setText(Messages.AddPropertyWizardPage_static_label);
        staticButton.addListener(SWT.Selection, this);
        staticButton.addListener(SWT.FocusIn, this);
        staticButton.setEnabled(generateBody);

        // This listener is added after the page's own listener, so handleEvent records the static
        // flag before this one runs.
        staticButton.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                // A static property cannot be abstract; re-enable 'Abstract' when 'Static' is cleared.
                if (staticButton.getSelection()) {
                    // A static property cannot be abstract, so ticking Static clears Abstract and
                    // locks it.
                    abstractButton.setSelection(false);
                    abstractButton.setEnabled(false);
                } else {
                    // Abstract is re-enabled only if it is currently disabled. The rule matches
                    // the access listeners without the static test, since Static has just been
                    // cleared. Example: in an abstract class with no private radio chosen,
                    // Abstract becomes usable again.
                    if (!abstractButton.getEnabled()) {
                        abstractButton.setEnabled(isAbstractEnabled
                                && !getPrivateButton.getSelection()
                                && !setPrivateButton.getSelection()
                                && !privateButton.getSelection());
                    }
                }
            }
        });

        abstractButton = new Button(accessModifiers, SWT.CHECK);
        abstractButton.setText(Messages.AddPropertyWizardPage_abstract_label);
        abstractButton.addListener(SWT.Selection, this);
        abstractButton.addListener(SWT.FocusIn, this);
        // This runs after the page's own listener for Abstract.
        abstractButton.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                // An abstract property gets neither private access nor bodies. So ticking Abstract
                // clears and locks Static, disables all three private radios, and clears and
                // disables both body boxes.
                if (abstractButton.getSelection()) {
                    staticButton.setSelection(false);
                    staticButton.setEnabled(false);
                    privateButton.setEnabled(false);
                    getPrivateButton.setEnabled(false);
                    setPrivateButton.setEnabled(false);
                    getBodyButton.setSelection(false);
                    getBodyButton.setEnabled(false);
                    setBodyButton.setSelection(false);
                    setBodyButton.setEnabled(false);
                } else {
                    // Unticking restores these controls according to generateBody. The body boxes
                    // are set enabled directly, which agrees with generateBody, because every call
                    // that enables Abstract includes isAbstractEnabled and that requires
                    // generateBody.
                    if (!staticButton.getEnabled()) {
                        staticButton.setEnabled(generateBody);
                    }
                    privateButton.setEnabled(generateBody);
                    getPrivateButton.setEnabled(generateBody);
                    setPrivateButton.setEnabled(generateBody);
                    getBodyButton.setEnabled(true);
                    setBodyButton.setEnabled(true);
                }
            }
        });
        // At first only isAbstractEnabled decides. The private and static conditions are applied
        // when an access radio or Static changes; at this point public is selected and Static is
        // unticked, so they agree.
        abstractButton.setEnabled(isAbstractEnabled);

    }

    /**
     * Uses the same layout and mode numbers as the property group, but changes only the getter
     * mode through getAccessModifierListener. The property access listener narrows which of these
     * radios are enabled.
     */
    private void createGetAccessModifier(Composite parent) {
        Group accessModifiers = new Group(parent, SWT.None);
        accessModifiers.setLayout(new GridLayout(3, true));
        GridData data = new GridData(GridData.FILL, GridData.CENTER, true, false);
        accessModifiers.setLayoutData(data);
        accessModifiers.setText(Messages.AddPropertyWizardPage_modifiers_group_label);

        getPublicButton = new Button(accessModifiers, SWT.RADIO);
        getPublicButton.setText(Messages.AddPropertyWizardPage_public_label);
        getPublicButton.setData(4);
        getPublicButton.setSelection(true);
        getPublicButton.addListener(SWT.Selection, getAccessModifierListener);
        getPublicButton.addListener(SWT.Selection, this);
        getPublicButton.addListener(SWT.FocusIn, this);
        getPublicButton.setEnabled(generateBody);

        getPackageProtectedButton = new Button(accessModifiers, SWT.RADIO);
        getPackageProtectedButton.setText(Messages.AddPropertyWizardPage_packageProtected_label);
        getPackageProtectedButton.setData(3);
        getPackageProtectedButton.addListener(SWT.Selection, getAccessModifierListener);
        getPackageProtectedButton.addListener(SWT.Selection, this);
        getPackageProtectedButton.addListener(SWT.FocusIn, this);
        getPackageProtectedButton.setEnabled(generateBody && isNamedPackage);

        getProtectedButton = new Button(accessModifiers, SWT.RADIO);
        getProtectedButton.setText(Messages.AddPropertyWizardPage_protected_label);
        getProtectedButton.setData(2);
        getProtectedButton.addListener(SWT.Selection, getAccessModifierListener);
        getProtectedButton.addListener(SWT.Selection, this);
        getProtectedButton.addListener(SWT.FocusIn, this);
        getProtectedButton.setEnabled(generateBody);

        getPackagePrivateButton = new Button(accessModifiers, SWT.RADIO);
        getPackagePrivateButton.setText(Messages.AddPropertyWizardPage_packagePrivate_label);
        getPackagePrivateButton.setData(1);
        getPackagePrivateButton.addListener(SWT.Selection, getAccessModifierListener);
        getPackagePrivateButton.addListener(SWT.Selection, this);
        getPackagePrivateButton.addListener(SWT.FocusIn, this);
        getPackagePrivateButton.setEnabled(generateBody && isNamedPackage);

        getPrivateButton = new Button(accessModifiers, SWT.RADIO);
        getPrivateButton.setText(Messages.AddPropertyWizardPage_private_label);
        getPrivateButton.setData(0);
        getPrivateButton.addListener(SWT.Selection, getAccessModifierListener);
        getPrivateButton.addListener(SWT.Selection, this);
        getPrivateButton.addListener(SWT.FocusIn, this);
        getPrivateButton.setEnabled(generateBody);
        getPrivateButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
    }

    /**
     * Mirrors the Get group for the setter, with changes going through setAccessModifierListener.
     */
    private void createSetAccessModifier(Composite parent) {
        Group accessModifiers = new Group(parent, SWT.None);
        accessModifiers.setLayout(new GridLayout(3, true));
        GridData data = new GridData(GridData.FILL, GridData.CENTER, true, false);
        accessModifiers.setLayoutData(data);
        accessModifiers.setText(Messages.AddPropertyWizardPage_modifiers_group_label);

        setPublicButton = new Button(accessModifiers, SWT.RADIO);
        setPublicButton.setText(Messages.AddPropertyWizardPage_public_label);
        setPublicButton.setData(4);
        setPublicButton.setSelection(true);
        setPublicButton.addListener(SWT.Selection, setAccessModifierListener);
        setPublicButton.addListener(SWT.Selection, this);
        setPublicButton.addListener(SWT.FocusIn, this);
        setPublicButton.setEnabled(generateBody);

        setPackageProtectedButton = new Button(accessModifiers, SWT.RADIO);
        setPackageProtectedButton.setText(Messages.AddPropertyWizardPage_packageProtected_label);
        setPackageProtectedButton.setData(3);
        setPackageProtectedButton.addListener(SWT.Selection, setAccessModifierListener);
        setPackageProtectedButton.addListener(SWT.Selection, this);
        setPackageProtectedButton.addListener(SWT.FocusIn, this);
        setPackageProtectedButton.setEnabled(generateBody && isNamedPackage);

        setProtectedButton = new Button(accessModifiers, SWT.RADIO);
        setProtectedButton.setText(Messages.AddPropertyWizardPage_protected_label);
        setProtectedButton.setData(2);
        setProtectedButton.addListener(SWT.Selection, setAccessModifierListener);
        setProtectedButton.addListener(SWT.Selection, this);
        setProtectedButton.addListener(SWT.FocusIn, this);
        setProtectedButton.setEnabled(generateBody);

        setPackagePrivateButton = new Button(accessModifiers, SWT.RADIO);
        setPackagePrivateButton.setText(Messages.AddPropertyWizardPage_packagePrivate_label);
        setPackagePrivateButton.setData(1);
        setPackagePrivateButton.addListener(SWT.Selection, setAccessModifierListener);
        setPackagePrivateButton.addListener(SWT.Selection, this);
        setPackagePrivateButton.addListener(SWT.FocusIn, this);
        setPackagePrivateButton.setEnabled(generateBody && isNamedPackage);

        setPrivateButton = new Button(accessModifiers, SWT.RADIO);
        setPrivateButton.setText(Messages.AddPropertyWizardPage_private_label);
        setPrivateButton.setData(0);
        setPrivateButton.addListener(SWT.Selection, setAccessModifierListener);
        setPrivateButton.addListener(SWT.Selection, this);
        setPrivateButton.addListener(SWT.FocusIn, this);
        setPrivateButton.setEnabled(generateBody);
        setPrivateButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

    }

    /*     
     * Enables the Package level button In case of unnamed packages, package level (protected and private) must be disabled.
     */
    private boolean checkPackageLevelButtonStatus(boolean currStatus) {
        // Returns true only when the requested state is true and the package is named. Callers
        // pass false to force a package-level radio off, and true to turn it on only where package
        // access exists. Example: in an unnamed package, true yields false.
        return (currStatus && isNamedPackage) ? true : false;
    }

    /**
     * Runs first when a property access radio is clicked. SWT fires Selection both on the radio
     * being deselected and on the one being selected, so the deselected radio is ignored. For the
     * chosen mode m, the Get and Set radios numbered 1 to m become enabled (package-level ones
     * only in a named package) and those above m disabled; the private radios are left as they
     * are. Both accessors are then reset to exactly m, in the radios and in the data.
     */
    private class AccessModifierListner implements Listener {
        @Override
        public void handleEvent(Event event) {
            Button button = null;
            if (event.widget instanceof Button) {
                button = (Button) event.widget;
            }
            if (button == null || !button.getSelection()) {
                return;
            }

            // The Integer cast holds because setData received an int, which autoboxing wrapped as
            // an Integer.
            int accessMode = ((Integer) button.getData()).intValue();
            wizardData.setPropertyAccessMode(accessMode);
            wizardData.getProperty().setMode(accessMode);

            // public
            if (accessMode == 4) {
                getPublicButton.setEnabled(true);
                getPackageProtectedButton.setEnabled(checkPackageLevelButtonStatus(true));
                getProtectedButton.setEnabled(true);
                getPackagePrivateButton.setEnabled(checkPackageLevelButtonStatus(true));

                setPublicButton.setEnabled(true);
                setPackageProtectedButton.setEnabled(checkPackageLevelButtonStatus(true));
                setProtectedButton.setEnabled(true);
                setPackagePrivateButton.setEnabled(checkPackageLevelButtonStatus(true));

                getPublicButton.setSelection(true);
                setPublicButton.setSelection(true);

                // Passing false always yields false, so these calls clear the package-level
                // radios.
                getPackageProtectedButton.setSelection(checkPackageLevelButtonStatus(false));
                setPackageProtectedButton.setSelection(checkPackageLevelButtonStatus(false));
                getProtectedButton.setSelection(false);
                setProtectedButton.setSelection(false);
                getPackagePrivateButton.setSelection(checkPackageLevelButtonStatus(false));
                setPackagePrivateButton.setSelection(checkPackageLevelButtonStatus(false));
                getPrivateButton.setSelection(false);
                setPrivateButton.setSelection(false);

                wizardData.setGetAccessMode(4);
                wizardData.setSetAccessMode(4);

            }
            // package-protected
            if (accessMode == 3) {
                getPublicButton.setEnabled(false);
                getPackageProtectedButton.setEnabled(checkPackageLevelButtonStatus(true));
                getPackagePrivateButton.setEnabled(checkPackageLevelButtonStatus(true));
                getProtectedButton.setEnabled(true);

                setPublicButton.setEnabled(false);
                setPackageProtectedButton.setEnabled(checkPackageLevelButtonStatus(true));
                setPackagePrivateButton.setEnabled(checkPackageLevelButtonStatus(true));
                setProtectedButton.setEnabled(true);

                getPublicButton.setSelection(false);
                setPublicButton.setSelection(false);
                // In an unnamed package this yields false and no accessor radio ends up selected.
                // The property's package-protected radio is disabled there, so this branch cannot
                // be reached from the page.
                getPackageProtectedButton.setSelection(checkPackageLevelButtonStatus(true));
                setPackageProtectedButton.setSelection(checkPackageLevelButtonStatus(true));
                getProtectedButton.setSelection(false);
                setProtectedButton.setSelection(false);
                getPackagePrivateButton.setSelection(checkPackageLevelButtonStatus(false));
                setPackagePrivateButton.setSelection(checkPackageLevelButtonStatus(false));
                getPrivateButton.setSelection(false);
                setPrivateButton.setSelection(false);

                wizardData.setGetAccessMode(3);
                wizardData.setSetAccessMode(3);
            }
            // protected
            if (accessMode == 2) {
                // Example for protected (2): public and package-protected are disabled for Get and
                // Set, protected stays enabled, and package-private stays enabled only in a named
                // package. Protected is then selected for both accessors, and 2 is stored as both
                // accessor modes.
                getPublicButton.setEnabled(false);
                getPackageProtectedButton.setEnabled(checkPackageLevelButtonStatus(false));
                getProtectedButton.setEnabled(true);
                getPackagePrivateButton.setEnabled(checkPackageLevelButtonStatus(true));

                setPublicButton.setEnabled(false);
                setPackageProtectedButton.setEnabled(checkPackageLevelButtonStatus(false));
                setProtectedButton.setEnabled(true);
                setPackagePrivateButton.setEnabled(checkPackageLevelButtonStatus(true));

                getPublicButton.setSelection(false);
                setPublicButton.setSelection(false);
                getPackageProtectedButton.setSelection(checkPackageLevelButtonStatus(false));
                setPackageProtectedButton.setSelection(checkPackageLevelButtonStatus(false));
                getProtectedButton.setSelection(true);
                setProtectedButton.setSelection(true);
                getPackagePrivateButton.setSelection(checkPackageLevelButtonStatus(false));
                setPackagePrivateButton.setSelection(checkPackageLevelButtonStatus(false));
                getPrivateButton.setSelection(false);
                setPrivateButton.setSelection(false);

                wizardData.setGetAccessMode(2);
                wizardData.setSetAccessMode(2);
            }
            // package-private
            if (accessMode == 1) {
                // Only package-private remains enabled among levels 1 to 4, and only in a named
                // package, so an accessor can be package-private or, through its untouched private
                // radio, private.
                getPublicButton.setEnabled(false);
                getPackageProtectedButton.setEnabled(checkPackageLevelButtonStatus(false));
                getProtectedButton.setEnabled(false);
                getPackagePrivateButton.setEnabled(checkPackageLevelButtonStatus(true));

                setPublicButton.setEnabled(false);
                setPackageProtectedButton.setEnabled(checkPackageLevelButtonStatus(false));
                setProtectedButton.setEnabled(false);
                setPackagePrivateButton.setEnabled(checkPackageLevelButtonStatus(true));

                getPublicButton.setSelection(false);
                setPublicButton.setSelection(false);

                getPackageProtectedButton.setSelection(checkPackageLevelButtonStatus(false));
                setPackageProtectedButton.setSelection(checkPackageLevelButtonStatus(false));

                getProtectedButton.setSelection(false);
                setProtectedButton.setSelection(false);
                getPackagePrivateButton.setSelection(checkPackageLevelButtonStatus(true));
                setPackagePrivateButton.setSelection(checkPackageLevelButtonStatus(true));
                getPrivateButton.setSelection(false);
                setPrivateButton.setSelection(false);

                wizardData.setGetAccessMode(1);
                wizardData.setSetAccessMode(1);
            }
            // private
            if (accessMode == 0) {
                // Every level from 1 to 4 is disabled, so private is the only selectable accessor
                // level while the property is private.
                getPublicButton.setEnabled(false);
                getPackageProtectedButton.setEnabled(checkPackageLevelButtonStatus(false));
                getProtectedButton.setEnabled(false);
                getPackagePrivateButton.setEnabled(checkPackageLevelButtonStatus(false));

                setPublicButton.setEnabled(false);
                setPackageProtectedButton.setEnabled(checkPackageLevelButtonStatus(false));
                setProtectedButton.setEnabled(false);
                setPackagePrivateButton.setEnabled(checkPackageLevelButtonStatus(false));

                getPublicButton.setSelection(false);
                setPublicButton.setSelection(false);

                getPackageProtectedButton.setSelection(checkPackageLevelButtonStatus(false));
                setPackageProtectedButton.setSelection(checkPackageLevelButtonStatus(false));

                getProtectedButton.setSelection(false);
                setProtectedButton.setSelection(false);

                getPackagePrivateButton.setSelection(checkPackageLevelButtonStatus(false));
                setPackagePrivateButton.setSelection(checkPackageLevelButtonStatus(false));

                getPrivateButton.setSelection(true);
                setPrivateButton.setSelection(true);

                wizardData.setGetAccessMode(0);
                wizardData.setSetAccessMode(0);
            }

            // Enable the 'Abstract' button on Access modifier selection.
            abstractButton.setEnabled(isAbstractEnabled
                    && !getPrivateButton.getSelection()
                    && !setPrivateButton.getSelection()
                    && !privateButton.getSelection() && !staticButton.getSelection());

        }
    }

    /**
     * Handles the Get radios and, like the property listener, ignores the radio being deselected.
     * It stores the getter mode in the data and on the property, then recomputes whether Abstract
     * is allowed. Example: choosing Get private (0) disables Abstract, and choosing public again
     * re-enables it in an abstract class when nothing else blocks it.
     */
    private class GetAccessModifierListener implements Listener {
        @Override
        public void handleEvent(Event event) {
            Button button = null;
            if (event.widget instanceof Button) {
                button = (Button) event.widget;
            }
            if (button == null || !button.getSelection()) {
                return;
            }
            int accessMode = ((Integer) button.getData()).intValue();
            wizardData.setGetAccessMode(accessMode);
            wizardData.getProperty().setGetMode(accessMode);

            // Enable the 'Abstract' button on Get Access modifier selection.
            abstractButton.setEnabled(isAbstractEnabled
                    && !getPrivateButton.getSelection()
                    && !setPrivateButton.getSelection()
                    && !privateButton.getSelection() && !staticButton.getSelection());
        }
    }

    /**
     * The setter counterpart of the Get listener: it stores the setter mode in the data and on the
     * property, then applies the same Abstract rule.
     */
    private class SetAccessModifierListener implements Listener {
        @Override
        public void handleEvent(Event event) {
            Button button = null;
            if (event.widget instanceof Button) {
                button = (Button) event.widget;
            }
            if (button == null || !button.getSelection()) {
                return;
            }
            int accessMode = ((Integer) button.getData()).intValue();
            wizardData.setSetAccessMode(accessMode);
            wizardData.getProperty().setSetMode(accessMode);

            // Enable the 'Abstract' button on Set Access modifier selection.
            abstractButton.setEnabled(isAbstractEnabled
                    && !getPrivateButton.getSelection()
                    && !setPrivateButton.getSelection()
                    && !privateButton.getSelection() && !staticButton.getSelection());
        }
    }

    /**
     * Toggles the direct Button and Label children of a Get or Set group, skipping the Readable or
     * Writable box, matched by its text, so the accessor can be ticked again. The access radios
     * sit in a nested composite and are not direct children, so in these groups only the body box
     * changes. Example: unticking Writable disables the Set body box.
     */
    private void disableChildControles(Composite parent, boolean enable) {
        Control[] childes = parent.getChildren();
        if (childes != null) {
            for (int i = 0; i < childes.length; i++) {
                if (childes[i] instanceof Button) {
                    Button button = (Button) childes[i];
                    if (!button.getText().equals(ENABLE_GET) && !button.getText().equals(ENABLE_SET)) {
                        childes[i].setEnabled(enable);
                    }
                } else if (childes[i] instanceof Label) {
                    childes[i].setEnabled(enable);
                }
            }
        }
    }

    /**
     * Fills the combo with the data types OEutil reports for the editor's project, then selects
     * the first entry so a data-type property starts with a type.
     */
    private void fillDataTypes(Combo combo) {
        OEProject oeproject = wizardData.getEditor().getABLContext().getOEProject();
        String[] returnTypes = OEutil.getDataTypes(oeproject);
        for (int i = 0; i < returnTypes.length; i++) {
            combo.add(returnTypes[i]);
        }
        combo.select(0);
    }

    /**
     * FocusIn events only update the hint and return. Every other event is routed by its source
     * widget to update the data, after which validation decides the error message and page
     * completion. The body-box and insertion-position branches change nothing that validate
     * checks, so they return early.
     */
    @Override
    public void handleEvent(Event event) {
        boolean valid = true;
        if (event.type == SWT.FocusIn) {
            handleFocusIn(event);
            return;
        }

        // Find out source component
        if (event.widget.equals(nameText)) {
            // The trimmed name goes to both the data and the property, so the duplicate check and
            // the generated property see the same text.
            String name = nameText.getText().trim();
            wizardData.setName(name);
            wizardData.getProperty().setName(name);
        } else if (event.widget.equals(staticButton)) {
            wizardData.setStatic(staticButton.getSelection());
            wizardData.getProperty().setStatic(staticButton.getSelection());
        } else if (event.widget.equals(abstractButton)) {
            // For a data-type property an abstract flag rules out an initial value, so setInitial
            // receives the opposite of the flag. The box's ticked state is saved before it is
            // cleared so that unticking Abstract can restore it. Example: box ticked, Abstract on,
            // then the state is saved as true and the box cleared; Abstract off, then the box is
            // ticked again and the constant text re-enabled.
            boolean enable = abstractButton.getSelection();
            wizardData.setAbstract(enable);
            OOABLProperty property = wizardData.getProperty();
            property.setAbstract(enable);

            if (property instanceof DataTypeProperty) {
                DataTypeProperty dataTypeProperty = (DataTypeProperty) property;
                dataTypeProperty.setInitial(!enable);
                if (enable) {
                    initialValueButton.setEnabled(false);
                    dataTypeConstantText.setEnabled(false);
                    previousInitialValueButtonState = initialValueButton.getSelection();
                    initialValueButton.setSelection(false);
                } else {
                    // The box's enabled state is recomputed from generateBody and the extent flag.
                    // It is not simply restored, because Extent may have changed while Abstract
                    // was ticked.
                    initialValueButton.setEnabled(generateBody && !wizardData.isUseExtent());
                    if (previousInitialValueButtonState) {
                        initialValueButton.setSelection(true);
                        dataTypeConstantText.setEnabled(true);
                    }
                }
            }
        } else if (event.widget.equals(dataTypeButton)) {
            // Only the newly selected radio acts, and only when the kind actually changes (type 0
            // is class). The old group is disposed and a new one built, and layout(true, true)
            // recomputes sizes for the new children.
            if (dataTypeButton.getSelection()) {
                // type 0 = class, 1 = data type
                if (wizardData.getType() == 0) {
                    disposeControles(kindComposite);
                    createDataTypeKind(createGroup(kindComposite,
                            Messages.AddPropertyWizardPage_data_type_group_label));
                    kindComposite.layout(true, true);
                    wizardData.setType(1);
                }
            }
        } else if (event.widget.equals(classButton)) {
            // The class-kind counterpart: it rebuilds only when the current kind is data type (1),
            // then records class (0).
            if (classButton.getSelection()) {
                if (wizardData.getType() == 1) {
                    disposeControles(kindComposite);
                    createClassKind(createGroup(kindComposite,
                            Messages.AddPropertyWizardPage_class_group_label));
                    kindComposite.layout(true, true);
                    wizardData.setType(0);
                }
            }
        } else if (event.widget.equals(getButton)) {
            // Readable is stored in the data and on the property. The group's other controls
            // follow it only when bodies are generated and Abstract is off, because otherwise
            // other rules keep them disabled.
            wizardData.setGetEnable(getButton.getSelection());
            wizardData.getProperty().setGet(wizardData.isGetEnable());

            if (generateBody && !abstractButton.getSelection()) {
                disableChildControles(getGroup, wizardData.isGetEnable());
            }
        } else if (event.widget.equals(getBodyButton)) {
            // The body flags affect nothing that validate checks, so the method returns without
            // revalidating or changing page completion.
            wizardData.setGetBodyEnable(getBodyButton.getSelection());
            wizardData.getProperty().setGetBody(getBodyButton.getSelection());
            return;
        } else if (event.widget.equals(setButton)) {
            // The Writable counterpart of the Readable branch, with the same conditions for
            // toggling the Set group.
            wizardData.setSetEnable(setButton.getSelection());
            wizardData.getProperty().setSet(wizardData.isSetEnable());

            if (generateBody && !abstractButton.getSelection()) {
                disableChildControles(setGroup, wizardData.isSetEnable());
            }
        } else if (event.widget.equals(setBodyButton)) {
            wizardData.setSetBodyEnable(setBodyButton.getSelection());
            wizardData.getProperty().setSetBody(setBodyButton.getSelection());
            return;
        } else if (event.widget.equals(insertionPostionComposite)) {
            // A new insertion position is stored without revalidating, since validate does not
            // examine it.
            wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());
            return;
        } else if (event.widget.equals(dataTypeSelectionCombo)) {
            // The combo is created without the read-only style, so typed text as well as list
            // picks arrive here through Modify and Selection. The current text becomes the
            // property type.
            wizardData.getProperty().setType(dataTypeSelectionCombo.getText());
            valid = validate();
        } else if (event.widget.equals(initialValueButton)) {
            boolean enable = initialValueButton.getSelection();
            // The cast holds because this box exists only in the data-type group, whose creation
            // placed a DataTypeProperty on the data.
            DataTypeProperty dataTypeProperty = (DataTypeProperty) wizardData.getProperty();
            dataTypeProperty.setInitial(enable);
            dataTypeConstantText.setEnabled(enable);
        } else if (event.widget.equals(dataTypeConstantText)) {
            DataTypeProperty dataTypeProperty = (DataTypeProperty) wizardData.getProperty();
            // The raw text is stored as the initial value without quoting, and it is then
            // validated for blankness.
            dataTypeProperty.setInitialValue(dataTypeConstantText.getText());
            valid = validate();
        } else if (event.widget.equals(dataTypeNoUndoButton)) {
            DataTypeProperty dataTypeProperty = (DataTypeProperty) wizardData.getProperty();
            dataTypeProperty.setNoUndo(dataTypeNoUndoButton.getSelection());
        } else if (event.widget.equals(classNameText)) {
            // An invalid qualified name sets an error and leaves the property's type unchanged.
            // Setting valid to false makes the final valid && validate() skip validation, so this
            // error stays on screen and the page stays incomplete.
            String className = classNameText.getText();
            if (!OOABLUtil.isValidQualifiedName(className)) {
                setErrorMessage(Messages.AddPropertyWizardPage_invalid_class_error);
                valid = false;
            } else {
                wizardData.getProperty().setType(className);
            }
        } else if (event.widget.equals(browseButton)) {
            // Opens the class selection dialog for the editor's project. A chosen type's full name
            // goes into the class text, whose Modify event checks it and sets the property type
            // through the branch above. A null result leaves the text as it was.
            OEProject oeproject = wizardData.getEditor().getABLContext().getOEProject();
            ITypeInfo selectedType = WizardUtil.showClassSelectionDialog(browseButton.getShell(),
                    oeproject, Messages.AddPropertyWizardPage_type_selection_dialog_title, getContainer());
            if (selectedType != null) {
                String qualifiedName = ""; //$NON-NLS-1$
                qualifiedName = selectedType.getFullName();
                // Generic types get an empty type argument list
                if (selectedType.isGeneric()) {
                    // The name is rebuilt through OTMUtil before the empty argument list is
                    // appended.
                    qualifiedName = OTMUtil.parseABLTypeName(qualifiedName).getABLName(true) + "<>"; //$NON-NLS-1$
                }
                classNameText.setText(qualifiedName);
            }
        } else if (event.widget.equals(classNoUndoButton)) {
            ReferenceProperty referenceProperty = (ReferenceProperty) wizardData.getProperty();
            referenceProperty.setNoUndo(classNoUndoButton.getSelection());
        } else if (event.widget.equals(dataTypeExtentButton)) {
            // For data types, Extent and an initial value exclude each other. Ticking Extent
            // disables the initial-value box, and the constant text stays enabled only while that
            // box is both enabled and ticked. Example: box ticked and Extent on disables both;
            // Extent off without Abstract enables both again, since the box kept its ticked state.
            wizardData.setUseExtent(dataTypeExtentButton.getSelection());
            dataTypeExtentSize.setEnabled(wizardData.isUseExtent());
            initialValueButton.setEnabled(generateBody
                    && !dataTypeExtentButton.getSelection()
                    && !abstractButton.getSelection());
            dataTypeConstantText.setEnabled(initialValueButton.isEnabled() && initialValueButton.getSelection());
        } else if (event.widget.equals(classExtentButton)) {
            // The class kind has no initial value, so only the size field follows the box.
            wizardData.setUseExtent(classExtentButton.getSelection());
            classExtentSize.setEnabled(wizardData.isUseExtent());
        } else if (event.widget.equals(dataTypeExtentSize) || event.widget.equals(classExtentSize)) {
            // Both size fields share this parsing. Empty text gives -1, negative or unparsable
            // text gives -2, and anything else gives its value. Example: "250" gives 250, "" gives
            // -1, and text that does not parse gives -2, which validate reports as too small while
            // Extent is ticked.
            String value = ((Text) event.widget).getText();
            if (value.trim().length() > 0) {
                try {
                    int size = Integer.parseInt(value);
                    if (size < 0) {
                        wizardData.getProperty().setExtent(-2);
                    } else {
                        wizardData.getProperty().setExtent(size);
                    }
                } catch (NumberFormatException e) {
                    wizardData.getProperty().setExtent(-2);
                }
            } else {
                wizardData.getProperty().setExtent(-1);
            }
        }

        // The short-circuit keeps an error set by a branch above. On success the error line is
        // cleared, while validate's warnings stay in the message area, and page completion follows
        // the result.
        valid = valid && validate();
        if (valid) {
            setErrorMessage(null);
        }
        setPageComplete(valid);
    }

    /**
     * Shows a hint for the focused widget through setMessage. Widgets not matched, such as the Get
     * and Set access radios, get the empty string, which replaces the current message.
     */
    private void handleFocusIn(Event event) {
        String focusMessage = ""; //$NON-NLS-1$
        if (event.widget.equals(nameText)) {
            focusMessage = Messages.AddPropertyWizardPage_property_name_message;
        } else if (event.widget.equals(dataTypeButton)) {
            focusMessage = Messages.AddPropertyWizardPage_data_type_message;
        } else if (event.widget.equals(classButton)) {
            focusMessage = Messages.AddPropertyWizardPage_asclass_message;
        } else if (event.widget.equals(getButton)) {
            focusMessage = Messages.AddPropertyWizardPage_include_get_message;
        } else if (event.widget.equals(getBodyButton)) {
            focusMessage = Messages.AddPropertyWizardPage_get_body_message;
        } else if (event.widget.equals(setButton)) {
            focusMessage = Messages.AddPropertyWizardPage_include_set_message;
        } else if (event.widget.equals(setBodyButton)) {
            focusMessage = Messages.AddPropertyWizardPage_set_body_message;
        } else if (event.widget.equals(insertionPostionComposite)) {
            focusMessage = Messages.AddPropertyWizardPage_postion_message;
        } else if (event.widget.equals(dataTypeSelectionCombo)) {
            focusMessage = Messages.AddPropertyWizardPage_data_type_combo_message;
        } else if (event.widget.equals(initialValueButton)) {
            focusMessage = Messages.AddPropertyWizardPage_include_initial_value_message;
        } else if (event.widget.equals(dataTypeConstantText)) {
            focusMessage = Messages.AddPropertyWizardPage_initial_value_message;
        } else if (event.widget.equals(dataTypeNoUndoButton)) {
            focusMessage = Messages.AddPropertyWizardPage_no_undo_message;
        } else if (event.widget.equals(staticButton)) {
            focusMessage = Messages.AddPropertyWizardPage_static_message;
        } else if (event.widget.equals(abstractButton)) {
            focusMessage = Messages.AddPropertyWizardPage_abstract_message;
        } else if (event.widget.equals(classNameText)) {
            focusMessage = Messages.AddPropertyWizardPage_class_name_message;
        } else if (event.widget.equals(browseButton)) {
            focusMessage = Messages.AddPropertyWizardPage_select_class_message;
        } else if (event.widget.equals(classNoUndoButton)) {
            focusMessage = Messages.AddPropertyWizardPage_no_undo_message;
        } else if (event.widget.equals(publicButton)) {
            focusMessage = Messages.AddPropertyWizardPage_public_message;
        } else if (event.widget.equals(packageProtectedButton)) {
            focusMessage = Messages.AddPropertyWizardPage_packageProtected_message;
        } else if (event.widget.equals(protectedButton)) {
            focusMessage = Messages.AddPropertyWizardPage_protected_message;
        } else if (event.widget.equals(packagePrivateButton)) {
            focusMessage = Messages.AddPropertyWizardPage_packagePrivate_message;
        } else if (event.widget.equals(privateButton)) {
            focusMessage = Messages.AddPropertyWizardPage_private_message;
        } else if (event.widget.equals(classExtentButton) || event.widget.equals(dataTypeExtentButton)) {
            focusMessage = Messages.AddPropertyWizardPage_extent_message;
        } else if (event.widget.equals(classExtentSize)
                || event.widget.equals(dataTypeExtentSize)) {
            focusMessage = Messages.AddPropertyWizardPage_extent_size_message;
        }
        // setMessage replaces any warning from validateReturnType. The next validation puts the
        // warning back if the type is still unknown.
        setMessage(focusMessage);
    }

    /**
     * Disposes only Group children, which here is the type group together with every widget inside
     * it, so the kind radios stay in place.
     */
    private void disposeControles(Composite pComposite) {
        Control[] control = pComposite.getChildren();
        for (int i = 0; i < control.length; i++) {
            if (control[i] instanceof Group)
                control[i].dispose();
        }
    }

    /**
     * Make an integer field
     * 
     * @param parent
     */
    protected Text makeIntegerField(Composite parent) {
        // Creates a right-aligned, bordered text field. Its verify listener rejects typed text
        // that is not found inside the digit string: "7" is found and passes, while "a" gives -1
        // and is rejected. A deletion passes because its text is empty and indexOf returns 0.
        // Events whose keyCode is SWT.None are not filtered.
        Text field = new Text(parent, SWT.RIGHT | SWT.BORDER);
        field.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent event) {
                String checkdigit = "0123456789"; //$NON-NLS-1$
                if (checkdigit.indexOf(event.text) < 0 && event.keyCode != SWT.None) {
                    event.doit = false;
                }
            }
        });
        return field;
    }

}
