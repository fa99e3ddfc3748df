package com.daltelin.pdt.project.sharedavm;

import java.util.List;

import org.eclipse.core.runtime.IPath;

import com.daltelin.pdt.project.AbstractAVMConfiguration;
import com.daltelin.pdt.project.AbstractAVMOwner;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.OEPropertyStore;
import com.daltelin.pdt.project.ProjectPropath;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.RuntimePVM;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;

/**
 * The shared AVM: one runtime that projects set to use the workspace AVM share. Its settings are
 * the project plug-in's preferences under the prefix "sharedavm", its files (.propath,
 * .dbconnection, assemblies.xml, toolbox.xml) live in the folder "sharedavm" of the plug-in's
 * state location.
 */
public class SharedAVM extends AbstractAVMOwner
{
	public static final String NAME = "Shared AVM"; //$NON-NLS-1$

	private static SharedAVM instance;

	private final AbstractAVMConfiguration configuration = new AbstractAVMConfiguration()
	{
		@Override
		protected OEPropertyStore getPropertyStore()
		{
			return SharedAVM.this.getPropertyStore();
		}

		@Override
		protected IPath getDefaultWorkingDirectory()
		{
			return getLocation();
		}

		@Override
		protected IOpenEdgeProject getOpenEdgeProject()
		{
			return null;
		}
	};

	/**
	 * The shared AVM's runtime.
	 */
	public static RuntimePVM getSharedAVM()
	{
		return (RuntimePVM) getInstance().getRuntime();
	}

	/**
	 * True when the shared AVM's process runs.
	 */
	public static boolean isRuntimeStarted()
	{
		return getInstance().getRuntime() != null && getInstance().getRuntime().isConnected();
	}

	@Override
	protected boolean isSharedRuntime()
	{
		return true;
	}

	public static synchronized SharedAVM getInstance()
	{
		if (instance == null) instance = new SharedAVM();
		return instance;
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	@Override
	public IPath getLocation()
	{
		IPath location = OEProjectPlugin.getDefault().getStateLocation().append("sharedavm"); //$NON-NLS-1$
		location.toFile().mkdirs();
		return location;
	}

	@Override
	public AbstractAVMConfiguration getConfiguration()
	{
		return configuration;
	}

	public AbstractAVMConfiguration getAVMOwnerConfiguration()
	{
		return configuration;
	}

	public AbstractAVMConfiguration getSharedAVMConfiguration()
	{
		return configuration;
	}

	@Override
	protected OEPropertyStore getPropertyStore()
	{
		return OEPropertyStore.getOEPropertyStore(null);
	}

	public String getProperty(String key)
	{
		return getPropertyStore().getProperty(key);
	}

	public IPath getToolboxLocation()
	{
		return getLocation().append("toolbox.xml"); //$NON-NLS-1$
	}

	@Override
	protected List<DatabaseConnectionProfile> getDatabaseConnectionProfiles()
	{
		return OEProjectPlugin.getDefault().getDatabaseConnectionManager().getSharedAVMDBConnectionProfiles();
	}

	/**
	 * No entries: the shared AVM's PROPATH holds what the user adds.
	 */
	@Override
	protected PropathEntry[] getDefaultPropathEntries()
	{
		return new PropathEntry[0];
	}

	@Override
	protected ProjectPropath createPropathHandler()
	{
		return new SharedAVMPropath(getLocation(), this);
	}

	@Override
	public SharedAVMPropath getPropathHandler()
	{
		return (SharedAVMPropath) getOEProjectPropathHandler();
	}

	/**
	 * Reads the .propath file again, so that a file changed outside the pages is seen.
	 */
	public void updatePropathFileChangeListener()
	{
		refreshPropath();
	}
}
