package com.daltelin.pdt.core;

import com.daltelin.core.runtime.AVMRuntimeManager;
import com.daltelin.core.runtime.IAVMRuntimeManager;
import com.daltelin.core.runtime.RuntimeServer;
import com.daltelin.core.util.CoreUtil;
import com.daltelin.core.util.FileErrorLogger;
import com.daltelin.pdt.core.analytics.AnalyticsHandler;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.core.preference.CorePreferences;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.core.util.OELicenseInfo;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.OEProjectPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

/**
 * The main plugin class to be used in the desktop.
 */
public class OECommonServicesPlugin extends AbstractUIPlugin {

	public static final String UIACTIVITIES_OPENEDGE_CLASSIC_UPDATE = "UIActivities.com.openedge.pdt.core.classicSWUpdates.activity";
	
	public static final String UIACTIVITIES_ECLIPSE_CLASSIC_UPDATE = "UIActivities.org.eclipse.equinox.p2.ui.sdk.classicUpdate";

	// Initialized when started.
	private static OECommonServicesPlugin plugin;
	private ResourceBundle resourceBundle;
	private String serialNumber;
	
	
	/**
	 * This is an argument to the eclipse, to set the log level.
	 * 	-Doeide.logging=0
	 * 	 the value could be
	 * 		0		log no records
	 * 		1		log error records
	 * 	    2		log warning and error records
	 * 		3		log info, warning and error records
	 * 		4		log debug, info, warning and error records
	 */
	public static final String LOG_LEVEL_ARGUMENT = "oeide.logging";
	
	/**
	 * This is an argument to the eclipse, to filter the log category.
	 * 	-Doeide.logging.types=IDE,IDECommands
	 *  the value could be
	 *   	IDE			all internal eclipse log record
	 *   	IDECommands	p2o log record
	 */
	public static final String LOG_TYPES_ARGUMENT = "oeide.logging.types";
	
	
	/** IDE record log category */
	public static final String LOG_TYPE_IDE = "IDE";
	
	/** IDECommands record log category */
	public static final String LOG_TYPE_IDE_COMMANDS = "IDECommands";

	/** ID for the Classic Update Manager of Open Edge ClassicSoftwareUpdate enablement activity
	 *  used in org.eclipse.equinox.p2.ui.sdk.classicUpdate
	 */
	public static final String CLASSIC_SOFTWARE_UPDATES_ENABLEMENT_ACTIVITY = "com.daltelin.pdt.core.classicSWUpdates.activity";
	
	/** flag if put debug level log record */
	public static boolean LOG_DEBUG = false;
	
	private static final int OFF = 0; // log no records
	private static final int ERROR = 1; // log ERROR records
	private static final int WARNING = 2; // log WARNINGS as well
	private static final int INFO = 3; // log INFO records
	private static final int DEBUG = 4; // log DEBUG records

	/** the current log level, default to log the error records */
	private int logLevel = ERROR;
	
	/** a flag to mark apply the IDE category filter */
	private boolean isIDELoggingEnabled = false;
	
	/** a flag to mark apply the IDECommand category filter */
	private boolean isPVMLoggingEnabled = false;
	
	/** cache the last active project */
	private static IProject lastUsedProject = null;

	/** The plug-in ID. */
	public static final String PLUGIN_ID = "com.daltelin.pdt.core";

	/** The current Progress version. */
	public static String PROGRESS_VERSION = "";
	
	private RuntimeServer runtimeServer;
	private AVMRuntimeManager runtimeManager;
	
	/**
	 * The constructor.
	 */
	public OECommonServicesPlugin() {
		plugin = this;

		try {
			resourceBundle = ResourceBundle
					.getBundle("com.daltelin.pdt.core.OECommonServicesPluginResources");
		} catch (MissingResourceException x) {
			// With no bundle, getResourceString returns the key itself, so PROGRESS_VERSION
			// becomes "ProVersion".
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation.
	 * 
	 * @param context
	 *            The bundle context.
	 * @throws Exception
	 *             If there is a problem.
	 */
	@Override
	public void start(final BundleContext context) throws Exception {

		super.start(context);
		// getResourceString goes through getDefault(), which the constructor has already set.
		PROGRESS_VERSION = getResourceString("ProVersion"); //$NON-NLS-1$

		// If the license check throws, start() ends before the listener is added, so initialize()
		// never runs for this activation.
		checkLicense();

		// Initialization waits until this bundle has reported STARTED and is ACTIVE. The listener
		// then removes itself, so initialize() runs once per activation.
		context.addBundleListener(new SynchronousBundleListener() {
			public void bundleChanged(BundleEvent event) {
				if (event.getBundle() == getBundle()) {
					if (event.getType() == BundleEvent.STARTED && getBundle().getState() == Bundle.ACTIVE) {
						initialize();
						context.removeBundleListener(this);
					}
				}
			}
		});
	}

	/**
	 * This is shared statically because the static log methods read it.
	 */
	private static Properties properties = new Properties();
	
	private void initializeLoggerParams() {
		URL propUrl;
		try {
			propUrl = new URL("platform:/plugin/" + PLUGIN_ID + "/featureMappings.properties");
			try (InputStream input = propUrl.openConnection().getInputStream()) {
				properties.load(input);
			}

			// Set log location to be placed within workspace .metadata folder
			System.setProperty("log.location", ResourcesPlugin.getWorkspace().getRoot().getRawLocation().toString() + "/.metadata");
			// The bundled log4j2.xml is copied into the workspace .metadata folder only when no
			// copy exists there, so an existing file is left as it is.
			File logPropertyFile = new File(System.getProperty("log.location") + "/log4j2.xml");		
			if(!logPropertyFile.exists()) {

				try(InputStream propertiesInput = FileLocator.openStream(this.getBundle(), new Path("/log4j2.xml"), false);) {			            
						// The whole stream is read until its end before it is written.
						byte[] propBytes = propertiesInput.readAllBytes();
						try(OutputStream os = new FileOutputStream(logPropertyFile);) {
						    os.write(propBytes);		
						}
					}			
				}
			
				// This points log4j at the workspace copy, so later loggers use that
				// configuration.
				LoggerContext context = (LoggerContext) LogManager.getContext(false);
				if(context != null) {
					context.setConfigLocation(logPropertyFile.toURI());
				}
			}
		 catch (IOException e) {
			 // Only IOException is caught here. The log level has not yet been read from the
			 // system properties at this point.
			 log(PLUGIN_ID, "Error loading log properties, logging may not work as expected. Workspace restart recommended.");
		}
	}
	
	/**
	 * Initialize the plugin, load all necessary classes
	 */
	private void initialize() {
		// Set up our logger params
		initializeLoggerParams();
		
		// load the log options from the System property
		loadLogOptions();
		
		// create the new temporary root
		createTemporaryDirectory();
		
		// single runtime manager instance
		this.runtimeManager = new AVMRuntimeManager();

		// the server the runtimes and the web runs connect to, on the first free port of the
		// Startup preferences' range (the project plug-in's, 3333 to 3399 unless set there)
		IPreferencesService preferences = Platform.getPreferencesService();
		startRuntimeServer(preferences.getInt("com.daltelin.pdt.project", "portMinPreference", 3333, null),
				preferences.getInt("com.daltelin.pdt.project", "portMaxPreference", 3399, null));
	
		// Default/initial preferences
		CorePreferences.initDefaults();

		// preload the AST manager.
		preLoadASTManager();

		// the runtimes of the ABL projects, which the project plug-in starts only behind this check:
		// a project plug-in that starts later does so itself
		Bundle project = Platform.getBundle("com.daltelin.pdt.project");
		if (project != null && project.getState() == Bundle.ACTIVE) {
			OEProjectPlugin.getDefault().startRuntimes();
		}
	}
	
	/**
	 * load the log options from the System properties, set the log level, the log categories
	 */
	private void loadLogOptions() {
		String types = System.getProperty(LOG_TYPES_ARGUMENT);
		
		if(types != null) {
			for(String type : types.split(",")) {
				if(type.equalsIgnoreCase(LOG_TYPE_IDE)) {
					isIDELoggingEnabled = true;
					// IDE forces the debug level here, but the block below still lets
					// oeide.logging override it. For example, types=IDE with oeide.logging=2 ends
					// at level 2.
					logLevel = 4;
				} else if(type.equalsIgnoreCase(LOG_TYPE_IDE_COMMANDS)) {
					isPVMLoggingEnabled = true;
				}					
			}
		}
			
		// With oeide.logging.types set but without IDE, oeide.logging is ignored and the level
		// stays at ERROR (1). For example, types=IDECommands with oeide.logging=3 still gives
		// level 1.
		if(types == null || isIDELoggingEnabled) {
			try {
				// A missing property makes parseInt throw NumberFormatException, which is caught,
				// so the earlier level is kept. Only the upper bound is clamped. A negative value
				// such as -1 stays, and then nothing reaches the Eclipse log, because every status
				// level is at least 1.
				logLevel = Integer.parseInt(System.getProperty(LOG_LEVEL_ARGUMENT));
				if(logLevel > 4)
					logLevel = 4;
			} catch(NumberFormatException e) {}
		}

		// Both debug flags are true only when the final level is 4.
		OECommonLogPref.LOG_PREF = logLevel >= 4;
		LOG_DEBUG = logLevel >= 4; // log debug messages
	}

	/**
	 * preload the abstract syntax tree manager, the idea is just to load the tree early
	 */
	private void preLoadASTManager() {
		// These calls only force the keyword, token and AST classes to load early; their results
		// are not used.
		Keywords.isKeyword("");
		ASTNode.getTokenNames();
		ASTManager.getASTManager();
	}
	
	/**
	 * Check if the user is licensed to run Progress Developer Studio for OpenEdge
	 * 
	 * @throws Exception
	 *             If there is a problem.
	 */
	private void checkLicense() throws Exception {
		String currentInstallVersion = CorePdtUtil.getDefaultProgressVersion();
		Proversion currentProversion =
				PlatformPlugin.getDefault().getPlatformSupport().getProversion(currentInstallVersion);

		if (currentProversion == null) {
			final String notLocateInstMsg = "Unable to locate installation information for OpenEdge version: "
					+ currentInstallVersion;

			// The dialog is posted to the display thread and appears later, while the exception
			// thrown below aborts activation right away.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(new Shell(), "OpenEdge Installation", notLocateInstMsg);
				}
			});

			System.err.println(notLocateInstMsg);
			throw new Exception(notLocateInstMsg);
		}
		
		// When both checks pass, the serial number of the second check takes precedence, as the
		// branches below show.
		OELicenseInfo checkOEA = new OELicenseInfo(currentProversion, 327);
		boolean canRunOEA = checkOEA.checkInstalled();
		OELicenseInfo checkStudio = new OELicenseInfo(currentProversion, 157);
		boolean canRunStudio = checkStudio.checkInstalled();
		if(canRunStudio) {
			setSerialNumber(checkStudio.getSerialNumber());
		} else if(canRunOEA) {
			setSerialNumber(checkOEA.getSerialNumber());
		}

		// Activation fails only when neither check reports an installation.
		if (!canRunOEA && !canRunStudio) {
			final String notLicensedMsg = "Not licensed to run Progress Developer Studio for OpenEdge for version: "
					+ CorePdtUtil.getDefaultProgressVersion();

			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(new Shell(), "OpenEdge License", notLicensedMsg);
				}
			});

			System.err.println(notLicensedMsg);
			throw new Exception(notLicensedMsg);
		}
	}
	
	/**
	 * Delete old temporary directory if present, and then create new temporary directory
	 */
	private void createTemporaryDirectory() {
		File tmpDir = CorePdtUtil.getPluginTemporaryDirectory(this).toFile();
		// Anything left in the temporary directory from an earlier session is removed on every
		// activation.
		CoreUtil.deleteDirectory(tmpDir);
		tmpDir.mkdirs();
	}
	
/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {

		// Each field is nulled after dispose so a repeated stop does not dispose it twice.
		// super.stop runs last.
		if (runtimeServer != null) {
			runtimeServer.dispose();
			runtimeServer = null;
		}
		
		if (runtimeManager != null) {
			runtimeManager.dispose();
			runtimeManager = null;
		}
		
		if (lexerCacheManger != null) {
			lexerCacheManger.dispose();
			lexerCacheManger = null;
		}

		super.stop(context);
	}


	/**
	 * Returns the shared instance.
	 *@return plugin
	 */
	public static OECommonServicesPlugin getDefault() {

		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not found.
	 *@param key
	 *@return string
	 */
	public static String getResourceString(String key) {

		ResourceBundle bundle = OECommonServicesPlugin.getDefault().getResourceBundle();

		try {

			return (bundle != null) ? bundle.getString(key) : key;

		} catch (MissingResourceException e) {
			return key;
		}

	}

	/**
	 * Returns the plugin's resource bundle.
	 *@return bundle
	 */
	public ResourceBundle getResourceBundle() {

		return resourceBundle;
	}

	/**
	 * Returns the active page.
	 * 
	 * @return active page
	 */
	public static IWorkbenchPage getActivePage() {

		OECommonServicesPlugin r = OECommonServicesPlugin.getDefault();

		IWorkbenchWindow window = r.getWorkbench().getActiveWorkbenchWindow();

		if (window == null) {
			return null;
		}

		// The window is looked up again here rather than reusing the checked local.
		return OECommonServicesPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Returns the active editor resource, or null.
	 * 
	 * @return Editor resource.
	 */
	public static IResource getEditorResource() {

		if (getActivePage() == null) {
			return null;
		}

		IEditorPart editor = getActivePage().getActiveEditor();

		// Check if we're in a multi-page editor (hard search)
		if (editor instanceof FormEditor) {
			FormEditor mpeditor = (FormEditor) editor;

			if (mpeditor.getActiveEditor() instanceof IEditorPart) {
				return (IResource) mpeditor.getActiveEditor().getEditorInput().getAdapter(IResource.class);
			}

			return (IResource) mpeditor.getEditorInput().getAdapter(IResource.class);
		}

		// This is checked after the FormEditor branch, which handles only non-null editors.
		if (editor == null) {
			return null;
		}

		return (IResource) editor.getEditorInput().getAdapter(IResource.class);
	}

	/**
	 * Gets the currently selected resource, or null.
	 * 
	 * @return resource selected in UI.
	 */
	public static IResource getSelectedResource() {

		if (getActivePage() == null) {
			return null;
		}

		ISelection selection = getActivePage().getSelection();

		if (selection instanceof IStructuredSelection && !(selection.isEmpty())) {
			IStructuredSelection ssel = (IStructuredSelection) selection;

			Object x = ssel.getFirstElement();

			if (x instanceof IResource) {
				return (IResource) x;
			}
		}

		return null;
	}

	/**
	 * Returns the first selected object, or null.
	 * 
	 * @return selected object
	 */
	public static Object getSelectedObject() {

		if (getActivePage() == null) {
			return null;
		}

		ISelection selection = getActivePage().getSelection();

		if (selection instanceof IStructuredSelection && !(selection.isEmpty())) {
			IStructuredSelection ssel = (IStructuredSelection) selection;

			return ssel.getFirstElement();
		}

		return null;
	}

	/**
	 * Returns the path of the active OpenEdge editor, or null.
	 * 
	 * @return Editor path
	 */
	public static IPath getEditorPath() {

		IResource resource = getEditorResource();

		// Without a workspace resource, the path falls back to a path-based editor input, such as
		// a file opened from outside the workspace.
		if (resource == null) {
			if (getActivePage() == null) {
				return null;
			}

			IEditorPart editor = getActivePage().getActiveEditor();

			if (editor == null) {
				return null;
			}

			IEditorInput input = editor.getEditorInput();

			if (input == null) {
				return null;
			}

			if (input instanceof IPathEditorInput) {
				return ((IPathEditorInput) (input)).getPath();
			}

			// Unknown editor input type.
			return null;
		}

		return resource.getLocation();
	}

	/**
	 * Returns the workspace instance.
	 * 
	 * @return Workspace
	 */
	public static IWorkspace getWorkspace() {

		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Gets the project for the specified resource.
	 * 
	 * @param key
	 *            The resource.
	 * @return The related project, or null.
	 */
	public static IProject getProject(String key) {

		IResource p = getWorkspace().getRoot().findMember(key);

		if (p == null) {
			return null;
		} else {
			// Each successful lookup also replaces the cached last used project.
			lastUsedProject = p.getProject();
			return p.getProject();
		}
	}

	/**
	 * Gets the project for the resource selected in the UI.
	 * 
	 * @return Project.
	 */
	public static IProject getProject() {
		// Get from the active selected editor.
		IResource ed = getEditorResource();
		// An editor resource is returned directly without updating lastUsedProject.
		if (ed != null) {
			return ed.getProject();
		}
		// get from active selected selection
		ISelection selection = null;
		try {
			selection = getActiveWorkbenchWindow().getSelectionService().getSelection();
		} catch (RuntimeException e) {
			// With no active window, the call chain throws. Null is returned and the cache is left
			// unchanged.
			return null;
		}
		// A null selection keeps the previously cached project as the result.
		if (selection != null) {
			StructuredSelection ssel = null;
			if (selection instanceof StructuredSelection) {
				ssel = (StructuredSelection) selection;
			}
			if ((ssel != null) && (!ssel.isEmpty())) {
				Object x = ssel.getFirstElement();
				// For a marker, the project comes from the resource it is attached to.
				if (x instanceof IMarker) {
					IMarker m = (IMarker) x;
					lastUsedProject = m.getResource().getProject();
				} else {
					if (x instanceof IResource) {
						IResource r = (IResource) x;
						lastUsedProject = r.getProject();
					} else {
						// Any other kind of first element clears the cache.
						lastUsedProject = null;
					}
				}
			} else {
				lastUsedProject = null;
			}
		}
		return lastUsedProject;
	}

	/**
	 * Returns the active workbench window.
	 * 
	 * @return IWorkbenchWindow
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * @param p
	 */
	public static void setProject(IProject p) {
		// This sets the value that getProject() returns when the selection is null.
		lastUsedProject = p;
	}
	
	/**
	 * Writes to the log.
	 * 
	 * @param pi_msg
	 *            Message to write to the log
	 */
	public static void log(String pi_plugIn, String pi_msg) {

		log(null, pi_plugIn, pi_msg, 20001);
	}

	/**
	 * Writes to the log.
	 * 
	 * @param pi_msg
	 *            Message to write to the log
	 * @param pi_info
	 *            Status code
	 */
	public static void log(String pi_plugIn, String pi_msg, int pi_info) {

		log(null, pi_plugIn, pi_msg, pi_info);
	}

	/**
	 * Writes to the log.
	 * 
	 * @param pi_info
	 *            Throwable
	 */
	public static void log(Throwable pi_info, String pi_plugIn) {

		log(pi_info, pi_plugIn, "An internal error occurred");
	}

	/**
	 * Writes to the log.
	 * 
	 * @param pi_ex
	 *            Exception to write to the log
	 * @param pi_msg
	 *            Message to write to the log
	 */
	public static void log(Throwable pi_ex, String pi_plugIn, String pi_msg) {

		log(pi_ex, pi_plugIn, pi_msg, 20001);
	}

	/**
	 * Writes to the log.
	 * 
	 * @param pi_info
	 *            Throwable
	 * @param pi_msg
	 *            Message to write to the log
	 * @param pi_code
	 *            status code
	 */
	public static void log(Throwable pi_info, String pi_plugIn, String pi_msg, int pi_code) {
		
		if (plugin != null) {
			Level priority = Level.ERROR;
			int statusCode = IStatus.ERROR;
			int statusLevel = ERROR;
			// Codes map to severities: 20010 is warning, 20020 is info, 20030 and 20040 are debug,
			// and any other code is error. For example, with logLevel 2, a 20020 message has
			// status level 3, so it is left out of the Eclipse log but still goes to the mapped
			// log4j loggers.
			if (pi_code == 20010) {
				priority = Level.WARN;
				statusCode = IStatus.WARNING;
				statusLevel = WARNING;
			} else if (pi_code == 20020) {
				priority = Level.INFO;
				statusCode = IStatus.INFO;
				statusLevel = INFO;
			} else if (pi_code == 20040 || pi_code == 20030) {
				priority = Level.DEBUG;
				statusCode = IStatus.INFO;
				statusLevel = DEBUG;
			}
			// Every call reaches analytics, whatever the configured log level.
			AnalyticsHandler.getInstance().trackException(pi_info, pi_plugIn + pi_msg);

			if(plugin.logLevel >= statusLevel)
				plugin.getLog().log(
						new Status(statusCode, pi_plugIn, pi_code, (pi_msg != null ? pi_msg : "Unknown error message"),
								pi_info));
			// Keys are plug-in IDs and values are comma-separated logger names. The map stays
			// empty until initializeLoggerParams has loaded it, so earlier calls only use the
			// Eclipse log.
			if (properties.keySet().contains(pi_plugIn)) {
				for (String feature : properties.getProperty(pi_plugIn).split(",")) {
					LogManager.getLogger(feature.trim()).log(priority, pi_msg, pi_info);
				}
			}
		} else {
			// Before the plug-in instance exists, messages go to the file logger instead.
			FileErrorLogger.log(pi_msg, pi_plugIn, pi_info);
		}

	}

	/**
	 * Start the runtime server for the AVM
	 */
	public void startRuntimeServer(int min, int max) {
		// The running server is disposed before it is replaced, so only one server is referenced
		// at a time.
		if (runtimeServer != null) {
			runtimeServer.dispose();
		}
		
		// setup and start the server in a thread so it won't block this.
		runtimeServer = new RuntimeServer();
		runtimeServer.setMinPort(min);
		runtimeServer.setMaxPort(max);
		Thread t = new Thread(runtimeServer);
		// A daemon thread does not keep the JVM running at shutdown.
		t.setDaemon(true);
		t.start();
	}
	
	/**
	 * Get the runtime server for the AVM
	 */
	public RuntimeServer getRuntimeServer() {
		return runtimeServer;
	}
	
	/**
	 * Check if PVM Error logs are enabled
	 */
	public boolean isPVMLoggingEnabled() {
		
		return isPVMLoggingEnabled;
	}
	
	/**
	 * @return Runtime manager
	 */
	public IAVMRuntimeManager getRuntimeManager() {
		return runtimeManager;
	}

	/**
	 * show/hide Classic Software Update menu based on the preference
	 */
	public static void updateClassicSoftwareUpdatesMenuVisibility() {
		try {
			final boolean isEnableClassicSWUpdates = getDefault().getPreferenceStore().getBoolean(
					"enable.classic.software.updates");
			IWorkbench workbench = PlatformUI.getWorkbench();

			if (workbench != null) {
				boolean isEnabledEclipseUpdates = workbench.getPreferenceStore().getBoolean(UIACTIVITIES_ECLIPSE_CLASSIC_UPDATE);
				final IWorkbenchActivitySupport workbenchActivitySupport = workbench.getActivitySupport();
				
				if (workbenchActivitySupport != null) {
					final IActivityManager activityManager = workbenchActivitySupport
							.getActivityManager();
					
					// The set is copied because the activity support takes the whole set of
					// enabled IDs.
					Set enabledActivityIds = new HashSet((activityManager.getEnabledActivityIds()));

					// The classic activity is enabled only when classic updates are on and Eclipse
					// classic updates are off. For example, classic on with Eclipse on means it is
					// removed.
					if(isEnabledEclipseUpdates || !isEnableClassicSWUpdates) {
						enabledActivityIds.remove(CLASSIC_SOFTWARE_UPDATES_ENABLEMENT_ACTIVITY);
					}
					else if (!isEnabledEclipseUpdates && isEnableClassicSWUpdates) {
						enabledActivityIds.add(CLASSIC_SOFTWARE_UPDATES_ENABLEMENT_ACTIVITY);
					}

					final Set enabledActivitySet = enabledActivityIds;

					final Display display = Display.getDefault();
					if (display != null) {
						// syncExec applies the change on the UI thread before this method returns.
						display.syncExec(new Runnable() {

							@Override
							public void run() {
								workbenchActivitySupport
										.setEnabledActivityIds(enabledActivitySet);
							}
						});
					}
					
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	private void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	private String telerikVersion = "";

	public String getTelerikWinFormsVersion() {
		// An empty string means not loaded yet. If the file cannot be read or has no
		// TelerikAssemblyVersion, the value stays empty and the load is tried again on each call.
		if ("".equals(telerikVersion)) {
			InputStream inputStream = null;
			Properties props = new Properties();
			try {
				URL url = new URL("platform:/plugin/" + PLUGIN_ID + "/telerik.properties");
				inputStream = url.openConnection().getInputStream();
				props.load(inputStream);
				telerikVersion = props.getProperty("TelerikAssemblyVersion", "");
			} catch (IOException e) {
				log(e, PLUGIN_ID, "Problem occured in reading the 'telerik.properties''");
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		return telerikVersion;
	}

	private LexerCacheManager lexerCacheManger;
	
}
