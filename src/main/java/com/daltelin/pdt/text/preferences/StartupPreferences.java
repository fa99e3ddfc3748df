/*
 * Builds the startup preference page: a lower and an upper port field and a default startup
 * parameters field, held in the project plugin's preference store, followed by one section per
 * contributor loaded from an extension point. The port fields override checkState to test number
 * format, the 1024 to 65535 range and that lower is below upper, then call the page's checkState,
 * which forwards to each contributor while no message is shown. createFieldEditors fills
 * contributorsList; checkState, performOk, performDefaults and setVisible read it and skip
 * contributors while it is null. OK is refused while any error message remains, and contributors
 * save before the superclass finishes.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProjectPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class StartupPreferences extends OEFieldEditorPreferencePage {

	// Fields for startup preferences
	
	private IntegerFieldEditor mined;
	/**
	 * The two port editors read each other inside checkState: each compares the value in mined
	 * with the value in maxed.
	 */
	private IntegerFieldEditor maxed;

    /**
     * Backs the defaultStartup key; its checkState adds only the contributor check on top of the
     * standard string check.
     */
    private StringFieldEditor startuped;
    
    /** The contributors list. */
    private List<IStartupPreferencePageContributor> contributorsList;

    /**
     * 1024 is the first port above the well-known range 0 to 1023, and 65535 is the largest 16-bit
     * port number.
     */
    private static final int MIN_PORT = 1024;
    private static final int MAX_PORT = 65535;
    
	/**
	 * Builds a two-column grid holding the three editors, then a separate composite spanning two
	 * columns for contributor sections, which must come last so contributorsList is filled once
	 * the page is built.
	 */
	protected void createFieldEditors() {

        Composite parent = getFieldEditorParent();
        Composite comp = new Composite(parent, SWT.NONE);
        // One GridData with a 30-pixel width hint is set on both port text controls, keeping them
        // narrow for at most five digits.
        GridData gd = new GridData();
        gd.widthHint = 30;
        
                
        // Starts the page valid with no message; the checks below change both as the user types.
        setValid(true);
        setErrorMessage(null);
        // Every key in this page's editors is read from and written to this store.
        setPreferenceStore(OEProjectPlugin.getDefault().getPreferenceStore());
		
		
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Every branch of this checkState but a non-numeric entry sets the page valid, and an error only shows as a
		// message. The page's own checkState and performOk's error check decide whether OK goes
		// through.
		mined = new IntegerFieldEditor("portMinPreference", PreferenceMessages.getString("BasePreferences.lowerportnumber"), comp){
			
            /** 
             * {@inheritDoc}
             */
            public boolean checkState(){
            	// Drops any earlier message first, so only the outcome of this run stays on the
            	// page.
            	clearErrorMessage();
            	Text text = getTextControl(); 

                // With no text control there is nothing to check; the field reports false without
                // touching the page's validity.
                if (text == null) {
                    return false;
                }

                String numberString = text.getText(); 
                try {
                    // Parsed only to detect a non-number; empty text also lands in the catch.
                    Integer.valueOf(numberString).intValue();
                } catch (NumberFormatException e) {
                	this.setErrorMessage(JFaceResources.getString("IntegerFieldEditor.errorMessage"));//$NON-NLS-1$
                    this.showErrorMessage();
                	StartupPreferences.this.setValid(false);
                	return false;
                }
            	// The range is inclusive at both ends, 1024 through 65535.
            	if (this.getIntValue() >= MIN_PORT && this.getIntValue() <= MAX_PORT) {
            		// Compared only while the upper field is valid; for example lower 5000 and
            		// upper 5000 gives 5000 >= 5000, so the order message shows though the field
            		// returns true.
            		if((StartupPreferences.this.maxed.isValid() && (StartupPreferences.this.mined.getIntValue() >= StartupPreferences.this.maxed.getIntValue()))){
            			this.setErrorMessage(PreferenceMessages.getString("StartupPreferences.minmaxerror"));//$NON-NLS-1$
            			this.showErrorMessage();
            			StartupPreferences.this.setValid(true);
            			return true;
                    }
                	else {
                    	// Runs the contributor checks; a message any of them sets makes this field
                    	// report false while the page stays valid.
                    	StartupPreferences.this.checkState(); 
                    	if(StartupPreferences.this.getErrorMessage() != null)
                    	{
                    		StartupPreferences.this.setValid(true);
                    		return false;
                    	}
                    	StartupPreferences.this.setValid(true);
                    	clearErrorMessage();
                    	return true;
                    }
                }
            	else
            	{
                    // Example: 80 fails the range test, so this message is built with 1024 and
                    // 65535 in its two placeholders.
                    this.setErrorMessage(NLS.bind(PreferenceMessages.getString("StartupPreferences.Lower_Port_Invalid_Err"),MIN_PORT,MAX_PORT));//$NON-NLS-1$
                    showErrorMessage();
                    StartupPreferences.this.setValid(true);
                	return true;
            	}
            }
		};
		mined.setValidRange(MIN_PORT, MAX_PORT);
		mined.setEmptyStringAllowed( false );
        // Five digits are enough for the top of the range, 65535.
        mined.setTextLimit(5);
        mined.setErrorMessage(NLS.bind("Lower port must be between {0} and {1}.", MIN_PORT,MAX_PORT));//$NON-NLS-1$
        
        // Fetches the text control the editor created in comp, only to give it the shared narrow
        // layout data.
        Text mint = mined.getTextControl(comp);
        mint.setLayoutData(gd);

		// Mirrors the lower field's check with the roles swapped, except that an invalid lower
		// field skips the order test.
		maxed = new IntegerFieldEditor("portMaxPreference", PreferenceMessages.getString("BasePreferences.upperportnumber"), comp){
			
            /** 
             * {@inheritDoc}
             */
            public boolean checkState(){
            	clearErrorMessage();
            	final Text text = getTextControl(); 

                if (text == null) {
                    return false;
                }

                String numberString = text.getText(); 
                try {
                    Integer.valueOf(numberString).intValue();
                } catch (NumberFormatException e) {
                	setErrorMessage(JFaceResources.getString("IntegerFieldEditor.errorMessage"));//$NON-NLS-1$
                    showErrorMessage();
                	StartupPreferences.this.setValid(false);
                	return false;
                }
            	if (this.getIntValue() >= MIN_PORT && this.getIntValue() <= MAX_PORT) {
            		// While the lower field is invalid its value cannot be compared, so any
            		// in-range upper value is accepted and no message is kept.
            		if(!StartupPreferences.this.mined.isValid()){
            			clearErrorMessage();
            			StartupPreferences.this.setValid(true);
            			return true;
            		}
            		else if((StartupPreferences.this.mined.getIntValue() >= StartupPreferences.this.maxed.getIntValue())){
            			setErrorMessage(PreferenceMessages.getString("StartupPreferences.minmaxerror"));//$NON-NLS-1$
            			showErrorMessage();
            			StartupPreferences.this.setValid(true);
            			return true;
                    }
                	else {
                    	StartupPreferences.this.checkState(); 
                    	if(StartupPreferences.this.getErrorMessage() != null)
                    	{
                    		StartupPreferences.this.setValid(true);
                    		return false;
                    	}
                    	StartupPreferences.this.setValid(true);
                    	clearErrorMessage();
                    	return true;
                    }
                }
            	else
            	{
                    this.setErrorMessage(NLS.bind(PreferenceMessages.getString("StartupPreferences.Upper_Port_Invalid_Err"),MIN_PORT,MAX_PORT));//$NON-NLS-1$
                    this.showErrorMessage();
                    StartupPreferences.this.setValid(true);
                	return true;
            	}
            }
		};
		maxed.setEmptyStringAllowed( false );
		maxed.setTextLimit(5);
		maxed.setValidRange(MIN_PORT, MAX_PORT);
		maxed.setErrorMessage(NLS.bind("Upper port must be between {0} and {1}.", MIN_PORT,MAX_PORT));//$NON-NLS-1$
		Text maxt = maxed.getTextControl(comp);
        maxt.setLayoutData(gd);

        startuped = new StringFieldEditor("defaultStartup", PreferenceMessages.getString("BasePreferences.defaultstartupparameters"), comp){
        	
        	@Override
        	protected boolean checkState(){
        		// The standard string check runs first; the contributor check only runs once it
        		// passes, so a string error is never masked.
        		boolean state = super.checkState();
				if(state){
					// A contributor message turns a passing string into false, yet the page is
					// left valid, so OK is stopped only by the message check in performOk.
					StartupPreferences.this.checkState();
	            	if(StartupPreferences.this.getErrorMessage() != null)
	            	{
	            		StartupPreferences.this.setValid(true);
	            		return false;
	            	}
				}
				return state;
        	}
        };
        
        // Registering the editors lets the page load, store and reset their keys; an editor not
        // added here is never read or written.
        addField(mined);
        addField(maxed);
        addField(startuped);
        Composite contributeComp = new Composite(parent, SWT.NONE);
        GridLayout glayOut = new GridLayout(1, false);
        glayOut.marginWidth = 0;
        glayOut.marginHeight = 0;
        contributeComp.setLayout(glayOut);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        contributeComp.setLayoutData(data);

        // Must follow the three addField calls so contributor sections sit below the port and
        // startup fields.
        addFieldContributions(contributeComp);
	}

	/**
	 * Skips contributors whenever a message is already on the page, and does nothing until
	 * createFieldEditors has filled the list.
	 */
	protected void checkState() {
		if(this.getErrorMessage() == null && this.contributorsList != null && this.contributorsList.size() > 0)
		{
			for(IStartupPreferencePageContributor contributor : contributorsList)
			{
				contributor.checkState();
			}
		}
	}

	/**
	 * Sets the help context id on parent before the superclass builds the page content.
	 */
	protected Control createContents(Composite parent) {
		//Set the context sensitive help id for this page.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.StartupPreferences");//$NON-NLS-1$
		return super.createContents(parent);
	}
	/**
	 * Adds a visual separator to the composite.
	 * 
	 * @param mainComposite
	 */
	private void addSeparator(Composite mainComposite) {
		Label separator = new Label(mainComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		separator.setLayoutData(layoutData);
	}

	/**
	 * Adds any field editor contributions
	 * 
	 * @param mainComposite
	 */
	private void addFieldContributions(Composite mainComposite) {
		// Give contributors an opportunity to add field editors of their own
		contributorsList = getContributors();

		// An empty list, returned when the extension point has no elements, adds no separators or
		// sections.
		if (contributorsList != null && contributorsList.size() > 0) {
			// Sort by priority so that order of the contributed fields is
			// somewhat predictable
			Collections.sort(contributorsList, new Comparator<IStartupPreferencePageContributor>() {
				public int compare(IStartupPreferencePageContributor arg0, IStartupPreferencePageContributor arg1) {
					if ((arg0 == null) || (arg1 == null)) {
						return -1;
					}
					// Ascending by priority, so priority 1 comes before 5; equal priorities keep
					// their registry order because Collections.sort is stable.
					if (arg0.getPriority() > arg1.getPriority()) {
						return 1;
					} else if (arg0.getPriority() < arg1.getPriority()) {
						return -1;
					} else
						return 0;
				}
			});

			// Each contributor gets a separator and then builds its controls in the shared
			// composite, in sorted order.
			for (IStartupPreferencePageContributor contributor : contributorsList) {
				addSeparator(mainComposite);
				contributor.createContents(mainComposite);
			}
		}
	}

	/**
	 * Returns a list of extended {@link IStartupPreferencePageContributor
	 * IPreferencePageContributors}
	 * 
	 * @return list of all <code>IPreferencePageContributor</code>s
	 */
	private List<IStartupPreferencePageContributor> getContributors() {
		// Reads every element registered for the startup page extension point; each one's class
		// attribute names a contributor to create.
		IExtensionPoint iExtensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
                "com.daltelin.pdt.text.startuppage"); //$NON-NLS-1$
		IConfigurationElement[] iContributionElements = iExtensionPoint.getConfigurationElements();
		List<IStartupPreferencePageContributor> list = new ArrayList<IStartupPreferencePageContributor>();
		if (iContributionElements == null || iContributionElements.length <= 0) {
			return list;
		}
		for (IConfigurationElement ext : iContributionElements) {
			if (ext != null) {
				try {
					IStartupPreferencePageContributor contributor = (IStartupPreferencePageContributor) ext
							.createExecutableExtension("class"); //$NON-NLS-1$
					// init hands each contributor this page before it is added, ahead of its
					// createContents call.
					contributor.init(this);
					list.add(contributor);
				} catch (CoreException e) {
					// A contributor whose class cannot be created is logged and left out; the rest
					// still load.
					OECommonServicesPlugin.log("com.daltelin.pdt.text", "Unable to the class from the extenstion" //$NON-NLS-1$ //$NON-NLS-2$
							+ " : " + e, 20040); //$NON-NLS-1$
				}
			}
		}

		return list;
	}

	@Override
	public boolean performOk() {
		
		// Contributors are checked again here because the field checks above keep the page valid
		// for any number. Only an error message blocks OK.
		checkState();
		if(this.getErrorMessage() != null)
		{
			return false;
		}
		// Contributors save only after the message check passes, and before the superclass
		// completes its own OK handling.
		if (contributorsList != null) {
			for (IStartupPreferencePageContributor contributor : contributorsList) {
				contributor.save();
			}
		}
		
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		// Field editors are reset by the superclass first, then each contributor resets its own
		// values.
		super.performDefaults();

		if (contributorsList != null) {
			for (IStartupPreferencePageContributor contributor : contributorsList) {
				contributor.performDefaults();
			}
		}

	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (contributorsList != null) {
			for (IStartupPreferencePageContributor contributor : contributorsList) {
				// Called on every change, whether the page is shown or hidden, since the visible
				// flag is not passed on.
				contributor.setVisible();
			}
		}
	}

}
