/*
 * Provides a launch configuration tab where the user switches ABL profiling on and sets its output
 * directory, description, listing and tracing options, stored as "abl.profiling.*" attributes.
 * initializeFrom copies the attributes into the widgets with the initializing flag raised, so the
 * widget listeners don't mark the tab dirty during loading. Afterwards each user edit calls
 * setDirty and updateLaunchConfigurationDialog, which runs validateTab before the base refresh.
 * isValid records the configuration that validateTab and getWorkingDirectory read, and
 * performApply writes the widget values back only while the tab is dirty.
 */
package com.daltelin.pdt.text.launch;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.util.ABLLaunchUtil;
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
 * Launch configuration tab holding the ABL profiler settings.
 * @see AbstractLaunchConfigurationTab
 *
 */
@SuppressWarnings("restriction")
public class ProfileABLLaunchConfigurationTab extends AbstractABLLaunchConfigurationTab {
	/**
	 * Holds the directory exactly as typed; it may contain variable references or be relative to
	 * the working directory, and is only resolved for validation and messages.
	 */
	private Text profilerDir;
	private Text descText;
	private Button generateListings;
	private Button enableTracing;
	private Button browseWorkspace;
	private Button browseFileSystem;
	private Button browseVariables;
	
	/**
	 * True only while initializeFrom runs; the modify listeners check it, so the events raised by
	 * setText there don't mark the tab dirty or trigger validation.
	 */
	private boolean initializing = false;
	private Button enableProf;

	/**
	 * Raised by setDefaults and read once in createControl; nothing here resets it.
	 */
	private boolean init;
	/**
	 * One shared instance is added to each input control for SWT.FocusIn, so handleFocusEvent can
	 * tell the widgets apart by event.widget.
	 */
	private Listener focusListener = new FocusListener();	
	/**
	 * Assigned only in isValid; validateTab and getWorkingDirectory use whatever configuration was
	 * last validated.
	 */
	private ILaunchConfiguration launchConfig;
	
	/**
	 * FocusListener is used handle focus events
	 *
	 */
	private class FocusListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.FocusIn:
				handleFocusEvent(event);
				break;
			case SWT.FocusOut:
				setMessage(null);
				updateLaunchConfigurationDialog();
				break;
			}
		}
	}
	
	/**
	 * Created with the tab instance, not in createControl, and released in dispose.
	 */
	private Image image = SharedImages.getImageDescriptor("icons/16/prof_file.gif").createImage(); //$NON-NLS-1$	
	private Button useRelativePath;
	
	@Override
	public void createControl(Composite parent) {
		// a composite to hold all of the controls for this tab
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(comp, "com.daltelin.pdt.text.launchprofiletab"); //$NON-NLS-1$

		enableProf = new Button(comp, SWT.CHECK);
		enableProf.setText(Messages.ProfileABLLaunchConfigurationTab_Enable_Profiling_Label);
		enableProf.addListener(SWT.FocusIn, focusListener);
		
		Group optionsGrp = new Group(comp, SWT.NONE);
		optionsGrp.setText(Messages.ProfileABLLaunchConfigurationTab_Profiler_Options_Label);
		optionsGrp.setLayout(new GridLayout(2,false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		optionsGrp.setLayoutData(gd);
		
		// Toggling the box enables or disables every option control; turning it on also validates
		// at once, so an empty or bad directory is reported right away.
		enableProf.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(enableProf.getSelection()) {
					setProfilingEnabled(true);
					validateTab();
				} else {
					setProfilingEnabled(false);
				}				
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}				
			}
		});
		
		
		Group grpComp = new Group(optionsGrp, SWT.NONE);
		grpComp.setText(Messages.ProfileABLLaunchConfigurationTab_Profiler_Output_Label);
		grpComp.setLayout(new GridLayout(2, false));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan=2;
		grpComp.setLayoutData(gd);
		
		profilerDir = new Text(grpComp, SWT.BORDER);
		profilerDir.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// While relative mode is checked, each keystroke recomputes the relative form of the
		// directory and shows it as an info message.
		profilerDir.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				
				if (!initializing) {
					if(useRelativePath.getSelection()) {
						String msg = MessageFormat.format(Messages.ProfileABLLaunchConfigurationTab_16, getProfilerDirRelativePath());
						setMessage(msg);
						getLaunchConfigurationDialog().updateMessage();						
					}
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		
		// Replaces the layout data set above so the text spans both columns and the relative-path
		// checkbox starts a new row below it.
		gd = new GridData(GridData.FILL_HORIZONTAL);		
		gd.horizontalSpan=2;
		profilerDir.setLayoutData(gd);
		profilerDir.addListener(SWT.FocusIn, focusListener);
		
		// The modify listener above reads useRelativePath, which is first assigned here; it only
		// fires after createControl returns, so the field is set by then.
		addCheckBox(grpComp);
		
		// A three-column, margin-free composite holds the three browse buttons and is
		// right-aligned across both columns of the output group.
		Composite buttonComp = new Composite(grpComp, SWT.NONE);
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		buttonComp.setLayout(gl);
		GridData bgd = new GridData(GridData.FILL_HORIZONTAL);
		bgd.horizontalAlignment = GridData.END;
		bgd.horizontalSpan = 2;
		buttonComp.setLayoutData(bgd);

		browseWorkspace = new Button(buttonComp, SWT.PUSH);
		browseWorkspace.setText(Messages.StartupABLLaunchConfigurationTab_WorkspaceButtonLabel);
		browseWorkspace.addSelectionListener(new SelectionAdapter() {
			@Override			
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the field and the dirty state untouched.
				String ini = openFolderDialog(profilerDir.getText(), "Select a folder"); //$NON-NLS-1$
				if (ini != null) {
					profilerDir.setText(ini);
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});

		browseFileSystem = new Button(buttonComp, SWT.PUSH);
		browseFileSystem.setText(Messages.StartupABLLaunchConfigurationTab_FileSystemButtonLabel);
		browseFileSystem.addSelectionListener(new SelectionAdapter() {
			@Override			
			public void widgetSelected(SelectionEvent e) {
				String result = openDirectoryDialog(profilerDir.getText(), "Select a folder"); //$NON-NLS-1$
				if (result != null) {
					profilerDir.setText(result);
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		
		browseVariables = new Button(buttonComp, SWT.PUSH);
		browseVariables.setText(Messages.StartupABLLaunchConfigurationTab_VariablesButtonLabel);
		browseVariables.addSelectionListener(new SelectionAdapter() {
			@Override			
			public void widgetSelected(SelectionEvent e) {
				String result = openVariablesDialog();
				if (result != null) {
					// insert places the chosen variable at the caret instead of replacing the
					// whole entry, so it can be combined with typed text.
					profilerDir.insert(result);
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});

		
		Label descLabel = new Label(optionsGrp,SWT.NONE);
		descLabel.setText(Messages.ProfileABLLaunchConfigurationTab_Description_Label);
		descLabel.setLayoutData(new GridData());
		descText = new Text(optionsGrp, SWT.BORDER);
		descText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		descText.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
				}
			}
		});
		descText.addListener(SWT.FocusIn, focusListener);
		
		generateListings = new Button(optionsGrp, SWT.CHECK);
		GridData listingsGD = new GridData();
		listingsGD.horizontalSpan = 2;
		generateListings.setLayoutData(listingsGD);
		generateListings.setText(Messages.ProfileABLLaunchConfigurationTab_Listing_Label);
		generateListings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();				
				}
			}
		});
		generateListings.addListener(SWT.FocusIn, focusListener);
		
		enableTracing = new Button(optionsGrp, SWT.CHECK);
		GridData tracingGD = new GridData();
		tracingGD.horizontalSpan = 2;
		enableTracing.setLayoutData(tracingGD);
		enableTracing.setText(Messages.ProfileABLLaunchConfigurationTab_Tracing_Label);
		enableTracing.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();				
				}
			}
		});		
		enableTracing.addListener(SWT.FocusIn, focusListener);
		// init is set only by setDefaults, so a new configuration starts with the options
		// disabled. This runs once every control that setProfilingEnabled touches exists.
		if (init){
		    setProfilingEnabled(false);
		}
		
		setControl(comp);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(comp, "com.galletro.openedge.pdt.profiler.ProfilerEditor");
	}
	
	/**
	 * Get the working directory for the launch configuration
	 */
	private String getWorkingDirectory() {
		// Returns null when the working directory can't be read; callers treat null as "working
		// directory unknown".
		try {
			return ABLLaunchUtil.getWorkingDirectory(launchConfig).toString();
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Adds the relative-path checkbox into the output group, just after the directory text.
	 */
	private void addCheckBox(Group grpComp) {
		useRelativePath = new Button(grpComp, SWT.CHECK);		
		useRelativePath.setText(Messages.ProfileABLLaunchConfigurationTab_RelativePath_Label);		
		useRelativePath.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Validation runs first through updateLaunchConfigurationDialog; the relative-path
				// info message is shown after it, so it isn't overwritten by the message
				// validation sets.
				if (!initializing) {
					setDirty(true);
					updateLaunchConfigurationDialog();
					if(useRelativePath.getSelection()) {											
						String msg = MessageFormat.format(Messages.ProfileABLLaunchConfigurationTab_16, getProfilerDirRelativePath());
						setMessage(msg);
						getLaunchConfigurationDialog().updateMessage();						
					}
				}
			}
		});		
		useRelativePath.addListener(SWT.FocusIn, focusListener);
	}
		
	@Override
	protected void updateLaunchConfigurationDialog() {
		// Validating before the base refresh means the dialog reads an error message that matches
		// the current widget state.
		validateTab();
		super.updateLaunchConfigurationDialog();
	}
	
	private void validateTab() {
		// The base validation comes first; the profiler checks below only run when it succeeds and
		// profiling is checked.
		boolean ok = super.isValid(launchConfig);
	
		boolean isEnabled = false;
		if(enableProf != null) {
			isEnabled = enableProf.getSelection();
		}
		
		String workingDirectory = getWorkingDirectory();
		String ini = null;
		// ini stays null only when the text widget is missing or disposed, and then the path
		// checks are skipped.
		if (profilerDir != null && !profilerDir.isDisposed()) {
			ini = profilerDir.getText();
		}
		if (ok && isEnabled) {// check profiler path
			if (ini != null && ini.trim().length() > 0) {
				if (!validateProfilerPath(workingDirectory, ini)) {
					return;
				}
			} else if (ini != null && "".equals(ini.trim())) {
				setErrorMessage(Messages.ProfileABLLaunchConfigurationTab_0);
				return;
			}
		}
		
		// This is reached on success and also whenever profiling is off or the base validation
		// failed. A base failure keeps the error that the base validation reported.
		if (ok) {
			setErrorMessage(null);
		}
	}
	
	/**
	 * Returns false after setting an error message; with true the caller clears the error. The
	 * working directory matters only in relative mode: if it is unknown or fails to resolve there,
	 * the entry is reported invalid, while absolute mode ignores it.
	 */
	private boolean validateProfilerPath(String workingDirectory, String ini) {
		// resolveVariable returns null when substitution fails, which is reported as an invalid
		// directory instead of being passed to new Path.
		String resolvedIni = resolveVariable(ini);
		String resolvedWork = workingDirectory == null ? null : resolveVariable(workingDirectory);
		if (resolvedIni == null || (resolvedWork == null && useRelativePath.getSelection())) {
			setErrorMessage(MessageFormat.format(Messages.ProfileABLLaunchConfigurationTab_2, ini));
			return false;
		}
		IPath fullIniPath = new Path(resolvedIni);
		IPath workPath = resolvedWork == null ? null : new Path(resolvedWork);
		// The checkbox decides which rule set applies to the resolved path.
		if(useRelativePath.getSelection()) {
			if(!validateRelativePath(workPath, fullIniPath)) {
				return false;
			}
		} else if(!validateAbsolutePath(fullIniPath)) {
			return false;
		}	
		return true;
	}

	@SuppressWarnings("deprecation")
	private boolean validateAbsolutePath(IPath fullIniPath) {
		// Besides needing isAbsolute, the string form must not begin with a slash or backslash, so
		// only a device-qualified path such as "C:/prof" passes; "/tmp/prof" is rejected here.
		if (!fullIniPath.isAbsolute() || fullIniPath.toString().startsWith("\\") || fullIniPath.toString().startsWith("/") ) { //$NON-NLS-1$ //$NON-NLS-2$
			setErrorMessage(MessageFormat.format(Messages.ProfileABLLaunchConfigurationTab_2, fullIniPath.toOSString()));
			return false;
		} 
		if (!fullIniPath.toFile().exists()){
			setErrorMessage(MessageFormat.format(Messages.ProfileABLLaunchConfigurationTab_2, fullIniPath.toOSString()));
			return false;
		}
		if (!fullIniPath.toFile().isDirectory()){
			setErrorMessage(MessageFormat.format(Messages.ProfileABLLaunchConfigurationTab_1, fullIniPath.toOSString()));
			return false;
		}
		// On success the field's help text is shown as an info message instead of an error.
		String msg = Messages.ProfileABLLaunchConfigurationTab_13;
		setMessage(msg);
		getLaunchConfigurationDialog().updateMessage();						
		return true;
	}

	@SuppressWarnings("deprecation")
	public boolean validateRelativePath(IPath workPath, IPath fullIniPath) {
		
		if(fullIniPath.isAbsolute()) {
			IPath relPath = fullIniPath.makeRelativeTo(workPath);
			// an absolute path without a device (e.g. "\temp\prof") matches only a device-less working path
			boolean sameDevice = fullIniPath.getDevice() == null ? workPath.getDevice() == null
					: fullIniPath.getDevice().equals(workPath.getDevice());
			if(!fullIniPath.toFile().exists() || !sameDevice)			{
				// The error message shows the path as made relative to the working directory, not
				// the absolute entry.
				setErrorMessage(MessageFormat.format(Messages.ProfileABLLaunchConfigurationTab_3, relPath.toOSString()));
				return false;
			} else if (!fullIniPath.toFile().isDirectory())		 {
				setErrorMessage(MessageFormat.format(Messages.ProfileABLLaunchConfigurationTab_1, fullIniPath.toOSString()));
				return false;
			} else if (!relPath.equals(fullIniPath)) {
				return true;
			} 
			return true;
		} 		 
		
		// A relative entry is resolved against the working directory. The existence check and the
		// directory check both use the variable-resolved path.
		if(!workPath.append(fullIniPath).toFile().exists()) {
			setErrorMessage(MessageFormat.format(Messages.ProfileABLLaunchConfigurationTab_3, getProfilerDirRelativePath()));
			return false;
		} else if(!workPath.append(fullIniPath).toFile().isDirectory()) {
			setErrorMessage(MessageFormat.format(Messages.ProfileABLLaunchConfigurationTab_1, getProfilerDirRelativePath()));
			return false;
		} 
		else if(fullIniPath.getDevice() != null && !fullIniPath.getDevice().equals(workPath.getDevice())) {
			setErrorMessage(MessageFormat.format(Messages.ProfileABLLaunchConfigurationTab_3, fullIniPath.toOSString()));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Resolve the variables
	 */
	private String resolveVariable(String ini) {
		String resolved = null;
		try {
			resolved = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(ini.trim(), false);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
		}
		return resolved;
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// This method records the configuration for validateTab, runs validateTab and reports
		// the result that it produced.
		this.launchConfig = launchConfig;
		validateTab();
		// An error from an earlier run stays until validateTab reaches its final
		// setErrorMessage(null), which needs the base validation to pass.
		if(getErrorMessage() == null) {
			return true;
		}
		return false;		
	}
	
	/**
	 * Chooses the help text for the widget that gained focus; a widget without a match gets null,
	 * which clears the message. The relative-path text is computed fresh, so it follows the
	 * current directory entry.
	 */
	public void handleFocusEvent(Event event) {
		String msg = null;
		if (event.widget.equals(enableProf)){
			msg = Messages.ProfileABLLaunchConfigurationTab_11;
		} else if (event.widget.equals(descText)){
			msg = Messages.ProfileABLLaunchConfigurationTab_12;
		} else if (event.widget.equals(useRelativePath)) {
			msg = MessageFormat.format(Messages.ProfileABLLaunchConfigurationTab_16, getProfilerDirRelativePath());
		} else if (event.widget.equals(profilerDir)) {
			msg = Messages.ProfileABLLaunchConfigurationTab_13;
		} else if(event.widget.equals(enableTracing)) {
			msg = Messages.ProfileABLLaunchConfigurationTab_14;
		} else if(event.widget.equals(generateListings)) {
			msg = Messages.ProfileABLLaunchConfigurationTab_15;
		}
			
		setMessage(msg);
		getLaunchConfigurationDialog().updateMessage();
	}
	
	/**
	 * Produces the directory as shown in relative-path messages, falling back to the raw entry
	 * when the working directory is unknown or either path fails to resolve. Example: working
	 * "C:/work" and entry "C:/work/prof" give "prof", returned as ".\prof"; entry "C:/other" gives
	 * "..\other".
	 */
	private String getProfilerDirRelativePath() {
		String workDir = getWorkingDirectory();
		if (workDir == null) {
			return profilerDir.getText();
		} 
		
		String resolvedWork = resolveVariable(workDir);
		String resolvedProf = resolveVariable(profilerDir.getText());
		if (resolvedWork == null || resolvedProf == null) {
			return profilerDir.getText();
		}
		IPath workPath = new Path(resolvedWork);
		IPath profDir  = new Path(resolvedProf);
		
		IPath relPath = profDir.makeRelativeTo(workPath);
		if (relPath.equals(workPath) || workPath.equals(profDir)) {
			// Identical paths give the current-directory form rather than an empty string.
			return ".\\";
		}
		
		String relpathString = relPath.toString();
		if(!relpathString.startsWith("./") && !relpathString.startsWith(".\\") && !relpathString.startsWith("..") && !relpathString.startsWith(".")){
			// A result that still has a device is returned as is, without the ".\" prefix.
			if (relPath.getDevice() != null) {
				return relPath.toOSString();
			}
			String result = ".\\"+relPath.toOSString();
			return result;
		}		
		return relPath.toOSString();
	}	
	
	/**
	 * Needs createControl to have run, since it touches the widgets directly; the enable checkbox
	 * itself is left alone so profiling can be switched back on.
	 */
	protected void setProfilingEnabled(boolean enable) {
		descText.setEnabled(enable);
		browseFileSystem.setEnabled(enable);
		browseVariables.setEnabled(enable);
		browseWorkspace.setEnabled(enable);
		generateListings.setEnabled(enable);
		enableTracing.setEnabled(enable);
		profilerDir.setEnabled(enable);
		useRelativePath.setEnabled(enable);
	}

	@Override
	public String getName() {
		return "Profiler"; //$NON-NLS-1$
	}
	/**
	 * Runs inside the initializing window so none of the setText calls below mark the tab dirty.
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		initializing = true;
		
		boolean enableProfiling = false;
		try {
			enableProfiling = configuration.getAttribute
		        ("abl.profiling.ENABLE_PROFILING",
		         false);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		
		// Button.setSelection doesn't fire the selection listener, so the enabled state of the
		// options is set explicitly here.
		enableProf.setSelection(enableProfiling);
		setProfilingEnabled(enableProfiling);
		
				
		String descriptionStr = null;
		try {
			descriptionStr = configuration.getAttribute
		         ("abl.profiling.PROFILER_DESCRIPTION", 
		         (String)null);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		
		// A missing description or directory clears the field.
		if (descriptionStr != null)
			descText.setText(descriptionStr);
		else
			descText.setText(""); //$NON-NLS-1$
		
		boolean relativeCheck = false;
		try {
			// Relative mode defaults to on when the attribute is absent, unlike the other flags,
			// which default to off.
			relativeCheck = configuration.getAttribute ("abl.profiling.USE_RELATIVE_PATH", true);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}		
		
		useRelativePath.setSelection(relativeCheck);
		
		String profDir = null;
		try {
			profDir = configuration.getAttribute("abl.profiling.PROFILER_DIRECTORY", 
		         (String)null);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
	
		if (profDir == null)	{
			profilerDir.setText(""); //$NON-NLS-1$
		} else	{
			profilerDir.setText(profDir);
		}		
		boolean listing = false;
		try {
			listing = configuration.getAttribute
		        ("abl.profiling.ENABLE_LISTING",
		         false);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		generateListings.setSelection(listing);
		
		boolean tracing = false;
		try {
			tracing = configuration.getAttribute
		        ("abl.profiling.ENABLE_TRACING",
		         false);
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		
		enableTracing.setSelection(tracing);
		
		// Lowered only at the end, after every widget has its loaded value.
		initializing = false;		
	}

	/**
	 * Writes all six attributes together, but only while dirty. The directory is stored as typed,
	 * unresolved and possibly relative.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		if (isDirty()) {
			
			configuration.setAttribute
            ("abl.profiling.ENABLE_PROFILING", 
            		enableProf.getSelection());
			
			configuration.setAttribute
	       ("abl.profiling.PROFILER_DESCRIPTION", 
	        descText.getText());
			
			configuration.setAttribute
	       ("abl.profiling.PROFILER_DIRECTORY", 
	        profilerDir.getText());
			
			configuration.setAttribute
            ("abl.profiling.ENABLE_LISTING", 
            		generateListings.getSelection());
			
			configuration.setAttribute
            ("abl.profiling.ENABLE_TRACING", 
            		enableTracing.getSelection());
			
			configuration.setAttribute
	       ("abl.profiling.USE_RELATIVE_PATH", 
	        useRelativePath.getSelection());
			
			setDirty(false);
		}				
	}
	
 @Override
 public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
   // No attributes are written, so a new configuration gets the fallback values used in
   // initializeFrom: profiling off, relative path on, empty texts.
   init = true;
 }

  @Override
  public Image getImage() {
    return image;
  }

  @Override
  public void dispose() {
    // Releases the image created with the tab instance before the base class disposes the tab.
    image.dispose();
    super.dispose();
  }
  
  
	/**
	 * Sets validation message
	 * 
	 * @param message the validation message to set
	 */
	protected void setValidationMessage(String message) {
	    super.setErrorMessage(message);
	}	
}
