/*
 * Runs the ABL code in the scratch pad's current tab by writing it to a fixed temp .p file and
 * executing it in an OpenEdge runtime. A workbench Job does the work: either it sends a "rungui"
 * command to the already running Shared AVM, or it builds a private ABL launch configuration and
 * starts it through ABLLaunchDelegate. The static view and previousActionText are shared by every
 * instance. This lets the drop-down menu items and the toolbar button reuse the last chosen launch
 * mode.
 */
package com.daltelin.pdt.text.views.scratchpad.actions;

import com.daltelin.core.runtime.IAVMClient;
import com.daltelin.core.runtime.IAVMRuntimeConfiguration;
import com.daltelin.core.runtime.IAVMRuntimeListener;
import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectConfiguration;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.RuntimePVM;
import com.daltelin.pdt.project.launch.ABLLaunchDelegate;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.views.scratchpad.ABLScratchPad;
import com.daltelin.pdt.text.views.scratchpad.ScratchPadFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Each instance's action text ("Start New AVM" or "Use Project Runtime") selects the launch mode.
 * setIsRun(true) makes the next run replay the last mode chosen from the menu instead.
 */
public class ABLScratchPadRunAction extends Action implements
		IWorkbenchWindowActionDelegate {

	/**
	 * Shown when a Shared AVM becomes available in TTY mode; the job is then not scheduled.
	 */
	private static final String HIDETTY_MSG = "Hide TTY runtime console is selected. Hence the output of the program is not visible";
	/**
	 * Static, so instances built without a view argument still reach the scratch pad, provided one
	 * was set earlier through the ABLScratchPad constructor or setView.
	 */
	private static ABLScratchPad view = null;

	private String text;

	/**
	 * Resolved once when the class loads. When it is null, each launch only logs an error and then
	 * continues.
	 */
	private static File serverStartupProgram = CoreUtil.getPluginFile(
			"com.daltelin.pdt.project", "runtime/_server.p", true);

	private SourceViewer fSourceViewer = null;
	/**
	 * Every run overwrites this same file under the plugin state location. Two runs close together
	 * therefore share one file.
	 */
	private String tempFile = new StringBuilder(OEPlugin.getDefault()
			.getStateLocation().toOSString()).append(File.separator)
			.append("ABLScratchpad_temp.p").toString();
	/**
	 * Overwritten from the runtime configuration by each launch, then copied into the launch
	 * attributes.
	 */
	private boolean isTTY;
	/**
	 * True only for a toolbar replay. It is cleared when performRunAction completes.
	 */
	private boolean isRun = false;
	/**
	 * Last launch mode picked from the menu, shared by all instances. The default "Start New AVM"
	 * means a first toolbar click starts a new AVM.
	 */
	private static String previousActionText = "Start New AVM";

	public ABLScratchPadRunAction(ABLScratchPad view) {
		setView(view);
	}

	/**
	 * Reads the static view, so a view must already have been set.
	 */
	public ABLScratchPadRunAction() {
		view = getView();
	}

	/**
	 * Stores the label both as run text and as the action text. getText() is what selects the
	 * launch mode.
	 */
	public ABLScratchPadRunAction(String text) {
		view = getView();
		this.setRunText(text);
		this.setText(text);
	}

	private ABLScratchPad getView() {
		return view;
	}

	public void setView(ABLScratchPad scratchPad) {
		view = scratchPad;
	}

	/**
	 * Launches the temp program in a new AVM using the Shared AVM's runtime configuration. The
	 * progress monitor is advanced one unit after the configuration check, one after the
	 * attributes are built, and one after launch.
	 */
	private void launchWithNewSharedAVM(String projectName,
			IProgressMonitor monitor, boolean useProjectAVM) {
		IAVMRuntimeConfiguration runtimeConfiguration = SharedAVM.getInstance()
				.getConfiguration();
		isTTY = runtimeConfiguration.useTTY();
		boolean hideTTY = runtimeConfiguration.isHideTTY();

		// Returns before any monitor call; the job's finally block still calls monitor.done().
		if (hideTTY) {
			OEMessageUtil
					.messageError("Hide TTY runtime console is selected. Hence the output of the program is not visible");
			return;
		}
		IPath runtimeTempPath = OEProjectPlugin.getDefault()
				.getStateLocation();

		if (serverStartupProgram == null) {
			try {
				throw new CoreException(new Status(IStatus.ERROR,
						"com.daltelin.pdt.project", 20001,
						"Server startup program is missing!", null));
			} catch (CoreException e) {
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
			}
		}

		IPath startupPath = runtimeConfiguration.getWorkingDirectory();
		String startupParameters = runtimeConfiguration.getStartupParameters();
		Proversion proversion = runtimeConfiguration.getProversion();
		IStatus configurationStatus = runtimeConfiguration
				.getConfigurationStatus();

		// Only an OK status launches. Any warning or error status is wrapped and logged below, and
		// nothing runs.
		if (configurationStatus.getSeverity() == IStatus.OK) {
			monitor.worked(1);

			// Passed to the runtime as OEA_PORT.
			String portnum = String.valueOf(OECommonServicesPlugin.getDefault()
					.getRuntimeServer().getServerPort());

			ILaunchManager launchManager = DebugPlugin.getDefault()
					.getLaunchManager();
			ILaunchConfigurationType launchType = launchManager
					.getLaunchConfigurationType("abl.launchType");
			if (launchType != null) {
				ILaunchConfigurationWorkingCopy launchConfig = null;
				try {
					// A null container makes the working copy local rather than stored in the
					// workspace. The name is derived from the project name and made unique by the
					// launch manager.
					launchConfig = launchType.newInstance(null,
							launchManager
									.generateUniqueLaunchConfigurationNameFrom(projectName));
				} catch (CoreException e) {
					OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
				}
				
				// A null identifier detaches the launch from a named runtime; otherwise the
				// project name is used.
				if (!useProjectAVM) {
					launchConfig.setAttribute(
							"abl.project.ATTR_ABL_RUNTIME_IDENTIFIER",
							(String) null);
				} else {
					launchConfig.setAttribute(
							"abl.project.ATTR_ABL_RUNTIME_IDENTIFIER",
							projectName);
				}
				launchConfig.setAttribute("abl.startup.WORKING_DIRECTORY",
						startupPath.toOSString());
				launchConfig.setAttribute("abl.project.launchruntime",
						true);
				launchConfig.setAttribute("abl.client.USE_TTY",
						isTTY);
				launchConfig.setAttribute("abl.client.HIDE_TTY",
						hideTTY);
				launchConfig.setAttribute(
						"abl.client.PROVERSION", proversion.getVersion());
				launchConfig.setAttribute(
						"abl.startup.STARTUP_PARAMETERS",
						startupParameters);
				launchConfig.setAttribute(
						"abl.debug.PROPATH_USE_DEFAULT", true);
				launchConfig.setAttribute("abl.startup.USE_PROJECT_AVM", useProjectAVM);
				launchConfig.setAttribute("abl.performance.USE_DEFALTS", false);
				
				// The exit-dialog flag is set only for GUI (non-TTY) clients.
				if (!isTTY) {
					launchConfig.setAttribute(
							"abl.abl.WINDOWS_EXIT_NO_DIALOG", false);
				}

				launchConfig.setAttribute("abl.abl.USE_DEBUG_ALERT",
						true);

				launchConfig.setAttribute("abl.abl.REREAD_NO_LOCK",
						true);

				launchConfig.setAttribute("abl.databases.USE_PROJECT", true);

				// Paths get a trailing separator so the runtime can append file names directly.
				Map<String, String> envVars = new HashMap<String, String>();

				envVars.put("ECLIPSE_PROJECT", projectName);
				envVars.put("ECLIPSE_WORK", runtimeTempPath
						.addTrailingSeparator().toOSString());
				envVars.put("ECLIPSE_ROOT", startupPath
						.addTrailingSeparator().toOSString());
				envVars.put("OEA_PORT", portnum);
				envVars.put("DLC", proversion.getDLC()
						.toOSString());

				launchConfig.setAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES,envVars);
				// Appends these variables to the native environment instead of replacing it.
				launchConfig.setAttribute(ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true);
				// A private configuration stays out of the launch dialogs and history, so scratch
				// runs leave no visible entries.
				launchConfig.setAttribute("org.eclipse.debug.ui.private",
						true);
				launchConfig.setAttribute("org.eclipse.debug.ui.ATTR_CONSOLE_OUTPUT_ON", false);
				// The program to run is always the temp file just written from the editor.
				launchConfig.setAttribute("abl.debug.ABL_PROGRAM",
						tempFile);
				launchConfig.setAttribute(
						"abl.debug.ATTR_ABL_PROJECT_NAME", projectName);
				launchConfig.setAttribute(
						"org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true);
				launchConfig.setAttribute("abl.performance.TEMP_DIRECTORY",
						runtimeTempPath.toOSString());

				monitor.worked(1);

				ABLLaunchDelegate launchDelegate = new ABLLaunchDelegate();
				try {
					// Launches synchronously on the job thread in run mode with a fresh Launch
					// object; failures are logged, not rethrown.
					launchDelegate.launch(launchConfig, ILaunchManager.RUN_MODE, new Launch(launchConfig, ILaunchManager.RUN_MODE, null), monitor);
				} catch (CoreException e) {
					OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
				}

				monitor.worked(1);

			} else {
				// Marks the monitor cancelled, then logs that the ABL launch type is absent.
				monitor.setCanceled(true);
				try {
					throw new CoreException(new Status(IStatus.ERROR,
							"com.daltelin.pdt.project", 20001,
							"ABL launch type was not found.", null));
				} catch (CoreException e) {
					OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
				}
			}

		} else {
			try {
				// Rethrown and caught at once only so the configuration status is logged as a
				// CoreException.
				throw new CoreException(configurationStatus);
			} catch (CoreException e) {
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
			}
		}
		monitor.done();
	}

	/**
	 * Same launch sequence as launchWithNewSharedAVM, but it reads the selected project's own
	 * configuration and also sets a project property default before launching.
	 */
	private void launch(String selectedProject, IProgressMonitor monitor,
			boolean useProjectAVM) {
		// The name is trimmed before lookup. The attributes and environment below use the
		// untrimmed name.
		IOpenEdgeProject oeProject = OEProjectPlugin.getDefault()
				.getOpenEdgeModel().getOpenEdgeProject(selectedProject.trim());
		// The cast requires the project's configuration to be an OEProjectConfiguration.
		OEProjectConfiguration runtimeConfiguration = (OEProjectConfiguration) oeProject
				.getConfiguration();
		isTTY = runtimeConfiguration.useTTY();
		boolean hideTTY = runtimeConfiguration.isHideTTY();

		if (hideTTY) {
			OEMessageUtil
					.messageError("Hide TTY runtime console is selected. Hence the output of the program is not visible");
			return;
		}
		IPath runtimeTempPath = OEProjectPlugin.getDefault()
				.getStateLocation();

		if (serverStartupProgram == null) {
			try {
				throw new CoreException(new Status(IStatus.ERROR,
						"com.daltelin.pdt.project", 20001,
						"Server startup program is missing!", null));
			} catch (CoreException e) {
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
			}
		}

		IPath startupPath = runtimeConfiguration.getWorkingDirectory();
		String startupParameters = runtimeConfiguration.getStartupParameters();
		Proversion proversion = runtimeConfiguration.getProversion();
		IStatus configurationStatus = runtimeConfiguration
				.getConfigurationStatus();

		if (configurationStatus.getSeverity() == IStatus.OK) {
			monitor.worked(1);

			String portnum = String.valueOf(OECommonServicesPlugin.getDefault()
					.getRuntimeServer().getServerPort());

			ILaunchManager launchManager = DebugPlugin.getDefault()
					.getLaunchManager();
			ILaunchConfigurationType launchType = launchManager
					.getLaunchConfigurationType("abl.launchType");
			if (launchType != null) {
				ILaunchConfigurationWorkingCopy launchConfig = null;
				try {
					launchConfig = launchType.newInstance(null,
							launchManager
									.generateUniqueLaunchConfigurationNameFrom(selectedProject));
				} catch (CoreException e) {
					OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
				}

				if (!useProjectAVM) {
					launchConfig.setAttribute(
							"abl.project.ATTR_ABL_RUNTIME_IDENTIFIER",
							(String) null);
				} else {
					launchConfig.setAttribute(
							"abl.project.ATTR_ABL_RUNTIME_IDENTIFIER",
							selectedProject);
				}
				launchConfig.setAttribute("abl.startup.WORKING_DIRECTORY",
						startupPath.toOSString());
				launchConfig.setAttribute("abl.project.launchruntime",
						true);
				launchConfig.setAttribute("abl.client.USE_TTY",
						isTTY);
				launchConfig.setAttribute(
						"abl.client.HIDE_TTY", hideTTY);
				launchConfig.setAttribute("abl.client.PROVERSION",
						proversion.getVersion());
				launchConfig.setAttribute("abl.startup.STARTUP_PARAMETERS",
						startupParameters);
				launchConfig.setAttribute(
						"abl.debug.PROPATH_USE_DEFAULT", true);
				launchConfig.setAttribute("abl.startup.USE_PROJECT_AVM", useProjectAVM);
				launchConfig.setAttribute("abl.performance.USE_DEFALTS", false);
				
				if (!isTTY) {
					launchConfig.setAttribute(
							"abl.abl.WINDOWS_EXIT_NO_DIALOG", false);
				}

				launchConfig.setAttribute("abl.abl.USE_DEBUG_ALERT",
						true);

				launchConfig.setAttribute("abl.abl.REREAD_NO_LOCK",
						true);

				launchConfig.setAttribute("abl.databases.USE_PROJECT", true);

				// Writes a default value for the project's "pvm_devconfig" property before each
				// launch.
				OEProperties.setDefault(
						oeProject.getProject(),
						"pvm_devconfig", "true");

				Map<String, String> envVars = new HashMap<String, String>();

				envVars.put("ECLIPSE_PROJECT",
						selectedProject);
				envVars.put("ECLIPSE_WORK", runtimeTempPath
						.addTrailingSeparator().toOSString());
				envVars.put("ECLIPSE_ROOT", startupPath
						.addTrailingSeparator().toOSString());
				envVars.put("OEA_PORT", portnum);
				envVars.put("DLC", proversion.getDLC()
						.toOSString());

				launchConfig.setAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES,envVars);
				launchConfig.setAttribute(
						ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true);
				launchConfig.setAttribute("org.eclipse.debug.ui.private",
						true);
				launchConfig.setAttribute("org.eclipse.debug.ui.ATTR_CONSOLE_OUTPUT_ON", false);
				launchConfig.setAttribute("abl.debug.ABL_PROGRAM",
						tempFile);
				launchConfig.setAttribute(
						"abl.debug.ATTR_ABL_PROJECT_NAME", selectedProject);
				launchConfig.setAttribute(
						"org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true);
				launchConfig.setAttribute("abl.performance.TEMP_DIRECTORY",
						runtimeTempPath.toOSString());

				monitor.worked(1);
				ABLLaunchDelegate launchDelegate = new ABLLaunchDelegate();
				try {
					launchDelegate.launch(launchConfig, ILaunchManager.RUN_MODE, new Launch(launchConfig, ILaunchManager.RUN_MODE, null), monitor);
				} catch (CoreException e) {
					OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
				}
				monitor.worked(1);
			} else {
				monitor.setCanceled(true);
				try {
					throw new CoreException(new Status(IStatus.ERROR,
							"com.daltelin.pdt.project", 20001,
							"ABL launch type was not found.", null));
				} catch (CoreException e) {
					OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
				}
			}

		} else {
			try {
				throw new CoreException(configurationStatus);
			} catch (CoreException e) {
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
			}
		}

		monitor.done();
	}

	/**
	 * Copies the full document text of the current tab's source viewer into tempFile and returns
	 * that file. The viewer is also kept in fSourceViewer.
	 */
	private File writeTempFile() throws IOException, BadLocationException,
			CoreException {
		try {
			File f = new File(tempFile);
			CTabItem cTabItem = view.getCurrentTab();
			fSourceViewer = view.getSourceViewer(cTabItem);

			ScratchPadFileUtil.writeToFile(f, fSourceViewer.getDocument().get());
			return f;
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Schedules the run as a Job so that writing, launching and waiting stay off the UI thread.
	 */
	public void run(IAction action) {
		Job job = new Job("Run") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Any exception is logged, and the job still reports OK status.
					performRunAction(monitor);
				} catch (Exception e) {
					OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
				} finally {

					monitor.done();
				}
				return Status.OK_STATUS;
			}

			private void performRunAction(IProgressMonitor monitor)
					throws IOException, CoreException {

				String projectName = view.getSelectedProjectName();

				File f = null;
				try {
					f = writeTempFile();
				} catch (BadLocationException e) {
					OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
				}

				// The command carries the temp file path. It is used only on the Shared AVM path.
				ProgressCommand command = new ProgressCommand(0, "rungui",
						f.toString(), true);

				// A direct menu pick records its own label as the mode for later toolbar replays.
				if (!isRun) {
					setPreviousActionText(getText());
				}

				// Example: picking "Use Project Runtime" stores that label. A later toolbar click
				// sets isRun, reads it back, and so runs with useProjectAVM true.
				String launchType = isRun ? getPreviousActionText() : getText();
				
				if (launchType == null) {
					launchType = "Use Project Runtime";
				}

				boolean useProjectAVM;
				// Any mode other than "Start New AVM", including the "Run" fallback, uses the
				// project runtime.
				if (launchType.equals("Start New AVM")) {
					useProjectAVM = false;
				} else {
					useProjectAVM = true;
				}

				// "Shared AVM" is a pseudo-project name, not a workspace project.
				if ("Shared AVM".equals(projectName)) {
					if (useProjectAVM) {
						// If the shared runtime is not started or not available, this branch runs
						// nothing.
						if (SharedAVM.isRuntimeStarted()) {
							RuntimePVM rPVM = SharedAVM.getSharedAVM();
							if(rPVM.isAvailable()) {
								rPVM.runProgressCommand(command);
								try {
									// Blocks the job thread until the shared runtime returns the
									// command's result.
									command.waitforResult();
								} catch (InterruptedException e) {
									OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
								}
							}
						}
					} else {
						launchWithNewSharedAVM(projectName, monitor,
								useProjectAVM);

					}
				} else {
					launch(projectName, monitor, useProjectAVM);
				}
				// Skipped if an exception escapes earlier.
				isRun = false;
			}
		};
		job.setPriority(Job.INTERACTIVE);
		// System jobs are not shown to the user as a progress dialog.
		job.setSystem(true); 
		
		// Read on the calling thread to decide whether scheduling must wait for the Shared AVM to
		// start.
		String projectName =view.getSelectedProjectName();
		if("Shared AVM".equals(projectName)) {
			if(!SharedAVM.isRuntimeStarted()) {
				final IAVMClient ovIavmOwner = SharedAVM.getSharedAVM();
				ovIavmOwner.addAVMRuntimeListener(new IAVMRuntimeListener() {
					public void runtimeInitialized(IAVMClient runtime) {
					}
					
					public void runtimeStarted(IAVMClient runtime) {
					}

					
					// Schedules the job once the shared runtime becomes available. In TTY mode it
					// shows an error instead, and the listener stays registered.
					public void runtimeAvailable(IAVMClient runtime) {
						if(ovIavmOwner.isTTY()) {
							OEMessageUtil.messageError(HIDETTY_MSG);
							return;
						}
						// Removing the listener first means a later availability event does not
						// schedule the job again.
						ovIavmOwner.removeAVMRuntimeListener(this);						
						job.schedule();
					}
					public void runtimeShutdown(IAVMClient rutime) {
					}
					public void runtimeStopped(IAVMClient runtime) {
					}
				});
			} else {
				job.schedule();	
			}
		} else {
			job.schedule();
		}
	}

	public void setRunText(String text) {
		this.text = text;
	}

	public String getRunText() {
		return text;
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}
	
	/**
	 * Used by the launch menu. A null IAction is passed because run(IAction) never reads it.
	 */
	public void run () {
		this.run(null);
	}

	/**
	 * A null stored mode becomes "Run", which selects the project runtime.
	 */
	public String getPreviousActionText() {
		if (previousActionText == null) {
			previousActionText = "Run";		
		} 
		return previousActionText;
	}

	/**
	 * Static, so it changes the mode seen by every instance.
	 */
	public void setPreviousActionText(String text) {
		ABLScratchPadRunAction.previousActionText = text;
	}

	public void setIsRun(boolean isRun) {
		this.isRun = isRun;
	}
}
