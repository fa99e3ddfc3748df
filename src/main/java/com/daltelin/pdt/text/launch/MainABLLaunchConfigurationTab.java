/*
 * Builds the Main tab of an Eclipse launch configuration dialog: SWT controls for the project
 * name, the startup program, the working directory, the runtime version (proversion) and the AVM
 * and client options. initializeFrom copies stored attributes into the widgets while the
 * initializing flag is set, so the listeners it triggers do not mark the tab dirty. Each user edit
 * marks the tab dirty and calls updateLaunchConfigurationDialog, which runs validateTab to set or
 * clear the error message; isValid then reports that message. performApply writes the widgets back
 * as attributes only when the tab is dirty, and also applies the Propath, Database and Startup
 * tabs of the same dialog. setDefaults seeds a new configuration from preferences, from the
 * resource selected in the workbench and from its project.
 */
package com.daltelin.pdt.text.launch;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class MainABLLaunchConfigurationTab extends	AbstractABLLaunchConfigurationTab {
	
	/**
	 * Workspace project name; it is trimmed before validation, project lookup and resource
	 * mapping, but stored untrimmed.
	 */
	private Text projectName;
	private Text startupProgram;
	private Text workingDirectory;
	private Button copyProjectButton;
	/**
	 * Read-only list of version strings in getVersionWithBit form; the mode given to the
	 * constructor decides which entries it holds.
	 */
	private Combo proversionCombo;
	
	/**
	 * The four option checkboxes below are enabled only while the configuration AVM radio is
	 * selected; see enableAVM.
	 */
	private Button useTTY;
	private Button useBatch;
	private Button prestartConfig;
	private Button restartConfig;
	
	/**
	 * Radio pair: configuration program versus workspace selection. initializeFrom always leaves
	 * exactly one of the pair selected.
	 */
	private Button useConfigurationProgram;
	private Button useWorkspaceSelection;
	/**
	 * Radio pair: project AVM versus configuration AVM. When the project AVM is selected, the
	 * version combo and the option checkboxes are disabled.
	 */
	private Button useProjectAVM;
	private Button useConfigurationAVM;
	/**
	 * True only while initializeFrom runs. Listeners check it so that programmatic setText and
	 * setSelection calls do not mark the tab dirty, and validateTab skips its file system checks
	 * for the working directory while it is set.
	 */
	private boolean initializing = false;
	/**
	 * Created in the constructor and owned by this tab; dispose releases it.
	 */
	private Image image;
	private Button programBrowseWorkspace;
	private Button programBrowseFileSystem;
	private Button programBrowseVariables;
	/**
	 * Configuration last passed to isValid; validateTab reads its profiler attributes from it.
	 */
	private ILaunchConfiguration launchConfig;
	/**
	 * "run" or "debug". createRuntimeComposite and initializeFrom compare it ignoring case;
	 * setDefaults compares it exactly.
	 */
	private String mode;

	/**
	 * Shows a description of the focused widget and clears it on focus loss
	 */
	private Listener focusListener = new FocusListener();

	/**
	 * Run mode, so the version combo lists every version that platform support reports.
	 */
	public MainABLLaunchConfigurationTab() {
		this("run");
	}
	
	/**
	 * One instance serves most widgets. FocusIn shows a description of the focused widget, and
	 * FocusOut clears it and revalidates.
	 */
	private class FocusListener implements Listener {

		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.FocusIn:
				handleFocusEvent(event);
				break;
			case SWT.FocusOut:
				// Revalidating after clearing lets a pending error message from validateTab show
				// again once the description is gone.
				setMessage(null);
				updateLaunchConfigurationDialog();	
			default:
				break;
			}

		}
	}
	
	/**
	 * The image comes from the shared descriptor and must be freed in dispose. The mode fixes the
	 * combo contents in createRuntimeComposite and the debug overrides in initializeFrom and
	 * setDefaults.
	 */
	public MainABLLaunchConfigurationTab(String mode) {
		this.image = SharedImages.getImageDescriptor("icons/oelogo16.gif").createImage();
		this.mode = mode;
	}
	
	/**
	 * Compares the event widget with each field in turn, and the first match picks the
	 * description. Widgets without an entry, such as the browse buttons, give null and so clear
	 * the message. updateMessage makes the dialog header show the new text at once.
	 */
	public void handleFocusEvent(Event event) {
		//Set contents appropriate to source of focus, i.e. FocusListener object
		String msg = null;
		
		if (event.widget.equals(projectName)) {
			msg = Messages.MainABLLaunchConfigurationTab_projectname_description;
		} else if (event.widget.equals(useConfigurationProgram)) {
			msg = Messages.MainABLLaunchConfigurationTab_useconfigprogram_description;
		} else if (event.widget.equals(useWorkspaceSelection)) {
			msg = Messages.MainABLLaunchConfigurationTab_useworkspaceselection_description;
		} else if (event.widget.equals(startupProgram)) {
			msg = Messages.MainABLLaunchConfigurationTab_startupprogram_description;
		} else if (event.widget.equals(workingDirectory)) {
			msg = Messages.MainABLLaunchConfigurationTab_workingdirectory_description;
		} else if (event.widget.equals(useProjectAVM)) {
			msg = Messages.MainABLLaunchConfigurationTab_useprojectavm_description;
		} else if (event.widget.equals(useConfigurationAVM)) {
			msg = Messages.MainABLLaunchConfigurationTab_usenewavm_description;
		} else if (event.widget.equals(proversionCombo)) {
			msg = Messages.MainABLLaunchConfigurationTab_proversion_description;
		} else if (event.widget.equals(useTTY)) {
			msg = Messages.MainABLLaunchConfigurationTab_usetty_description;
		} else if (event.widget.equals(useBatch)) {
			msg = Messages.MainABLLaunchConfigurationTab_usebatch_description;
		} else if (event.widget.equals(prestartConfig)) {
			msg = Messages.MainABLLaunchConfigurationTab_prestart_description;
		} else if (event.widget.equals(restartConfig)) {
			msg = Messages.MainABLLaunchConfigurationTab_restart_description;
		}
		
		setMessage(msg);		
		getLaunchConfigurationDialog().updateMessage();		
	}
	
	public void dispose() {
		super.dispose();
		// The image is nulled after disposal, so a second dispose does nothing and getImage
		// returns null from then on.
		if (image != null && !image.isDisposed()) {
			image.dispose();
			image = null;
		}
	}
	
	public Image getImage() {
		return this.image;
	}

	/**
	 * The order of the helper calls sets the top-to-bottom order of the groups. setControl comes
	 * last, so getControl, which validateTab checks, is non-null only once every widget field
	 * exists.
	 */
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// FocusOut on the outer composite clears any description when focus leaves the tab area.
		comp.addListener(SWT.FocusOut, focusListener);
		
		createProjectNameComposite(comp);
		createStartupProgramComposite(comp);
		createWorkingDirComposite(comp);
		
		Composite startupComp = new Composite(comp, SWT.NONE);
		// Two columns: the runtime group on the left and the auto-start checkboxes beside it, with
		// no margins so they line up with the groups above.
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		startupComp.setLayout(gl);
		startupComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createRuntimeComposite(startupComp);
		createStartupComposite(startupComp);
		
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getHelpSystem().setHelp(comp, "com.daltelin.pdt.text.launchmaintab");
		
		setControl(comp);
	}

	/**
	 * Prestart and restart checkboxes. Each change marks the tab dirty and revalidates, unless
	 * initializeFrom is running.
	 */
	private void createStartupComposite(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 10;
		gl.marginHeight = 10;
		comp.setLayout(gl);
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.verticalAlignment = SWT.TOP;
		comp.setLayoutData(gd);
		
		prestartConfig = new Button(comp, SWT.CHECK);
		prestartConfig.setText(Messages.MainABLLaunchConfigurationTab_AutoStartLaunchConfig);
		prestartConfig.addListener(SWT.FocusIn, focusListener);
		prestartConfig.addListener(SWT.FocusOut, focusListener);
		prestartConfig.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		
		restartConfig = new Button(comp, SWT.CHECK);
		restartConfig.setText(Messages.MainABLLaunchConfigurationTab_AutoRestartLaunchConfig);
		restartConfig.addListener(SWT.FocusIn, focusListener);
		restartConfig.addListener(SWT.FocusOut, focusListener);
		restartConfig.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		
	}

	/**
	 * Both radios share one Group, so SWT keeps them mutually exclusive. Each selection listener
	 * enables the version and option controls only when the configuration AVM is chosen.
	 */
	protected void createRuntimeComposite(Composite parent) {
		Group comp = new Group(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		comp.setLayout(gl);
		comp.setText(Messages.MainABLLaunchConfigurationTab_runtimegroup_label);
		useProjectAVM = new Button(comp, SWT.RADIO);
		useProjectAVM.setText(Messages.MainABLLaunchConfigurationTab_useprojectavm_label);
		useProjectAVM.addListener(SWT.FocusIn, focusListener);
		useProjectAVM.addListener(SWT.FocusOut, focusListener);
		useProjectAVM.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
					// Both radios fire on a switch; each one computes the same enable state from
					// its own selection, so the order they fire in does not matter.
					enableAVM(!useProjectAVM.getSelection());
				}
			}
		});
		
		useConfigurationAVM = new Button(comp, SWT.RADIO);
		useConfigurationAVM.setText(Messages.MainABLLaunchConfigurationTab_usenewavm_label);
		useConfigurationAVM.addListener(SWT.FocusIn, focusListener);
		useConfigurationAVM.addListener(SWT.FocusOut, focusListener);
		useConfigurationAVM.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
					enableAVM(useConfigurationAVM.getSelection());
				}
			}
		});
		
		Composite newAVMComp = new Composite(comp, SWT.NONE);
		// Grid of two columns, filled in this order: label and combo, TTY box and a filler label,
		// then the batch box. That gives three rows.
		GridLayout avmLayout = new GridLayout(2, false);
		avmLayout.marginHeight = 0;
		avmLayout.marginWidth = 0;
		newAVMComp.setLayout(avmLayout);
		GridData gd = new GridData();
		gd.horizontalIndent = 10;
		newAVMComp.setLayoutData(gd);
		Label l = new Label(newAVMComp, SWT.NONE);
		l.setText(Messages.MainABLLaunchConfigurationTab_OpenEdgeVersion);
		
		proversionCombo = new Combo(newAVMComp, SWT.BORDER | SWT.READ_ONLY);
		proversionCombo.addListener(SWT.FocusIn, focusListener);
		gd = new GridData();
		gd.widthHint = 70;
		proversionCombo.setLayoutData(gd);
		// Versions known to platform support; in run mode every one of them becomes a combo entry.
		Proversion[] proversions = PlatformPlugin.getDefault().getPlatformSupport().getAllBitProversions();
		
		// Debug mode offers only the default version. Any other mode leaves the combo empty, which
		// validateTab reports as a missing version.
		if("run".equalsIgnoreCase(this.mode)){
			for(Proversion proversion : proversions) {
				proversionCombo.add(proversion.getVersionWithBit());
			}
		}else if("debug".equalsIgnoreCase(this.mode)) {
			proversionCombo.add(CorePdtUtil.getDefaultProgressVersion());
		}
		
		proversionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		
		useTTY = new Button(newAVMComp, SWT.CHECK);
		useTTY.setText(Messages.MainABLLaunchConfigurationTab_UseTTY);
		// On Linux the TTY box is checked and locked with no listeners, so its state never marks
		// the tab dirty. enableAVM also keeps it disabled there.
		if(PlatformUtil.isLinuxPlatform()){
			useTTY.setSelection(true);
			useTTY.setEnabled(false);
		}else{
			useTTY.addListener(SWT.FocusIn, focusListener);
			useTTY.addListener(SWT.FocusOut, focusListener);
			useTTY.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(!initializing) {
						setDirty(true);
						updateLaunchConfigurationDialog();
					}
				}
			});			
		}
		
		// Empty filler cell, so the batch checkbox starts a new row below the TTY box.
		new Label(newAVMComp, SWT.NONE);
		
		useBatch = new Button(newAVMComp, SWT.CHECK);
		useBatch.setText(Messages.MainABLLaunchConfigurationTab_BatchMode);
		useBatch.addListener(SWT.FocusIn, focusListener);
		useBatch.addListener(SWT.FocusOut, focusListener);
		useBatch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});		
	}

	/**
	 * Row of three columns: the project name field, a Browse button and the copy-settings button.
	 */
	protected void createProjectNameComposite(Composite parent) {
		Group comp = new Group(parent, SWT.NONE);
		comp.setText(Messages.MainABLLaunchConfigurationTab_ProjectLabel);
		GridLayout gl = new GridLayout(3, false);
		comp.setLayout(gl);
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		projectName = new Text(comp, SWT.BORDER);
		projectName.addListener(SWT.FocusIn, focusListener);
		projectName.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));
		// Every keystroke marks the tab dirty and revalidates, so project errors update while
		// typing.
		projectName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		
		Button browseProjects = new Button(comp, SWT.NONE);
		browseProjects.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				openProjectDialog();
			}
		});
		browseProjects.setText(Messages.MainABLLaunchConfigurationTab_BrowseButtonLabel);
		
		// Picks a project like Browse does, and also copies that project's runtime settings into
		// this tab.
		copyProjectButton = new Button(comp, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.END;
		gd.verticalAlignment = SWT.END;
		copyProjectButton.setLayoutData(gd);
		copyProjectButton.setText(Messages.MainABLLaunchConfigurationTab_CopyProjectSettings);
		copyProjectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copyProjectSettings();				
			}
		});
	}
	
	/**
	 * Passes the current text as the initial choice to the inherited project dialog. A null result
	 * means the dialog was cancelled and nothing changes. Otherwise the name is set and the
	 * project AVM radio is enabled or disabled for the chosen project.
	 */
	protected void openProjectDialog() {
		String projectNameArg = projectName.getText();
		String newProjectName = openProjectDialog(projectNameArg);
		if (newProjectName != null) {
			IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(newProjectName);
			
			// setText fires the modify listener, which marks the tab dirty and revalidates.
			projectName.setText(newProjectName);

			if (oeproject instanceof OEProject) {
				enableProjectAVM((OEProject) oeproject);
			}			
		} 
	}

	/**
	 * Working directory field with three buttons below it that fill or extend the field.
	 */
	protected void createWorkingDirComposite(Composite parent) {
		Group comp = new Group(parent, SWT.NONE);
		comp.setText(Messages.MainABLLaunchConfigurationTab_WorkingDirectoryLabel);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		comp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(gd);
		workingDirectory = new Text(comp, SWT.BORDER);
		workingDirectory.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		workingDirectory.addListener(SWT.FocusIn, focusListener);
		workingDirectory.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		GridData workingDirData = new GridData(GridData.FILL_HORIZONTAL);
		workingDirectory.setLayoutData(workingDirData);
		
		Composite buttonComp = new Composite(comp, SWT.NONE);
		// Three columns, one for each button, aligned to the right edge.
		GridLayout buttonLayout = new GridLayout(3, false);
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		GridData buttonData = new GridData(GridData.FILL_HORIZONTAL);
		buttonData.horizontalAlignment = SWT.END;
		buttonComp.setLayoutData(buttonData);
		buttonComp.setLayout(buttonLayout);
		
		Button browseWorkspace = new Button(buttonComp, SWT.PUSH);
		browseWorkspace.setText(Messages.MainABLLaunchConfigurationTab_WorkspaceButtonLabel);
		browseWorkspace.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String title= Messages.MainABLLaunchConfigurationTab_WorkingDirectoryTitle;
				// A null path means the folder dialog was cancelled, and the field keeps its text.
				String path = openFolderDialog(workingDirectory.getText(), title);
				if (path != null) {
					workingDirectory.setText(path);
				}
			}
		});		
		
		Button browseFileSystem = new Button(buttonComp, SWT.PUSH);
		browseFileSystem.setText(Messages.MainABLLaunchConfigurationTab_FileSystemButtonLabel);
		browseFileSystem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String title= Messages.MainABLLaunchConfigurationTab_WorkingDirectoryTitle;
				// Same as the workspace button, but uses a native directory dialog.
				String path = openDirectoryDialog(workingDirectory.getText(), title);
				if (path != null) {
					workingDirectory.setText(path);
				}
			}
		});		
		
		Button browseVariables = new Button(buttonComp, SWT.PUSH);
		browseVariables.setText(Messages.MainABLLaunchConfigurationTab_VariablesButtonLabel);
		browseVariables.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Inserts the chosen variable at the caret instead of replacing the text, so a
				// variable reference can be combined with text typed around it.
				String var = openVariablesDialog();
				if (var != null) {
					workingDirectory.insert(var);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});				
	}
	
	/**
	 * Startup program group: the radio pair, the program field, then the workspace, file system
	 * and variables buttons, laid out like the working directory group.
	 */
	protected void createStartupProgramComposite(Composite parent) {
		Group comp = new Group(parent, SWT.NONE);
		comp.setText(Messages.MainABLLaunchConfigurationTab_StartupProgramLabel);
		GridLayout gl = new GridLayout();
		comp.setLayout(gl);
		gl.marginHeight = 0;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(gd);
		
		
		Composite rComp = new Composite(comp, SWT.NONE);
		GridLayout remoteLayout = new GridLayout(2, false);
		remoteLayout.marginHeight = 0;
		remoteLayout.marginWidth = 0;
		rComp.setLayout(remoteLayout);
		GridData remoteData = new GridData(GridData.FILL_HORIZONTAL);
		rComp.setLayoutData(remoteData);
		
		useConfigurationProgram = new Button(rComp, SWT.RADIO);
		useConfigurationProgram.setText(Messages.MainABLLaunchConfigurationTab_useconfigprogram_label);
		useConfigurationProgram.addListener(SWT.FocusIn, focusListener);
		useConfigurationProgram.addListener(SWT.FocusOut, focusListener);
		// The configuration program radio enables the field and its buttons; the workspace
		// selection radio disables them.
		useConfigurationProgram.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
					enableStartupProgram(useConfigurationProgram.getSelection());
				}
			}
		});
		
		useWorkspaceSelection = new Button(rComp, SWT.RADIO);
		useWorkspaceSelection.setText(Messages.MainABLLaunchConfigurationTab_useworkspaceselection_label);
		useWorkspaceSelection.addListener(SWT.FocusIn, focusListener);
		useWorkspaceSelection.addListener(SWT.FocusOut, focusListener);
		useWorkspaceSelection.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
					enableStartupProgram(!useWorkspaceSelection.getSelection());
				}
			}
		});
		
		Composite sComp = new Composite(comp, SWT.NONE);
		GridLayout sLayout = new GridLayout();
		sLayout.marginHeight = 0;
		sLayout.marginWidth = 0;
		sComp.setLayout(sLayout);
		GridData sData = new GridData(GridData.FILL_HORIZONTAL);
		sComp.setLayoutData(sData);

		startupProgram = new Text(sComp, SWT.BORDER);
		startupProgram.addListener(SWT.FocusIn, focusListener);
		startupProgram.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		startupProgram.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		GridData startupProgramData = new GridData(GridData.FILL_HORIZONTAL);
		startupProgram.setLayoutData(startupProgramData);
		
		Composite buttonComp = new Composite(comp, SWT.NONE);
		GridLayout buttonLayout = new GridLayout(3, false);
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		GridData buttonData = new GridData(GridData.FILL_HORIZONTAL);
		buttonData.horizontalAlignment = SWT.END;
		buttonComp.setLayoutData(buttonData);
		buttonComp.setLayout(buttonLayout);
		
		programBrowseWorkspace = new Button(buttonComp, SWT.PUSH);
		programBrowseWorkspace.setText(Messages.MainABLLaunchConfigurationTab_WorkspaceButtonLabel);
		programBrowseWorkspace.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The resource dialog is limited to the runnable extensions from the inherited
				// helper; a null result leaves the field unchanged.
				String path = openResourceDialog(startupProgram.getText(), Messages.MainABLLaunchConfigurationTab_StartupProgramTitle, Messages.MainABLLaunchConfigurationTab_SelectStartupProgramMessage, getOpenEdgeRunnableExtensions());
				if (path != null) {
					startupProgram.setText(path);
				}
			}
		});			
		
		programBrowseFileSystem = new Button(buttonComp, SWT.PUSH);
		programBrowseFileSystem.setText(Messages.MainABLLaunchConfigurationTab_FileSystemButtonLabel);
		programBrowseFileSystem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The native file dialog uses the runnable filter from the inherited helper.
				String path = openFileDialog(startupProgram.getText(), getOpenEdgeRunnableFilter());
				if (path != null) {
					startupProgram.setText(path);
				}
			}
		});
		
		programBrowseVariables = new Button(buttonComp, SWT.PUSH);
		programBrowseVariables.setText(Messages.MainABLLaunchConfigurationTab_VariablesButtonLabel);
		programBrowseVariables.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				String var = openVariablesDialog();
				if (var != null) {
					// Inserts at the caret, like the working directory variables button.
					startupProgram.insert(var);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});							
	}	
	
	/**
	 * Unlike openProjectDialog, this also copies runtime settings. setDirty is called explicitly
	 * because the TTY checkbox is changed with setSelection, which does not fire selection events.
	 */
	private void copyProjectSettings() {
		String selectedName = projectName.getText();
		selectedName = openProjectDialog(selectedName);
		if (selectedName != null) {
			IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(selectedName);
			doCopyProjectSettings(oeproject);
			
			if (oeproject instanceof OEProject) {
				enableProjectAVM((OEProject) oeproject);
			}
			
			setDirty(true);
			updateLaunchConfigurationDialog();
		}
	}
	
	/**
	 * Disables the project AVM radio when the project's runtime uses a TTY and hides it. The
	 * current selection is left as it is, unlike the matching check at the end of initializeFrom.
	 */
	private void enableProjectAVM(OEProject oeProject){
		if (oeProject.getRuntime().getConfiguration().useTTY() && oeProject.getRuntime().getConfiguration().isHideTTY()) {
			useProjectAVM.setEnabled(false);
		}else{
			useProjectAVM.setEnabled(true);
		} 
	}
	
	/**
	 * Expects a non-null project, since its proversion is read at once. It sets the combo, then
	 * walks every tab of the dialog; only Main tabs, this one included, receive the TTY flag,
	 * working directory, version and project name through the setters below.
	 */
	private void doCopyProjectSettings(IOpenEdgeProject oeproject) {
		ILaunchConfigurationTab[] tabs = getLaunchConfigurationDialog().getTabs();
		Proversion proversion = oeproject.getProversion();
		proversionCombo.setText(proversion.getVersionWithBit());
		
		for (ILaunchConfigurationTab tab : tabs) {
			if (tab instanceof PropathABLLaunchConfigurationTab) {
			} else if (tab instanceof DatabaseABLLaunchConfigurationTab) {
			} else if (tab instanceof MainABLLaunchConfigurationTab) {
				MainABLLaunchConfigurationTab mainTab = (MainABLLaunchConfigurationTab) tab;
				mainTab.setUseTTY(oeproject.getRuntime().getConfiguration().useTTY());
				mainTab.setWorkingDirectory(oeproject.getRuntime().getConfiguration().getWorkingDirectory());
				mainTab.setProversion(oeproject.getProversion());
				mainTab.setProjectName(oeproject.getProject().getName());
			} else if (tab instanceof StartupABLLaunchConfigurationTab) {
			}
		}
	}
	
	/**
	 * setText fires the modify listener, so outside initializeFrom this marks the tab dirty.
	 */
	protected void setProjectName(String projectName) {
		this.projectName.setText(projectName);
	}
	protected void setProversion(Proversion proversion) {
		proversionCombo.setText(proversion.getVersionWithBit());
	}
	/**
	 * Converts the path to the separators of the local operating system before showing it.
	 */
	protected void setWorkingDirectory(IPath workingDirectory) {
		this.workingDirectory.setText(workingDirectory.toOSString());
	}
	/**
	 * setSelection fires no selection event, so this alone does not mark the tab dirty.
	 */
	protected void setUseTTY(boolean useTTY) {
		this.useTTY.setSelection(useTTY);
	}
	
	public String getName() {
		return Messages.MainABLLaunchConfigurationTab_TabTitle;
	}

	/**
	 * The order of steps matters: first the version, then the flags and text fields, then the
	 * project AVM override, which needs the project name already loaded. Missing boolean
	 * attributes read as false, and missing strings show as empty fields so no text from a
	 * previously shown configuration remains.
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		initializing = true;
		
		// Extract proversion
		Proversion proversion = extractProversion(configuration);
		String currentVersion = CorePdtUtil.getDefaultProgressVersion();
		ILaunchConfigurationWorkingCopy workingCopy = null;
		if (proversion != null) {
			// In debug mode with a default version available, the combo is forced to that version,
			// and the version is saved into the stored configuration at once through a working
			// copy, not when Apply is pressed.
			if(!(currentVersion == null) && ("debug".equalsIgnoreCase(mode))){
				this.proversionCombo.setText(currentVersion);
				try{
					workingCopy = configuration.getWorkingCopy();
					workingCopy.setAttribute("abl.client.PROVERSION", this.proversionCombo.getText());
					workingCopy.doSave();
				}catch(CoreException e){
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
				}
			}else{
				// Run mode shows the stored version, or the default when the stored one does not
				// resolve; see extractProversion.
				setProversion(proversion);
			}
			setMessage(null);
		} else {
			// Neither the stored nor the default version resolves, so the combo is cleared and
			// validateTab reports the version as missing.
			proversionCombo.setText("");
		}
		
		boolean configUseTTY = false;
		try {
			configUseTTY = configuration.getAttribute("abl.client.USE_TTY", false);
		} catch (CoreException e1) {
			OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
		}
		useTTY.setSelection(configUseTTY);

		boolean useBatchMode = false;
		try {
			useBatchMode = configuration.getAttribute("abl.client.USE_BATCH", false);
		} catch (CoreException e1) {
			OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
		}
		useBatch.setSelection(useBatchMode);
		
		boolean useProjectAVM = false;
		try {
			useProjectAVM = configuration.getAttribute("abl.startup.USE_PROJECT_AVM", false);
		} catch (CoreException e1) {
			OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
		}
		// Sets the radio pair as complements and matches the dependent controls: for example,
		// stored true selects the project AVM and disables the version combo.
		this.useProjectAVM.setSelection(useProjectAVM);
		this.useConfigurationAVM.setSelection(!useProjectAVM);
		enableAVM(!useProjectAVM);
		
		// Extract program
		String program = null;
		try {
			program = configuration.getAttribute("abl.debug.ABL_PROGRAM", (String) null);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		if (program != null) {
			startupProgram.setText(program);
		} else {
			startupProgram.setText("");	
		}

		// Extract working directory
		String workDir = null;
		try {
			workDir = configuration.getAttribute("abl.startup.WORKING_DIRECTORY", (String) null);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		if (workDir != null) {
			workingDirectory.setText(workDir);
		} else {
			workingDirectory.setText("");
		}
		
		String projName = null;
		try {
			projName = configuration.getAttribute("abl.debug.ATTR_ABL_PROJECT_NAME", (String) null);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		if (projName != null) {
			projectName.setText(projName);
		} else {
			projectName.setText("");
		}
		
		// Extract startup program
		boolean workspaceSelection = false;
		try {
			workspaceSelection = configuration.getAttribute("abl.startup.USE_WORKSPACE_SELECTION", false);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		useWorkspaceSelection.setSelection(workspaceSelection);
		useConfigurationProgram.setSelection(!workspaceSelection);
		// Enables the program field and its buttons only when the configuration program radio is
		// selected.
		enableStartupProgram(!workspaceSelection);
		
		boolean prestart = false;
        try {
          prestart = configuration.getAttribute("abl.client.PRESTART_CONFIG", false);
        } catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        prestartConfig.setSelection(prestart);
        
		boolean restart = false;
        try {
          restart = configuration.getAttribute("abl.client.RESTART_CONFIG", false);
        } catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        restartConfig.setSelection(restart);
		
		// Looks up the project named in the field just filled, so this must run after the project
		// name is loaded.
		IOpenEdgeProject project = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(projectName.getText().toString());
		OEProject oeProject = null;
		if(project instanceof OEProject) {
			oeProject = (OEProject) project;
		}
		// A project whose runtime uses a TTY and hides it overrides the stored choice. For
		// example, with the stored flag true, the radio is disabled, configuration AVM is selected
		// and the version controls are enabled.
		if (oeProject != null && oeProject.getRuntime().getConfiguration().useTTY() && oeProject.getRuntime().getConfiguration().isHideTTY()) {
			this.useProjectAVM.setEnabled(false);
			this.useProjectAVM.setSelection(false);
			this.useConfigurationAVM.setSelection(true);
			enableAVM(true);
		} else {
			this.useProjectAVM.setEnabled(true);
			// Otherwise the stored radio choice stands, and the dependent controls follow it.
			enableAVM(!this.useProjectAVM.getSelection());
		}
		
		// Validation runs while initializing is still true, so the working directory is checked
		// only for being non-empty.
		updateLaunchConfigurationDialog();

		// Forced changes made while loading do not count as user edits, so performApply writes
		// nothing until the user edits something.
		setDirty(false);
		initializing = false;
	}
	
	/**
	 * Reads the OpenEdge version from the configuration, falling back to the
	 * default version.
	 * 
	 * @param configuration
	 * @return the OpenEdge version, or null if none is available.
	 */
	private Proversion extractProversion(ILaunchConfiguration configuration) {
		String configVersion = null;
		try {
			// A read failure is logged and leaves the stored version null, which leads to the
			// default.
			configVersion = configuration.getAttribute("abl.client.PROVERSION", (String) null);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		Proversion proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(configVersion);
		// A null or unknown stored version falls back to the default version; null is returned
		// only when that does not resolve either.
		if (proversion == null) {
			// Use default
			proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(CorePdtUtil.getDefaultProgressVersion());
		}
		return proversion;
	}
	
	/**
	 * The startup program field and all three of its browse buttons are always switched together.
	 */
	private void enableStartupProgram(boolean enabled) {
		programBrowseWorkspace.setEnabled(enabled);
		programBrowseFileSystem.setEnabled(enabled);
		programBrowseVariables.setEnabled(enabled);	
		startupProgram.setEnabled(enabled);
	}
	
	/**
	 * The version combo and the batch, prestart and restart boxes follow the flag, but on Linux
	 * the TTY box stays disabled whatever the flag is.
	 */
	private void enableAVM(boolean enabled) {
		proversionCombo.setEnabled(enabled);
		if(PlatformUtil.isLinuxPlatform()){
			useTTY.setEnabled(false);
		}else{
		useTTY.setEnabled(enabled);
		}
		useBatch.setEnabled(enabled);
		prestartConfig.setEnabled(enabled);
		restartConfig.setEnabled(enabled);		
	}

	/**
	 * Writes only when the tab is dirty. Text fields that are empty or only spaces remove their
	 * attribute and are otherwise stored untrimmed. Checked options are stored as true, and
	 * unchecked ones remove the attribute, since setting a null value removes it; reads with a
	 * false default then see false.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		
		if(isDirty()) {
		
			// PROJECT
			if (useWorkspaceSelection.getSelection()) {
				configuration.setAttribute("abl.startup.USE_WORKSPACE_SELECTION", useWorkspaceSelection.getSelection());
			} else {
				configuration.setAttribute("abl.startup.USE_WORKSPACE_SELECTION", (String)null);
			}
			
			if (projectName.getText().trim().length() > 0) {
				configuration.setAttribute("abl.debug.ATTR_ABL_PROJECT_NAME", projectName.getText());
			} else {
				configuration.setAttribute("abl.debug.ATTR_ABL_PROJECT_NAME", (String)null);
			}
			
			// PROGRAM
			if (startupProgram.getText().trim().length() > 0) {
				configuration.setAttribute("abl.debug.ABL_PROGRAM", startupProgram.getText());
			} else {
				configuration.setAttribute("abl.debug.ABL_PROGRAM", (String)null);
			}
			
			// WORKING DIRECTORY
			if (workingDirectory.getText().trim().length() > 0) {
				configuration.setAttribute("abl.startup.WORKING_DIRECTORY", workingDirectory.getText());
			} else {
				configuration.setAttribute("abl.startup.WORKING_DIRECTORY", (String)null);
			}
			
			// The Propath, Database and Startup tabs of the same dialog are applied here too, so
			// their values are saved together with this tab's.
			ILaunchConfigurationTab[] tabs = getLaunchConfigurationDialog().getTabs();
			for (ILaunchConfigurationTab tab : tabs) {
				if (tab instanceof PropathABLLaunchConfigurationTab) {
					tab.performApply(configuration);
				} else if (tab instanceof DatabaseABLLaunchConfigurationTab) {
					tab.performApply(configuration);
				} else if (tab instanceof StartupABLLaunchConfigurationTab) {
					tab.performApply(configuration);
				}
			}
			
			String pName = projectName.getText().trim();
	
			// With an empty project name, no setMappedResources call is made and any existing
			// mapping stays.
			if (pName.length() > 0) {
				// getProject returns a handle for the named project, which the configuration is
				// then mapped to.
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(pName);
				if(project != null) {
					configuration.setMappedResources(new IResource[] {project});
				} else {
					configuration.setMappedResources(new IResource[] {});
				}
			}
			
			// PROVERSION AND USE PROJECT AVM
			if (useProjectAVM.getSelection()) {
				configuration.setAttribute("abl.startup.USE_PROJECT_AVM", useProjectAVM.getSelection());
			} else {
				configuration.setAttribute("abl.startup.USE_PROJECT_AVM", (String)null);
			}
			
			if (proversionCombo.getText().trim().length() > 0) {
				configuration.setAttribute("abl.client.PROVERSION", proversionCombo.getText());
			} else {
				configuration.setAttribute("abl.client.PROVERSION", (String)null);
			}
			
			if (useBatch.getSelection()) {
				configuration.setAttribute("abl.client.USE_BATCH", useBatch.getSelection());
			} else {
				configuration.setAttribute("abl.client.USE_BATCH", (String)null);
			}
			
			if (useTTY.getSelection()) {
				configuration.setAttribute("abl.client.USE_TTY", useTTY.getSelection());
			} else {
				configuration.setAttribute("abl.client.USE_TTY", (String)null);
			}
			
		    if (prestartConfig.getSelection()) {
		        configuration.setAttribute("abl.client.PRESTART_CONFIG", prestartConfig.getSelection());
		      } else {
		        configuration.setAttribute("abl.client.PRESTART_CONFIG", (String)null);
		      }
		    if (restartConfig.getSelection()) {
		        configuration.setAttribute("abl.client.RESTART_CONFIG", restartConfig.getSelection());
		      } else {
		        configuration.setAttribute("abl.client.RESTART_CONFIG", (String)null);
		      }
		    
		    // Cleared after writing, so a later apply with no edits writes nothing.
		    setDirty(false);
		
		}		
	}
	
	/**
	 * Later steps override earlier ones. First the generic and version setup, then the project AVM
	 * flag from the preference. A selected resource sets the project name and, if runnable, the
	 * program. Next come the project-specific setup and the Linux TTY override, and last the
	 * debug-mode override.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		String selectedVersion = CorePdtUtil.getDefaultProgressVersion();
		Proversion proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(selectedVersion);
		
		LaunchConfigurationUtil.initializeConfiguration(configuration);
		LaunchConfigurationUtil.initializeConfiguration(configuration, proversion);

		boolean useTTY = false;
		configuration.setAttribute("abl.startup.USE_PROJECT_AVM", OEPreferences.getBoolean("launch.use.avm"));
		IResource resource = getResourceFromContext();
		if(resource != null) {
			configuration.setAttribute("abl.debug.ATTR_ABL_PROJECT_NAME", resource.getProject().getName());
			// Only runnable resources become the startup program; any other selected resource
			// still sets the project name.
			if (OEProjectUtil.isRunnable(resource)) {
				String programName = calculateFileName((IFile) resource);
				// A file with the "cls" extension turns off the project AVM flag, whatever the
				// preference says.
				if ("cls".equalsIgnoreCase(resource.getFileExtension())) {
					configuration.setAttribute("abl.startup.USE_PROJECT_AVM", false);
				}
				configuration.setAttribute("abl.debug.ABL_PROGRAM", programName);
			}

			// Project-specific setup runs after the program and AVM flag are set, so its settings
			// apply on top of them.
			IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(resource);
			if(oeProject!=null) {
				LaunchConfigurationUtil.initializeConfiguration(configuration, oeProject);
			}
		}
		
		if (useTTY) {
			configuration.setAttribute("abl.client.USE_TTY", useTTY);
 		}
		
		if(PlatformUtil.isLinuxPlatform()){
			// Linux always runs with TTY
			configuration.setAttribute("abl.client.USE_TTY", true);
		}
		
		// Debug mode turns off the project AVM flag last, overriding both the preference and the
		// "cls" rule.
		if("debug".equals(this.mode)){
			configuration.setAttribute("abl.startup.USE_PROJECT_AVM", false);
		}
	}

	
	/**
	 * A linked file, or a file under a linked folder, gives its absolute file system location.
	 * When that location is unknown it gives the project-relative path. Any other file gives the
	 * source path from OEProjectUtil, in the separators of the local operating system.
	 */
	protected String calculateFileName(IFile file) {
		if (file.isLinked(IResource.CHECK_ANCESTORS)) {
			// for linked resources return the file path, otherwise a compilable path
			IPath location = file.getLocation();
			if (location != null) {
				return location.toOSString();
			} else {
				return file.getProjectRelativePath().toOSString();
			}
		} else {
			return OEProjectUtil.getResourceSourcePath(file).toOSString();
		}
	}
	
	/**
	 * Validates first so the error message is already set when the inherited refresh reads it.
	 */
	protected void updateLaunchConfigurationDialog() {
		validateTab();
		super.updateLaunchConfigurationDialog();
	}
	/**
	 * Checks run in a fixed order, and the first failure sets its error and returns: project
	 * named, project accessible, program named unless workspace selection is used, working
	 * directory named, then exists and is a directory, then version named and resolvable. Only a
	 * full pass reaches the final null.
	 */
	private void validateTab() {
		boolean ok = super.isValid(launchConfig);
		if (ok && getControl() != null && !getControl().isDisposed()) {
			// Project
			String projectName = null;
			// Each widget read is guarded; a null or disposed widget counts as empty input and is
			// reported as missing.
			if (this.projectName != null && !this.projectName.isDisposed()) {
				projectName = this.projectName.getText();
			}
			if (projectName == null || projectName.trim().length() == 0) {
				setErrorMessage(Messages.MainABLLaunchConfigurationTab_ProjectNotSpecifiedError);
				return;
			}
			// The name is trimmed before lookup, so " proj " finds project "proj".
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName.trim());
			if (project == null || !project.isAccessible()) {
				setErrorMessage(MessageFormat.format(Messages.MainABLLaunchConfigurationTab_ProjectNotAccessibleError, projectName.trim()));
				return;
			}

			// Main program
			boolean useWorkspaceSelection = false;
			if (this.useWorkspaceSelection != null && !this.useWorkspaceSelection.isDisposed()) {
				useWorkspaceSelection = this.useWorkspaceSelection.getSelection();
			}
			// With workspace selection chosen, the program field is disabled and not checked.
			if (!useWorkspaceSelection) {
				String startupProgram = null;
				if (this.startupProgram != null && !this.startupProgram.isDisposed()) {
					startupProgram = this.startupProgram.getText();
				}
				if (startupProgram == null || startupProgram.trim().length() == 0) {
					setErrorMessage(Messages.MainABLLaunchConfigurationTab_ProgramNotSpecifiedError);
					return;
				}
				
			}
			
			// Working directory
			String workingDirectory = null;
			if (this.workingDirectory != null && !this.workingDirectory.isDisposed()) {
				workingDirectory = this.workingDirectory.getText();
			}
			
			if (workingDirectory == null || workingDirectory.trim().length() == 0) {
				setErrorMessage(Messages.MainABLLaunchConfigurationTab_WorkingDirectoryNotSpecifiedError);
				return;
			} else if (!this.initializing) {
				String workSubst = null;
				try {
					// Expands variable references in the trimmed text without failing on undefined
					// variables; a failure shows the exception message as the error.
					workSubst = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(workingDirectory.trim(), false);
					if (!Path.EMPTY.isValidPath(workSubst)) {
						setErrorMessage(MessageFormat.format(Messages.MainABLLaunchConfigurationTab_WorkingDirectoryNotExistError, workingDirectory.trim()));
						return;
					}
				} catch (CoreException e) {
					setErrorMessage(e.getMessage());
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
					return;					
				}
				// The expanded string is checked on the local file system: it must exist and be a
				// directory.
				IPath workPath = new Path(workSubst);
				if (!workPath.toFile().exists()) {
					setErrorMessage(MessageFormat.format(Messages.MainABLLaunchConfigurationTab_WorkingDirectoryNotExistError, workingDirectory.trim()));
					return;
				} else if (!workPath.toFile().isDirectory()) {
					setErrorMessage(MessageFormat.format(Messages.MainABLLaunchConfigurationTab_WorkingDirectoryNotDirError, workingDirectory.trim()));
					return;
				} else if (useRelativePath(this.launchConfig)) {
					validateProfilerTab(this.launchConfig, workPath);
				}
			}
			

			// OE version
			String proversion = null;
			if (proversionCombo != null && !proversionCombo.isDisposed()) {
				proversion = this.proversionCombo.getText();
			}
			
			if (proversion == null || proversion.trim().length() == 0) {
				setErrorMessage(Messages.MainABLLaunchConfigurationTab_OpenEdgeVersionNotSpecifiedError);
				return;
			}
			
			// A version passes when it or the default version resolves; see isValidProversion.
			if (!isValidProversion(proversion)) {
				setErrorMessage(MessageFormat.format(Messages.MainABLLaunchConfigurationTab_OpenEdgeVersionNotInstalledError, proversion));
				return;
			}
		}

		setErrorMessage(null);
	}
	
	/**
	 * Does not revalidate. It records the configuration for the next validateTab and returns true
	 * exactly when the error message left by the last validateTab is null, re-setting that message
	 * and refreshing the header.
	 */
	public boolean isValid(ILaunchConfiguration launchConfig) {
		this.launchConfig = launchConfig;

		String errorMessage = getErrorMessage();
		setErrorMessage(errorMessage);
		getLaunchConfigurationDialog().updateMessage();

		if (errorMessage == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reads the tab list from the tab group and checks only the first Profile tab found. A valid
	 * relative path clears that tab's message; otherwise the message is left as the Profile tab
	 * set it.
	 */
	private void validateProfilerTab(ILaunchConfiguration launchConfig, IPath workPath) {
		List<ILaunchConfigurationTab> tabs = ABLLaunchConfigurationTabGroup.getLaunchTab();
		String profDir = null;
		try {
			profDir = launchConfig.getAttribute("abl.profiling.PROFILER_DIRECTORY", (String) null);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		// Nothing happens when the profiler directory is unset or blank or the tab list is null.
		if (profDir != null && profDir.trim().length() != 0 && tabs != null) {
			for (ILaunchConfigurationTab tab : tabs) {
				if(tab instanceof ProfileABLLaunchConfigurationTab) {
					ProfileABLLaunchConfigurationTab ptab = (ProfileABLLaunchConfigurationTab) tab;
					if (ptab.validateRelativePath(workPath, new Path(profDir))) {
						ptab.setValidationMessage(null);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * A missing attribute or a read failure gives false, so the profiler check is skipped.
	 */
	private boolean useRelativePath(ILaunchConfiguration configuration) {
		boolean relativeCheck = false;
		try {
			relativeCheck = configuration.getAttribute("abl.profiling.USE_RELATIVE_PATH", false);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		return relativeCheck;
	}
	
	/**
	 * An unknown version falls back to the default, so this returns false only when neither the
	 * given version nor the default version resolves.
	 */
	protected boolean isValidProversion(String version) {
		Proversion proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(version);
		if (proversion == null) {
			// Use default
			proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(CorePdtUtil.getDefaultProgressVersion());
		}

		if (proversion != null) {
			return true;
		}
		return false;
	}
	
}
