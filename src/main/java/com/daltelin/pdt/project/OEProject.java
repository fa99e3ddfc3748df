package com.daltelin.pdt.project;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import com.daltelin.core.runtime.IAVMClient;
import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.project.util.OEProjectUtil;

/**
 * An ABL project: a workspace project with the nature {@link #NATURE_ID}. Its settings are the
 * project's properties, its PROPATH the .propath file in the project folder (by default the
 * project folder itself, "@{ROOT}"), its databases those listed in .dbconnection. A project set
 * to use the workspace AVM (pvm_use_workspace_avm) shares the shared AVM's PROPATH.
 */
public class OEProject extends AbstractAVMOwner implements IOpenEdgeProject
{
	public static final String NATURE_ID = "com.daltelin.pdt.text.progressNature"; //$NON-NLS-1$

	private final IProject project;

	private final OEProjectConfiguration configuration;

	public OEProject(IProject project)
	{
		this.project = project;
		this.configuration = new OEProjectConfiguration(this);
	}

	/**
	 * The ABL project of a workspace project, or null.
	 */
	public static OEProject getOEProject(IProject project)
	{
		OEProjectPlugin plugin = OEProjectPlugin.getDefault();
		return plugin == null ? null : (OEProject) plugin.getOpenEdgeModel().getOpenEdgeProject(project);
	}

	public static OEProject getOEProject(IResource resource)
	{
		return resource == null ? null : getOEProject(resource.getProject());
	}

	public IProject getProject()
	{
		return project;
	}

	@Override
	public String getName()
	{
		return project.getName();
	}

	@Override
	public IPath getLocation()
	{
		return project.getLocation();
	}

	@Override
	public OEProjectConfiguration getConfiguration()
	{
		return configuration;
	}

	@Override
	protected OEPropertyStore getPropertyStore()
	{
		return OEPropertyStore.getOEPropertyStore(project);
	}

	@Override
	protected List<DatabaseConnectionProfile> getDatabaseConnectionProfiles()
	{
		return OEProjectPlugin.getDefault().getDatabaseConnectionManager().getProjectDBConnectionProfiles(project);
	}

	/**
	 * The project folder as the one source folder.
	 */
	@Override
	protected PropathEntry[] getDefaultPropathEntries()
	{
		PropathEntry root = new PropathEntry("src"); //$NON-NLS-1$
		root.setPath("@{ROOT}"); //$NON-NLS-1$
		root.setEnvironment(new PropathEnvironmentEntry("all")); //$NON-NLS-1$
		root.setPlatformEntry(new PropathPlatformEntry("All")); //$NON-NLS-1$
		return new PropathEntry[] { root };
	}

	/**
	 * The shared AVM's PROPATH when the project uses the workspace AVM, else its own.
	 */
	@Override
	public IPropathHandler getPropathHandler()
	{
		if (isTrue("pvm_use_workspace_avm")) return SharedAVM.getInstance().getPropathHandler(); //$NON-NLS-1$
		return super.getPropathHandler();
	}

	/**
	 * The shared AVM's runtime when the project uses it, else its own.
	 */
	@Override
	public IAVMClient getRuntime()
	{
		if (isTrue("pvm_use_workspace_avm")) return SharedAVM.getInstance().getRuntime(); //$NON-NLS-1$
		return super.getRuntime();
	}

	public String getProperty(String property)
	{
		return OEProperties.getProperty(project, property);
	}

	public boolean isTrue(String property)
	{
		return OEProperties.isTrue(project, property);
	}

	public IResource file2resource(String fileName)
	{
		return OEProjectUtil.file2resource(project, fileName);
	}

	/**
	 * A path as stored: relative to the project when it lies in the project folder.
	 */
	public String getRealPath(String path)
	{
		IPath p = new Path(path);
		IPath location = project.getLocation();
		if (location != null && p.isAbsolute() && location.isPrefixOf(p)) return p.makeRelativeTo(location).toString();
		return path;
	}

	/**
	 * A stored path as shown: a path relative to the project starts with @{ROOT}, which
	 * {@link ConfigurationVariablesUtil#getResolvedPath} turns into the project folder.
	 */
	public String getVirtualPath(String path)
	{
		IPath p = new Path(path);
		if (p.isAbsolute() || path.startsWith("@{")) return path; //$NON-NLS-1$
		return "@{ROOT}/" + p.toString(); //$NON-NLS-1$
	}

	public void reloadDatabases()
	{
		OEProjectPlugin.getDefault().getDatabaseConnectionManager().clearCache();
		startDatabases();
	}

	/**
	 * Tells the runtime of an IDE event (such as "before-run" of a file) when the project
	 * publishes IDE events (pvm_oeide_events).
	 */
	public void publishEvent(String event, String fileName, Object data)
	{
		IAVMClient runtime = getRuntime();
		if (runtime == null || !isTrue("pvm_oeide_events")) return; //$NON-NLS-1$
		runtime.runProgressCommand(new ProgressCommand(0, "publishevent", event + " " + fileName)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public <T> T getAdapter(Class<T> adapter)
	{
		if (adapter.isInstance(project)) return adapter.cast(project);
		if (adapter.isInstance(this)) return adapter.cast(this);
		return null;
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
