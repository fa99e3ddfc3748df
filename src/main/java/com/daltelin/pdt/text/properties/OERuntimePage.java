/*
 * Edits the runtime settings either of one project, when shown as a property page, or of the
 * shared AVM, when shown as a preference page; isPropertyPage() picks the mode at almost every
 * step. createContents builds the widgets and registers the page as a property modifier, as a UI
 * listener and in a static field. It then calls initFields, which loads every widget from
 * m_oePropertyStore. performOk validates the values, writes them back and schedules a toolbox
 * reload when the global toolbox flag changed. Static getters let other code read the unsaved
 * state of an open page before stored properties, and dispose undoes each registration.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.multiver.MultipleVersionInfoManager;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.ConfigurationVariablesUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IOpenEdgeProjectConfiguration;
import com.daltelin.pdt.project.IProjectPropertyUpdateListener;
import com.daltelin.pdt.project.IPropathHandler;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.OEPropertyStore;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.SharedResourceManager;
import com.daltelin.pdt.project.preferences.OEProjectPreferences;
import com.daltelin.pdt.project.properties.ConfigFileManager;
import com.daltelin.pdt.project.properties.OEProjectInfo;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.properties.PropathContainer;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.project.sharedavm.SharedAVMPreferences;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.editor.rules.IOpenEdgeDefaultColors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * A single class serves both modes, so some widget fields exist in only one of them.
 * useWorkspaceAVM, changeProfile, lProfile, linkConfigureSharedAVM and the share, import and
 * export buttons are built only on the property page, and importDirectory only on the preference
 * page; the unbuilt ones stay null.
 */
@SuppressWarnings("restriction")
public class OERuntimePage extends AbstractSharedOEPropertyPage {
	
	/**
	 * Define the preference Id (is a link to the preferences)
	 */
	private static final String SHARED_AVM_PREFERENCES = "com.daltelin.pdt.text.preferences.SharedAVMPreferences"; //$NON-NLS-1$

	/**
	 * STARTUP_PARAMETERS_LABEL is also stored in the event data by processChangeStartupParameters,
	 * so receivers of the forwarded event can tell that the startup field changed.
	 */
	public static final String STARTUP_PARAMETERS_LABEL = Messages.getString("RuntimePage.startupparameters"); //$NON-NLS-1$
	public static final String USE_WORKSPACE_AVM_LABEL = Messages.getString("RuntimePage.useworkspaceavm"); //$NON-NLS-1$

	/**
	 * The trailing space means indexOf matches only when something follows the flag. For example,
	 * "-db x -assemblies" gives -1, while "-assemblies lib" gives 0.
	 */
	private static final String ASSEMBLIES_PARAMETER = "-assemblies "; //$NON-NLS-1$

	// components from property page
	private Button useWorkspaceAVM;
	/**
	 * lVersion and lDLC start with their base messages; setProVersion rewrites them as base
	 * message plus value.
	 */
	private Label lVersion;
	private Label lDLC;
	private Label lProfile;
	private Button changeProfile;
	private Button proversionButton;
	/**
	 * The text control of workdir is disabled in createContents and again in enableFields, so its
	 * value comes from initFields, the Variables button or the editor's own controls, not from
	 * typing.
	 */
	private OEPathEditor workdir;
	private Button wrkDirVariable;
	private OEPathEditor tempDir;
	private Button tempDirvariable;
	/**
	 * Every text change in this editor runs processChangeStartupParameters, which sets the page's
	 * valid state and error message.
	 */
	private OEStringFieldEditor startupParams;
	private Button useDevConfig;
	private Button useTTY;
	private Button shouldHide;
	private Button useGlobalToolbox;
	private Button oeideEvents;
	private Link linkConfigureSharedAVM;
	
	// components from preference page
	private Button importDirectory;
	
	// share project
	private Button shareSettings;
	private Button importSettings;
	private Button exportSettings;

	/**
	 * Only one page per mode is tracked: a second page of the same mode overwrites the field, and
	 * dispose sets it back to null. getUseWorkspaceAVM and getStartupParameters read these fields
	 * to prefer live widget values over stored properties.
	 */
	private static OERuntimePage oeRuntimePage = null; 
	private static OERuntimePage oeRuntimePagePreferences = null; 

	/**
	 * initFields sets this from ConfigFileManager. When it is false on the property page,
	 * performOk skips all of its own writes and initFields disables every control.
	 */
	private boolean isValidFile = true;
	

	/*
	 * @see com.daltelin.pdt.text.properties.AbstractSharedOEPropertyPage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Control createContents(final Composite parent) {
		
		// The store must exist before initFields and the Variables handlers read
		// m_oePropertyStore.
		createOEPropertyStore();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpContextId());
		
		// Both Variables buttons share this one dialog, and each handler resets its elements
		// before opening it.
		final StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(parent.getShell());
		
		// -1 is SWT.DEFAULT, so if measuring fails the parameters row falls back to its natural
		// width.
		int widthHint = -1;
		try {
			// The GC is only used to read font metrics, so it is disposed at once. The width
			// covers the warning message length, but never less than 40 characters; a 30-character
			// message still gets 40 characters of width.
			GC gc = new GC(parent);
			FontMetrics fontMetrics = gc.getFontMetrics();
			gc.dispose();
			widthHint = Dialog.convertWidthInCharsToPixels(fontMetrics, Math.max(Messages.getString("RuntimePage.warningprojectnotinsharedavm").length(), 40)); //$NON-NLS-1$
		} catch (Exception ex) {
			widthHint = -1;
		}
		
		
		// cmp is a final alias of runtimePageCmp so the anonymous listeners below can pass it to
		// the dialog helpers.
		final Composite cmp;
		
		final Composite runtimePageCmp = new Composite(parent, SWT.NONE);
		GridLayout cmpLayout = new GridLayout(1, false);
		cmpLayout.marginWidth = 0;
		cmpLayout.marginHeight = 0;
		runtimePageCmp.setLayout(cmpLayout);
		runtimePageCmp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		cmp = runtimePageCmp;
		
		/*
		 *  RUNTIME PAGE PART
		 */
		if (isPropertyPage()) {
			
			//Profile part
			Composite profCmp = new Composite(runtimePageCmp, SWT.NONE);
			// Two columns: the change-profile button on the left and the profile label filling the
			// rest.
			GridLayout profCmpLayout = new GridLayout(2, false);
			profCmpLayout.marginHeight = 0;
			profCmpLayout.marginWidth = 0;
			profCmp.setLayout(profCmpLayout);
			profCmp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			changeProfile = new Button(profCmp, SWT.PUSH);
			changeProfile.setText(Messages.getString("RuntimePage.changeprofilelabel")); //$NON-NLS-1$
			
			changeProfile.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Opens the profile dialog; on OK the chosen profile is imported and shown in
					// lProfile.
					doProfileButton(cmp);
				}
			});

			// setProfile later appends the profile name to this label's base text.
			lProfile = new Label(profCmp, SWT.None);
			lProfile.setText(Messages.getString("RuntimePage.devprofilelabel")); //$NON-NLS-1$
			lProfile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			// add separator
			Label separatorLbl = new Label(runtimePageCmp, SWT.SEPARATOR | SWT.HORIZONTAL);
			separatorLbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			//Workspace AVM part
			Composite wrkspacecomp = new Composite(runtimePageCmp, SWT.NONE);
			GridLayout wrkspacelayout = new GridLayout(4, false);
			wrkspacelayout.marginHeight = 0;
			wrkspacelayout.marginWidth = 0;
			wrkspacecomp.setLayout(wrkspacelayout);
			wrkspacecomp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
			// This checkbox exists only on the property page, and every later use of it is guarded
			// by isPropertyPage() or a null check.
			useWorkspaceAVM = new Button(wrkspacecomp, SWT.CHECK);
			useWorkspaceAVM.setText(USE_WORKSPACE_AVM_LABEL);
			useWorkspaceAVM.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					// When checked, the warning tests whether the shared AVM PROPATH has a source
					// entry inside this project. When cleared, it tests the project's own PROPATH.
					// Either way a missing source entry shows the same warning.
					if (useWorkspaceAVM.getSelection()) {
						if (!isShrdProjectContainsSourceEntrs(getProject())) {
							setMessage(Messages.getString("RuntimePage.warningprojectwithnosources"),IMessageProvider.WARNING); //$NON-NLS-1$
						} else {
							setMessage(null);
						}
					} else {
						if (!isProjectContainsSourceEntries(getProject())) {
							setMessage(Messages.getString("RuntimePage.warningprojectwithnosources"),IMessageProvider.WARNING); //$NON-NLS-1$
						} else {
							setMessage(null);
						}
					}
					// The selection is forwarded to OEPropertyPageUIManager, with which this page
					// registers itself further down; handleEvent reacts to events from this
					// checkbox.
					OEPropertyPageUIManager.getInstance().sendOEPropertyPageUIEvent(e);
				}
			});
			
			// The link takes the remaining 3 of the 4 columns and is right-aligned.
			// enableFieldsByUseWorkspaceAVM enables it only while the workspace AVM is selected.
			linkConfigureSharedAVM = new Link(wrkspacecomp, SWT.NONE);
			linkConfigureSharedAVM.setFont(wrkspacecomp.getFont());
			linkConfigureSharedAVM.setText("<A>Configure shared AVM</A>"); //$NON-NLS-1$
			GridData linkConfigureSharedAVMData = new GridData(SWT.RIGHT, SWT.FILL, true, false);
			linkConfigureSharedAVMData.horizontalSpan = 3;
			linkConfigureSharedAVM.setLayoutData(linkConfigureSharedAVMData);
			
			linkConfigureSharedAVM.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// The dialog opens on SHARED_AVM_PREFERENCES and lists only these page ids.
					String[] availableIds = new String[] {
							SHARED_AVM_PREFERENCES,
							"com.daltelin.pdt.text.preferences.sharedavm.AppBuilder", //$NON-NLS-1$
							"com.daltelin.pdt.ve.preferences.sharedavm.Assemblies", //$NON-NLS-1$
							"com.daltelin.pdt.text.preferences.sharedavm.DatabaseConnections", //$NON-NLS-1$
							"com.daltelin.pdt.text.preferences.sharedavm.PROPATH", //$NON-NLS-1$
							"com.daltelin.pdt.text.preferences.sharedavm.Projects" }; //$NON-NLS-1$
					PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), SHARED_AVM_PREFERENCES, availableIds,
							null);
					dialog.open();
				}
			});
			
			// add separator
			separatorLbl = new Label(runtimePageCmp, SWT.SEPARATOR | SWT.HORIZONTAL);
			separatorLbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
		}
		
		//proversion composite
		Composite pversioncomposite = new Composite(runtimePageCmp,SWT.NONE);
		GridLayout gl = new GridLayout(4,false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		pversioncomposite.setLayout(gl);
		pversioncomposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// If the version manager does not enable the action, proversionButton stays null and the
		// version is only shown, never changed.
		if(enableProjectSelection()){
			proversionButton = new Button(pversioncomposite, SWT.PUSH);
			proversionButton.setText(Messages.getString("RuntimePage.proversionlabel")); //$NON-NLS-1$
			proversionButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					doProVersionButton(cmp);
				}
			});
		}
		
		lVersion = new Label(pversioncomposite, SWT.None);
		lVersion.setText(Messages.getString("RuntimePage.currentversion")); //$NON-NLS-1$
		GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
		lVersion.setLayoutData(data2);

		lDLC = new Label(pversioncomposite, SWT.None);
		lDLC.setText(Messages.getString("RutimePage.installlabel")); //$NON-NLS-1$
		GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
		lDLC.setLayoutData(data3);

		
		//working dir composite
		Composite wrkdircompwrap = new Composite(runtimePageCmp, SWT.NONE);
		GridData wrkdircompwrapdata = new GridData(GridData.FILL_HORIZONTAL);
		GridLayout wrkdircompwraplayout = new GridLayout(4, false);
		wrkdircompwraplayout.marginWidth = 0;
		wrkdircompwraplayout.marginHeight = 0;
		wrkdircompwrap.setLayout(wrkdircompwraplayout);
		wrkdircompwrap.setLayoutData(wrkdircompwrapdata);
		Composite wrkdircomp = new Composite(wrkdircompwrap, SWT.NONE);
		// In the 4-column wrapper each editor spans 2 columns and its Variables button takes 1.
		// The temp editor's span of 2 no longer fits after the first 3 cells, so it wraps to a
		// second row.
		GridData wrkdircompdata = new GridData(GridData.FILL, GridData.FILL, true, false);
		GridLayout wrkdircomplayout = new GridLayout(3, false);
		wrkdircomplayout.marginWidth = 0;
		wrkdircomplayout.marginHeight = 0;
		wrkdircomp.setLayout(wrkdircomplayout);
		wrkdircomp.setLayoutData(wrkdircompdata);
		wrkdircompdata.horizontalSpan = 2;
		// On the preference page the import button depends on the working directory, so it is
		// re-evaluated after each successful validation.
		workdir = new OEPathEditor("pvm_workdir", Messages.getString("RuntimePage.workingdirectory"),wrkdircomp) { //$NON-NLS-1$ //$NON-NLS-2$
            @Override
            protected boolean validateFields() {
                boolean valid = super.validateFields();
                if (valid && !isPropertyPage()) {
                    updateImportButton();
                }
                return valid;
            }
        };
		// Typing is blocked; the path comes from the store, the Variables button or the editor's
		// own controls.
		workdir.getTextControl().setEnabled(false);
		
		wrkDirVariable = new Button(wrkdircompwrap, SWT.PUSH);
		wrkDirVariable.setText("Variables..."); //$NON-NLS-1$
		setButtonLayoutData(wrkDirVariable);
		((GridData) wrkDirVariable.getLayoutData()).widthHint = 0;
		wrkDirVariable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
									
				// When getProject() returns null, as on the preference page, no project store is
				// passed to getElements.
				OEPropertyStore oePropertyStore = null;				
				if (getProject() != null) {					
					oePropertyStore = OEPropertyStore.getOEPropertyStore(getProject().getProject()); // applicative project (custom page)					
				} 				
				
				//Show the dialog with these variables
				dialog.setElements(ConfigurationVariablesUtil.getElements(oePropertyStore));
				if(dialog.open() == Window.OK){
					// The chosen expression is adjusted against m_oePropertyStore before it is
					// written into the text.
					workdir.getTextControl().setText(ConfigurationVariablesUtil.getModifiedVariableExpression(dialog.getVariableExpression(),m_oePropertyStore));
				}
			}
		});
		
		
		//temp composite
		Composite tempcomp = new Composite(wrkdircompwrap, SWT.NONE);
		GridData tempcompdata = new GridData(GridData.FILL, GridData.FILL, true, false);
		GridLayout templayout = new GridLayout(3, false);
		templayout.marginWidth = 0;
		templayout.marginHeight = 0;
		tempcomp.setLayout(templayout);
		tempcompdata.horizontalSpan = 2;
		tempcomp.setLayoutData(tempcompdata);
		// Unlike workdir, the temp directory text stays editable.
		tempDir = new OEPathEditor("pvm_tempdir", Messages.getString("RuntimePage.tempdirectory"),tempcomp); //$NON-NLS-1$ //$NON-NLS-2$
		
		tempDirvariable = new Button(wrkdircompwrap, SWT.PUSH);
		tempDirvariable.setText("Variables..."); //$NON-NLS-1$
		setButtonLayoutData(tempDirvariable);
		tempDirvariable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				OEPropertyStore oePropertyStore = null;				
				if (getProject() != null) {					
					oePropertyStore = OEPropertyStore.getOEPropertyStore(getProject().getProject()); // applicative project (custom page)					
				} 				
				
				//Show the dialog with these variables
				dialog.setElements(ConfigurationVariablesUtil.getElements(oePropertyStore));
				if(dialog.open() == Window.OK){
					tempDir.getTextControl().setText(ConfigurationVariablesUtil.getModifiedVariableExpression(dialog.getVariableExpression(),m_oePropertyStore));
				}
			}
		});

		//parameters composite
		Composite paramcomposite = new Composite(runtimePageCmp, SWT.NONE);
		GridData paramdata = new GridData(GridData.FILL_HORIZONTAL);
		// The width hint caps the row's preferred width at the measured value, so long parameter
		// text does not widen the page.
		paramdata.widthHint = widthHint;
		GridLayout paramlayout = new GridLayout(2, false);
		paramcomposite.setLayout(paramlayout);
		paramcomposite.setLayoutData(paramdata);
		startupParams = new OEStringFieldEditor("pvm_startup", STARTUP_PARAMETERS_LABEL, paramcomposite); //$NON-NLS-1$
		// Validation runs on every keystroke, not only when OK is pressed.
		startupParams.getTextControl().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				processChangeStartupParameters(e);
			}
		});
		
	// The configured default startup value is shown under the checkbox, indented with spaces and
	// coloured like a single-line comment.
	useDevConfig = new Button(runtimePageCmp, SWT.CHECK);
	useDevConfig.setText(Messages.getString("RuntimePage.adddefaultstartup")); //$NON-NLS-1$
	Label label = new Label(runtimePageCmp, SWT.None);
	label.setText("         " + OEProjectPreferences.getPreference("defaultStartup")); //$NON-NLS-1$ //$NON-NLS-2$
	label.setForeground(OEPlugin.getDefault().getSharedTextColors().getColor(IOpenEdgeDefaultColors.SINGLE_LINE_COMMENT));
	
	Label separatorLbl = new Label(runtimePageCmp, SWT.SEPARATOR | SWT.HORIZONTAL);
	separatorLbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	useTTY = new Button(runtimePageCmp, SWT.CHECK);
		useTTY.setText(Messages.getString("RuntimePage.usetty")); //$NON-NLS-1$
		// The hide option makes sense only with TTY. Unchecking TTY disables it and also clears
		// it, so no hidden state survives.
		useTTY.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shouldHide.setEnabled(useTTY.getSelection());
				if (!useTTY.getSelection()) {
					shouldHide.setSelection(false);
				}
			}
		});
		
		shouldHide = new Button(runtimePageCmp, SWT.CHECK);
		shouldHide.setText("Hide TTY runtime console"); //$NON-NLS-1$
		
	useGlobalToolbox = new Button(runtimePageCmp, SWT.CHECK);
	useGlobalToolbox.setText(Messages.getString("VisualEditorProperties.useglobaltoolbox")); //$NON-NLS-1$
	
	separatorLbl = new Label(runtimePageCmp, SWT.SEPARATOR | SWT.HORIZONTAL);
	separatorLbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	oeideEvents = new Button(runtimePageCmp, SWT.CHECK);
	oeideEvents.setText("Enable OEIDE events"); //$NON-NLS-1$
	
	// The property page registers with the project configuration, the UI manager and the static
	// field; the preference page registers with the shared AVM configuration. dispose removes each
	// of these in the same mode split.
	if (isPropertyPage()) {
		IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getProject());
		oeproject.getConfiguration().addPropertyModifier(this);
		OEPropertyPageUIManager.getInstance().addOEPropertyPageUIListener(this);
		setOERuntimePageInstance(this);
	} else {
		separatorLbl = new Label(runtimePageCmp, SWT.SEPARATOR | SWT.HORIZONTAL);
		separatorLbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		importDirectory = new Button(runtimePageCmp, SWT.NONE);
		importDirectory.setText(Messages.getString("RuntimePage.importwrkdirasprj")); //$NON-NLS-1$
		importDirectory.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		importDirectory.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This acts only on a non-empty working directory. After the project is created,
				// the PROPATH listener is refreshed and the button is re-checked, which disables
				// it now that a project of that name exists.
				if (workdir.getStringValue() != null && workdir.getStringValue().length() > 0) {
					IPath wrkDir = new Path(workdir.getStringValue());	
					createProject(wrkDir);
					SharedAVM.getInstance().updatePropathFileChangeListener();
					updateImportButton();
				}
			}
		});
		SharedAVM.getInstance().getAVMOwnerConfiguration().addPropertyModifier(this);
		setOERuntimePagePreferencesInstance(this);
	}

	/*
	 *  INFO : Control for export properties is added only in case of Project Properties
	 */
	if (isPropertyPage()) {
		
		// The share, import and export buttons are created only on the property page.
		Label seprator = new Label(runtimePageCmp, SWT.SEPARATOR | SWT.HORIZONTAL);
		seprator.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		addImportExportButtons(runtimePageCmp);
	}
	
	// Values are written only by performOk, which is why the share and export messages warn that
	// unsaved values are left out.
	noDefaultAndApplyButton();
	
	// initFields writes into every widget, so it must run after all of them exist.
	initFields();

	if (isPropertyPage()) {
		// On the property page, hiding the console is offered only with TTY on and the workspace
		// AVM off.
		shouldHide.setEnabled(useWorkspaceAVM != null && !useWorkspaceAVM.getSelection() && useTTY.getSelection());
	} else {
		shouldHide.setEnabled(useTTY.getSelection());
	}
	
	// On Linux, TTY is forced on and locked and the global toolbox option is disabled. initFields
	// and enableFields repeat this so later refreshes keep it.
	if (PlatformUtil.isLinuxPlatform()) {
		useTTY.setEnabled(false);
		useTTY.setSelection(true);
		useGlobalToolbox.setEnabled(false);
	}

	return runtimePageCmp;
	}
	/*
	 * Add components for share properties with another project
	 */
	@SuppressWarnings("restriction")
	private void addImportExportButtons(Composite runtimePage) {
		//buttons composite
		Composite buttoncomposite = new Composite(runtimePage, SWT.NONE);
		// Three equal-width columns, one for each button.
		GridLayout gl = new GridLayout(3, true);
		buttoncomposite.setLayout(gl);
		
		shareSettings = new Button(buttoncomposite, SWT.PUSH);
		shareSettings.setText(Messages.getString("CustomPage.sharesettingslabel")); //$NON-NLS-1$
		shareSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Exports with a null profile; the project's properties are exported as they are
				// stored at this moment.
				OEProjectInfo.exportProperties(getProject(),null);	
				CorePdtUtil.console(Messages.getString("CustomPage.sharesettingsconsole")+ " " + getProject().getName(),"consoleInfoMsg"); //$NON-NLS-1$ //$NON-NLS-2$
				
				OEMessageUtil.messageInfo(Messages.getString("CustomPage.sharesettingsmessage") + " " + getProject().getName() + "." + "\n" + "Unsaved properties are not shared."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
	
		importSettings = new Button(buttoncomposite, SWT.PUSH);
		importSettings.setText(Messages.getString("CustomPage.importsettingslabel")); //$NON-NLS-1$
		importSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// On success, refreshPropertyModifiers lets registered modifiers, such as this
				// page, reload the imported values.
				boolean imported = OEProjectInfo.importProperties(getProject(), null);
				if (imported) {
					OEProject oeproject = OEProject.getOEProject(getProject());
					oeproject.getConfiguration().refreshPropertyModifiers();
					OEMessageUtil.messageInfo(Messages.getString("CustomPage.importesucceded")); //$NON-NLS-1$
				} else {
					OEMessageUtil.messageInfo(Messages.getString("CustomPage.importfailed")); //$NON-NLS-1$
				}
			}
		});
		
		final Composite cmp = runtimePage;
		
		exportSettings = new Button(buttoncomposite, SWT.PUSH);
		exportSettings.setText(Messages.getString("CustomPage.exportlabel")); //$NON-NLS-1$
		exportSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A one-element array lets the dialog hand back the chosen name in profile[0];
				// "new_profile" is the initial suggestion.
				String[] profile = new String[] {"new_profile"};
				NewProfileDialog gdialog = new NewProfileDialog(cmp.getShell(), profile);
				if (gdialog.open() == Window.OK) {
					OEProject oeproject = OEProject.getOEProject(getProject());
					// pvm_profile is written both before and after the export, and the modifiers
					// are then refreshed so open pages show the new profile.
					OEProperties.setProperty(getProject(),"pvm_profile",profile[0]); //$NON-NLS-1$
					OEProjectInfo.exportProperties(getProject(), profile[0]);
					CorePdtUtil.console(Messages.getString("CustomPage.exportedconsole")+ " " + getProject().getName(),"consoleInfoMsg"); //$NON-NLS-1$ //$NON-NLS-2$
					OEMessageUtil.message(Messages.getString("CustomPage.exportedmessage") + " " + profile[0] + Messages.getString("CustomPage.exportedmessage2")+".\n" + "Unsaved properties are not exported.");
					OEProperties.setProperty(getProject(),"pvm_profile",profile[0]); //$NON-NLS-1$
					oeproject.getConfiguration().refreshPropertyModifiers();
				}
			}
		});
	
	}
	
	
	/**
	 * Validation runs in two stages: first a plain check of the whole text, then, if
	 * ASSEMBLIES_PARAMETER occurs, a check that the assemblies directory holds assemblies.xml. The
	 * last setValid call wins.
	 */
	private void processChangeStartupParameters(TypedEvent e) {
		String startupParamsText = startupParams.getTextControl().getText();
		
		int indexOfAssemblies = startupParamsText.indexOf(ASSEMBLIES_PARAMETER);
		// Because the constant has a trailing space, "-db x -assemblies" at the end of the text
		// does not count as an occurrence here.
		boolean assembiliesExist = indexOfAssemblies != -1;

		setErrorMessage(null);
		
		// Empty text is valid. Text that trims to "-assemblies" without a matched occurrence (for
		// example "-assemblies" with no following space) is invalid. Anything else passes this
		// stage.
		if ("".equals(startupParamsText)) //$NON-NLS-1$
		{	
			setValid(true);
		}
		
		else if (startupParamsText.trim().equals("-assemblies") && !assembiliesExist) //$NON-NLS-1$
		{	
			setValid(false);
		}
		else
		{	
			setValid(true);
		}
	
		if (assembiliesExist) {
			/*
			 * Must take into account valid cases where the path contains white spaces and is enclosed in quotes
			 * eg: -db foo -assemblies "/opt/space in path/" 
			 */
			startupParamsText = getAssembilePath(startupParamsText);
			
			// The extracted value is first treated as an absolute directory; for example
			// "/opt/asm" is accepted if /opt/asm/assemblies.xml exists.
			IPath assembliesDir = new Path(startupParamsText);
			File assembliesXml = assembliesDir.append("assemblies.xml").toFile(); //$NON-NLS-1$
			if (assembliesXml.exists()) /* is the absolute path case */
			{	
				setErrorMessage(null);
				setValid(true);
			}
			else /* is the relative path case, and needs to be tested against the workdir */
			{	
				// The relative case joins the working directory and the value. For example,
				// workdir C:/w and value "lib" give C:/w/lib/assemblies.xml.
				assembliesXml = new File(workdir.getStringValue() + "/" + startupParamsText + "/" + "assemblies.xml");			 //$NON-NLS-1$ //$NON-NLS-2$
				if (CorePdtUtil.isNotEmptyOrNull(startupParamsText)) {
					// A value starting with a slash or backslash gets this message. If the joined
					// file exists, the next check clears the message and marks the page valid
					// again.
					if (startupParamsText.charAt(0) == '/' || startupParamsText.charAt(0) == '\\')
					{
						setErrorMessage("Relative path should not start with '" +startupParamsText.charAt(0) + "'" );
						setValid(false);
					}
				}	
				if (assembliesXml.exists()) 
				{	
					setErrorMessage(null);
					setValid(true);
				} 
				else 
				{	
					setErrorMessage(Messages.getString("AssembliesDirPath.error_mesg")); //$NON-NLS-1$
					setValid(false);
				}
			}
			
		}
		// The event is tagged with the field label and then sent to the property-page channel or
		// the preference-page channel, depending on the mode.
		e.data = STARTUP_PARAMETERS_LABEL;
		if (isPropertyPage()) {
			OEPropertyPageUIManager.getInstance().sendOEPropertyPageUIEvent(e);
		} else{
			OEPropertyPageUIManager.getInstance().sendOEPreferencePageUIEvent(e);
		}
	}

	/**
	 * Takes the text after "-assemblies", cuts it at the next "-", trims it and removes quotes.
	 * Example: -db foo -assemblies "/opt/x y/" -p a.p gives /opt/x y/. Any hyphen ends the value,
	 * so lib-x yields lib.
	 */
	private String getAssembilePath(String startupParamsText) {
		
		String[] ar = startupParamsText.split("-assemblies"); //$NON-NLS-1$
		
		if (CorePdtUtil.isNotEmptyOrNull(ar)) {
			
			if (ar.length >= 1) {
				ar = ar[1].split("-"); //$NON-NLS-1$
				if(CorePdtUtil.isNotEmptyOrNull(ar)) {
					if(ar.length >= 0){
						startupParamsText = ar[0].trim();
						if ( CorePdtUtil.isNotEmptyOrNull(startupParamsText)) {
							// Unquoted values are returned as they are. A quote at either end
							// removes every quote character in the value.
							if (!startupParamsText.startsWith("\"") && !startupParamsText.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
								return startupParamsText;
							} else {
								/**
								 * path might contain white spaces and is enclosed in quotes
								 * eg: -db foo -assemblies "/opt/space in path/" 
								 */
								return startupParamsText.replaceAll("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					}
				}
			}
			
		}
		// Empty when no value follows the flag; the caller then tests assemblies.xml relative to
		// the working directory.
		return ""; //$NON-NLS-1$
	}	
	
	/**
	 * Returns true at the first PROPATH entry of kind "src". A CoreException is logged and yields
	 * false.
	 */
	public static boolean isProjectContainsSourceEntries(IProject project) {
		try {
			for (PropathEntry entry : OEProjectUtil.getExistingPropathEntries(project)) {
				if ("src".equals(entry.getKind())) { //$NON-NLS-1$
					return true;
				}
			}
		} catch (CoreException exc) {
			OECommonServicesPlugin.log(exc, "com.daltelin.pdt.project"); //$NON-NLS-1$
		}
		return false;
	}
	 
	
	/**
	 * Checks whether the shared AVM PROPATH has a source entry located inside the given project.
	 * 
	 * @param project - project to be checked
	 * @return true if a source entry of the shared AVM PROPATH lies inside the project location.
	 */
	public static boolean isShrdProjectContainsSourceEntrs(IProject project) {
		// A project without a local location cannot contain any entry, so the answer is false.
		IPath projectLocation = project.getLocation();
		if (projectLocation == null) {
			return false;
		}
		
		IPropathHandler propathHandler = SharedAVM.getInstance().getPropathHandler();
		// Unsaved entries held by the preference-page PROPATH container take precedence; the
		// handler's stored entries are used only when the container has none.
		PropathContainer propathContainer = PropathContainer.getInstance(PropathContainer.Type.PREFERENCE_PAGE);
		PropathEntry[] propathEntries;
		
		if (propathContainer.getPropathEntries() == null) { 
			propathEntries = propathHandler.getPropathEntries();
		} else {
			propathEntries = propathContainer.getPropathEntryArray();
		}
		
		for (PropathEntry propathEntry : propathEntries) { 
			String entryType = propathEntry.getKind();
			String entryPath = propathEntry.getPath();
			if (entryPath != null) { 			    
				if ("src".equals(entryType)) { //$NON-NLS-1$						
					// A workspace reference is resolved to its file-system location; otherwise the
					// entry path is used as written. For example, project /ws/app and entry
					// /ws/app/src match because the project location is a prefix.
					IPath projectPath = new Path(entryPath);
					IResource resource = OEProjectUtil.getResourceFromReference(projectPath);
					if (resource != null) {
						projectPath = resource.getLocation();
					}
					if (projectPath != null) {
						if (projectLocation.isPrefixOf(projectPath)) {
							return true;
						}
					}						
				}				
			}				
		}
		
		return false;
	}		
	
	
	/**
	 * Create a new project for source code included in <code>workingDirectory</code>
	 * 
	 * @param workingDirectory
	 */
	protected void createProject(IPath workingDirectory) {
		// The project is named after the directory's last segment, and nothing happens if that
		// project already exists. For a directory directly under the workspace root, such as
		// /ws/app with root /ws, the default location is kept; for /data/app, the location is set
		// explicitly. Failures are logged.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workingDirectory.lastSegment() != null) {
			IProject sourceProject = workspace.getRoot().getProject(workingDirectory.lastSegment());
			if (!sourceProject.exists()) {
				IProjectDescription description = workspace.newProjectDescription(sourceProject.getName());
				if (!workspace.getRoot().getLocation().equals(workingDirectory.removeLastSegments(1))) {
					description.setLocation(workingDirectory);
				}
				try {
					sourceProject.create(description, null);
					if (!sourceProject.isOpen()) {
						sourceProject.open(null);
					}
				} catch (Exception e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Update import button. Enable/ Disable button depending if working directory is already a project
	 */
	protected void updateImportButton() {
		// The button is disabled when a project named after the last segment exists. Example:
		// /data/app with an existing project "app" disables it.
		IPath workingDirectory = new Path(workdir.getStringValue());
		if (workingDirectory.lastSegment() != null) {
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().getProject(workingDirectory.lastSegment());
			if (resource != null && resource.exists()) {
				importDirectory.setEnabled(false);
				return;
			}
		}
		// Otherwise the button stays enabled only if no workspace container already covers the
		// directory.
		IResource resource = getContainerForOSPath(workingDirectory);
		importDirectory.setEnabled(resource == null);
	}

	/**
	 * Returns a workspace container for the given path or <code>null</code>. Path may or may not exists
	 * 
	 * @param workingDirectory
	 * @return the first workspace <code>IResource</code> for path or <code>null</code> if none.
	 */
	private IResource getContainerForOSPath(IPath workingDirectory) {
		// getFileForLocation maps a file path, so a dummy child name is appended and its parent is
		// taken as the container. The file itself need not exist.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(workingDirectory.append(".testfile")); //$NON-NLS-1$
		return file != null ? file.getParent() : null;
	}

	/**
	 * Used to set the OERuntimePage property page.
	 * 
	 * @param oeRuntimePage OERuntimePage runtime page.
	 */
	private static void setOERuntimePageInstance(OERuntimePage oeRuntimePage) {
		// Stores the property-page instance read by getUseWorkspaceAVM and getStartupParameters;
		// dispose passes null.
		OERuntimePage.oeRuntimePage = oeRuntimePage;
	}
	
	/**
	 * Used to set the OERuntimePage preferences page.
	 * @param oePreferencesPage OERuntimePage instance
	 */
	private static void setOERuntimePagePreferencesInstance(OERuntimePage oePreferencesPage) {
		// Stores the preference-page instance read by getStartupParameters when no project is
		// given; dispose passes null.
		OERuntimePage.oeRuntimePagePreferences = oePreferencesPage;
	}
	
	/**
	 * Used to get the OERuntimePage page.
	 * 
	 * @return the currently open property page instance, or null.
	 */
	public static OERuntimePage getOERuntimePageInstance(){
		// Null when no property page is open.
		return OERuntimePage.oeRuntimePage;
	}


	/**
	 * Used to get the OERuntimePage preferences page.
	 * @return the OERuntimePage
	 */
	public static OERuntimePage getOERuntimePagePreferencesInstance() {
		// Null when no preference page is open.
		return OERuntimePage.oeRuntimePagePreferences;
	}

	private void doProVersionButton(Composite composite) {
		// The dialog starts from the project's current Proversion; on OK the choice goes to
		// setProVersion.
		IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getProject());		
		Proversion pv = oeproject.getProversion();		
		EditProVersionDialog dialog = new EditProVersionDialog(composite.getShell(), pv);
		if (dialog.open() == Window.OK) {
			setProVersion(dialog.getProversion());
		}
	}

	private void setProVersion(Proversion pv) {
		if(isPropertyPage()){
			// Only the property page stores pvm_prover; on the preference page the labels change
			// but nothing is stored.
			m_oePropertyStore.setProperty("pvm_prover", pv.getVersion()); //$NON-NLS-1$
		}
		
		lVersion.setText(Messages.getString("RuntimePage.currentversion") + pv.getVersion()); //$NON-NLS-1$
		lDLC.setText(Messages.getString("RutimePage.installlabel") + pv.getDLC()); //$NON-NLS-1$
	}

	private void doProfileButton(Composite composite) {
		// Only element 0 is read back here; it starts as the stored profile, and on OK it holds
		// the dialog's choice.
		String[] profileAndBitness = new String[2];
		profileAndBitness[0] = OEProperties.getProperty(getProject(), "pvm_profile"); //$NON-NLS-1$
		
		EditProfileDialog dialog = new EditProfileDialog(composite.getShell(), profileAndBitness, getProject());
		
		if (dialog.open() == Window.OK) {
			// The selected profile's properties are imported, open modifiers are refreshed, and
			// the name is then stored and shown through setProfile.
			OEProjectInfo.importProperties(getProject(), profileAndBitness[0]);
			
			OEMessageUtil.message(Messages.getString("RuntimePage.importedprofilemessage") + profileAndBitness[0]); //$NON-NLS-1$

			IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getProject());
			oeproject.getConfiguration().refreshPropertyModifiers();
			setProfile(profileAndBitness[0]);
		}
	}

	private void setProfile(String profile) {
		// The profile is written straight to the project properties, not to m_oePropertyStore, so
		// it takes effect without pressing OK.
		OEProperties.setProperty(getProject(), "pvm_profile", profile); //$NON-NLS-1$
		lProfile.setText(Messages.getString("RuntimePage.devprofilelabel") + profile); //$NON-NLS-1$
	}
	
	@Override
	public boolean performOk() {
		// With an unusable config file, none of this page's values are written.
		if(!isValidFile && isPropertyPage()) {
			return super.performOk();
		}
		
		// A change of the workspace AVM choice first requires the project's dirty editors to be
		// saved; if that fails, OK is refused and nothing is written.
		String oldValue = m_oePropertyStore.getProperty("pvm_use_workspace_avm"); //$NON-NLS-1$
		String newValue = useWorkspaceAVM != null ? String.valueOf(useWorkspaceAVM.getSelection()) : ""; //$NON-NLS-1$
		if( ! oldValue.equals(newValue) )
		{
			boolean do_it = verifyUnSavedEditorState();
			if( ! do_it )
			{
				return false;
			}			
		}
		
		//workdir
		if("".equals(workdir.getStringValue())){ //$NON-NLS-1$
			// An empty working directory is rejected before any property is written, so a partial
			// save cannot happen at this point.
			OEMessageUtil.message(Messages.getString("RuntimePage.errorworkingdirectoryconsole")); //$NON-NLS-1$
			return false;
		}
		// Path separators are normalised before storing.
		m_oePropertyStore.setProperty("pvm_workdir", OEProjectUtil.changePathSeparator(workdir.getStringValue())); //$NON-NLS-1$
		
		//temp dir
		m_oePropertyStore.setProperty("pvm_tempdir",OEProjectUtil.changePathSeparator(tempDir.getStringValue())); //$NON-NLS-1$

		//startup params
		m_oePropertyStore.setProperty("pvm_startup", startupParams.getStringValue()); //$NON-NLS-1$
		
		//default startup configuration
		m_oePropertyStore.setProperty("pvm_devconfig", String.valueOf(useDevConfig.getSelection())); //$NON-NLS-1$
		
		//tty settings
		m_oePropertyStore.setProperty("pvm_usetty", String.valueOf(useTTY.getSelection())); //$NON-NLS-1$
		// The hide flag is stored as true only when TTY is also on.
		m_oePropertyStore.setProperty("pvm_hidetty", String.valueOf(shouldHide.getSelection() && useTTY.getSelection())); //$NON-NLS-1$
		m_oePropertyStore.setProperty("pvm_oeide_events", String.valueOf(oeideEvents.getSelection())); //$NON-NLS-1$
		
		// use global toolbox
		oldValue = m_oePropertyStore.getProperty("ve_use_global_toolbox"); //$NON-NLS-1$
		newValue = String.valueOf(useGlobalToolbox.getSelection());
		m_oePropertyStore.setProperty("ve_use_global_toolbox", newValue); //$NON-NLS-1$
		
		// A changed toolbox flag registers a one-shot reload on the configuration that owns these
		// properties: the project on the property page, the shared AVM otherwise.
		if( ! newValue.equals(oldValue) )
		{
			if( isPropertyPage() )
			{
				OEProject project = (OEProject) OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getProject());
				createDelayedToolboxReload(project.getConfiguration(), project);
			}
			else
			{
				final SharedAVM sharedAvm = SharedAVM.getInstance();
				createDelayedToolboxReload(sharedAvm.getAVMOwnerConfiguration(), sharedAvm);
			}
		}
		
		// use workspace AVM, refresh database connections
		if (isPropertyPage()) {
			// pvm_use_workspace_avm is written only when the value changed. The database
			// connection cache is then cleared and the view refreshed, so connections for the
			// other AVM are looked up afresh.
			oldValue = m_oePropertyStore.getProperty("pvm_use_workspace_avm"); //$NON-NLS-1$
			newValue = String.valueOf(useWorkspaceAVM.getSelection());
			if( ! newValue.equals(oldValue) )
			{
				m_oePropertyStore.setProperty("pvm_use_workspace_avm", newValue); //$NON-NLS-1$
				
				OEProjectPlugin.getDefault().getDatabaseConnectionManager().clearCache();
				OEutil.refreshDBView();
			}
		}
		
		return super.performOk();
	}
	
	/**
	 * Collects the dirty editors whose input belongs to the given project.
	 * 
	 * @param prj project to check
	 * @return the dirty editors of the project
	 */
	private IEditorPart[] getAllDirtyEditorsForProject(IProject prj){		
		// getEditor(false) returns null for editors that have not been created, so restored but
		// unopened editors are skipped, not instantiated.
		List<IEditorPart> dirtyEditorsList = new ArrayList<IEditorPart>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {			
			for (IWorkbenchPage page : window.getPages()) {				
				for (IEditorReference ref : page.getEditorReferences()) {
					IEditorPart editor = ref.getEditor(false);
					if (editor != null && editor.isDirty()) {
						IEditorInput eInput = editor.getEditorInput();
						if (eInput instanceof IFileEditorInput) {
							IFileEditorInput fileInput = (IFileEditorInput) eInput;
							if (fileInput.getFile().getProject().equals(prj)) {
								dirtyEditorsList.add(editor);
							}
						} else { // non workbench input  // .uib, etc.
							IResource resource = eInput.getAdapter(IResource.class );
							if (resource == null) {
								resource = (IResource) eInput.getAdapter( IFile.class );
							}
							if (resource == null) {
								resource = (IResource) eInput.getAdapter(IProject.class);
							}
							if( resource != null ) {
								if( resource.getProject().equals(prj)) {
									dirtyEditorsList.add(editor);
								}
							}
						}
					}
				}
			}
		}
		IEditorPart[] dirtyEditors = dirtyEditorsList.toArray(new IEditorPart[dirtyEditorsList.size()]);
		return dirtyEditors;
	}		
	
	protected boolean verifyUnSavedEditorState()
	{		
		// With no dirty editors, the check returns true without prompting; otherwise the result of
		// saveAll decides.
		IEditorPart[] dirtyEditors = getAllDirtyEditorsForProject(getProject());
		if( dirtyEditors.length == 0 )
		{
			return true;
		}
		return OEProjectUtil.saveAll(dirtyEditors);
	}

	private void createDelayedToolboxReload(IOpenEdgeProjectConfiguration configuration, final IAVMOwner avmOwner)
	{
		// The listener removes itself on the first properties update, so the reload job is
		// scheduled once and only after the configuration reports updated properties.
		IProjectPropertyUpdateListener listener = new IProjectPropertyUpdateListener() {
			public void propertiesUpdated(IOpenEdgeProject project) {
				// disconnect
				configuration.removePropertyUpdateListener(this);
				
				ReloadToolboxJob job = new ReloadToolboxJob(project);
				// As a user job, its progress is visible to the user.
				job.setUser(true);
				job.schedule();
			}
		};

		configuration.addPropertyUpdateListener(listener);
	}
	
	private class ReloadToolboxJob extends Job {

		private IAVMOwner avmOwner;
		
		public ReloadToolboxJob(IAVMOwner avmOwner) {
			super("Reload Toolbox");
			
			this.avmOwner = avmOwner;
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			
			// One TOOLBOX_LOCATION_CHANGE event is sent for the single owner given to the job.
			SharedResourceManager.SharedResourceEvent event = new SharedResourceManager.SharedResourceEvent(
					SharedResourceManager.SharedResourceEvent.Type.TOOLBOX_LOCATION_CHANGE, new IAVMOwner[] { avmOwner });
			SharedResourceManager.getInstance().sendSharedResourceEvent(event);
			
			return Status.OK_STATUS;
		}
	}

	/**
	 * Initializes the values shown by this page.
	 */
	private void initFields() {

		// Evaluated on each call, so refreshValues also re-checks the config file.
		isValidFile = ConfigFileManager.getConfigFileManager().isProjectConfigUsable(getProject());

		Proversion proversion = null;
		if (isPropertyPage()) {
			// The property page takes the profile and version from the project. The preference
			// page uses the Proversion of the default version.
			setProfile(OEProperties.getProperty(getProject(), "pvm_profile")); //$NON-NLS-1$
			IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getProject());
			proversion = oeproject.getProversion();
			useWorkspaceAVM.setSelection(m_oePropertyStore.isTrue("pvm_use_workspace_avm")); //$NON-NLS-1$
		} else {
			proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(CorePdtUtil.getDefaultProgressVersion()); 
		}
		setProVersion(proversion);
		
		//workdir
		String workDir = m_oePropertyStore.getProperty("pvm_workdir"); //$NON-NLS-1$
		// Each widget is overwritten from the store, discarding any unsaved edits.
		workdir.setStringValue(workDir);
		
		//temp dir
		String tempDirVal = m_oePropertyStore.getProperty("pvm_tempdir"); //$NON-NLS-1$
		tempDir.setStringValue(tempDirVal);
		
		//start up params
		startupParams.setStringValue(m_oePropertyStore.getProperty("pvm_startup")); //$NON-NLS-1$
		
		useDevConfig.setSelection("true".equals(m_oePropertyStore.getProperty("pvm_devconfig"))); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Same Linux rule as in createContents, so a refresh cannot re-enable TTY.
		if (PlatformUtil.isLinuxPlatform()) {
			useTTY.setSelection(true);
			useTTY.setEnabled(false);
		} else {
			useTTY.setSelection("true".equals(m_oePropertyStore.getProperty("pvm_usetty"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A stored hide flag is shown only when TTY is on.
		shouldHide.setSelection(useTTY.getSelection() && "true".equals(m_oePropertyStore.getProperty("pvm_hidetty"))); //$NON-NLS-1$ //$NON-NLS-2$
		
		// use global toolbox
		useGlobalToolbox.setSelection("true".equals(m_oePropertyStore.getProperty("ve_use_global_toolbox"))); //$NON-NLS-1$ //$NON-NLS-2$

		oeideEvents.setSelection("true".equals(m_oePropertyStore.getProperty("pvm_oeide_events"))); //$NON-NLS-1$ //$NON-NLS-2$
		
		// enablement depends on the workspace AVM setting
		if (isPropertyPage()) {
			// Enablement then follows the workspace AVM checkbox. An invalid config file overrides
			// this and disables everything after the error message.
			enableFieldsByUseWorkspaceAVM(useWorkspaceAVM.getSelection());
				
			if( ! isValidFile )
			{
				OEMessageUtil.messageError("Project configuration file is invalid. Fix the build.config file manually.");
				disableAllFields();
			}
		} else {
			// The preference page has no workspace AVM checkbox; only the import button state
			// needs updating.
			updateImportButton();
		}

	}
	
	
	/**
	 *  Disables all the controls.
	 */
	private void disableAllFields() {
		// Every field touched here exists only on the property page, which is the only mode that
		// calls this method.
		changeProfile.setEnabled(false);
		useWorkspaceAVM.setEnabled(false); 
		workdir.setEnabled(false);	
		wrkDirVariable.setEnabled(false);
		tempDir.setEnabled(false);
		tempDirvariable.setEnabled(false);
		startupParams.setEnabled(false);
		useDevConfig.setEnabled(false);
		useTTY.setEnabled(false);
		shouldHide.setEnabled(false);
		useGlobalToolbox.setEnabled(false);
		oeideEvents.setEnabled(false);
		
		linkConfigureSharedAVM.setEnabled(false);
		shareSettings.setEnabled(false);
		importSettings.setEnabled(false);
		exportSettings.setEnabled(false);
	}
	
	/**
	 * Returns whether the pro version blocks should be editable.
	 * @return true if the pro version can be changed
	 */
	private boolean enableProjectSelection(){
		// Asks the version manager whether the version-selection action is enabled for the default
		// version; createContents uses this to decide whether proversionButton exists.
		return MultipleVersionInfoManager.getInstance().isActionEnabled(
				CorePdtUtil.getDefaultProgressVersion(),
				"com.daltelin.pdt.text.enableprojectselection");
	}
	
	/**
	 * Reloads every widget from the store, discarding unsaved edits.
	 */
	public void refreshValues() {
		initFields();		
	}

	public void storeValues() {
		// The boolean result of performOk, including a refusal, is not passed on to the caller.
		performOk();		
	}

	@Override
	public void dispose() {
		// Undoes the registrations made in createContents for the same mode and clears the static
		// field, so the static getters fall back to stored properties.
		if (isPropertyPage()) {
			setOERuntimePageInstance(null);
			IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getProject());
			oeproject.getConfiguration().removePropertyModifier(this);
			OEPropertyPageUIManager.getInstance().removeOEPropertyPageUIListener(this);
		} else {
			setOERuntimePagePreferencesInstance(null);
			SharedAVM.getInstance().getAVMOwnerConfiguration().removePropertyModifier(this);
		}
		
		super.dispose();
	}
	
	/**
	 * Used for handle events.
	 * 
	 * @param event The TypedEvent event object.
	 */
	@Override
	public void handleEvent(TypedEvent event) {
		
		// Only selection events from this page's workspace AVM checkbox change enablement.
		if( ((event instanceof SelectionEvent) && (event.widget == useWorkspaceAVM)) ){
			enableFieldsByUseWorkspaceAVM(useWorkspaceAVM.getSelection());
		}
		
	}
	
	private void enableFieldsByUseWorkspaceAVM(boolean val){
		// Fields are enabled only while the workspace AVM is off. The profile controls and the
		// checkbox are then re-enabled, because the label pass may have just disabled them.
		boolean enabledFields = ! val;
		// This pass disables or enables every Label, Button and Link on the page, including
		// controls that enableFields does not handle, such as useDevConfig and the Variables
		// buttons.
		if (getControl() instanceof Composite) {
			setLabelsEnabled((Composite)getControl(), enabledFields);
		}
		
		enableFields(enabledFields);
		changeProfile.setEnabled(true);
		lProfile.setEnabled(true);
		useWorkspaceAVM.setEnabled(true);
		linkConfigureSharedAVM.setEnabled(val);
	}
	
	
	/**
	 * Enables/disables all the components except the 'Use Workspace AVM' control.
	 * 
	 * @param enabledFields boolean flag value.
	 */
	private void enableFields(boolean enabledFields){
    	workdir.setEnabled(enabledFields);	
    	// The editor is enabled as a whole, but its text is switched off again right after, so
    	// typing stays blocked.
    	workdir.getTextControl().setEnabled(false);
    	tempDir.setEnabled(enabledFields);
    	startupParams.getTextControl().setEnabled(enabledFields);
    	// The hide option is recomputed from the checkboxes, not from the argument, so it still
    	// needs TTY on.
    	shouldHide.setEnabled(!useWorkspaceAVM.getSelection() && useTTY.getSelection());
    	oeideEvents.setEnabled(enabledFields);
    	
		// The Linux lock on TTY and the toolbox is applied again after the label pass.
		if (PlatformUtil.isLinuxPlatform()) {
			useTTY.setEnabled(false);
			useGlobalToolbox.setEnabled(false);
		}
	}
	
	/**
   	 * Sets all the Labels enablement for the given Composite container.
   	 * 
   	 * @param container Control container to get the labels.
   	 * @param enabled Boolean value to enable or not a label.
   	 */
    public static void setLabelsEnabled(Composite container, boolean enabled){
    	// Groups and other Composites are walked recursively, so nested controls at any depth are
    	// reached.
    	for( Control elem : container.getChildren() ){
    		if( elem instanceof Label ){
    			elem.setEnabled(enabled);
    		} else if( elem instanceof Button ) {
    			elem.setEnabled(enabled);
    		} else if (elem instanceof Link) {
    			elem.setEnabled(enabled);
    		} else if( elem instanceof Group ){
    			((Group)elem).setEnabled(enabled);
    			setLabelsEnabled((Composite)elem, enabled);
    		} else if( elem instanceof Composite ){
    			setLabelsEnabled((Composite)elem, enabled);
    		}
    	}
    }
	
	
	/**
	 * Returns if use the shared or workspace AVM.
	 * 
	 * @param project Either applicative project or null, for shared AVM.
	 * @return boolean The value of a boolean flag.
	 */
	public static boolean getUseWorkspaceAVM(IProject project){
		
		// While the property page of this project is open, its unsaved checkbox state takes precedence
		// over the stored property, so other code sees the choice the user is editing.
		if( OERuntimePage.oeRuntimePage != null && OERuntimePage.oeRuntimePage.getProject().equals(project) ) {
			// The live checkbox value counts even if it has not been saved yet.
			return ((OERuntimePage.oeRuntimePage.useWorkspaceAVM.getSelection()));
		} else {
			// With no open page for this project, the stored property decides.
			return (OEProperties.isTrue(project, "pvm_use_workspace_avm")); //$NON-NLS-1$
		}
		
	}
	
	public static String getStartupParameters(IProject project)
	{
		// A null project means the shared AVM: the open preference page's text is used first, then
		// the stored shared AVM preference. For a project, the open property page's text is used
		// first, then the project property.
		if( project != null ) {
			if( OERuntimePage.oeRuntimePage != null && OERuntimePage.oeRuntimePage.getProject().equals(project) ) {
				return OERuntimePage.oeRuntimePage.startupParams.getTextControl().getText();
			} else {
				return OEProperties.getProperty(project, "pvm_startup"); //$NON-NLS-1$
			}
		} else {
			if( OERuntimePage.oeRuntimePagePreferences != null ) {
				return OERuntimePage.oeRuntimePagePreferences.startupParams.getTextControl().getText();
			} else {
				return SharedAVMPreferences.getProperty("pvm_startup"); //$NON-NLS-1$
			}
		}
	}
	
	@Override
	public String getHelpContextId() {
		
		// The help id depends on the mode; createContents attaches it to the parent composite.
		if( isPropertyPage() ){
			return "com.daltelin.pdt.text.OERuntimePage"; //$NON-NLS-1$
		} else{
			return "com.daltelin.pdt.text.sharedavmOERuntimePage"; //$NON-NLS-1$
		}
	}
	
	// Reloads the workspace AVM setting and notifies the page listeners
	public void updateWorkspaceAVM() {		
		// Re-reads the stored flag, then sends a SelectionEvent whose widget is this checkbox, so
		// it passes the test in handleEvent just like a real click.
		useWorkspaceAVM.setSelection(m_oePropertyStore.isTrue("pvm_use_workspace_avm")); //$NON-NLS-1$
		
		Event event = new Event();
		event.display = useWorkspaceAVM.getDisplay();
		event.widget = useWorkspaceAVM;
		event.type = SWT.Selection;
		OEPropertyPageUIManager.getInstance().sendOEPropertyPageUIEvent(new SelectionEvent(event));
	}	
	
}
