/*
 * Provides the plugin's lifecycle and its shared per-session services for the ABL text editor. The
 * constructor stores the singleton. start defers the real setup to initialize until this bundle
 * reports STARTED and is ACTIVE. stop releases whatever was created and unregisters listeners.
 * Most services (scanner, outline filters, actions, colors, annotations, appbuilder client) are
 * created lazily on first request and kept in fields until stop. A preference listener reacts to
 * keyword-casing changes by clearing casing markers in a background job. A window listener hides
 * the analytics preference page in each newly opened window.
 */
package com.daltelin.pdt.text;

import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.OEExternal;
import com.daltelin.pdt.core.analytics.AnalyticsHandler;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.actions.OEActionManager;
import com.daltelin.pdt.text.annotations.AnnotationManager;
import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizardPage;
import com.daltelin.pdt.text.editor.IAppbuilderClient;
import com.daltelin.pdt.text.editor.rules.ABLPartitionScanner;
import com.daltelin.pdt.text.editor.rules.SharedTextColors;
import com.daltelin.pdt.text.preferences.OEColorPreferencesManager;
import com.daltelin.pdt.text.views.outline.OutlineFilterManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

/**
 * The main plugin class.
 *
 */
public class OEPlugin extends AbstractUIPlugin {

	public static final String ABL_PARTITIONING= "__abl_partitioning"; //$NON-NLS-1$
	/**
	 * Created on first call to getABLPartitionScanner and then shared by every caller for the life
	 * of the plugin.
	 */
	private ABLPartitionScanner fPartitionScanner;
	
	/** Plugin ID */
	public final static String PLUGIN_ID = "com.daltelin.pdt.text"; //$NON-NLS-1$
	
	public static final String CLASS_ID = "com.daltelin.pdt.text"; //$NON-NLS-1$
	
	/** Singleton instance of this plugin */	
	private static OEPlugin instance;
	/** The outline filter manager */
	private OutlineFilterManager filterManager;
	/** Manages actions on this plugin */
	private OEActionManager actionManager;
	
	/** Stores shared text colors at the plugin level */
	private SharedTextColors sharedTextColors;
	/** Sees if any build property changes have occured*/
	private BuildPropertyListener buildPropertyListener;
		
	/** OpenEdge annotation manager for plugin level access */
	private AnnotationManager annotationManager;
	
	/** Maps color constants to colors for the OpenEdge editor. **/
	private OEColorPreferencesManager colorPreferences;
	
	/** Reference to the appbuilder client used in this session */
	private IAppbuilderClient appbuilderClient;
	
    /**
     * Holds one validator per definition mode: registering again for the same mode replaces the
     * earlier validator, and a mode never registered maps to null.
     */
    private Map<DefineServiceInterfaceWizardPage.DefinitionMode, ISchemaValidator> validatorRegistry = new HashMap<DefineServiceInterfaceWizardPage.DefinitionMode, ISchemaValidator>();

    /**
     * Kept in a field so stop can remove the exact instance that start registered with the
     * workbench.
     */
    private IWindowListener        windowListener;

    /** The preferences when there is no bundle (see getPreferenceStore) */
    private final IPreferenceStore memoryStore = new PreferenceStore();
    
    /**
	 * Creates a new plugin instance.
	 */
	public OEPlugin() {
		super();
		// The singleton is set during construction, so getDefault returns this object as soon as
		// the framework has built the plugin.
		instance = this;
		
		//Remove the Analytics preference node.
		PreferenceManager pm = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getPreferenceManager() : null;
		// The workbench may supply no preference manager, in which case the analytics node is
		// simply left in place.
		if (pm != null){
			pm.remove("com.daltelin.pdt.text.preferences.analytics");
		}
		
	}

	/**
	 * Get the singleton instance of the default plugin
	 * @return the default plugin
	 */
	public static OEPlugin getDefault() {
		// Constructing an OEPlugin assigns the static instance inside the constructor, so the
		// discarded new expression is enough for the return below to see it.
		if (instance == null){
			new OEPlugin();
		}
		
		return instance;
	}
		
	/**
	 * Without a running platform (the language server) the plug-in has no bundle: its preferences
	 * are then kept in memory, with the defaults.
	 */
	@Override
	public IPreferenceStore getPreferenceStore() {
		return getBundle() != null ? super.getPreferenceStore() : memoryStore;
	}

	/**
	 * Synchronized so that two first calls cannot each build a scanner and one of them get a
	 * different instance.
	 */
	public synchronized ABLPartitionScanner getABLPartitionScanner() {
		if (fPartitionScanner == null)
			fPartitionScanner= new ABLPartitionScanner();
		return fPartitionScanner;
	}
	
	/*
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(BundleContext)
	 */
	@Override
    public void start(final BundleContext context) throws Exception {
		super.start(context);
		
		final BundleContext bundleContext = context;

    	// initialize waits for this bundle's STARTED event while the bundle is ACTIVE rather than
    	// running inside start. The listener removes itself after that first run, so initialize
    	// happens only once per activation.
    	bundleContext.addBundleListener(new SynchronousBundleListener(){

			public void bundleChanged(final BundleEvent event) {
        		// Events for other bundles pass through untouched.
        		if (event.getBundle() == getBundle()) {
        			switch(event.getType()) {
        			case BundleEvent.STARTED:
        				if (getBundle().getState() == Bundle.ACTIVE) {
        					initialize();
        					bundleContext.removeBundleListener(this);
        				}
        				break;
        			}
        		}
        	}

    	});    	
		
		// Registered on every start; the matching removal is in stop.
		windowListener = new WindowListener();
		PlatformUI.getWorkbench().addWindowListener(windowListener);
	}

	 /* registers a validator with a definition mode so it can be used
     * by the appropriate wizard page
     */
    public void registerValidator(DefineServiceInterfaceWizardPage.DefinitionMode mode, ISchemaValidator validator) {
        validatorRegistry.put(mode, validator);
    }
    
    /* retrieves the appropriate validator for the provided mode */
    public ISchemaValidator getSchemaValidator(DefineServiceInterfaceWizardPage.DefinitionMode mode) {
        // Returns null when no validator has been registered for the mode.
        return validatorRegistry.get(mode);
    }
    
    /**
     * Initializes itself. Called upon the plug-in activation.
     */
	private void initialize() {
		// create a temp dir where pdt(client) could store transient stuff, 
		// like a map file and a tcl file.
		createTemporaryDirectory();
		
		// The Data Object page of Define Service Interface reads its schema files through this.
		registerValidator(DefineServiceInterfaceWizardPage.DefinitionMode.DataObject, new DataObjectSchemaValidator());
		
		// Stored in a field so stop can unregister the same listener from the preference store.
		buildPropertyListener = new BuildPropertyListener();
	    this.getPreferenceStore().addPropertyChangeListener(buildPropertyListener);
	    
		
		OEExternal externalApp = OEExternal.getDefault();
		// Event code 1 is sent once setup is complete; stop sends code 2 before any cleanup.
		externalApp.sendOEEvent(1, this);
	}
	
	/**
	 * Creates a new location where pdt(client) could 
	 * store transient stuff , like a tcl file and a map file
	 */
	private void createTemporaryDirectory(){
		// Deleting first and then recreating means every activation begins with an empty
		// directory, discarding anything left from an earlier session; mkdirs also creates missing
		// parent folders.
		File tmpDir = CorePdtUtil.getPluginTemporaryDirectory(this).toFile();
		//just in case the folder exists, delete it.
		CoreUtil.deleteDirectory(tmpDir);
		//create the folder.
		tmpDir.mkdirs();
	}
	
	
	@Override
	public void stop(final BundleContext context) throws Exception {
		OEExternal externalApp = OEExternal.getDefault();
		// The external notification goes out first, while every service is still alive; super.stop
		// runs last, after this plugin's own cleanup.
		externalApp.sendOEEvent(2, this);
		
		if (filterManager != null) {
			filterManager.dispose();
			filterManager = null;
		}

		if (sharedTextColors != null) {
			sharedTextColors.dispose();
			sharedTextColors = null;
		}

		if (colorPreferences != null) {
			this.colorPreferences.dispose();
			this.colorPreferences = null;
		}
		
		// With the reference cleared, the next getAppbuilderClient call looks up the extension
		// registry again.
		this.appbuilderClient = null;
		
		final IPreferenceStore ps = this.getPreferenceStore();
		ps.removePropertyChangeListener(buildPropertyListener);

		PlatformUI.getWorkbench().removeWindowListener(windowListener);

		
		super.stop(context);
	}

	/**
	 * get the outline filter manager
	 * @return the filter manager
	 */
	public synchronized OutlineFilterManager getFilterManager(){
		if (filterManager == null){
			filterManager = new OutlineFilterManager();
			// Filtering is set up only once, when the manager is first created.
			filterManager.intializeFiltering();
		}
		return filterManager;
	}
	
	/**
	 * Get the action manager for this plugin
	 * @return the action manager
	 */
	public synchronized OEActionManager getActionManager(){
		if (actionManager == null){
			actionManager = new OEActionManager();
		}
		return actionManager;
	}

	public SharedTextColors getSharedTextColors() {
		// Colors are rebuilt both when never created and when an earlier set has been disposed.
		if (sharedTextColors == null || sharedTextColors.isDisposed()){
			final Display display = Display.getDefault();
			
			//Display may be null if the UI is shutting down when this code runs.
			//Just return since bad things happen if you don't.
			if (display == null)
				return null;
			
			// syncExec blocks until the runnable has run on the display thread, so the field
			// assigned inside it is already set when the return below reads it.
			display.syncExec(new Runnable() {
				public void run() {
					sharedTextColors = new SharedTextColors(display, getPreferenceStore());
				}
			});
		}
		
		return sharedTextColors;
	}
	
	/**
	 * Listens for build meta information changes.
	 *
	 */
	private class BuildPropertyListener implements IPropertyChangeListener {

	    /*
	     * @see IPropertyChangeListener#propertyChange(PropertyChangeEvent)
	     */
	    public void propertyChange(PropertyChangeEvent event) {
	      String prop = event.getProperty();
	      // Only a change to the keywordCasing preference triggers work; every other property is
	      // ignored.
	      if ("keywordCasing".equals(prop)) { //$NON-NLS-1$
	        deleteKeywordCasingMarkers();
	      }
	    }

	    private void deleteKeywordCasingMarkers() {
	      Job j = new Job("Delete keyword casing markers") {

	        @Override
	        protected IStatus run(IProgressMonitor monitor) {
	          // Progress counts one unit per OpenEdge project. The deletion runs as a job so the
	          // preference change itself does not wait for it.
	          IOpenEdgeProject[] oeProjects = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProjects();
	          monitor.beginTask("Delete keyword casing markers", oeProjects.length);
	          
	          try {
	            for (IOpenEdgeProject oeProject : oeProjects) {
	              // Cancelling skips the remaining projects without leaving the loop, so done is
	              // still called and the job still reports OK.
	              if (monitor.isCanceled())
	                continue;
	              
	              IProject project = oeProject.getProject();
	              // true also removes markers of subtypes, and DEPTH_INFINITE clears them from
	              // every resource inside the project.
	              project.deleteMarkers("com.daltelin.pdt.text.casing", true, //$NON-NLS-1$
	                  IResource.DEPTH_INFINITE);
	              monitor.worked(1);
	            }
	          } catch (CoreException e) {
	              // A failure on one project ends the loop for all projects after it; the error is
	              // logged and the job still returns OK.
	              OECommonServicesPlugin.log(e, PLUGIN_ID);
	          }
	          
	          monitor.done();
	          return Status.OK_STATUS;
	        }
	        
	      };

	      // Scheduling with the marker rule for the workspace root keeps this job from running at
	      // the same time as other jobs holding marker rules in the workspace.
	      j.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().markerRule(ResourcesPlugin.getWorkspace().getRoot()));
	      j.schedule();
	    }

	}

	/**
	 * get the annotation manager for the plugin
	 * @return the annotation manager
	 */
	public synchronized AnnotationManager getAnnotationManager(){
		if (annotationManager == null){
			annotationManager = new AnnotationManager();
			// The manager is initialized once, right after it is first created.
			annotationManager.initialize();
		}

		return annotationManager;
	}
	
	/**
	 * get the color preferences manager.
	 * @return the color preferences manager.
	 */
	public synchronized OEColorPreferencesManager getColorPreferences(){
		if (colorPreferences == null){
			colorPreferences = new OEColorPreferencesManager();
		}
		
		return colorPreferences;
	}

	/**
	 * This method returns the appbuilder client.  Creates a new client if necessary.
	 * @return the appbuilder client
	 */
	public synchronized IAppbuilderClient getAppbuilderClient(){
		// If no client could be created the field stays null, so each later call searches the
		// extension registry again.
		if (appbuilderClient == null){
			appbuilderClient = this.createAppbuilderClient();
		}
		
		return appbuilderClient;
	}
	
	/**
	 * Create the appbuilder client from the first contributed extension
	 * of the right type.
	 * @return the appbuilder client, or null if none was contributed
	 */
	private IAppbuilderClient createAppbuilderClient(){
		// The order in which the registry returns elements decides which contribution wins.
		IAppbuilderClient client = null;
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.daltelin.pdt.text.appbuilderclient");
        for (int i=0; i< elements.length; i++)
        {
            Object contributor = null;
            try {
                    // If instantiation throws, contributor stays null and falls to the else
                    // branch, so that element is also reported as the wrong type.
                    contributor = elements[i].createExecutableExtension("class"); //$NON-NLS-1$
            } catch (CoreException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.project"); //$NON-NLS-1$
            }
            if (contributor instanceof IAppbuilderClient)
            {
                client = (IAppbuilderClient) contributor;
                break;
            }
            else
            {
                // Logged once for each skipped element; the loop keeps trying the next one.
                OECommonServicesPlugin.log(null, "com.daltelin.pdt.project", "appbuilder client class element was not of type " + IAppbuilderClient.class.getName()); //$NON-NLS-1$
            }
        }

        return client;
	}
	
	/**
	 * Only windowOpened does anything; the other callbacks are empty.
	 */
	private class WindowListener implements IWindowListener {
		 /*
	     * @see org.eclipse.ui.IWindowListener#windowActivated(org.eclipse.ui.IWorkbenchWindow)
	     */
	    public void windowActivated(IWorkbenchWindow window) {
	    	
	    }
	    
	    /* 
	     * @see org.eclipse.ui.IWindowListener#windowDeactivated(org.eclipse.ui.IWorkbenchWindow)
	     */
	    public void windowDeactivated(IWorkbenchWindow window) {
	    	
	    }

	    /* 
	     * @see org.eclipse.ui.IWindowListener#windowClosed(org.eclipse.ui.IWorkbenchWindow)
	     */
	    public void windowClosed(IWorkbenchWindow window) {
	    }

	    /* 
	     * @see org.eclipse.ui.IWindowListener#windowOpened(org.eclipse.ui.IWorkbenchWindow)
	     */
	    public void windowOpened(IWorkbenchWindow window) {
	    	//Hide the Analytics preference page when analytics is enabled by default.
			if (AnalyticsHandler.getInstance().isDefaultEnabled()){
				// The path goes from the core preference page through the advanced page to the
				// analytics page, so only that nested node is removed.
				String prefPath = "/com.daltelin.pdt.core.preferencePage/com.daltelin.pdt.core.preferences.advanced/com.daltelin.pdt.text.preferences.analytics"; //$NON-NLS-1$
				PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
				if (pm != null){
					pm.remove(prefPath);
				}
			}
	    }

	}
}
