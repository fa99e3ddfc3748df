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
        // After stop, getDefault makes a new plug-in with a new manager.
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
        // Without a running platform (the language server) the plug-in is made on first use.
        if (plugin == null)
            new HelpPlugin();
        return plugin;
    }
    
	public HelpManager getHelpManager() {
		if (helpManager == null) {
			// The manager is made empty; help files load on its first lookup.
			helpManager = new HelpManager();
		}
		return helpManager;
	}
}
