package com.daltelin.pdt.project;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import com.daltelin.core.runtime.IAVMClient;
import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.pdt.core.OECommonServicesPlugin;

import com.daltelin.pdt.project.builder.BuildManager;
import com.daltelin.pdt.project.builder.IIncludeTracker;
import com.daltelin.pdt.project.builder.IncludeTracker;
import com.daltelin.pdt.project.codeinfo.CodeModelManager;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.preferences.OEProjectPreferences;
import com.daltelin.pdt.project.sharedavm.SharedAVM;

/**
 * Activator of the project plug-in (com.daltelin.pdt.project): holds the ABL project model, the
 * database connection profiles, the build manager, the include tracker and the code models, and
 * starts the shared AVM and the runtime of each ABL project, open at start or created or opened
 * later, once the core plug-in has passed its licence check.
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
		// the shared AVM runs in its own folder until another working directory is set
		getPreferenceStore().setDefault("sharedavm.pvm_workdir", SharedAVM.getInstance().getLocation().toOSString()); //$NON-NLS-1$
		projectManager = new OEProjectManager();
		databaseConnectionManager = new DatabaseConnectionManager();
		buildManager = new BuildManager();
		includeTracker = new IncludeTracker();
		codeModelManager = new CodeModelManager();
		projectManager.addOpenEdgeProjectListener(new IOpenEdgeProjectListener()
		{
			public void projectCreated(IOpenEdgeProject project)
			{
				startRuntime(project);
			}

			public void projectDeleted(IOpenEdgeProject project)
			{
				// its runtime is left as it is
			}
		});
		initialized = true;
		startRuntimes();
	}

	/**
	 * Starts the shared AVM, which the scratch pad uses, and the runtime of each open ABL project.
	 * The core plug-in calls this too when it has passed its licence check after this plug-in
	 * started.
	 */
	public void startRuntimes()
	{
		if (!initialized) return;
		startRuntime(SharedAVM.getInstance());
		for (IOpenEdgeProject project : projectManager.getOpenEdgeProjects())
			startRuntime(project);
	}

	/**
	 * Starts the owner's runtime (for a project, the shared one when the project uses it) in a
	 * job, behind the licence check as the runtime server is: nothing starts before the core
	 * plug-in has started that server. The job belongs to the family of the runtime, so that a
	 * compile can wait for it.
	 */
	void startRuntime(final IAVMOwner owner)
	{
		OECommonServicesPlugin core = OECommonServicesPlugin.getDefault();
		if (core == null || core.getRuntimeServer() == null) return;
		final IAVMClient runtime = owner.getRuntime();
		if (!(runtime instanceof RuntimePVM)) return;
		Job job = new Job("Starting the runtime of " + owner.getName()) //$NON-NLS-1$
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				if (((RuntimePVM) runtime).start()) return Status.OK_STATUS;
				IStatus status = runtime.getConfiguration().getConfigurationStatus();
				return new Status(IStatus.WARNING, PLUGIN_ID, "The runtime of " + owner.getName() + " could not be started" //$NON-NLS-1$ //$NON-NLS-2$
						+ (status.isOK() ? "" : ": " + status.getMessage())); //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			public boolean belongsTo(Object family)
			{
				return family == runtime;
			}
		};
		job.setSystem(true);
		job.schedule();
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
