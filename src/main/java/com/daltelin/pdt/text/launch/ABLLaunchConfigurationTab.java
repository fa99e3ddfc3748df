/*
 * Builds a launch-configuration tab of check boxes and number and text fields for runtime and
 * compiler options, and moves their values between the widgets and named configuration attributes.
 * createControl builds the widgets once. initializeFrom fills them from a configuration while the
 * initializing flag is set, so its own changes do not mark the tab dirty. User edits set the dirty
 * flag and refresh the dialog, which reruns validateTab; performApply writes values back only when
 * the tab is dirty. validateTab checks that the keyword forget file exists and that four number
 * fields are in range, and isValid reports the outcome.
 */
package com.daltelin.pdt.text.launch;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.SharedImages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Option tab whose widget fields are created in createControl and must exist before
 * initializeFrom, performApply or handleFocusEvent touch them.
 */
public class ABLLaunchConfigurationTab extends AbstractABLLaunchConfigurationTab
{
	private Button useDebugAlert;
	private Button useReReadNoLock;
	private Button useWidgetIds;
	private Text maxDatabases;
	private Text inputCharacters;
	private Text nestedBlocks;
	private Text tokens;
	private Button useDictionaryExpressions;
	private Text keywordForgetFile;
	private Button useExpandBrowse;
	private Button filterOCXEvents;
	private Button allowSpecialNames;
	private Button useSystemAlertBoxes;
	private Button useApplicationAlertBoxes;
	private Button useErrorStack;
	/**
	 * True only while initializeFrom is loading values. Every modify and selection listener checks
	 * it, so setText calls made during loading do not set the dirty flag or trigger a dialog
	 * refresh.
	 */
	private boolean initializing;
	private Image image;
	
	/**
	 * One listener instance shared by every option widget, so handleFocusEvent can tell widgets
	 * apart only by comparing event.widget.
	 */
	private Listener focusListener = new FocusListener();
	/**
	 * Holds the configuration passed to the latest isValid call and is null before the first one.
	 * validateTab hands it to the superclass check even when it runs from a widget edit.
	 */
	private ILaunchConfiguration launchConfig;
	
	/**
	 * Routes focus events: gaining focus shows the focused option's description, and losing focus
	 * clears the message and revalidates.
	 */
	private class FocusListener implements Listener
	{
		public void handleEvent(Event event)
		{
			switch (event.type)
			{
				case SWT.FocusIn:
					handleFocusEvent(event);
	        		break;
				case SWT.FocusOut:
					// Clears the description so an error message set by validateTab during the
					// following refresh is not hidden behind it.
					setMessage(null);		
		        	updateLaunchConfigurationDialog();
		        	break;
	        }
		}
	}
	
	/**
	 * Each tab instance creates its own tab image, and only dispose releases it.
	 */
	public ABLLaunchConfigurationTab()
	{
		// load the image shown on the tab
		image = SharedImages.getImageDescriptor("icons/16/launch_abl.gif").createImage(); //$NON-NLS-1$
	}
	
	/**
	 * Stacks the miscellaneous options area above the compiler options group in a one-column grid
	 * and registers the result as the tab's control.
	 */
	public void createControl(Composite parent)
	{			
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		
		// createMiscComposite must run first: it calls createMessagesComposite, which creates
		// useErrorStack, before createBehaviorComposite configures that button.
		createMiscComposite(comp);
		createCompileOptionsComposite(comp);
		
	    // set the default context help for the tab
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(comp, "com.daltelin.pdt.text.launchabltab");
		
	    setControl(comp);		
	}
	
	/**
	 * Picks the description for the focused widget by identity. Any other widget leaves msg null,
	 * which clears the message. updateMessage makes the dialog show the change at once instead of
	 * waiting for the next refresh.
	 */
	public void handleFocusEvent(Event event)
	{
		String msg = null;
		if (event.widget.equals(useSystemAlertBoxes)) {
			msg = Messages.ABLLaunchConfigurationTab_usesystemalertboxes_description;
		} else if (event.widget.equals(useApplicationAlertBoxes)) {
			msg = Messages.ABLLaunchConfigurationTab_useapplicationalertboxes_description;
		} else if (event.widget.equals(useDebugAlert)) {
			msg = Messages.ABLLaunchConfigurationTab_usedebugalert__description;
		} else if (event.widget.equals(useReReadNoLock)) {
			msg = Messages.ABLLaunchConfigurationTab_userereadnolock_description;
		} else if (event.widget.equals(useErrorStack)) {
			msg = Messages.ABLLaunchConfigurationTab_useerrorstack_description;
		} else if (event.widget.equals(useWidgetIds)) {
			msg = Messages.ABLLaunchConfigurationTab_usewidgetids_description;
		} else if (event.widget.equals(useExpandBrowse)) {
			msg = Messages.ABLLaunchConfigurationTab_useexpandbrowse_description;
		} else if (event.widget.equals(filterOCXEvents)) {
			msg = Messages.ABLLaunchConfigurationTab_filterocxevents_description;
		} else if (event.widget.equals(maxDatabases)) {
			msg = Messages.ABLLaunchConfigurationTab_maxdatabases_description;
		} else if (event.widget.equals(nestedBlocks)) {
			msg = Messages.ABLLaunchConfigurationTab_nestedblocks_description;
		} else if (event.widget.equals(inputCharacters)) {
			msg = Messages.ABLLaunchConfigurationTab_inputcharacters_description;
		} else if (event.widget.equals(tokens)) {
			msg = Messages.ABLLaunchConfigurationTab_tokens_description;
		} else if (event.widget.equals(allowSpecialNames)) {
			msg = Messages.ABLLaunchConfigurationTab_allowspecialnames_description;
		} else if (event.widget.equals(useDictionaryExpressions)) {
			msg = Messages.ABLLaunchConfigurationTab_usedictionaryexpressions_description;
		} else if (event.widget.equals(keywordForgetFile)) {
			msg = Messages.ABLLaunchConfigurationTab_keywordforgetfile_description;
		}
		setMessage(msg);
		getLaunchConfigurationDialog().updateMessage();
	}
	
	/**
	 * Creates the first group of check boxes. Each one marks the tab dirty and refreshes the
	 * dialog on selection, except while initializing.
	 */
	protected void createMessagesComposite(Composite parent)
	{		
		Group comp = new Group(parent, SWT.NONE);
		comp.setText(Messages.ABLLaunchConfigurationTab_messages_group_label);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		useSystemAlertBoxes = new Button(comp, SWT.CHECK);
		useSystemAlertBoxes.setText(Messages.ABLLaunchConfigurationTab_usesystemalertboxes_label);
		useSystemAlertBoxes.addListener(SWT.FocusIn, focusListener);
		useSystemAlertBoxes.addListener(SWT.FocusOut, focusListener);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		useSystemAlertBoxes.setLayoutData(gd);
		useSystemAlertBoxes.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e)
			{
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
			
		});
		
		useApplicationAlertBoxes = new Button(comp, SWT.CHECK);
		useApplicationAlertBoxes.setText(Messages.ABLLaunchConfigurationTab_useapplicationalertboxes_label);
		useApplicationAlertBoxes.addListener(SWT.FocusIn, focusListener);
		useApplicationAlertBoxes.addListener(SWT.FocusOut, focusListener);
		gd = new GridData();
		gd.horizontalSpan = 2;
		useApplicationAlertBoxes.setLayoutData(gd);
		useApplicationAlertBoxes.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e)
			{
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
			
		});
		
		useDebugAlert = new Button(comp, SWT.CHECK);
		useDebugAlert.setText(Messages.ABLLaunchConfigurationTab_EnableDebugAlertLabel);
		useDebugAlert.addListener(SWT.FocusIn, focusListener);
		useDebugAlert.addListener(SWT.FocusOut, focusListener);
		gd = new GridData();
		gd.horizontalSpan = 2;
		useDebugAlert.setLayoutData(gd);
		useDebugAlert.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e)
			{
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
			
		});
		
		// useErrorStack is created and parented in this group, but its layout data and selection
		// listener are added in createBehaviorComposite. This method must therefore run before
		// that one, or that code would act on a null field.
		useErrorStack = new Button(comp, SWT.CHECK);
		useErrorStack.setText(Messages.ABLLaunchConfigurationTab_useerrorstack_label);
		useErrorStack.addListener(SWT.FocusIn, focusListener);
		useErrorStack.addListener(SWT.FocusOut, focusListener);
	}
		
	/**
	 * Creates the second group of check boxes in a two-column grid. It also finishes the setup of
	 * useErrorStack, which createMessagesComposite created.
	 */
	protected void createBehaviorComposite(Composite parent)
	{
		Group comp = new Group(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		comp.setText(Messages.ABLLaunchConfigurationTab_behavior_group_label);
		
		useReReadNoLock = new Button(comp, SWT.CHECK);
		useReReadNoLock.setText(Messages.ABLLaunchConfigurationTab_RereadNoLockLabel);
		useReReadNoLock.addListener(SWT.FocusIn, focusListener);
		useReReadNoLock.addListener(SWT.FocusOut, focusListener);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		useReReadNoLock.setLayoutData(gd);
		useReReadNoLock.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e)
			{
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
			
		});
				
		// Configures useErrorStack, created earlier in createMessagesComposite; without this
		// listener, toggling it would not set the dirty flag.
		gd = new GridData();
		gd.horizontalSpan = 2;
		useErrorStack.setLayoutData(gd);
		useErrorStack.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e)
			{
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
			
		});
		
		useWidgetIds = new Button(comp, SWT.CHECK);
		useWidgetIds.setText(Messages.ABLLaunchConfigurationTab_UseWidgetIdsLabel);
		useWidgetIds.addListener(SWT.FocusIn, focusListener);
		useWidgetIds.addListener(SWT.FocusOut, focusListener);
		gd = new GridData();
		gd.horizontalSpan = 2;
		useWidgetIds.setLayoutData(gd);
		useWidgetIds.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e)
			{
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
			
		});
		
		useExpandBrowse = new Button(comp, SWT.CHECK);
		useExpandBrowse.setText(Messages.ABLLaunchConfigurationTab_ExpandBrowseLabel);
		useExpandBrowse.addListener(SWT.FocusIn, focusListener);
		useExpandBrowse.addListener(SWT.FocusOut, focusListener);
		gd = new GridData();
		gd.horizontalSpan = 2;
		useExpandBrowse.setLayoutData(gd);
		useExpandBrowse.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e)
			{
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
			
		});
		
		filterOCXEvents = new Button(comp, SWT.CHECK);
		filterOCXEvents.setText(Messages.ABLLaunchConfigurationTab_FilterOCXLabel);
		filterOCXEvents.addListener(SWT.FocusIn, focusListener);
		filterOCXEvents.addListener(SWT.FocusOut, focusListener);
		gd = new GridData();
		gd.horizontalSpan = 2;
		filterOCXEvents.setLayoutData(gd);
		filterOCXEvents.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e)
			{
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
			
		});
	}

	/**
	 * Creates a two-column label and field grid for the database limit and nested block count.
	 * Both fields come from the superclass makeIntegerField, and each edit marks the tab dirty
	 * unless initializing.
	 */
	protected void createOtherComposite(Composite parent)
	{
		Group comp = new Group(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setText(Messages.ABLLaunchConfigurationTab_other_group_label);
		
		Label l = new Label(comp, SWT.NULL);
		l.setText(Messages.ABLLaunchConfigurationTab_DatabasesLimitLabel);
		
		maxDatabases = makeIntegerField(comp);
		// Text fields register only for FocusIn, so focus loss on them does not go through the
		// FocusOut branch of the shared listener.
		maxDatabases.addListener(SWT.FocusIn, focusListener);
		GridData gd = new GridData();
		// Fixed width hint of 70 pixels keeps the number fields narrow instead of stretching
		// across the column.
		gd.widthHint = 70;
		maxDatabases.setLayoutData(gd);
		maxDatabases.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e)
				{				
					if (!initializing) {
						setDirty(true);
						updateLaunchConfigurationDialog();
					}
				}
			});
		
		l = new Label(comp, SWT.NULL);
		l.setText(Messages.ABLLaunchConfigurationTab_NestedBlocksLabel);
		
		nestedBlocks = makeIntegerField(comp);
		nestedBlocks.addListener(SWT.FocusIn, focusListener);
		gd = new GridData();
		gd.widthHint = 70;
		nestedBlocks.setLayoutData(gd);
		nestedBlocks.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e)
				{				
					if (!initializing) {
						setDirty(true);
						updateLaunchConfigurationDialog();
					}
				}
			});
			
	}
	
	/**
	 * Lays out the messages, behavior and other groups as cells of a two-column grid with no
	 * margins, filling the width of the tab.
	 */
	protected void createMiscComposite(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		comp.setLayout(gl);
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(gd);
		
		createMessagesComposite(comp);
		createBehaviorComposite(comp);
		createOtherComposite(comp);
	}
	
	/**
	 * Builds the compiler group: two number fields, two check boxes, the keyword forget file path,
	 * and a right-aligned row of three buttons that fill in that path.
	 */
	protected void createCompileOptionsComposite(Composite parent)
	{
		Group comp = new Group(parent, SWT.NONE);
		comp.setText(Messages.ABLLaunchConfigurationTab_CompilerTitle);
		comp.setLayout(new GridLayout(2, false));
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(gd);
		
		Label l = new Label(comp, SWT.NULL);
		l.setText(Messages.ABLLaunchConfigurationTab_InputCharsLabel);
		
		inputCharacters = makeIntegerField(comp);
		inputCharacters.addListener(SWT.FocusIn, focusListener);
		gd = new GridData();
		gd.widthHint = 70;
		inputCharacters.setLayoutData(gd);
		inputCharacters.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e)
				{
					if (!initializing) {
						setDirty(true);
						updateLaunchConfigurationDialog();
					}
				}
			});
		
		l = new Label(comp, SWT.NULL);
		l.setText(Messages.ABLLaunchConfigurationTab_TokensLabel);
		
		tokens = makeIntegerField(comp);
		tokens.addListener(SWT.FocusIn, focusListener);
		gd = new GridData();
		gd.widthHint = 70;
		tokens.setLayoutData(gd);
		tokens.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e)
				{				
					if (!initializing) {
						setDirty(true);
						updateLaunchConfigurationDialog();
					}
				}
			});
		
		allowSpecialNames = new Button(comp, SWT.CHECK);
		allowSpecialNames.setText(Messages.ABLLaunchConfigurationTab_allowspecialnames_label);
		allowSpecialNames.addListener(SWT.FocusIn, focusListener);
		allowSpecialNames.addListener(SWT.FocusOut, focusListener);
		gd = new GridData();
		gd.horizontalSpan = 2;
		allowSpecialNames.setLayoutData(gd);
		allowSpecialNames.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e)
				{
					if (!initializing) {
						setDirty(true);
						updateLaunchConfigurationDialog();
					}
				}				
			});
		
		useDictionaryExpressions = new Button(comp, SWT.CHECK);
		useDictionaryExpressions.setText(Messages.ABLLaunchConfigurationTab_UseDictionaryExpressionsLabel);
		useDictionaryExpressions.addListener(SWT.FocusIn, focusListener);
		useDictionaryExpressions.addListener(SWT.FocusOut, focusListener);
		gd = new GridData();
		gd.horizontalSpan = 2;
		useDictionaryExpressions.setLayoutData(gd);
		useDictionaryExpressions.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e)
				{
					if (!initializing) {
						setDirty(true);
						updateLaunchConfigurationDialog();
					}
				}				
			});
			
		l = new Label(comp, SWT.NULL);
		l.setText(Messages.ABLLaunchConfigurationTab_KWForgetLabel);
		
		// Plain bordered text rather than makeIntegerField, because it holds a path that may
		// contain variable references.
		keywordForgetFile = new Text(comp, SWT.BORDER);
		keywordForgetFile.addListener(SWT.FocusIn, focusListener);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		keywordForgetFile.setLayoutData(gd);
		keywordForgetFile.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e)
			{				
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		
		// Three-column inner row spanning both columns of the group and aligned to the end, so the
		// three browse buttons sit together on the right.
		Composite buttonComp = new Composite(comp, SWT.NONE);
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		buttonComp.setLayout(gl);
		
		GridData bgd = new GridData(GridData.FILL_HORIZONTAL);
		bgd.horizontalSpan = 2;
		bgd.horizontalAlignment = SWT.END;
		buttonComp.setLayoutData(bgd);
		
		Button dynBrowseWorkspace = new Button(buttonComp, SWT.PUSH);
		dynBrowseWorkspace.setText(Messages.ABLLaunchConfigurationTab_WorkspaceButtonLabel);
		dynBrowseWorkspace.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e)
				{
					// Starts the workspace dialog from the current path text. A null result leaves
					// the field unchanged; otherwise the whole text is replaced.
					String result = openResourceDialog(
							keywordForgetFile.getText(), 
							Messages.ABLLaunchConfigurationTab_KWForgetSelectionTitle, 
							Messages.ABLLaunchConfigurationTab_KWForgetSelectionMessage);
					if (result != null)
						keywordForgetFile.setText(result);
				}				
			});
		
		Button dynBrowseFilesystem = new Button(buttonComp, SWT.PUSH);
		dynBrowseFilesystem.setText(Messages.ABLLaunchConfigurationTab_FileSystemButtonLabel);
		dynBrowseFilesystem.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e)
				{
					// The file system dialog is filtered to *.txt files and, like the workspace
					// button, replaces the whole field text.
					String result = openFileDialog(keywordForgetFile.getText(), new String[] {"*.txt"});

					if (result != null)
						keywordForgetFile.setText(result);
				}				
			});

		Button dynBrowseVariables = new Button(buttonComp, SWT.PUSH);
		dynBrowseVariables.setText(Messages.ABLLaunchConfigurationTab_VariablesButtonLabel);
		dynBrowseVariables.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e)
				{
					// Unlike the two browse buttons, the chosen variable is inserted at the caret,
					// replacing any selection, so it can be combined with text already typed.
					String result = openVariablesDialog();
					if (result != null)
						keywordForgetFile.insert(result);
				}				
			});

	}
	
	public String getName()
	{
		return Messages.ABLLaunchConfigurationTab_TabTitle;
	}
	
	/**
	 * Copies each attribute into its widget. Each read has its own try block, so one failing
	 * attribute is logged and shows its default without stopping the rest. Missing attributes fall
	 * back to false, -1 or null, which display as unchecked or empty.
	 */
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		// Must be set before any setText call below, since setText fires the modify listeners and
		// would otherwise mark the tab dirty during loading.
		initializing = true;

        boolean enableSystemAlert = false;
        
        try
        {
        	enableSystemAlert = configuration.getAttribute("abl.abl.USE_SYSTEM_ALERT", false);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        useSystemAlertBoxes.setSelection(enableSystemAlert);
        
        boolean enableApplicationAlert = false;
        
        try
        {
        	enableApplicationAlert = configuration.getAttribute("abl.abl.USE_APPLICATION_ALERT", false);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        useApplicationAlertBoxes.setSelection(enableApplicationAlert);
        
        boolean enableDA = false;
        
        try
        {
        	enableDA = configuration.getAttribute("abl.abl.USE_DEBUG_ALERT", false);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        useDebugAlert.setSelection(enableDA);
        
        boolean reread = false;
        
        try
        {
        	reread = configuration.getAttribute("abl.abl.REREAD_NO_LOCK", false);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        useReReadNoLock.setSelection(reread);
        
        boolean errorStack = false;
        
        try
        {
        	errorStack = configuration.getAttribute("abl.startup.ERROR_STACK_TRACE", false);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        useErrorStack.setSelection(errorStack);
        
        boolean widgetids = false;
        
        try
        {
        	widgetids = configuration.getAttribute("abl.abl.USE_WIDGET_IDS", false);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        useWidgetIds.setSelection(widgetids);
        
        boolean dictExp = false;
        
        try
        {
        	dictExp = configuration.getAttribute("abl.abl.USE_DITIONARY_EXP", false);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        useDictionaryExpressions.setSelection(dictExp);
        
        boolean specialNames = false;
        
        try
        {
        	specialNames = configuration.getAttribute("abl.abl.STATEMENT_SPECIAL_NAMES", false);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        allowSpecialNames.setSelection(specialNames);
        
        boolean expandB = false;
        
        try
        {
        	expandB = configuration.getAttribute("abl.abl.USE_EXPAND_BROWSE", false);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        useExpandBrowse.setSelection(expandB);
        
        boolean filterOCX = false;
        
        try
        {
        	filterOCX = configuration.getAttribute("abl.abl.USE_EXPAND_FILTER_OCX", false);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        filterOCXEvents.setSelection(filterOCX);
        
        int dbCount = -1;
        
        try
        {
        	dbCount = configuration.getAttribute("abl.abl.MAX_DATABASE_CONNECTIONS", -1);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        // Only values of zero or more are shown, so a missing attribute (read as -1) leaves the
        // field empty. For example, a stored 5 shows "5" and a missing one shows "".
        if (dbCount > -1)
        	maxDatabases.setText(String.valueOf(dbCount));
        else
        	maxDatabases.setText("");
        
        int inputT = -1;
        
        try
        {
        	inputT = configuration.getAttribute("abl.abl.STATEMENT_TOKENS", -1);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        if (inputT > -1)
        	tokens.setText(String.valueOf(inputT));
        else
        	tokens.setText("");
        
        int inputC = -1;
        
        try
        {
        	inputC = configuration.getAttribute("abl.abl.STATEMENT_INPUT_CHARS", -1);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        if (inputC > -1)
        	inputCharacters.setText(String.valueOf(inputC));
        else
        	inputCharacters.setText("");
        
        int nb = -1;
        
        try
        {
        	nb = configuration.getAttribute("abl.abl.NESTED_BLOCKS", -1);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        if (nb > -1)
        	nestedBlocks.setText(String.valueOf(nb));
        else
        	nestedBlocks.setText("");
        
        String forgetFile = null;
        
        try
        {
        	forgetFile = configuration.getAttribute("abl.abl.KEYWORD_FORGET_FILE", (String)null);
        }
        catch (CoreException e)
        {
        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        if (forgetFile != null)
        	keywordForgetFile.setText(forgetFile);
        else
        	keywordForgetFile.setText("");
        
        // The widgets now match the configuration, so a performApply without user edits writes
        // nothing.
        setDirty(false);
		
		// Cleared last so that later edits by the user mark the tab dirty again.
		initializing = false;		
	}

	/**
	 * Adds no attributes, so a new configuration opens with all boxes unchecked and all fields
	 * empty through the fallbacks in initializeFrom.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
	}

	/**
	 * Writes only when the tab is dirty. Otherwise the working copy keeps whatever attributes it
	 * already has.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{			
		if (isDirty())
		{
			// A checked box is stored as true; an unchecked one sets the attribute to null, which
			// removes it from the working copy. It then reads back as the false default in
			// initializeFrom.
			if (useSystemAlertBoxes.getSelection())
				configuration.setAttribute("abl.abl.USE_SYSTEM_ALERT", useSystemAlertBoxes.getSelection());
			else
				configuration.setAttribute("abl.abl.USE_SYSTEM_ALERT", (String)null);
			
			if (useApplicationAlertBoxes.getSelection())
				configuration.setAttribute("abl.abl.USE_APPLICATION_ALERT", useApplicationAlertBoxes.getSelection());
			else
				configuration.setAttribute("abl.abl.USE_APPLICATION_ALERT", (String)null);
			
			if (useDebugAlert.getSelection())
				configuration.setAttribute("abl.abl.USE_DEBUG_ALERT", useDebugAlert.getSelection());
			else
				configuration.setAttribute("abl.abl.USE_DEBUG_ALERT", (String)null);
			
			if (useReReadNoLock.getSelection())
				configuration.setAttribute("abl.abl.REREAD_NO_LOCK", useReReadNoLock.getSelection());
			else
				configuration.setAttribute("abl.abl.REREAD_NO_LOCK", (String)null);
			
			if (useErrorStack.getSelection())
				configuration.setAttribute("abl.startup.ERROR_STACK_TRACE", useErrorStack.getSelection());
			else
				configuration.setAttribute("abl.startup.ERROR_STACK_TRACE", (String)null);
			
			if (useWidgetIds.getSelection())
				configuration.setAttribute("abl.abl.USE_WIDGET_IDS", useWidgetIds.getSelection());
			else
				configuration.setAttribute("abl.abl.USE_WIDGET_IDS", (String)null);
			
			if (filterOCXEvents.getSelection())
				configuration.setAttribute("abl.abl.USE_EXPAND_FILTER_OCX", filterOCXEvents.getSelection());
			else
				configuration.setAttribute("abl.abl.USE_EXPAND_FILTER_OCX", (String)null);
			
			if (useExpandBrowse.getSelection())
				configuration.setAttribute("abl.abl.USE_EXPAND_BROWSE", useExpandBrowse.getSelection());
			else
				configuration.setAttribute("abl.abl.USE_EXPAND_BROWSE", (String)null);
			
			if (useDictionaryExpressions.getSelection())
				configuration.setAttribute("abl.abl.USE_DITIONARY_EXP", useDictionaryExpressions.getSelection());
			else
				configuration.setAttribute("abl.abl.USE_DITIONARY_EXP", (String)null);
			
			if (allowSpecialNames.getSelection())
				configuration.setAttribute("abl.abl.STATEMENT_SPECIAL_NAMES", allowSpecialNames.getSelection());
			else
				configuration.setAttribute("abl.abl.STATEMENT_SPECIAL_NAMES", (String)null);

			// Blank or whitespace-only number fields remove their attribute, which reads back as
			// -1 and shows empty. Other text is parsed with Integer.valueOf and stored as an int.
			if (inputCharacters.getText().trim().length() > 0)
				configuration.setAttribute("abl.abl.STATEMENT_INPUT_CHARS", Integer.valueOf(inputCharacters.getText()));
			else
				configuration.setAttribute("abl.abl.STATEMENT_INPUT_CHARS", (String)null);
			
			if (tokens.getText().trim().length() > 0)
				configuration.setAttribute("abl.abl.STATEMENT_TOKENS", Integer.valueOf(tokens.getText()));
			else
				configuration.setAttribute("abl.abl.STATEMENT_TOKENS", (String)null);
			
			if (maxDatabases.getText().trim().length() > 0)
				configuration.setAttribute("abl.abl.MAX_DATABASE_CONNECTIONS", Integer.valueOf(maxDatabases.getText()));
			else
				configuration.setAttribute("abl.abl.MAX_DATABASE_CONNECTIONS", (String)null);
			
			if (nestedBlocks.getText().trim().length() > 0)
				configuration.setAttribute("abl.abl.NESTED_BLOCKS", Integer.valueOf(nestedBlocks.getText()));
			else
				configuration.setAttribute("abl.abl.NESTED_BLOCKS", (String)null);
			
			// The path is stored as typed, including any variable references. Substitution happens
			// only in validateTab.
			if (keywordForgetFile.getText().trim().length() > 0)
				configuration.setAttribute("abl.abl.KEYWORD_FORGET_FILE", keywordForgetFile.getText());
			else
				configuration.setAttribute("abl.abl.KEYWORD_FORGET_FILE", (String)null);			
			
			// Clears the dirty flag so a repeated apply without new edits writes nothing more.
			setDirty(false);		
		}
	}
	
	/**
	 * Validates before the superclass refresh so the dialog sees the error message for the current
	 * widget values.
	 */
	protected void updateLaunchConfigurationDialog()
    {
        validateTab();
        super.updateLaunchConfigurationDialog();
    }
	
	/**
	 * Ends either with an error message left by the first failing check or, after all checks pass,
	 * with the message cleared. Each check returns early, so later fields are not examined once
	 * one fails.
	 */
	private void validateTab()
	{
		// Field checks run only if the superclass accepts the configuration. If it rejects it, the
		// code falls through and clears the error message.
		boolean ok = super.isValid(launchConfig);
		if (ok)
		{
			// Validate Keyword Forget File
			String keywordForgetFile = null;
			// Widgets may be null before createControl or disposed after the dialog closes.
			// Validation can run at those times through isValid, so each field is read only while
			// usable.
			if (this.keywordForgetFile != null && !this.keywordForgetFile.isDisposed())
				keywordForgetFile = this.keywordForgetFile.getText();
			if (keywordForgetFile != null && keywordForgetFile.trim().length() > 0)
			{
				String keywordForget = null;
		        try
		        {
		        	// Resolves variable references in the trimmed path, with false so undefined
		        	// variables are not reported as errors. On CoreException the error is logged
		        	// and keywordForget stays null.
		        	keywordForget = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(keywordForgetFile.trim(), false);		        	
		        }
		        catch (CoreException e)
		        {
		        	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		        }
		        
		        // A null result from substitution counts the same as a missing file. The error
		        // message quotes the path as typed, not the substituted one.
		        IPath keywordPath = keywordForget != null ? new Path(keywordForget) : null;
		        // Check if keyword forget file exists
		        if (keywordPath == null || !keywordPath.toFile().exists())
				{
		        	setErrorMessage(MessageFormat.format(Messages.ABLLaunchConfigurationTab_KWForgetNotExistError, keywordForgetFile.trim()));
		    		return;
		    	}
			}
			
			// Validate max databases
			int dbCount = -1;
			// An empty field keeps -1 and is still passed to validateInterField. The non-empty
			// text goes through Integer.valueOf without trimming.
			if (maxDatabases != null && !maxDatabases.isDisposed())
			{	
		        if (!maxDatabases.getText().isEmpty())
		        	dbCount = Integer.valueOf(maxDatabases.getText());
			}
			// Check limits
			if (!validateInterField(Messages.ABLLaunchConfigurationTab_DatabasesLimitLabel, dbCount, 1, 240))
	        	return;
			
			// Validate maximum nested blocks
			int nb = -1;
			if (nestedBlocks != null && !nestedBlocks.isDisposed())
			{	
		        if (!nestedBlocks.getText().isEmpty())
		        	nb = Integer.valueOf(nestedBlocks.getText());
			}
			// Check limits
			if (!validateInterField(Messages.ABLLaunchConfigurationTab_NestedBlocksLabel, nb, 20, 20000))
	        	return;
						
			// Validate max input chars
			int inpChars = -1;
			if (inputCharacters != null && !inputCharacters.isDisposed())
			{	
		        if (!inputCharacters.getText().isEmpty())
		        	inpChars = Integer.valueOf(inputCharacters.getText());
			}
			// Check limits
			if (!validateInterField(Messages.ABLLaunchConfigurationTab_InputCharsLabel, inpChars, 1, 32000))
	        	return;			
			
			// Validate max tokens
			int toks = -1;
			if (tokens != null && !tokens.isDisposed())
			{	
		        if (!tokens.getText().isEmpty())
		        	toks = Integer.valueOf(tokens.getText());
			}
			// Check limits
			if (!validateInterField(Messages.ABLLaunchConfigurationTab_TokensLabel, toks, 1, Integer.MAX_VALUE))
	        	return;
		}
		// Reached when the superclass check fails or every field check passes; both cases leave
		// the tab without an error message.
		setErrorMessage(null);
	}

	/**
	 * Records the configuration, runs validateTab against it and reports the error message that
	 * it left. A tab with no error is valid.
	 */
	public boolean isValid(ILaunchConfiguration launchConfig)
	{
		// Stored so that later validateTab calls from widget edits check against this
		// configuration.
		this.launchConfig = launchConfig;
		validateTab();
        if (getErrorMessage()==null)
            return true;
        else
            return false;
	}
	
	/**
	 * Returns the image created in the constructor, or null once dispose has released it.
	 */
	public Image getImage()
	{
		return image;
	}
	
	/**
	 * Releases the image created in the constructor. The disposed check and nulling the field let
	 * dispose run again without disposing the image twice.
	 */
	public void dispose()
	{
		super.dispose();
		if ((image != null) && !image.isDisposed())
		{
			image.dispose();
			image = null;
		}			
	}

}
