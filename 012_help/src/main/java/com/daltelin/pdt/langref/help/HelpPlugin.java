package com.daltelin.pdt.langref.help;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Language Reference Plugin home.
 * 
 */
public class HelpPlugin extends Plugin {

    /** Plugin ID symbolic name */
    public static final String PLUGIN_ID = "com.daltelin.pdt.langref.help";

    // The shared instance
    private static HelpPlugin plugin = null;
    
	private HelpManager helpManager;

    /**
     * Create plugin instance.
     */
    public HelpPlugin() {
        super();
        // Set at construction so getDefault works before start is called.
        plugin = this;
    }

    /**
     * This method is called upon plug-in activation
     */
    @Override
    public void start(BundleContext context) throws Exception {
    	super.start(context);
		if (helpManager == null) {
			// The manager is made empty; help files load on its first lookup.
			helpManager = new HelpManager();
		}
    }

    /**
     * This method is called when the plug-in is stopped
     * @throws Exception 
     */
    @Override
    public void stop(BundleContext context) throws Exception {
    	super.stop(context);
        // After stop, getDefault and getHelpManager return null, so callers must check.
        plugin = null;
		if (helpManager != null) {
			helpManager=null;
		}
    }

    /**
     * Get plugin instance.
     * 
     * @return plugin instance
     */
    public static HelpPlugin getDefault() {
        return plugin;
    }
    
	public HelpManager getHelpManager() {
		return helpManager;
	}
}
