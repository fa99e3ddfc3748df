/*
 * Builds the wizard page that collects a new procedure's name and options, writing each choice
 * into the shared AddProcedureWizardData as the user edits. In ADM files, a Procedure/Override
 * radio pair swaps the name field between a free text box and a combo of override names. Those
 * names are requested from the AppBuilder client when first needed, arrive through
 * receiveResponse, and are cached in overrides for later switches. Most widgets send focus and
 * change events to handleEvent, which shows help on focus and otherwise updates the data or
 * re-runs validateProcedureName. That validation alone sets page completion.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.project.ui.OEMessageDialog;
import com.daltelin.pdt.text.editor.EditorUtility;
import com.daltelin.pdt.text.editor.IAppbuilderClient;
import com.daltelin.pdt.text.editor.IAppbuilderClientRequest;
import com.daltelin.pdt.text.editor.OETextEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
 * Acts as the SWT Listener for the widgets it creates and as the callback object handed to the
 * AppBuilder client request.
 */
public class AddProcedureWizardPage extends WizardPage implements Listener, IAppbuilderClientRequest
{
    /**
     * Override names read from an ADM1 document have every ADM_PREFIX replaced with LOCAL_PREFIX
     * before they are checked and stored.
     */
    private final static String ADM_PREFIX = "adm-";
    private final static String LOCAL_PREFIX = "local-";
	
    private  Text procedureName;
    private Combo overrideName;
	private Composite procedureField;
	private Button overrideRadio;
	private Button procedureRadio;
	private Button privateButton;
	private Button catchButton;
	private Button finallyButton;
	/**
	 * Holds the sorted override names from the last good client reply. It is null before a reply
	 * or after an error reply, in which case the next switch to Override sends a new request.
	 */
	private String[] overrides;
    /**
     * True while an override request is pending, so validation treats the name as empty and the
     * page cannot complete on the placeholder text.
     */
    private boolean loading;
    private AddProcedureWizardData wizardData;
    private InsertionPositionComposite insertionPostionComposite;
    private Button dbrequiredButton;
    /**
     * Keeps the last trimmed text typed in the procedure box, so switching back from Override
     * restores it.
     */
    private String tempProcedureName;
	
    protected AddProcedureWizardPage(AddProcedureWizardData wizardData)
	{
		super("addprocedurepage");
        this.wizardData = wizardData;
        setTitle(Messages.AddProcedureWizardPage_wizard_page_title);
	}
    
    /**
     * Returns null unless the hosting wizard is an EditorCodeWizard.
     */
    private IAppbuilderClient getAppbuilderClient()
    {
    	IWizard wizard = getWizard();
    	if(wizard instanceof EditorCodeWizard)
    	{
			return ((EditorCodeWizard)wizard).getAppbuilderClient();
    	}
    	return null;
    }
    /**
     * Rebuilds the name field inside parent: the old children are disposed and replaced by a Combo
     * for overrides or a Text for plain procedures. Both field references are nulled first, so the
     * unused one stays null, which is how validateProcedureName tells the modes apart.
     */
    public void createProcedureWidget(Composite parent, boolean isOverride)
    {
        IAppbuilderClient client = null;
        if (isOverride)
        {
            // A client is needed only when no cached override list exists yet.
            if (overrides == null)
            {
                client = getAppbuilderClient();
                if (client == null)
                {
                    // Without a client the radios fall back to Procedure and the text box is
                    // built below instead; no request is sent.
                    procedureRadio.setSelection(true);
                    overrideRadio.setSelection(false);
                    OEMessageDialog.openError(parent.getShell(),"Error", Messages.AddProcedureWizardPage_appbuilder_client_error);
                    isOverride = false;
                }
            }
        }
        // Disposes everything previously in parent, including the other kind of name field.
        Control children[] = parent.getChildren();
        for(int i=0;i<children.length;i++)
        {
            children[i].dispose();
        }
        wizardData.setOverride(isOverride);
        overrideName = null;
        procedureName = null;
        if (isOverride)
        {
            overrideName = new Combo(parent, SWT.BORDER);
            overrideName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            overrideName.addListener(SWT.FocusIn, this);
            overrideName.addListener(SWT.Modify, this);
            if (overrides == null)
            {
                // Until receiveResponse arrives, the combo is disabled and shows a processing
                // message; loading makes that message count as an empty name.
                loading = true;
                overrideName.setText(Messages.AddProcedureWizardPage_appbuilder_processing_message);
                overrideName.setEnabled(false);
                if (client != null)
                {
                    // The reply comes back through receiveResponse, possibly on a non-UI thread.
                    client.requestProcedureOverrides(wizardData.getEditor().getTextEditor(),this);
                }
            }
            else
            {
                overrideName.setItems(overrides);
                // The first entry is preselected; an empty cached array leaves the name blank.
                overrideName.setText(overrides.length > 0 ? overrides[0] : "");
            }
        }
        else
        {
            procedureName = new Text(parent, SWT.BORDER);
            procedureName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            procedureName.addListener(SWT.FocusIn, this);
            procedureName.addListener(SWT.Modify, this);
        	// Restores the name typed before switching to Override and keeps wizardData in step
        	// with the restored text.
        	if (tempProcedureName != null) 
        	{
        		procedureName.setText(tempProcedureName);
        		wizardData.setProcedureName(tempProcedureName);
        	}
			procedureName.setFocus();
        }
        // Re-lays out parent because the new widget was added after its last layout.
        parent.layout();
    }
	
	public Composite createRadioBoxControl(Composite parent)
	{
		Composite radioBox = new Composite(parent,SWT.NONE);
		Font font = parent.getFont();
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		radioBox.setLayout(layout);
		radioBox.setFont(font);
		procedureRadio = new Button(radioBox,SWT.RADIO|SWT.LEFT);
		procedureRadio.setText(Messages.AddProcedureWizardPage_radio_procedure_label);
		procedureRadio.setData("Procedure"); //$NON-NLS-1$
		procedureRadio.setFont(font);
		procedureRadio.addListener(SWT.FocusIn,this);
		overrideRadio = new Button(radioBox,SWT.RADIO|SWT.LEFT);
		overrideRadio.setText(Messages.AddProcedureWizardPage_radio_override_label);
		overrideRadio.setData("Override"); //$NON-NLS-1$
		overrideRadio.setFont(font);
		overrideRadio.addListener(SWT.FocusIn,this);
		// SWT also sends a selection event to a radio button when it loses selection, so this one
		// listener rebuilds the field and revalidates in both directions.
		overrideRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				createProcedureWidget(procedureField,
						overrideRadio.getSelection());
				revalidate();
			}
		});
		parent.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent event) {
				procedureRadio = null;
				overrideRadio = null;
			}
		});
		
		return radioBox;
	}
		
	/**
	 * Lays the page out on a three-column grid: the radio row (ADM files only), the label and name
	 * field, the options group, the private and db-required checkboxes, and the insertion position
	 * chooser spanning all columns.
	 */
	public void createControl(Composite parent)
	{
		Composite comp = new Composite(parent,SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		comp.setLayout(gridLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(gd);
		
		if(isADMFile())
		{
			// The empty label fills the first column so the radios line up with the name field.
			new Label(comp, SWT.NONE);
			Composite radio = createRadioBoxControl(comp);
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalSpan=2;
			radio.setLayoutData(gd);
			// Procedure is the initial choice, matching the Text field that createProcedureField
			// builds.
			procedureRadio.setSelection(true);
		}
		
		Label l = new Label(comp,  SWT.NONE);
		l.setText(Messages.AddProcedureWizardPage_procedure_name_label);
		procedureField = createProcedureField(comp);
		
		Group optionsGroup = new Group(comp, SWT.NONE);
		optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		optionsGroup.setText(Messages.AddProcedureWizardPage_options_group_label);
		optionsGroup.setLayout(new GridLayout(1, true));
		catchButton = new Button(optionsGroup, SWT.CHECK);
		catchButton.setText(Messages.AddProcedureWizardPage_insert_catch_label);
		catchButton.addListener(SWT.Selection, this);
		catchButton.addListener(SWT.FocusIn, this);
		finallyButton = new Button(optionsGroup, SWT.CHECK);
		finallyButton.setText(Messages.AddProcedureWizardPage_insert_finally_label);
		finallyButton.addListener(SWT.Selection, this);
		finallyButton.addListener(SWT.FocusIn, this);
		
		Composite comp2 = new Composite(comp, SWT.NONE);
		GridLayout glayout = new GridLayout(3, false);
		glayout.marginWidth = 0;
		glayout.marginTop = 3;
		glayout.horizontalSpacing=0;
		comp2.setLayout(glayout);
		comp2.setLayoutData(new GridData(SWT.FILL));
		
		privateButton = new Button(comp2, SWT.CHECK);
		privateButton.setText(Messages.AddProcedureWizardPage_private_label);
		privateButton.setSelection(false);
		privateButton.addListener(SWT.Selection, this);	
		privateButton.addListener(SWT.FocusIn, this);
		privateButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        
	    // The db-required checkbox is created only for DB-aware documents; otherwise
	    // dbrequiredButton stays null.
	    if (isDBAware())
	    {
	        dbrequiredButton = new Button(comp2, SWT.CHECK);
	        dbrequiredButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	        dbrequiredButton.setText(Messages.AddProcedureWizardPage_dbrequired_label);
	        dbrequiredButton.addListener(SWT.Selection, this);    
	        dbrequiredButton.addListener(SWT.FocusIn, this);    
	    }
        
        // Passes this page as the listener, so the composite's events reach handleEvent and update
        // the insertion position.
        insertionPostionComposite = new InsertionPositionComposite(comp, SWT.READ_ONLY, wizardData.getInsertionProvider(), this);
        insertionPostionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        
        //Initialise wizard data with check box values
        wizardData.setPrivate(privateButton.getSelection());
        // Without the checkbox, the flag is set to false.
        wizardData.setDBRequired(dbrequiredButton==null?false:dbrequiredButton.getSelection());       
        wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());

		setControl(comp);		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.daltelin.pdt.text.AddProcedure");
		// The page stays incomplete until validateProcedureName accepts a name, which first
		// happens on an edit or a mode switch.
		setPageComplete(false);
	}
	
	
	/**
	 * Wraps the name field in its own margin-less composite so createProcedureWidget can dispose
	 * and replace just its children.
	 */
	private Composite createProcedureField(Composite comp)
	{
		
		Composite procedure = new Composite(comp,SWT.FILL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		procedure.setLayout(layout);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		procedure.setLayoutData(gd);
		createProcedureWidget(procedure, false);
		
		return procedure; 
	}
	
	/**
	 * Sets the page message to help text for the focused widget; an unmatched widget sets an empty
	 * message.
	 */
	private void handleFocusEvent(Event event)
	{
		String msg="";
		if(event.widget!=null)
		{
			if(((Object)event.widget).equals(catchButton))
				msg = Messages.AddProcedureWizardPage_insert_catch_message;
			else if(((Object)event.widget).equals(finallyButton))
				msg = Messages.AddProcedureWizardPage_insert_finally_message;
			else if(((Object)event.widget).equals(procedureName))
				msg = Messages.AddProcedureWizardPage_procedure_name_message;
            else if(((Object)event.widget).equals(overrideName))
                msg = Messages.AddProcedureWizardPage_override_help;
			else if(((Object)event.widget).equals(privateButton))
				msg = Messages.AddProcedureWizardPage_private_message;
            else if(((Object)event.widget).equals(dbrequiredButton))
                msg = Messages.AddProcedureWizardPage_dbrequired_message;
            else if(((Object)event.widget).equals(insertionPostionComposite))
                msg = Messages.AddProcedureWizardPage_position_message;
			else if(((Object)event.widget).equals(overrideRadio) || ((Object)event.widget).equals(procedureRadio))
				msg = Messages.AddProcedureWizardPage_radio_help;
			
			setMessage(msg);
		}
	}

	/**
	 * Focus events show help. Any other event, here Selection or Modify, is routed by its source
	 * widget to a wizardData setter or to validation, and events with a null widget are ignored.
	 */
	public void handleEvent(Event event)
	{
		if(event.type==SWT.FocusIn)
			handleFocusEvent(event);
		else{
			if(event.widget!=null)
			{
				if(((Object)event.widget).equals(catchButton))			
					wizardData.setGenerateCatch(catchButton.getSelection());
				else if(((Object)event.widget).equals(finallyButton))
					wizardData.setGenerateFinally(finallyButton.getSelection());
				else  if(((Object)event.widget).equals(procedureName))
					validateProcedureName();
                else  if(((Object)event.widget).equals(overrideName))
                    validateProcedureName();
                else  if(((Object)event.widget).equals(dbrequiredButton))
                    wizardData.setDBRequired(dbrequiredButton.getSelection());
				else if(((Object)event.widget).equals(privateButton))
					wizardData.setPrivate(privateButton.getSelection());
                else if(((Object)event.widget).equals(insertionPostionComposite))
                    wizardData.setInsertionPosition(insertionPostionComposite.getInsertionPosition());
			}
		}
	}
	
	/**
	 * Derives the candidate name, stores it in wizardData even when invalid, and sets the error
	 * message and page completion from the result.
	 */
	private boolean validateProcedureName()
	{
		boolean valid = true;
		String name;
        if (overrideName != null)
        {
            if (loading)
            {
                name="";
            }
            else
            {
                name = overrideName.getText();
                // Example: in an ADM1 document the override adm-init becomes local-init.
                // String.replace changes every occurrence, not just a leading one.
                if (isADM1File())
                {
                    name = name.replace(ADM_PREFIX, LOCAL_PREFIX);
                }
            }
        }
        else
        {
            // Typed names are trimmed, so a name made only of spaces is rejected as empty.
            name = procedureName.getText().trim();
            tempProcedureName = procedureName.getText().trim();
        }
		// Clears any earlier error before the checks below set a new one.
		setErrorMessage(null);
		if("".equals(name))
		{
			valid=false;
			setErrorMessage(Messages.AddProcedureWizardPage_invalid_procedure_name_error);
		}
		if(valid){
			List currentProcedures= wizardData.getDeclarationList();
			// A null declaration list means no duplicate can be found.
			if(currentProcedures==null)
				currentProcedures = new ArrayList();
			for (Object existingProcedure : currentProcedures)
			{
				String existingName  = (String)existingProcedure;
				// Compares ignoring case and one pair of surrounding quotes on both sides, so an
				// existing 'MyProc' blocks a typed myproc.
				if(stripQuotes(existingName).equalsIgnoreCase(stripQuotes(name)))
				{
					valid=false;
					setErrorMessage(Messages.AddProcedureWizardPage_name_exists_error_message);
				}
			}
		}
		wizardData.setProcedureName(name);
		setPageComplete(valid);
		return valid;
	}
	
	/**
	 * Removes one matching pair of double or single quotes, so 'abc' gives abc. A lone quote
	 * character, or "abc', is returned unchanged, because both ends must be the same quote and the
	 * length must exceed one.
	 */
	private String stripQuotes(String name)
	{
		if((name.startsWith("\""))&&(name.endsWith("\"")) && name.length()>1
			||(name.startsWith("'"))&&(name.endsWith("'")) && name.length()>1)
		{
			return name.substring(1,name.length()-1);
		}else
			return name;
	}
	

	/**
	 * On failure in procedure mode, puts focus back in the name box with its text selected so the
	 * user can retype.
	 */
	protected boolean revalidate()
	{
		boolean ok = validateProcedureName();
		if(!ok && procedureName!=null && !procedureName.isDisposed())
		{
			procedureName.setFocus();
			procedureName.selectAll();
		}
		return ok;
	}

    /**
     * Handles the override request's reply, acting only on String[] replies. The work goes through
     * exec because the widgets may be touched only on the UI thread.
     */
    public void receiveResponse(Object obj)
    {
        if (obj instanceof String[])
        {
            Runnable runner = new Runnable()
            {
                public void run()
                {
                    // The reply is cached even if the combo has since been disposed, so a later
                    // switch to Override reuses it without a new request.
                    overrides = (String[])obj;
                    if (overrides != null && overrideName != null && !overrideName.isDisposed())
                    {
                        // A one-element reply starting with ERROR: is shown as an error and the
                        // cache is cleared, so the next switch to Override asks again; the combo
                        // stays disabled.
                        if ((overrides.length == 1) && (overrides[0].startsWith("ERROR:")))
                        {
                            OEMessageDialog.openError(overrideName.getShell(),"Error", Messages.AddProcedureWizardPage_appbuilder_load_error);
                            overrides = null;
                        }
                        else
                        {
                            overrideName.setEnabled(true);
                            // Sorts the names case-insensitively before display, so the
                            // preselected entry is the alphabetically first name.
                            Arrays.sort(overrides, String.CASE_INSENSITIVE_ORDER);
                            overrideName.setItems(overrides);
                            overrideName.setText(overrides.length > 0 ? overrides[0] : "");
                            // Must be cleared before validating, or the combo text would be read
                            // as an empty name.
                            loading = false;
                            validateProcedureName();
                        }
                    }
                    // Clears the flag on every path, including error replies and a disposed combo.
                    loading = false;
                }
            };
            exec(runner);
        }
    }
    /**
     * Runs the task at once on a thread that owns a Display. Otherwise it posts the task
     * asynchronously to the default Display, so it runs later on the UI thread.
     */
    private void exec(Runnable runnable)
    {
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
    /**
     * Returns false unless the editor is an OETextEditor; the result decides whether the
     * Procedure/Override radios appear.
     */
    private boolean isADMFile(){
    	ITextEditor editor = wizardData.getEditor().getTextEditor();
    	if(editor instanceof OETextEditor)
    		return ((OETextEditor)editor).isADMFile();
    	return false;
    }
    private boolean isADM1File(){
    	IDocument doc = wizardData.getEditor().getDocument();
    	return EditorUtility.isADM1File(doc);
    }
    /**
     * Decides in createControl whether the db-required checkbox is created.
     */
    private boolean isDBAware()
    {
    	IDocument doc = wizardData.getEditor().getDocument();
    	return EditorUtility.isDBAware(doc);
    }
}
