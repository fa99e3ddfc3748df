/*
 * Builds and validates the wizard page that collects a new function's settings into an
 * AddFunctionWizardData object: the name or AppBuilder override, return type, optional extent,
 * catch and finally options, private and DB-required flags, and the insertion position.
 * createControl builds the widgets and seeds the data object. After that, each widget reports to
 * handleEvent, which copies the changed value into the data, reruns validate and sets page
 * completion. In ADM2 files a radio pair swaps the name field for an override combo. Its items
 * come from an AppBuilder client and arrive later through receiveResponse, and the loading flag
 * keeps the page incomplete until then.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.otm.OTMUtil;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.ui.OEMessageDialog;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.editor.EditorUtility;
import com.daltelin.pdt.text.editor.IAppbuilderClient;
import com.daltelin.pdt.text.editor.IAppbuilderClientRequest;
import com.daltelin.pdt.text.editor.OETextEditor;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The wizard page for Add Function wizard
 * 
 */
public class AddFunctionWizardPage extends WizardPage implements Listener, IAppbuilderClientRequest
{
    /**
     * Stored as widget data on the two radio buttons to tag which mode each one selects.
     */
    private static final String OVERRIDE = "Override";
    private static final String PROCEDURE = "Procedure";
    /**
     * Holds every value the user enters. handleEvent and validateFunctionName write to it, and
     * validateReturnType and validateExtentSize read back from it.
     */
    private AddFunctionWizardData wizardData;

    /**
     * After createProcedureWidget, exactly one of funcNameText and overrideName is non-null.
     * validate and validateFunctionName test overrideName to tell override mode from plain
     * procedure mode.
     */
    private Text funcNameText;
    private Combo overrideName;
    /**
     * Container whose children are all disposed and rebuilt by createProcedureWidget on each mode
     * switch.
     */
    private Composite functionField;
    private Button overrideRadio;
    private Button procedureRadio;


    private Combo retVal;
    /**
     * Type last picked with the Browse button. Its name is kept as the combo's last item so
     * showClassSelection can remove it when another type is picked.
     */
    protected ITypeInfo typeInfo = null;
    private Button privateBtn;

    /**
     * Full list of return types from the project, still holding VOID, which is removed only from
     * the combo. displayReturnValue indexes this array, not the combo.
     */
    private String[] retValTypes = null;
    private Button catchButton;
    private Button finallyButton;

    private InsertionPositionComposite insertionPostionComposite;

    /**
     * extentButton and extentSize are created only for non-AppBuilder files and stay null
     * otherwise.
     */
    private Button extentButton;
    private Text extentSize;

    private Button browseButton;

    /**
     * Override names cached from the AppBuilder client. They stay null until a response arrives,
     * and an error response resets them to null so the next switch to override mode asks again.
     */
    private String[] overrides;

    /**
     * True while an override list request is outstanding. While it is set, validateFunctionName
     * fails in override mode without showing a message.
     */
    private boolean loading;

    /**
     * Created only for AppBuilder files that are DB-aware, so handlers must allow it to be null.
     */
    private Button dbrequiredButton;

    private static final String ANALYZE_RESUME = "&ANALYZE-RESUME"; //$NON-NLS-1$

    /**
     * Constructor for AddFunctionWizardPage
     */
    protected AddFunctionWizardPage(AddFunctionWizardData wizardData)
    {
        // Registers the page name with the wizard framework and keeps the shared data object that
        // the widgets fill.
        super("addfunctionwizardpage"); //$NON-NLS-1$
        this.wizardData = wizardData;
        setTitle(Messages.AddFunctionWizardPage_wizard_page_title);
    }

    public Composite createRadioBoxControl(Composite parent)
    {
        // Two-column box with no margins, so the procedure and override radios sit side by side in
        // the row of the page grid.
        Composite radioBox = new Composite(parent, SWT.NONE);
        Font font = parent.getFont();
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 2;
        radioBox.setLayout(layout);
        radioBox.setFont(font);

        procedureRadio = new Button(radioBox, SWT.RADIO | SWT.LEFT);
        procedureRadio.setText(Messages.AddFunctionWizardPage_radio_function_label);
        procedureRadio.setData(PROCEDURE);
        procedureRadio.setFont(font);
        procedureRadio.addListener(SWT.FocusIn, this);

        overrideRadio = new Button(radioBox, SWT.RADIO | SWT.LEFT);
        overrideRadio.setText(Messages.AddProcedureWizardPage_radio_override_label);
        overrideRadio.setData(OVERRIDE);
        overrideRadio.setFont(font);
        overrideRadio.addListener(SWT.FocusIn, this);
        // SWT sends a selection event to both the newly selected and the deselected radio. This
        // one listener therefore rebuilds the field as an override combo or as a name text,
        // depending on getSelection, and then revalidates.
        overrideRadio.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                createProcedureWidget(functionField, overrideRadio.getSelection());
                revalidate();
            }
        });

        // Nulls the radio fields when the parent is disposed, so handleFocusEvent and
        // createProcedureWidget no longer reach disposed buttons.
        parent.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent event)
            {
                procedureRadio = null;
                overrideRadio = null;
            }
        });

        return radioBox;
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);

        // Return types must be loaded before any widget is built, because displayReturnValue,
        // called below, reads retValTypes.
        OEProject oeproject = wizardData.getEditor().getABLContext().getOEProject();
        retValTypes = OEutil.getReturnTypes(oeproject);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        GridData gridData = new GridData(SWT.HORIZONTAL);
        gridData.horizontalSpan = 2;
        composite.setLayout(gridLayout);
        composite.setLayoutData(gridData);

        // Only ADM2 documents get the procedure/override radio row. An empty label fills the first
        // of the three grid columns.
        if (isADM2File())
        {
            new Label(composite, SWT.NONE);
            Composite radio = createRadioBoxControl(composite);

            GridData gd = new GridData();
            gd.horizontalAlignment = GridData.FILL;
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalSpan = 2;
            radio.setLayoutData(gd);
        }

        // Name
        new Label(composite, SWT.NONE).setText(Messages.AddFunctionWizardPage_function_name_label);
        // createFunctionField calls createProcedureWidget while retVal and browseButton are still
        // null, which is why that method checks them for null in procedure mode.
        functionField = createFunctionField(composite);

        // Return type
        new Label(composite, SWT.NONE).setText(Messages.AddFunctionWizardPage_returntype_label);
        retVal = new Combo(composite, SWT.DROP_DOWN);
        retVal.setItems(retValTypes);
        // A function must return a value, so VOID is dropped from the choices here while
        // retValTypes keeps it.
        retVal.remove("VOID");
        retVal.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));
        displayReturnValue();
        retVal.addListener(SWT.Selection, this);
        retVal.addListener(SWT.Modify, this);
        retVal.addListener(SWT.FocusIn, this);

        browseButton = new Button(composite, SWT.NONE);
        browseButton.setLayoutData(new GridData());
        browseButton.setText(Messages.AddMethodWizardPage_browse_label);
        browseButton.addListener(SWT.FocusIn, this);
        browseButton.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                showClassSelection();
            }
        });
        // The extent row exists only outside AppBuilder files. In those files extentButton and
        // extentSize stay null, and handleEvent guards its return type branch the same way.
        if (!isAppbuilderFile())
        {
            new Label(composite, SWT.NONE);
            Composite eg = new Composite(composite, SWT.NONE);
            GridLayout gl = new GridLayout(2, false);
            gl.marginHeight = 0;
            gl.marginWidth = 0;
            GridData gd = new GridData();
            gd.horizontalSpan = 2;
            eg.setLayoutData(gd);
            eg.setLayout(gl);
            extentButton = new Button(eg, SWT.CHECK);
            extentButton.setText(Messages.AddFunctionWizardPage_extent_label);
            extentButton.addListener(SWT.FocusIn, this);
            extentButton.addListener(SWT.Selection, this);
            extentButton.addListener(SWT.FocusIn, this);

            extentSize = makeIntegerField(eg);
            extentSize.addListener(SWT.Selection, this);
            extentSize.addListener(SWT.FocusIn, this);
            gd = new GridData();
            gd.widthHint = 40;
            extentSize.setLayoutData(gd);
            extentSize.setEnabled(extentButton.getSelection());
            extentSize.setTextLimit(5);
            extentSize.addListener(SWT.Modify, this);

            if (isAppbuilderFile())
            {
                extentButton.setEnabled(false);
            }
            else
            {
                // The extent checkbox is disabled when the current return type resolves to VOID.
                // Types that DataTypes does not recognise give null and leave extent enabled.
                IDataType dataType = DataTypes.getDataType(retVal.getText());
                boolean isVoid = false;
                if (dataType != null)
                {
                    if (DataTypes.VOID.equals(dataType))
                    {
                        isVoid = true;
                    }
                }
                extentButton.setEnabled(!isVoid);
            }
            // The size field is editable only while the checkbox is both enabled and ticked.
            extentSize.setEnabled(extentButton.isEnabled() && extentButton.getSelection());
        }

        // Options
        Group optionsGroup = new Group(composite, SWT.NONE);
        optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        optionsGroup.setLayout(new GridLayout(1, true));
        optionsGroup.setText(Messages.AddFunctionWizardPage_options_group_label);
        catchButton = new Button(optionsGroup, SWT.CHECK);
        catchButton.setText(Messages.AddFunctionWizardPage_insert_catch_label);
        catchButton.addListener(SWT.FocusIn, this);
        catchButton.addListener(SWT.Selection, this);

        finallyButton = new Button(optionsGroup, SWT.CHECK);
        finallyButton.setText(Messages.AddFunctionWizardPage_insert_finally_label);
        finallyButton.addListener(SWT.FocusIn, this);
        finallyButton.addListener(SWT.Selection, this);

        Composite comp2 = new Composite(composite, SWT.NONE);
        gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginTop = 3;
        gridLayout.horizontalSpacing = 0;
        comp2.setLayout(gridLayout);
        comp2.setLayoutData(new GridData(SWT.FILL));

        privateBtn = new Button(comp2, SWT.CHECK);
        privateBtn.setText(Messages.AddFunctionWizardPage_private_label);
        privateBtn.setSelection(false);
        privateBtn.addListener(SWT.FocusIn, this);
        privateBtn.addListener(SWT.Selection, this);
        privateBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        // The DB-required option is offered only when the file is an AppBuilder file and its
        // document is DB-aware.
        if (isAppbuilderFile() && isDBAware())
        {
            dbrequiredButton = new Button(comp2, SWT.CHECK);
            dbrequiredButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
            dbrequiredButton.setText(Messages.AddFunctionWizardPage_dbrequired_Label);
            dbrequiredButton.addListener(SWT.FocusIn, this);
            dbrequiredButton.addListener(SWT.Selection, this);

        }

        // Seeds the data from the initial widget state, because handleEvent only records later
        // changes. An absent DB-required button counts as unticked.
        wizardData.setFunctionName(funcNameText.getText());
        wizardData.setReturnType(retVal.getText());
        wizardData.setPrivate(privateBtn.getSelection());
        wizardData.setDBRequired(dbrequiredButton == null ? false : dbrequiredButton.getSelection());

        new Label(composite, SWT.NONE);
        new Label(composite, SWT.NONE);

        // The insertion composite gets this page as its listener, so its changes reach the
        // insertionPostionComposite branch of handleEvent.
        insertionPostionComposite = new InsertionPositionComposite(composite, SWT.READ_ONLY, wizardData
                .getFuncImplInsertionPointProvider(), this);
        GridData gd_setHeight = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        gd_setHeight.heightHint = 100;
        insertionPostionComposite.setLayoutData(gd_setHeight);

        // Records the composite's initial insertion position before any user change.
        wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());

        setControl(composite);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
                "com.daltelin.pdt.text.AddFunction"); //$NON-NLS-1$
        // The page starts incomplete even if the defaults are valid, and only a later validate
        // call can complete it.
        setPageComplete(false);
        setErrorMessage(null);
    }

    /**
     * Check for db-aware class or file
     * 
     * @return
     */
    private boolean isDBAware()
    {
        // Delegates the DB-aware check to EditorUtility using the editor's document.
        IDocument doc = wizardData.getEditor().getDocument();
        return EditorUtility.isDBAware(doc);
    }

    private void displayReturnValue()
    {
        // AppBuilder files use the preferred default type when it appears in retValTypes.
        // Otherwise, and for every other file, the second entry is shown, so retValTypes needs at
        // least two entries.
        if (isAppbuilderFile())
        {
            String defaultFunRetValue = getAppbuilderPreference();
            int index = Arrays.asList(retValTypes).indexOf(defaultFunRetValue);
            if (index != -1)
            {
                retVal.setText(retValTypes[index]);
            }
            else
            {
                retVal.setText(retValTypes[1]);
            }
        }
        else
        {
            retVal.setText(retValTypes[1]);
        }
    }

    public void createProcedureWidget(Composite parent, boolean isOverride)
    {
        IAppbuilderClient client = null;
        // The client is fetched only when switching to override mode with no cached list. Later
        // switches reuse the cached overrides without a new request.
        if (isOverride && overrides == null)
        {
            // get the override options
            client = getAppbuilderClient();
            if (client == null)
            {
                // With no client, the radios are flipped back to procedure and the procedure
                // widgets are built below instead of the override widgets.
                procedureRadio.setSelection(true);
                overrideRadio.setSelection(false);
                isOverride = false;
                OEMessageDialog.openError(parent.getShell(), "Error", //$NON-NLS-1$
                        Messages.AddProcedureWizardPage_appbuilder_client_error);
            }
        }

        // Every existing child of the container is disposed first, so the old name text or
        // override combo is discarded along with its content.
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++)
        {
            children[i].dispose();
        }

        // Mode is recorded in the data object before the widgets are rebuilt, and both field
        // references are cleared so only the widget built below is non-null.
        wizardData.setOverride(isOverride);
        overrideName = null;
        funcNameText = null;

        if (isOverride)
        {
            overrideName = new Combo(parent, SWT.BORDER);
            overrideName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            overrideName.addListener(SWT.FocusIn, this);
            overrideName.addListener(SWT.Modify, this);

            // In override mode the return type and Browse are disabled, and the return type is
            // blanked. validate then skips the return type and extent checks.
            retVal.setEnabled(false);
            retVal.setText("");
            browseButton.setEnabled(false);

            // Without a cached list the combo shows a disabled processing message and the loading
            // flag is set. The client replies to this page's receiveResponse, which fills the
            // combo and clears the flag.
            if (overrides == null)
            {
                // can't load yet
                loading = true;
                overrideName.setText(Messages.AddProcedureWizardPage_appbuilder_processing_message);
                overrideName.setEnabled(false);
                if (client != null)
                {
                    client.requestFunctionOverrides(wizardData.getEditor().getTextEditor(), this);
                }
            }
            else
            {
                // A cached list is shown at once and its first entry is preselected. An empty list
                // leaves the combo text blank.
                overrideName.setItems(overrides);
                overrideName.setText(overrides.length > 0 ? overrides[0] : "");
            }
        }
        else
        {
            funcNameText = new Text(parent, SWT.BORDER);
            funcNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            funcNameText.addListener(SWT.FocusIn, this);
            funcNameText.addListener(SWT.Modify, this);

            // Back in procedure mode, the return type is re-enabled and reset to its default,
            // because override mode blanked it.
            if (retVal != null)
            {
                retVal.setEnabled(true);
                displayReturnValue();
            }
            if (browseButton != null)
            {
                browseButton.setEnabled(true);
            }
        }

        // Re-lays out the container so the newly created widget gets sized.
        parent.layout();
    }

    /**
     * Shows the selection dialog
     */
    protected void showClassSelection()
    {
        OEProject project = this.wizardData.getEditor().getABLContext().getOEProject();
        ITypeInfo selectedType = WizardUtil.showClassSelectionDialog(browseButton.getShell(), project,
                Messages.AddMethodWizardPage_type_selection_dialog_title, getContainer());

        if (selectedType != null)
        {
            // itemCount is the index of the combo's last item. Example: with 10 items it is 9. If
            // item 9 is the previously browsed type it is removed and itemCount drops to 8, then
            // the new type is added at index 9 and selected via ++itemCount.
            int itemCount = retVal.getItemCount() - 1;
            // remove prev. selected item
            String qualifiedName = ""; //$NON-NLS-1$
            if (typeInfo != null)
            {
                qualifiedName = typeInfo.getFullName();
                if (typeInfo.isGeneric())
                {
                    qualifiedName = OTMUtil.parseABLTypeName(qualifiedName).getABLName(true) + "<>"; //$NON-NLS-1$
                }

                // The previous type's entry is removed only if it is still the last item and
                // matches case-insensitively, so each pick replaces the earlier pick instead of
                // piling up.
                if (retVal.getItem(itemCount).equalsIgnoreCase(qualifiedName))
                {
                    retVal.remove(itemCount--);
                }
            }

            // add recently selected type
            typeInfo = selectedType;

            // Generic types are listed by their ABL name with "<>" appended, and non-generic types
            // by their full name. setReturnValue then copies the selection into the data.
            qualifiedName = !typeInfo.isGeneric() ? typeInfo.getFullName() : OTMUtil.parseABLTypeName(
                    typeInfo.getFullName()).getABLName(true)
                    + "<>"; //$NON-NLS-1$
            retVal.add(qualifiedName);
            retVal.select(++itemCount);
            setReturnValue();
        }
    }

    private IAppbuilderClient getAppbuilderClient()
    {
        // Only an EditorCodeWizard can supply a client. Any other wizard gives null, which makes
        // createProcedureWidget fall back to procedure mode.
        IWizard wizard = getWizard();
        if (wizard instanceof EditorCodeWizard)
        {
            return ((EditorCodeWizard)wizard).getAppbuilderClient();
        }
        return null;
    }

    /**
     * Check if the opened editor holds an AppBuilder file
     * 
     * @return boolean
     */
    private boolean isAppbuilderFile()
    {
        // Only an OETextEditor can be treated as an AppBuilder file. Any other editor returns
        // false.
        ITextEditor editor = wizardData.getEditor().getTextEditor();
        if (editor instanceof OETextEditor)
        {
            return ((OETextEditor)editor).isAppbuilderFile();
        }
        return false;
    }

    private boolean validate()
    {
        // The name is checked first. The return type and extent are checked only in procedure
        // mode, and each check runs only if the previous one passed.
        boolean ok = validateFunctionName();
        if (overrideName == null && ok)
        {
            ok = validateReturnType();
            if (ok)
            {
                ok = validateExtentSize();
            }
        }

        // Page completion always follows the combined result, so any failing check blocks Finish.
        setPageComplete(ok);
        return ok;
    }

    private boolean validateReturnType()
    {
        String returnType = wizardData.getReturnType();

        // A null or blank return type is a hard error.
        if (returnType == null || returnType.trim().length() == 0)
        {
            setErrorMessage(Messages.AddFunctionWizardPage_return_type_error);
            return false;
        }

        // An unrecognised type only produces a warning and still returns true, so the user may
        // enter a type the checker cannot resolve. Once the type becomes valid, the warning is
        // swapped for the normal help text only if it is still the current message.
        boolean validReturnType = WizardUtil.isValidType(returnType, wizardData.getEditor());
        String newMessage = Messages.AddFunctionWizardPage_invalid_return_type;
        setErrorMessage(null);
        if (!validReturnType)
        {
            setMessage(newMessage, IMessageProvider.WARNING);
        }
        else if (newMessage.equals(getMessage()))
        {
            setMessage(Messages.AddFunctionWizardPage_data_type_message);
        }
        return true;
    }

    private boolean validateFunctionName()
    {
        String newText;
        // In override mode, an outstanding request fails the check without a message. Otherwise
        // the combo text is used untrimmed.
        if (overrideName != null)
        {
            if (loading)
            {
                return false;
            }
            else
            {
                newText = overrideName.getText();
            }
        }
        else
        {
            // Free-typed names are trimmed before they are checked and stored.
            newText = funcNameText.getText().trim();
        }
        String functionName = newText;
        if (!loading)
        {
            // Name checks are skipped while loading is set. In procedure mode the name is then
            // stored unchecked.
            if ("".equals(newText) || !OOABLUtil.isValid(newText)) //$NON-NLS-1$
            {
                setErrorMessage(Messages.AddFunctionWizardPage_invalid_name_error);
                return false;
            }
            // The name is upper-cased before the lookup, so only upper-case entries in the
            // declaration list count as duplicates.
            if (wizardData.getDeclarationList() != null
                    && !wizardData.getDeclarationList().isEmpty()
                    && wizardData.getDeclarationList().contains(newText.toUpperCase()))
            {

                setErrorMessage(Messages.AddFunctionWizardPage_name_exists_error);
                return false;
            }
        }
        // The name reaches the data object only after the checks pass or are skipped.
        wizardData.setFunctionName(functionName);
        return true;
    }

    private boolean validateExtentSize()
    {

        // Limits apply only when extent is ticked. -1 (blank field) is allowed. -2, which
        // handleEvent stores for negative or unparseable input, fails as too small.
        if (wizardData.isUseExtent())
        {
            int extent = wizardData.getExtent();
            if (extent < -1)
            {
                setErrorMessage(Messages.AddFunctionWizardPage_error_extent_size_too_small);
                return false;
            }
            else if (extent > 28000)
            {
                // Values above 28000 are rejected with that bound in the message. The
                // five-character text limit alone would still allow up to 99999.
                setErrorMessage(MessageFormat.format(
                        Messages.AddFunctionWizardPage_error_extent_size_too_big, 28000));
                return false;
            }
        }

        return true;
    }

    private void handleFocusEvent(Event event)
    {
        // Each widget that gains focus shows its own help line. An unmatched widget clears the
        // message to an empty string.
        String msg = ""; //$NON-NLS-1$
        if (event.widget.equals(catchButton))
        {
            msg = Messages.AddFunctionWizardPage_insert_catch_message;
        }
        else if (event.widget.equals(finallyButton))
        {
            msg = Messages.AddFunctionWizardPage_insert_finally_message;
        }
        else if (event.widget.equals(funcNameText))
        {
            msg = Messages.AddFunctionWizardPage_function_name_message;
        }
        else if (event.widget.equals(retVal))
        {
            msg = Messages.AddFunctionWizardPage_data_type_message;
        }
        else if (event.widget.equals(privateBtn))
        {
            msg = Messages.AddFunctionWizardPage_private_message;
        }
        else if (event.widget.equals(dbrequiredButton))
        {
            msg = Messages.AddFunctionWizardPage_dbrequired_message;
        }
        else if (event.widget.equals(extentButton))
        {
            msg = Messages.AddFunctionWizardPage_extent_message;
        }
        else if (event.widget.equals(extentSize))
        {
            msg = Messages.AddFunctionWizardPage_extent_size_message;
        }
        else if (event.widget.equals(insertionPostionComposite))
        {
            msg = Messages.AddFunctionWizardPage_position_message;
        }
        else if (event.widget.equals(overrideRadio) || event.widget.equals(procedureRadio))
        {
            msg = Messages.AddProcedureWizardPage_radio_help;
        }
        // Focus handling only changes the message area and never touches the data or validation.
        setMessage(msg);
    }

    /**
     * @see Listener#handleEvent(Event)
     */
    public void handleEvent(Event event)
    {
        boolean valid = true;

        // Focus events return early, so moving between fields never changes completion or error
        // state.
        if (event.type == SWT.FocusIn)
        {
            handleFocusEvent(event);
            return;
        }

        // Name-field edits skip the dispatch because validateFunctionName reads and stores the
        // name itself. Override combo edits match no branch and go straight to validation.
        if (!event.widget.equals(funcNameText))
        {
            if (event.widget.equals(catchButton))
            {
                wizardData.setGenerateCatch(catchButton.getSelection());
            }
            else if (event.widget.equals(finallyButton))
            {
                wizardData.setGenerateFinally(finallyButton.getSelection());
            }
            else if (event.widget.equals(privateBtn))
            {
                wizardData.setPrivate(privateBtn.getSelection());
            }
            else if (event.widget.equals(dbrequiredButton))
            {
                wizardData.setDBRequired(dbrequiredButton.getSelection());
            }
            else if (event.widget.equals(retVal))
            {
                setReturnValue();
                IDataType dataType = DataTypes.getDataType(retVal.getText());
                boolean isVoid = false;
                if (dataType != null)
                {
                    if (DataTypes.VOID.equals(dataType))
                    {
                        isVoid = true;
                    }
                }
                // The extent controls exist only outside AppBuilder files, so they are updated
                // only there, using the same VOID rule as createControl.
                if (!isAppbuilderFile())
                {
                    extentButton.setEnabled(!isVoid);
                    extentSize.setEnabled(extentButton.isEnabled() && extentButton.getSelection());
                }
            }
            else if (event.widget.equals(extentButton))
            {
                // Ticking extent updates the data flag and the size field's editability, with no
                // VOID check here.
                wizardData.setUseExtent(extentButton.getSelection());
                extentSize.setEnabled(extentButton.getSelection());
            }
            else if (event.widget.equals(extentSize))
            {
                // Size parsing: blank gives -1, a valid number is stored as is ("007" gives 7),
                // and a negative or unparseable value gives -2, which validateExtentSize reports
                // as too small.
                String value = ((Text)event.widget).getText();
                if (value.trim().length() > 0)
                {
                    try
                    {
                        int size = Integer.parseInt(value);
                        if (size < 0)
                            wizardData.setExtent(-2);
                        else
                            wizardData.setExtent(size);
                    }
                    catch (NumberFormatException e)
                    {
                        wizardData.setExtent(-2);
                    }
                }
                else
                    wizardData.setExtent(-1);
            }
            else if (event.widget.equals(insertionPostionComposite))
            {
                // Picks up a new insertion position reported by the composite.
                wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());
            }

        }
        // Every non-focus event ends in a full validation. The error area is cleared only on
        // success, so a failing check leaves its own message in place.
        valid = validate();
        if (valid)
            setErrorMessage(null);

    }

    private void setReturnValue()
    {
        // Copies whatever text the combo holds, typed or selected, as the return type.
        wizardData.setReturnType(retVal.getText());
    }

    /**
     * Revalidates the input.
     * 
     * @return true, if the input is valid
     */
    protected boolean revalidate()
    {

        // The name field gets focus only when it exists. It also assumes extentSize exists, so a
        // failed extent check is only possible in non-AppBuilder files.
        boolean ok = validateFunctionName();

        // On a bad name, focus and a full selection go to the name text when it exists. In
        // override mode no widget takes focus.
        if (!ok)
        {
            if (funcNameText != null)
            {
                funcNameText.setFocus();
                funcNameText.selectAll();
            }
            return ok;
        }
        ok = validateExtentSize();
        if (!ok)
        {
            extentSize.setFocus();
            extentSize.selectAll();
            return ok;
        }

        return ok;
    }

    /* helper method creating a text field that accepts typed digits only */
    protected Text makeIntegerField(Composite parent)
    {
        // Trailing alignment right-aligns the digits.
        Text field = new Text(parent, SWT.TRAIL | SWT.BORDER);
        field.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent event)
            {
                String checkdigit = "0123456789"; //$NON-NLS-1$
                // Inserted text passes only when it is a contiguous run of the digit string, so
                // "5" or "45" pass but "54" is rejected. Events whose keyCode is 0 are not
                // checked.
                if (checkdigit.indexOf(event.text) < 0 && event.keyCode != 0)
                {
                    event.doit = false;
                }
            }
        });
        return field;
    }

    public void receiveResponse(Object obj)
    {
        // Only a String array is treated as an override list. Any other response object is ignored
        // and leaves loading set.
        if (obj instanceof String[])
        {
            Runnable runner = new Runnable()
            {
                public void run()
                {
                    // Cached first, so a later switch to override mode reuses the list even if the
                    // combo has since been disposed.
                    overrides = (String[])obj;
                    if (overrides != null && overrideName != null && !overrideName.isDisposed())
                    {
                        // A single entry starting with "ERROR:" marks a failed load. An error
                        // dialog is shown and the cache is reset to null, and the combo stays
                        // disabled with its processing text.
                        if (overrides.length == 1 && overrides[0].startsWith("ERROR:")) //$NON-NLS-1$
                        {
                            OEMessageDialog.openError(overrideName.getShell(), "Error", //$NON-NLS-1$
                                    Messages.AddProcedureWizardPage_appbuilder_load_error);
                            overrides = null;
                        }
                        else
                        {
                            overrideName.setEnabled(true);
                            // Names are sorted case-insensitively before being shown, and the
                            // first one is preselected.
                            Arrays.sort(overrides, String.CASE_INSENSITIVE_ORDER);
                            overrideName.setItems(overrides);
                            overrideName.setText(overrides.length > 0 ? overrides[0] : "");

                            // The flag is cleared before validate so the name check runs on the
                            // new selection. The later reset also covers the error and
                            // disposed-combo paths.
                            loading = false;
                            validate();
                        }
                    }
                    loading = false;
                }
            };
            exec(runner);
        }
    }

    private String getAppbuilderPreference()
    {
        // Reads the DefaultFunctionType preference, with an empty string when it is unset, which
        // then never matches a return type.
        return Platform.getPreferencesService()
                .getString("com.daltelin.pdt.oestudio", //$NON-NLS-1$
                        "DefaultFunctionType", "", null); //$NON-NLS-1$ //$NON-NLS-2$

    }

    private void exec(Runnable runnable)
    {
        // On the UI thread the runnable runs at once. From any other thread it is queued on the
        // default display, because widgets may only be touched from the UI thread.
        Display display = Display.getCurrent();
        if (display == null)
        {
            display = Display.getDefault();
            display.asyncExec(runnable);
        }
        else
        {
            runnable.run();
        }
    }

    private Composite createFunctionField(Composite comp)
    {
        // Container spanning the two columns after the name label. createProcedureWidget fills it
        // and later refills it on each mode switch.
        Composite procedure = new Composite(comp, SWT.FILL);

        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        procedure.setLayout(layout);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 2;
        procedure.setLayoutData(gd);
        // Always starts in procedure mode, so funcNameText exists when createControl seeds the
        // function name.
        createProcedureWidget(procedure, false);
        return procedure;
    }

    private boolean isADM2File()
    {
        // Delegates the ADM2 check to EditorUtility using the editor's document.
        IDocument doc = wizardData.getEditor().getDocument();
        return EditorUtility.isADM2File(doc);
    }

}
