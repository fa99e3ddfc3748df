/*
 * Builds and drives the Startup tab of an ABL launch configuration dialog: SWT widgets for session
 * parameters, an INI file, CLR assembly settings and extra startup parameters, and a Dynamics
 * group built by createDynamicsComposite. initializeFrom copies launch attributes into the widgets
 * while the initializing flag is raised, so the modify listeners it triggers stay quiet. Later
 * user edits mark the tab dirty and go through updateLaunchConfigurationDialog, which runs
 * validateTab before the dialog refreshes. performApply writes values back only while the tab is
 * dirty, turning blank fields into removed attributes, and then applies the Propath tab found
 * among the dialog's tabs. validateTab expands variables, resolves relative paths against the
 * configured working directory and stops at the first missing file or file of the wrong kind.
 */
package com.daltelin.pdt.text.launch;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.PropathEnvironmentEntry;
import com.daltelin.pdt.project.PropathPlatformEntry;
import com.daltelin.pdt.project.properties.PropathContainer;
import com.daltelin.pdt.project.properties.PropathEntryChangedEvent;
import com.daltelin.pdt.text.SharedImages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Widgets are created in createControl and read or written by initializeFrom, performApply and
 * validateTab, so those three must not run before createControl has built the fields they touch.
 */
public class StartupABLLaunchConfigurationTab extends AbstractABLLaunchConfigurationTab
{

	/**
	 * One shared instance is attached to every input widget. FocusIn shows that widget's
	 * description in the dialog message area. FocusOut, registered only on the check buttons,
	 * clears the message and revalidates.
	 */
	private class FocusListener implements Listener 
	{
		public FocusListener()
		{
		}
		
		public void handleEvent(Event event) 
	    {
	        // Event types other than FocusIn and FocusOut fall through the switch and are ignored.
	        switch (event.type) 
	        {
	            case SWT.FocusIn:
	            	handleFocusEvent(event);
	            	
	                break;
	            case SWT.FocusOut:
	            	// Clearing the message before the refresh lets validateTab's error or the
	            	// dialog's default text take the message area back.
	            	setMessage(null);
	            	updateLaunchConfigurationDialog();
	            	
	                break;
	        }
	    }
	}
	
	/**
	 * Sections are added top to bottom in call order, each inside the single-column grid of the
	 * main composite.
	 */
	public void createControl(Composite parent)
	{
        // main composite
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout());
        
        // startup parameters
        createStartupParamComposite(comp);
        
        // ini file
        createIniFileComposite(comp);
        
        // assemblies path
        createAssembliesPathComposite(comp);
        
        createAdditionalParametersComposite(comp);
        
        // Binds the whole tab to a help context id, so pressing help anywhere on the tab opens
        // that topic.
        PlatformUI
            .getWorkbench()
            .getHelpSystem()
            .setHelp(comp, "com.daltelin.pdt.text.launchstartuptab");
        // The dialog reads this control to show the tab, so it must be set before createControl
        // returns.
        setControl(comp);
	}

	/**
	 * Maps the focused widget to its description by identity comparison. A widget not in the chain
	 * leaves msg null, which clears the message area.
	 */
	public void handleFocusEvent(Event event) 
	{
		String msg = null;
		if( event.widget.equals(startupParam) )
			msg = Messages.StartupABLLaunchConfigurationTab_startupparam_description;
		else if( event.widget.equals(iniFile) )
			msg = Messages.StartupABLLaunchConfigurationTab_inifile_description;
		else if( event.widget.equals(useProjectCLRSettings) )
			msg = Messages.StartupABLLaunchConfigurationTab_useprojectclrsettings_description;
		else if( event.widget.equals(assembliesPath) )
			msg= Messages.StartupABLLaunchConfigurationTab_assembliespath_description;
		else if( event.widget.equals(preloadCLR) )
			msg = Messages.StartupABLLaunchConfigurationTab_preloadclr_description;
		else if( event.widget.equals(setICFParam) )
			msg = Messages.StartupABLLaunchConfigurationTab_seticfparam_description;
		else if( event.widget.equals(dynamicsConfigFile) )
			msg = Messages.StartupABLLaunchConfigurationTab_dynamicsconfigfile_description;
		else if( event.widget.equals(dynamicsSessionType) )
			msg = Messages.StartupABLLaunchConfigurationTab_dynamicssessiontype_description;
		else if( event.widget.equals(additionalParameters) )
			msg = Messages.StartupABLLaunchConfigurationTab_additonparameters_description;
				
        setMessage(msg);
        // setMessage only stores the text; the dialog shows it after updateMessage is called.
        getLaunchConfigurationDialog().updateMessage();
	}

    /**
     * Two-column row: a label, then a text field that grows to the remaining width.
     */
    protected void createAdditionalParametersComposite(Composite parent)
    {
        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        comp.setLayout(gl);
        comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Label l = new Label(comp, SWT.NONE);
        l.setText(Messages.StartupABLLaunchConfigurationTab_ExtraStartupParametersTitle);
        
        additionalParameters = new Text(comp, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        additionalParameters.setLayoutData(gd);
        additionalParameters.addListener(SWT.FocusIn, focusListener);
        additionalParameters.addModifyListener(new ModifyListener() {
            
            public void modifyText(ModifyEvent e)
            {
                // Guard used by every edit listener: initializeFrom fills fields with setText,
                // which fires modify events, and these must not mark a freshly loaded tab as
                // dirty.
                if(!initializing)
                {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
            }
        });
    }
    
    /**
     * Walks the child tree, enabling or disabling labels, buttons, links and groups. Groups are
     * also descended into, and plain composites are only descended into, so nested button rows are
     * reached. Other controls such as Text and Combo keep their own enabled state.
     */
    public static void setLabelsEnabled(Composite composite, boolean enabled)
    {
        for (Control control : composite.getChildren()) 
        {
        	if (control instanceof Label)
        		control.setEnabled(enabled);
        	else if (control instanceof Button)
        		control.setEnabled(enabled);
        	else if (control instanceof Link)
        		control.setEnabled(enabled);
        	else if (control instanceof Group)
        	{
        		// The group itself is switched as well as its children, so its title shows the
        		// same state as its contents.
        		control.setEnabled(enabled);
        		setLabelsEnabled((Composite)control, enabled);
        	}			
        	else if (control instanceof Composite)
        		setLabelsEnabled((Composite)control, enabled);
		}
    }
    
    /**
     * Three-column row: label, session parameter field and a Variables button.
     */
    protected void createStartupParamComposite(Composite parent)
    {
        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(3, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        comp.setLayout(gl);
        comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label l = new Label(comp, SWT.NONE);
        l.setText(Messages.StartupABLLaunchConfigurationTab_SessionParameterLabel);

        startupParam = new Text(comp, SWT.BORDER);
        startupParam.addListener(SWT.FocusIn, focusListener);
        startupParam.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                if(!initializing)
                {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
            }
        });
        startupParam.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Button browseVars = new Button(comp, SWT.PUSH);
        browseVars.setText(Messages.StartupABLLaunchConfigurationTab_VariablesButtonLabel);
        browseVars.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // A null result means the dialog was cancelled, so the field is left as it was.
                String result = openVariablesDialog();
                if(result != null)
                {
                    // insert puts the variable reference at the caret, or replaces the selected
                    // text, instead of overwriting the whole field.
                    startupParam.insert(result);
                }
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {

            }
        });
    }
    
    /**
     * Fills a three-column group: the enable checkbox spans the full row, the config file field
     * spans two columns after its label, and the session type combo sits beside a right-aligned
     * row of three browse buttons.
     */
    protected void createDynamicsComposite(Composite parent)
    {
        Group comp = new Group(parent, SWT.NONE);
        comp.setLayout(new GridLayout(3, false));
        comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        comp.setText(Messages.StartupABLLaunchConfigurationTab_DynamicsTitle);
        
        setICFParam = new Button(comp, SWT.CHECK);
        setICFParam.setText(Messages.StartupABLLaunchConfigurationTab_EnableDynamicsLabel);
        setICFParam.addListener(SWT.FocusIn, focusListener);
        setICFParam.addListener(SWT.FocusOut, focusListener);
        
        setICFParam.addSelectionListener(new SelectionListener()
        {

            public void widgetDefaultSelected(SelectionEvent e)
            {

            }

            public void widgetSelected(SelectionEvent e)
            {
                // Runs only for user clicks. Enablement follows the checkbox, and checking it also
                // offers to add the Dynamics libraries to the propath. Clearing it only disables
                // the fields.
                if(!initializing)
                {
                    setDynamicsEnabled(setICFParam.getSelection());
                    if(setICFParam.getSelection())
                    {
                        checkDynamicsPath();
                    }
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
            }
        });
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        setICFParam.setLayoutData(gd);
              
        Label l = new Label(comp, SWT.NONE);
        l.setText(Messages.StartupABLLaunchConfigurationTab_DynamicsConfigFileLabel);

        dynamicsConfigFile = new Text(comp, SWT.BORDER);
        dynamicsConfigFile.addListener(SWT.FocusIn, focusListener);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        dynamicsConfigFile.setLayoutData(gd);
        dynamicsConfigFile.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                if(!initializing)
                {
                    setDirty(true);
                    // Each edit of the path rereads the file, so the session type list follows the
                    // file now named.
                    updateSessionCombo();
                    updateLaunchConfigurationDialog();
                }
            }
        });

        l = new Label(comp, SWT.NONE);
        l.setText(Messages.StartupABLLaunchConfigurationTab_SessionTypeLabel);

        // READ_ONLY means the user can pick only from the session types read out of the config
        // file by updateSessionCombo.
        dynamicsSessionType = new Combo(comp, SWT.READ_ONLY);
        dynamicsSessionType.addListener(SWT.FocusIn, focusListener);
        dynamicsSessionType.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                if(!initializing)
                {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
            }
        });

        Composite buttonComp = new Composite(comp, SWT.NONE);
        GridLayout gl = new GridLayout(3, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        buttonComp.setLayout(gl);
        GridData bgd = new GridData(GridData.FILL_HORIZONTAL);
        bgd.horizontalAlignment = GridData.END;
        buttonComp.setLayoutData(bgd);
        
        dynBrowseWorkspace = new Button(buttonComp, SWT.PUSH);
        dynBrowseWorkspace.setText(Messages.StartupABLLaunchConfigurationTab_WorkspaceButtonLabel);
        dynBrowseWorkspace.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Starts the workspace browser from the current field text and limits it to xml
                // resources; a null result leaves the field unchanged.
                String result = openResourceDialog(dynamicsConfigFile.getText(), Messages.StartupABLLaunchConfigurationTab_DynamicsConfigFileSelectionTitle, Messages.StartupABLLaunchConfigurationTab_DynamicsConfigFileSelectionMessage, new String[]{"xml"}); //$NON-NLS-1$
                if(result != null)
                {
                    dynamicsConfigFile.setText(result);
                }
            }
        });
        
        dynBrowseFilesystem = new Button(buttonComp, SWT.PUSH);
        dynBrowseFilesystem.setText(Messages.StartupABLLaunchConfigurationTab_FileSystemButtonLabel);
        dynBrowseFilesystem.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Same as the workspace button but browses the local file system, filtered to
                // *.xml.
                String result = openFileDialog(dynamicsConfigFile.getText(), new String[]{"*.xml"}); //$NON-NLS-1$
                if(result != null)
                {
                    dynamicsConfigFile.setText(result);
                }
            }
        });
        dynBrowseVariables = new Button(buttonComp, SWT.PUSH);
        dynBrowseVariables.setText(Messages.StartupABLLaunchConfigurationTab_VariablesButtonLabel);
        dynBrowseVariables.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {                
                String result = openVariablesDialog();
                if(result != null)
                    dynamicsConfigFile.insert(result);
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {

            }
        });
        
        // Disable for Linux platform
        if (PlatformUtil.isLinuxPlatform())
        {
        	comp.setEnabled(false);
        	setLabelsEnabled(comp, false);
        }
        
    }
    
    /**
     * Returns null when the dialog has no Propath tab; checkDynamicsPath relies on that null to
     * skip its work.
     */
    protected PropathContainer getPropathContainer()
    {
    	PropathABLLaunchConfigurationTab propathTab = getPropathTab();
    	if (propathTab != null)
			return propathTab.getPropathContainer();
		else
			return null;
    }
    
    /**
     * Falls back to a new empty list when no Propath tab exists, so callers can loop without a
     * null check.
     */
    protected List<PropathEntry> getPropathEntries()
    {
    	PropathABLLaunchConfigurationTab propathTab = getPropathTab();
    	if (propathTab != null)
			return propathTab.getPropathEntries();
		else
			return new ArrayList<PropathEntry>();
    }
    
    /**
     * Scans the dialog's tabs and returns the first one that is a
     * PropathABLLaunchConfigurationTab, or null.
     */
    protected PropathABLLaunchConfigurationTab getPropathTab()
    {
    	ILaunchConfigurationTab[] tabs = getLaunchConfigurationDialog().getTabs();
		for (ILaunchConfigurationTab tab : tabs) {
			if (tab instanceof PropathABLLaunchConfigurationTab)
				return (PropathABLLaunchConfigurationTab) tab;
		}
		return null;
    }
    
	/**
	 * Ensures the propath holds a container entry for the Dynamics libraries. If none is found,
	 * asks the user and, on Yes, inserts one and notifies the container's listeners.
	 */
	protected void checkDynamicsPath() 
	{
		// Check whether a propath entry for Dynamics is present
		boolean needsDynamicsPaths = true;
		
		PropathContainer propathContainer = getPropathContainer();
		if (propathContainer != null) {
		
			// Read only after the container was found, so this list comes from the Propath tab
			// rather than the empty fallback.
			List<PropathEntry> propathEntries = getPropathEntries();
			
			for (PropathEntry entry : propathEntries) {
				// An entry matches only when both kind and path are equal; a Dynamics path of
				// another kind does not count.
				if ( "con".equals(entry.getKind()) && 
					 "com.daltelin.pdt.text.DYNAMICS_LIBRARIES".equals(entry.getPath()) ) {
					// We found an entry for the Dynamics core product so no need to add it
					needsDynamicsPaths = false;
					break;
				}
			}
			
			if (needsDynamicsPaths) {
				// No parent shell is passed. The buttons are Yes at index 0 and No at index 1,
				// with Yes as the default.
				MessageDialog dialog = new MessageDialog(
						null, 
						com.daltelin.pdt.text.properties.Messages.getString("AppBuilderOptionsPage.addpropathtitle"), null,
						com.daltelin.pdt.text.properties.Messages.getString("AppBuilderOptionsPage.addpropathmessage"),
						MessageDialog.QUESTION,
						new String[] { "Yes", "No" }, 0);
			
				int result = dialog.open();
				
				// Only index 0 (Yes) adds the entry; any other result leaves the propath
				// unchanged.
				if (result == 0) {
					PropathEntry entry = new PropathEntry("con");
					entry.setEnvironment(new PropathEnvironmentEntry("gui"));
					entry.setPlatformEntry(new PropathPlatformEntry("Windows"));
					entry.setPath("com.daltelin.pdt.text.DYNAMICS_LIBRARIES");
					entry.setName("Standard Progress Dynamics Libraries");
					entry.setModifiable(true);
					
					// Built only as a probe for indexOf, which uses equals, to find where the GUI
					// libraries entry sits in the list.
					PropathEntry guiLibraries = new PropathEntry("con");
					guiLibraries.setEnvironment(new PropathEnvironmentEntry("gui"));
					guiLibraries.setPath("com.daltelin.pdt.text.GUI_LIBRARIES");
					guiLibraries.setName("Standard GUI Libraries");
					guiLibraries.setPlatformEntry(new PropathPlatformEntry("Windows"));
					guiLibraries.setModifiable(true);
					
					// With entries [A, GUI, B] the index is 1, so the Dynamics entry is added at
					// 1, giving [A, Dynamics, GUI, B]. Without a match it goes to the end.
					int index = propathEntries.indexOf(guiLibraries);
					if (index != -1)
						propathEntries.add(index, entry);
					else
						propathEntries.add(entry);
					
					// notify listeners that the propath entries changed
					propathContainer.notifyEntryChanged(new PropathEntryChangedEvent(propathContainer));
				}
			}
		}
	}

	/**
	 * Rebuilds the session type list from the Dynamics config file. A blank path changes nothing.
	 * A path that names no existing file empties the list.
	 */
	protected void updateSessionCombo()
    {
        String configFile = dynamicsConfigFile.getText();
        if(configFile.trim().length() > 0)
        {
            try
            {
                // The false flag makes unknown variables stay as literal text instead of failing;
                // on a CoreException configFile keeps the raw text.
                configFile = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(configFile, false);
            }
            catch(CoreException e)
            {

            }

            final List<String> sessionTypes = new ArrayList<String>();

            File cfile = new File(configFile);
            if(cfile.exists())
            {
                InputStream input = null;
                try
                {
                    input = new FileInputStream(cfile);
                    // Collects the SessionType attribute of every element named session, in any
                    // letter case, in document order. Session elements without that attribute are
                    // skipped, and duplicates are kept.
                    DefaultHandler handler = new DefaultHandler()
                    {
                        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
                        {
                            if(qName.equalsIgnoreCase("session")) //$NON-NLS-1$
                            {
                                String sessionType = attributes.getValue("SessionType"); //$NON-NLS-1$
                                if(sessionType != null)
                                    sessionTypes.add(sessionType);
                            } 
                        }
                    };
                    // secure processing, no access to external DTDs or schemas
	    			final SAXParserFactory factory = SAXParserFactory.newInstance();
	    			// Secure processing plus empty ACCESS_EXTERNAL_DTD and ACCESS_EXTERNAL_SCHEMA
	    			// stop the parser from fetching any external DTD or schema the file refers to.
	    			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
	    			final SAXParser saxParser = factory.newSAXParser();
	    			saxParser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD,"");
	    			saxParser.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA,"");
                    // Parse errors are logged below, and the types gathered before the error still
                    // reach the combo.
                    saxParser.parse(input, handler);
                }
                catch(IOException e)
                {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", Messages.StartupABLLaunchConfigurationTab_ErrorReadingDynamicsConfig);
                }
                catch(ParserConfigurationException e)
                {

                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", Messages.StartupABLLaunchConfigurationTab_ErrorReadingDynamicsConfig);
                }
                catch(SAXException e)
                {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", Messages.StartupABLLaunchConfigurationTab_ErrorReadingDynamicsConfig);
                }
                finally
                {
                    // Closes the stream on every path; a failure while closing is ignored because
                    // the data has already been read.
                    try
                    {
                        if(input != null)
                            input.close();
                    }
                    catch(IOException e)
                    {

                    }
                }

            }

            String[] types = sessionTypes.toArray(new String[sessionTypes.size()]);
            // The current text is saved before setItems replaces the list and then restored.
            String type = dynamicsSessionType.getText();
            dynamicsSessionType.setItems(types);
            dynamicsSessionType.setText(type);
        }
    }
    
    /**
     * Switches only the fields under the checkbox, not the checkbox itself. On Linux the argument
     * is forced to false whatever the caller passes.
     */
    protected void setDynamicsEnabled(boolean enabled)
    {
    	// Dynamics settings are always disabled on Linux
        if (PlatformUtil.isLinuxPlatform()) 
        	enabled = false;
        
        dynamicsConfigFile.setEnabled(enabled);
        dynamicsSessionType.setEnabled(enabled);
        dynBrowseWorkspace.setEnabled(enabled);
        dynBrowseFilesystem.setEnabled(enabled);
        dynBrowseVariables.setEnabled(enabled);
    }

    /**
     * Two-column group: the INI path field across both columns, then a right-aligned row of
     * Workspace, File System and Variables buttons.
     */
    protected void createIniFileComposite(Composite parent)
    {
        Group comp = new Group(parent, SWT.NONE);
        comp.setText(Messages.StartupABLLaunchConfigurationTab_IniFileLabel);
        comp.setLayout(new GridLayout(2, false));

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        comp.setLayoutData(gd);

        
        iniFile = new Text(comp, SWT.BORDER);
        iniFile.addListener(SWT.FocusIn, focusListener);
        iniFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        iniFile.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                if(!initializing)
                {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
            }
        });
        // Replaces the layout data set above, so the field spans both columns of the group.
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        iniFile.setLayoutData(gd);

        Composite buttonComp = new Composite(comp, SWT.NONE);
        GridLayout gl = new GridLayout(3, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        buttonComp.setLayout(gl);
        GridData bgd = new GridData(GridData.FILL_HORIZONTAL);
        bgd.horizontalAlignment = GridData.END;
        bgd.horizontalSpan = 2;
        buttonComp.setLayoutData(bgd);

        Button browseWorkspace = new Button(buttonComp, SWT.PUSH);
        browseWorkspace.setText(Messages.StartupABLLaunchConfigurationTab_WorkspaceButtonLabel);
        browseWorkspace.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Starts from the current text and offers only .ini workspace resources; a null
                // result means cancel.
                String ini = openResourceDialog(iniFile.getText(), Messages.StartupABLLaunchConfigurationTab_IniFileSelectionTitle, Messages.StartupABLLaunchConfigurationTab_IniFileSelectionMessage, new String[]{"ini"});
                if(ini != null)
                    iniFile.setText(ini);
            }
        });

        Button browseFileSystem = new Button(buttonComp, SWT.PUSH);
        browseFileSystem.setText(Messages.StartupABLLaunchConfigurationTab_FileSystemButtonLabel);
        browseFileSystem.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                String result = openFileDialog(iniFile.getText(), new String[]{"*.ini"});
                if(result != null)
                {
                    iniFile.setText(result);
                }
            }
        });

        Button browseVariables = new Button(buttonComp, SWT.PUSH);
        browseVariables.setText(Messages.StartupABLLaunchConfigurationTab_VariablesButtonLabel);
        browseVariables.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                String result = openVariablesDialog();
                if(result != null)
                {
                	iniFile.insert(result);
                }
            }
        });
    }

    /**
     * Group holding the project-settings checkbox, the assemblies path row, and a row with the
     * preload checkbox and browse buttons. Everything below the checkbox is enabled only while it
     * is cleared.
     */
    protected void createAssembliesPathComposite(Composite parent)
    {           
        
        Group comp = new Group(parent, SWT.NONE);
        comp.setText(Messages.StartupABLLaunchConfigurationTab_CLRTitle);
        comp.setLayout(new GridLayout());
        
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        comp.setLayoutData(gd);
        
        useProjectCLRSettings = new Button(comp, SWT.CHECK);
        useProjectCLRSettings.setText(Messages.StartupABLLaunchConfigurationTab_UseProjectCLRSettingsLabel);
        useProjectCLRSettings.addListener(SWT.FocusIn, focusListener);
        useProjectCLRSettings.addListener(SWT.FocusOut, focusListener);
        useProjectCLRSettings.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
            {
                // The dirty flag respects initializing, but the enablement below is updated on
                // every selection.
                if(!initializing)
                {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
                
            	// Checked means project defaults apply, so the custom path, preload option and
            	// browse buttons are disabled.
            	boolean enableAssemblyParameters = !useProjectCLRSettings.getSelection();
            	preloadCLR.setEnabled(enableAssemblyParameters);
                assembliesPath.setEnabled(enableAssemblyParameters);
                asmBrowseFileSystem.setEnabled(enableAssemblyParameters);
                asmBowseVariables.setEnabled(enableAssemblyParameters);
                asmBrowseWorkspace.setEnabled(enableAssemblyParameters);
            }
        });
        
        Composite fileComp = new Composite(comp, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        fileComp.setLayout(gl);
        fileComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Label l = new Label(fileComp, SWT.NONE);
        l.setText(Messages.StartupABLLaunchConfigurationTab_AssembliesPathLabel);
        
        assembliesPath = new Text(fileComp, SWT.BORDER);
        assembliesPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        assembliesPath.addListener(SWT.FocusIn, focusListener);
        assembliesPath.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                if(!initializing)
                {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
            }
        });

        Composite optionsComp = new Composite(comp, SWT.NONE);
        GridLayout optionsLayout = new GridLayout(2, false);
        optionsLayout.marginWidth = 0;
        optionsLayout.marginHeight = 0;
        optionsComp.setLayout(optionsLayout);
        GridData optionsData = new GridData(GridData.FILL_HORIZONTAL);
        optionsComp.setLayoutData(optionsData);
        
        preloadCLR = new Button(optionsComp, SWT.CHECK);
        preloadCLR.setText(Messages.StartupABLLaunchConfigurationTab_PreloadCLRLabel);
        preloadCLR.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        preloadCLR.addListener(SWT.FocusIn, focusListener);
        preloadCLR.addListener(SWT.FocusOut, focusListener);
        preloadCLR.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if(!initializing)
                {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
            }
        });

        Composite buttonComp = new Composite(optionsComp, SWT.NONE);
        GridLayout buttonLayout = new GridLayout(3, false);
        buttonLayout.marginWidth = 0;
        buttonLayout.marginHeight = 0;
        buttonComp.setLayout(buttonLayout);
        GridData bgd = new GridData();
        bgd.horizontalAlignment = GridData.END;
        buttonComp.setLayoutData(bgd);
        
        asmBrowseWorkspace = new Button(buttonComp, SWT.PUSH);
        asmBrowseWorkspace.setText(Messages.StartupABLLaunchConfigurationTab_WorkspaceButtonLabel);
        asmBrowseWorkspace.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Opens the workspace folder chooser with no starting selection; a chosen folder
                // replaces the field text.
                String result = openFolderDialog(null, Messages.StartupABLLaunchConfigurationTab_AssembliesPathSelectionTitle);
                if(result != null)
                {
                    assembliesPath.setText(result);
                }
            }
        });
        
        asmBrowseFileSystem = new Button(buttonComp, SWT.PUSH);
        asmBrowseFileSystem.setText(Messages.StartupABLLaunchConfigurationTab_FileSystemButtonLabel);
        asmBrowseFileSystem.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Starts the file system directory chooser from the current field text.
                String result = openDirectoryDialog(assembliesPath.getText(), Messages.StartupABLLaunchConfigurationTab_AssembliesPathSelectionTitle);
                if(result != null)
                {
                    assembliesPath.setText(result);
                }
            }
        });
        
        asmBowseVariables = new Button(buttonComp, SWT.PUSH);
        asmBowseVariables.setText(Messages.StartupABLLaunchConfigurationTab_VariablesButtonLabel);
        asmBowseVariables.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {                
                String result = openVariablesDialog();
                if(result != null)
                {
                    // Inserts the variable at the caret so it can be combined with a literal path.
                    assembliesPath.insert(result);
                }
            }
        });

        // Disable for Linux platform
        if (PlatformUtil.isLinuxPlatform())
        {
        	comp.setEnabled(false);
        	setLabelsEnabled(comp, false);
        }        
    }
    
    /**
     * Title shown on the tab in the launch dialog.
     */
    public String getName()
    {
        return Messages.StartupABLLaunchConfigurationTab_TabTitle;
    }

    
    /**
     * Loads the widgets from the configuration. Each attribute is read in its own try, so one
     * failed read is logged and leaves its default without stopping the rest.
     */
    public void initializeFrom(ILaunchConfiguration configuration)
    {
        // Raised so the setText calls below do not mark the tab dirty through the modify
        // listeners.
        initializing = true;
        // check INI_FILE
        String ini = null;
        try
        {
            ini = configuration.getAttribute("abl.startup.INI_FILE", (String)null);
        }
        catch(CoreException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        // A missing attribute clears the field, so values from an earlier configuration do not
        // remain.
        if(ini != null)
            iniFile.setText(ini);
        else
            iniFile.setText(""); //$NON-NLS-1$
        
        try
        {
            // Stored in a field but not shown in any widget on this tab.
            useTTY = configuration.getAttribute("abl.client.USE_TTY", false);
        }
        catch(CoreException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        // Defaults to true, matching performApply, which removes the attribute instead of storing
        // true.
        boolean useProjectCLRSettingsValue = true;
        try
        {
        	useProjectCLRSettingsValue = configuration.getAttribute("abl.startup.clr.USE_DEFAULTS", true);
        }
        catch(CoreException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        // setSelection does not send a selection event, so the enablement that the checkbox
        // listener would set is applied directly below.
        useProjectCLRSettings.setSelection(useProjectCLRSettingsValue);
        useProjectCLRSettings.setEnabled(true);
        
        boolean enableAssemblyParameters = !useProjectCLRSettingsValue;
        assembliesPath.setEnabled(enableAssemblyParameters);
        preloadCLR.setEnabled(enableAssemblyParameters);
        asmBowseVariables.setEnabled(enableAssemblyParameters);
        asmBrowseFileSystem.setEnabled(enableAssemblyParameters);
        asmBrowseWorkspace.setEnabled(enableAssemblyParameters);
        
        // check PRELOAD_CLR
        boolean preload = false;
        try
        {
            preload = configuration.getAttribute("abl.startup.PRELOAD_CLR", false);
        }
        catch(CoreException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }

        preloadCLR.setSelection(preload);

        // check ASSEMBLIES_PATH
        String assemblies = null;
        try
        {
            assemblies = configuration.getAttribute("abl.startup.ASSEMBLIES_PATH", (String)null);
        }
        catch(CoreException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }

        if(assemblies != null)
            assembliesPath.setText(assemblies);
        else
            assembliesPath.setText(""); //$NON-NLS-1$

        // check USER_PARAMS
        String sessionParam = null;
        try
        {
            sessionParam = configuration.getAttribute("abl.startup.USER_PARAMS", (String)null);
        }
        catch(CoreException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }

        if(sessionParam != null)
            startupParam.setText(sessionParam);
        else
            startupParam.setText(""); //$NON-NLS-1$
        
        String addParams = null;
        try
        {
        	addParams = configuration.getAttribute("abl.startup.STARTUP_PARAMETERS", (String)null);
        }
        catch(CoreException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        if(addParams != null)
        	additionalParameters.setText(addParams);
        else
        	additionalParameters.setText("");  //$NON-NLS-1$
        
        // Loading counts as no change; performApply writes nothing until an edit sets the tab
        // dirty again.
        setDirty(false);
        initializing = false;
    }

    /**
     * Writes attributes only when the tab is dirty, so applying an untouched tab leaves the
     * configuration as it was. An empty or whitespace-only text field removes its attribute (null)
     * rather than storing an empty string. The Propath tab is applied only when one exists.
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        if(isDirty())
        {
            // Blank or whitespace-only text removes the attribute; otherwise the untrimmed text is
            // saved.
            if (iniFile.getText().trim().length() > 0)
                configuration.setAttribute("abl.startup.INI_FILE", iniFile.getText());
            else
                configuration.setAttribute("abl.startup.INI_FILE", (String)null);
            
            // Checked is the default, so the attribute is removed; cleared stores false. On the
            // next load a missing attribute reads back as true.
            if (useProjectCLRSettings.getSelection()) 
            	configuration.setAttribute("abl.startup.clr.USE_DEFAULTS", (String)null);
            else
            	configuration.setAttribute("abl.startup.clr.USE_DEFAULTS", useProjectCLRSettings.getSelection());

            // Stored only when true; false removes it, which reads back as the default false.
            if (preloadCLR.getSelection())
            	configuration.setAttribute("abl.startup.PRELOAD_CLR", preloadCLR.getSelection());
            else
            	configuration.setAttribute("abl.startup.PRELOAD_CLR", (String)null);
            
            if (assembliesPath.getText().trim().length() > 0)
            	configuration.setAttribute("abl.startup.ASSEMBLIES_PATH", assembliesPath.getText());
            else
            	configuration.setAttribute("abl.startup.ASSEMBLIES_PATH", (String)null);
            
            if ( startupParam.getText().trim().length() > 0 )
                configuration.setAttribute("abl.startup.USER_PARAMS", startupParam.getText());
            else
                configuration.setAttribute("abl.startup.USER_PARAMS", (String)null);
            
            if ( additionalParameters.getText().trim().length() > 0)
            	configuration.setAttribute("abl.startup.STARTUP_PARAMETERS", additionalParameters.getText());
            else
            	configuration.setAttribute("abl.startup.STARTUP_PARAMETERS", (String)null);
            
            // applies the related propath tab (PropathABLLaunchConfigurationTab)
            PropathABLLaunchConfigurationTab propathTab = getPropathTab();
            // The Propath tab is applied only from inside this dirty branch, so it is skipped when
            // this tab has no edits.
            if (propathTab != null)
                propathTab.performApply(configuration);
            
            setDirty(false);
        }
    }

    /**
     * Writes no attributes, so a new configuration is loaded with the defaults in initializeFrom:
     * project CLR settings on, preload off, every text field empty.
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
    	// No defaults are set by this tab.
    }
    
    /**
     * Validates first so the dialog refresh shows the current error message for the latest edit.
     */
    protected void updateLaunchConfigurationDialog()
    {
        validateTab();
        super.updateLaunchConfigurationDialog();
    }
    
    /**
     * Runs the base check, then checks the INI file, the Dynamics config file and the custom
     * assemblies path in that order. The first failure sets an error message and returns; success
     * clears the message.
     */
    private void validateTab()
    {
        // Uses the configuration last recorded by isValid, so it checks against that configuration
        // even when called from an edit listener.
        boolean ok = super.isValid(launchConfig);
        
        if (ok)
        {
            String workingDirectory = null;
            try
            {
                workingDirectory = launchConfig.getAttribute("abl.startup.WORKING_DIRECTORY", (String)null);
            }
            catch(CoreException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }
            
            String ini = null;
            // Each widget is checked for null and disposed before reading, since validation can
            // run when a widget does not exist or is gone.
            if (iniFile != null && !iniFile.isDisposed())
                ini = iniFile.getText();
            if (ini != null && ini.trim().length() > 0)
            {
                try
                {
                    // Trimmed text is expanded; on failure the untrimmed raw text is used as the
                    // path.
                    ini = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(ini.trim(), false);
                }
                catch(CoreException e)
                {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                }
                IPath fullIniPath = new Path(ini);
                // A relative path is appended to the working directory. For example, INI text
                // conf/app.ini with working directory /ws/proj becomes /ws/proj/conf/app.ini.
                if (!fullIniPath.isAbsolute())
                {
                    if (workingDirectory != null && workingDirectory.trim().length() > 0)
                    {
                        try
                        {
                            workingDirectory = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(workingDirectory.trim(), false);
                        }
                        catch(CoreException e)
                        {
                            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                        }                        
                    }
                    
                    // With no working directory attribute the path stays relative, so File
                    // resolves it against the process's current directory.
                    if (workingDirectory != null)
                        fullIniPath = new Path(workingDirectory).append(fullIniPath);
                }
                // The message shows the resolved OS path, so the user sees where the file was
                // looked for.
                if (!fullIniPath.toFile().exists())
                {
                    setErrorMessage(MessageFormat.format(Messages.StartupABLLaunchConfigurationTab_IniFileNotExistError, fullIniPath.toOSString()));
                    return;
                }
                else if (!fullIniPath.toFile().isFile())
                {
                    setErrorMessage(MessageFormat.format(Messages.StartupABLLaunchConfigurationTab_IniFileNotFileError, fullIniPath.toOSString()));
                    return;
                }
            }
            
            boolean useDynamics = false;
            if (setICFParam != null && !setICFParam.isDisposed())
                useDynamics = setICFParam.getSelection();
            // The config file is checked only when the Dynamics checkbox is selected, and only
            // when its text is not blank.
            if (useDynamics)
            {
                String configFile = null;
                if (dynamicsConfigFile != null && !dynamicsConfigFile.isDisposed())
                    configFile = dynamicsConfigFile.getText();
                if (configFile != null && configFile.trim().length() > 0)
                {
                    try
                    {
                        configFile = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(configFile.trim(), false);
                    }
                    catch(CoreException e)
                    {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                    }
                    // Unlike the INI path, this one is not joined to the working directory; a
                    // relative value is checked against the process's current directory.
                    IPath configPath = new Path(configFile);
                    if (!configPath.toFile().exists())
                    {
                        // Here the message shows the expanded, trimmed text rather than a resolved
                        // OS path.
                        setErrorMessage(MessageFormat.format(Messages.StartupABLLaunchConfigurationTab_DynamicsConfigFileNotExistError, configFile.trim()));
                        return;
                    }
                    else if (!configPath.toFile().isFile())
                    {
                        setErrorMessage(MessageFormat.format(Messages.StartupABLLaunchConfigurationTab_DynamicsConfigFileNotFileError, configFile.trim()));
                        return;
                    }
                }
            }
            
            boolean useProjectCLRSettingsValue = false;
            if (useProjectCLRSettings != null && !useProjectCLRSettings.isDisposed())
                useProjectCLRSettingsValue = !useProjectCLRSettings.getSelection();
            if (useProjectCLRSettingsValue)
            {
                String assembliesPathValue = null;
                if (assembliesPath != null && !assembliesPath.isDisposed())
                	assembliesPathValue = assembliesPath.getText();
                if (assembliesPathValue != null && assembliesPathValue.trim().length() > 0)
                {
                	// Falls back to the trimmed raw text if variable expansion throws.
                	String assemblies = assembliesPathValue.trim();
                	try
                    {
                		assemblies = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(assembliesPathValue.trim(), false);
                    }
                    catch(CoreException e)
                    {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                    }
                	IPath fullAssembliesPath = new Path(assemblies);
                    if (!fullAssembliesPath.isAbsolute())
                    {
                        // Resolves a relative path the same way as the INI file: expand the
                        // working directory, then append. For example lib with /ws/proj becomes
                        // /ws/proj/lib.
                        if (workingDirectory != null && workingDirectory.trim().length() > 0)
                        {
                            try
                            {
                                workingDirectory = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(workingDirectory.trim(), false);
                            }
                            catch(CoreException e)
                            {
                                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                            }                        
                        }
                        
                        if (workingDirectory != null)
                        	fullAssembliesPath = new Path(workingDirectory).append(fullAssembliesPath);
                    }
                    // The assemblies path must exist and be a directory, not a file.
                    if (!fullAssembliesPath.toFile().exists())
                    {
                        setErrorMessage(MessageFormat.format(Messages.StartupABLLaunchConfigurationTab_AssembliesPathNotExistError, fullAssembliesPath.toOSString()));
                        return;
                    }
                    else if (!fullAssembliesPath.toFile().isDirectory())
                    {
                        setErrorMessage(MessageFormat.format(Messages.StartupABLLaunchConfigurationTab_AssembliesPathNotDirError, fullAssembliesPath.toOSString()));
                        return;
                    }
                }
            }
            
        }
        
        // Reached only when every check passes or the super check fails. A failing
        // super.isValid keeps the error message it set.
        if (ok)
            setErrorMessage(null);        
    }
    
    /**
     * Records the configuration, runs validateTab against it and reports whether that left an
     * error message.
     */
    public boolean isValid(ILaunchConfiguration launchConfig)
    {
        // remember the configuration for validateTab and check it
        this.launchConfig = launchConfig;
        // The message left by validateTab is the result: valid means no error message.
        validateTab();
        return getErrorMessage() == null;
    }
    
    /**
     * A null path is ignored. Setting the text fires the modify listener, which, outside
     * initializeFrom, marks the tab dirty and rereads the session types.
     */
    protected void setDynamicsConfigFile(IPath dynamicsConfigurationFile)
    {
        if (dynamicsConfigurationFile != null)
            dynamicsConfigFile.setText(dynamicsConfigurationFile.toOSString());
    }
    
    /**
     * The parameter shadows the field, hence this. A null value leaves the combo unchanged.
     */
    protected void setDynamicsSessionType(String dynamicsSessionType)
    {
        if (dynamicsSessionType != null)
            this.dynamicsSessionType.setText(dynamicsSessionType);
    }
    
    /**
     * setSelection sends no selection event, so the enablement and propath prompt of the checkbox
     * listener do not run here.
     */
    protected void setUseDynamics(boolean useDynamics)
    {
        if (setICFParam != null)
            setICFParam.setSelection(useDynamics);
    }

	/**
	 * Returns the icon created in the constructor; it stays valid until dispose.
	 */
	public Image getImage() {
		return image;
	}
	
    public void dispose()
    {
    	// The image belongs to this tab and is disposed once. Setting it to null makes a second
    	// dispose call skip it.
    	super.dispose();
    	if( image != null && !image.isDisposed())
    	{
    		image.dispose();
    		image = null;
    	}
    }

	/**
	 * Widget fields, all assigned by the create methods and read by initializeFrom, performApply
	 * and validateTab.
	 */
	private Text iniFile;
    private Button useProjectCLRSettings;
    private Text assembliesPath;
    private Button setICFParam;
    private Button preloadCLR;
    private Text dynamicsConfigFile;
    private Combo dynamicsSessionType;
    /**
     * Dynamics browse buttons, kept as fields so setDynamicsEnabled can switch them with the
     * config file field.
     */
    private Button dynBrowseWorkspace;
    private Button dynBrowseFilesystem;
    private Button dynBrowseVariables;
    private Text startupParam;
    private Text additionalParameters;
    
    /**
     * True only while initializeFrom runs; listeners check it to tell loading apart from user
     * edits.
     */
    private boolean initializing;

    /**
     * Assemblies browse buttons, kept as fields so the checkbox listener and initializeFrom can
     * switch them with the path field.
     */
    private Button asmBrowseWorkspace;
    private Button asmBrowseFileSystem;
    private Button asmBowseVariables;
    
    @SuppressWarnings("unused")
    private boolean useTTY;
    /**
     * Tab icon owned by this instance; set in the constructor, released in dispose.
     */
    private Image image;
    
	/**
	 * Single listener shared by all widgets, created with the tab so it exists before
	 * createControl registers it.
	 */
	private Listener focusListener = new FocusListener();
    /**
     * Configuration passed to the last isValid call, read by validateTab for the working
     * directory.
     */
    private ILaunchConfiguration launchConfig;
    
    public StartupABLLaunchConfigurationTab()
    {
    	// Each tab instance creates its own image from the shared descriptor, which is why dispose
    	// must free it.
    	image = SharedImages.getImageDescriptor("icons/16/launch_startup.gif").createImage();
    }
}
