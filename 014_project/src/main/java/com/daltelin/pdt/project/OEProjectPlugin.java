package com.daltelin.pdt.project;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import com.daltelin.pdt.project.builder.BuildManager;
import com.daltelin.pdt.project.builder.IIncludeTracker;
import com.daltelin.pdt.project.builder.IncludeTracker;
import com.daltelin.pdt.project.codeinfo.CodeModelManager;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.preferences.OEProjectPreferences;

/**
 * Activator of the project plug-in (com.daltelin.pdt.project): holds the ABL project model, the
 * database connection profiles, the build manager, the include tracker and the code models.
 */
public class OEProjectPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.daltelin.pdt.project"; //$NON-NLS-1$

	private static OEProjectPlugin plugin;

	private OEProjectManager projectManager;

	private DatabaseConnectionManager databaseConnectionManager;

	private BuildManager buildManager;

	private IIncludeTracker includeTracker;

	private CodeModelManager codeModelManager;

	private boolean initialized;

	public OEProjectPlugin()
	{
		plugin = this;
	}

	public static OEProjectPlugin getDefault()
	{
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		OEProjectPreferences.initDefaults(getPreferenceStore());
		projectManager = new OEProjectManager();
		databaseConnectionManager = new DatabaseConnectionManager();
		buildManager = new BuildManager();
		includeTracker = new IncludeTracker();
		codeModelManager = new CodeModelManager();
		initialized = true;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		initialized = false;
		includeTracker.dispose();
		projectManager.dispose();
		plugin = null;
		super.stop(context);
	}

	/**
	 * True once the plug-in has started and its managers exist.
	 */
	public boolean isInitialized()
	{
		return initialized;
	}

	public IOpenEdgeModel getOpenEdgeModel()
	{
		return projectManager;
	}

	public OEProjectManager getProjectManager()
	{
		return projectManager;
	}

	public DatabaseConnectionManager getDatabaseConnectionManager()
	{
		return databaseConnectionManager;
	}

	public BuildManager getBuildManager()
	{
		return buildManager;
	}

	public IIncludeTracker getIncludeTracker()
	{
		return includeTracker;
	}

	public CodeModelManager getCodeModelManager()
	{
		return codeModelManager;
	}
}
