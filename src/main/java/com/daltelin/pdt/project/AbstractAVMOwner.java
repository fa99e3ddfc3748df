package com.daltelin.pdt.project;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.runtime.IAVMClient;
import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.core.runtime.IAVMRuntimeListener;
import com.daltelin.core.runtime.IAssemblyReference;
import com.daltelin.core.runtime.IDatabaseSchemaReference;
import com.daltelin.core.runtime.IPropath;
import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.codeinfo.CodeModelContext;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.connection.SuperProcedureManager;

/**
 * What a project and the shared AVM have in common as owners of a runtime (AVM): configuration,
 * PROPATH (the .propath file in the owner's folder), database connection profiles, assemblies
 * and the runtime registered under the owner's name.
 */
public abstract class AbstractAVMOwner implements IAVMOwner
{
	private ProjectPropath propathHandler;

	private ProjectAssemblyManager assemblyManager;

	private ICodeModel codeModel;

	/**
	 * The owner's name, under which its runtime is registered.
	 */
	public abstract String getName();

	/**
	 * The folder holding the owner's .propath, .dbconnection and assemblies.xml.
	 */
	public abstract IPath getLocation();

	public abstract AbstractAVMConfiguration getConfiguration();

	/**
	 * The database connection profiles the owner uses.
	 */
	protected abstract List<DatabaseConnectionProfile> getDatabaseConnectionProfiles();

	/**
	 * The PROPATH entries used when the owner has no .propath file.
	 */
	protected abstract PropathEntry[] getDefaultPropathEntries();

	/**
	 * The owner's property store, which resolves configuration variables in PROPATH entries.
	 */
	protected abstract OEPropertyStore getPropertyStore();

	public synchronized ProjectPropath getOEProjectPropathHandler()
	{
		if (propathHandler == null) propathHandler = createPropathHandler();
		return propathHandler;
	}

	/**
	 * Makes the handler of the owner's .propath file.
	 */
	protected ProjectPropath createPropathHandler()
	{
		return new ProjectPropath(getLocation(), getDefaultPropathEntries(), this);
	}

	/**
	 * Forgets the PROPATH read, so that the .propath file is read again on next use.
	 */
	public synchronized void refreshPropath()
	{
		propathHandler = null;
	}

	public IPropathHandler getPropathHandler()
	{
		return getOEProjectPropathHandler();
	}

	public synchronized ProjectAssemblyManager getAssemblyManager()
	{
		if (assemblyManager == null) assemblyManager = new ProjectAssemblyManager(this);
		return assemblyManager;
	}

	public IAssemblyReference[] getAssemblyReferences()
	{
		return getAssemblyManager().getAssemblies();
	}

	/**
	 * The runtime registered under the owner's name; the first request makes and registers the
	 * owner's {@link RuntimePVM}, which starts its process when a command is sent.
	 */
	public IAVMClient getRuntime()
	{
		OECommonServicesPlugin core = OECommonServicesPlugin.getDefault();
		if (core == null) return null;
		synchronized (AbstractAVMOwner.class)
		{
			for (IAVMClient runtime : core.getRuntimeManager().getAVMRuntimes())
			{
				if (runtime.getName().equals(getName())) return runtime;
			}
			IAVMClient runtime = new RuntimePVM(this, isSharedRuntime());
			core.getRuntimeManager().addAVMRuntime(runtime);
			return runtime;
		}
	}

	/**
	 * Whether the owner's runtime is the one projects share.
	 */
	protected boolean isSharedRuntime()
	{
		return false;
	}

	public Proversion getProversion()
	{
		return getConfiguration().getProversion();
	}

	public boolean isTTY()
	{
		return getConfiguration().useTTY();
	}

	/**
	 * The PROPATH with its entries resolved to file system paths: "@{ROOT}" and workspace paths
	 * become locations and configuration variables are replaced; containers ("con"), which name
	 * library sets of the install, are left out.
	 */
	public IPropath getPropath()
	{
		List<String> paths = new ArrayList<String>();
		for (PropathEntry entry : getPropathHandler().getPropathEntries())
		{
			if ("con".equals(entry.getKind())) continue; //$NON-NLS-1$
			String path = ConfigurationVariablesUtil.getResolvedPath(getPropertyStore(), entry.getPath());
			IPath location = resolveWorkspacePath(path);
			paths.add(location != null ? location.toOSString() : path);
		}
		return new Propath(getConfiguration().getWorkingDirectory(), paths.toArray(new String[paths.size()]));
	}

	/**
	 * The location of a workspace path ("/project/folder"), null for other paths.
	 */
	protected IPath resolveWorkspacePath(String path)
	{
		IPath p = new Path(path);
		if (!p.isAbsolute() || p.segmentCount() == 0 || p.toFile().exists()) return null;
		org.eclipse.core.resources.IResource resource = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().findMember(p);
		return resource == null ? null : resource.getLocation();
	}

	/**
	 * The code model of the owner's sources, built by the project plug-in's code model manager on
	 * first use.
	 */
	public synchronized ICodeModel getCodeModel()
	{
		OEProjectPlugin plugin = OEProjectPlugin.getDefault();
		if (codeModel == null && plugin != null && plugin.getCodeModelManager() != null)
		{
			Proversion proversion = getProversion();
			codeModel = new CodeModelContext(getName(), getLocation(), proversion == null ? null : proversion.getDLC(),
					plugin.getCodeModelManager()).getCodeModel();
		}
		return codeModel;
	}

	/**
	 * Sets the code model built for the owner's sources and libraries.
	 */
	public synchronized void setCodeModel(ICodeModel codeModel)
	{
		this.codeModel = codeModel;
	}

	public boolean hasDatabases()
	{
		return !getDatabaseConnectionProfiles().isEmpty();
	}

	/**
	 * Connects the owner's databases in its runtime.
	 */
	public void startDatabases()
	{
		IAVMClient runtime = getRuntime();
		if (runtime == null) return;
		List<String> connections = new ArrayList<String>();
		for (DatabaseConnectionProfile profile : getDatabaseConnectionProfiles())
			connections.add(profile.getConnectionStringUI());
		runtime.connectDatabases(connections.toArray(new String[connections.size()]));
	}

	public IDatabaseSchemaReference[] getDatabaseSchemaReferences()
	{
		IAVMClient runtime = getRuntime();
		return runtime == null ? new IDatabaseSchemaReference[0] : runtime.getDatabaseSchemaReferences();
	}

	/**
	 * Reads the session super procedures of the runtime again.
	 */
	public void addSuperProcedures()
	{
		SuperProcedureManager.refresh(this);
	}

	public void addAVMRuntimeListener(IAVMRuntimeListener listener)
	{
		IAVMClient runtime = getRuntime();
		if (runtime != null) runtime.addAVMRuntimeListener(listener);
	}

	public void removeAVMRuntimeListener(IAVMRuntimeListener listener)
	{
		IAVMClient runtime = getRuntime();
		if (runtime != null) runtime.removeAVMRuntimeListener(listener);
	}
}
