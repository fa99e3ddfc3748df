package com.daltelin.pdt.project;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

import com.daltelin.core.runtime.IAVMRuntimeConfiguration;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.Proversion;

/**
 * The runtime settings of an AVM owner (a project or the shared AVM), read from its property
 * store: working directory (pvm_workdir), startup parameters (pvm_startup), version (pvm_prover),
 * character-mode runtime (pvm_usetty, pvm_hidetty), r-code destination (bld_rcodepath) and, for a
 * project, whether it uses the shared AVM (pvm_use_workspace_avm). It also keeps the property pages
 * open on the owner and the listeners told after an update.
 */
public abstract class AbstractAVMConfiguration implements IOpenEdgeProjectConfiguration, IAVMRuntimeConfiguration
{
	private static final String[] KEYS = { "pvm_workdir", "pvm_startup", "pvm_prover", "pvm_usetty", "pvm_hidetty", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"pvm_connections", "pvm_profile", "bld_rcodepath", "pvm_tempdir", "pvm_assemblies_directory", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"pvm_use_default_assemblies_directory", "pvm_use_workspace_avm" }; //$NON-NLS-1$ //$NON-NLS-2$

	private final List<IProjectPropertyModifier> modifiers = new CopyOnWriteArrayList<IProjectPropertyModifier>();

	private final List<IProjectPropertyUpdateListener> updateListeners = new CopyOnWriteArrayList<IProjectPropertyUpdateListener>();

	private Map<String, String> values;

	/**
	 * The store the settings live in.
	 */
	protected abstract OEPropertyStore getPropertyStore();

	/**
	 * The folder used as working directory when none is set.
	 */
	protected abstract IPath getDefaultWorkingDirectory();

	/**
	 * The project told to the update listeners, null for the shared AVM.
	 */
	protected abstract IOpenEdgeProject getOpenEdgeProject();

	private Map<String, String> readValues()
	{
		Map<String, String> map = new TreeMap<String, String>();
		for (String key : KEYS)
			map.put(key, getPropertyStore().getProperty(key));
		return map;
	}

	private String value(String key)
	{
		if (values == null) values = readValues();
		String value = values.get(key);
		return value == null ? "" : value; //$NON-NLS-1$
	}

	public IPath getWorkingDirectory()
	{
		String dir = value("pvm_workdir"); //$NON-NLS-1$
		if (dir.length() == 0) return getDefaultWorkingDirectory();
		return new Path(ConfigurationVariablesUtil.getResolvedPath(getPropertyStore(), dir));
	}

	/**
	 * The temporary directory (pvm_tempdir), the working directory when none is set.
	 */
	public IPath getTempDirectory()
	{
		String dir = value("pvm_tempdir"); //$NON-NLS-1$
		return dir.length() == 0 ? getWorkingDirectory() : new Path(ConfigurationVariablesUtil.getResolvedPath(getPropertyStore(), dir));
	}

	/**
	 * The assemblies directory (pvm_assemblies_directory), null when the default one is used.
	 */
	public IPath getAssembliesPath()
	{
		String dir = value("pvm_assemblies_directory"); //$NON-NLS-1$
		if (dir.length() == 0 || "true".equalsIgnoreCase(value("pvm_use_default_assemblies_directory"))) return null; //$NON-NLS-1$ //$NON-NLS-2$
		return new Path(ConfigurationVariablesUtil.getResolvedPath(getPropertyStore(), dir));
	}

	public String getStartupParameters()
	{
		return value("pvm_startup"); //$NON-NLS-1$
	}

	/**
	 * The installed version named by pvm_prover, or the first installed one when none is named.
	 */
	public Proversion getProversion()
	{
		String version = value("pvm_prover"); //$NON-NLS-1$
		if (PlatformPlugin.getDefault() == null) return null;
		if (version.length() > 0) return PlatformPlugin.getDefault().getPlatformSupport().getProversion(version);
		Proversion[] installed = PlatformPlugin.getDefault().getPlatformSupport().getProversions();
		return installed != null && installed.length > 0 ? installed[0] : null;
	}

	public IPath getRCodePath()
	{
		String path = value("bld_rcodepath"); //$NON-NLS-1$
		return path.length() == 0 ? null : new Path(ConfigurationVariablesUtil.getResolvedPath(getPropertyStore(), path));
	}

	public boolean useTTY()
	{
		return "true".equalsIgnoreCase(value("pvm_usetty")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isHideTTY()
	{
		return useTTY() && "true".equalsIgnoreCase(value("pvm_hidetty")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * OK when a version is installed and the working directory exists.
	 */
	public IStatus getConfigurationStatus()
	{
		if (getProversion() == null)
			return new Status(IStatus.ERROR, OEProjectPlugin.PLUGIN_ID, "No installed runtime version"); //$NON-NLS-1$
		if (getWorkingDirectory() == null || !getWorkingDirectory().toFile().isDirectory())
			return new Status(IStatus.ERROR, OEProjectPlugin.PLUGIN_ID, "Working directory not found: " + getWorkingDirectory()); //$NON-NLS-1$
		return Status.OK_STATUS;
	}

	/**
	 * True when the stored settings differ from those read last, or were not read yet.
	 */
	public boolean getPropertyChanged()
	{
		return values == null || !readValues().equals(values);
	}

	/**
	 * Reads the settings again, tells the listeners and, for a project, starts the runtime it uses
	 * now (its own or the shared one) unless that runs.
	 */
	public void updateProperties()
	{
		values = readValues();
		for (IProjectPropertyUpdateListener listener : updateListeners)
			listener.propertiesUpdated(getOpenEdgeProject());
		if (getOpenEdgeProject() != null && OEProjectPlugin.getDefault() != null) OEProjectPlugin.getDefault().startRuntime(getOpenEdgeProject());
	}

	public void addPropertyModifier(IProjectPropertyModifier modifier)
	{
		if (!modifiers.contains(modifier)) modifiers.add(modifier);
	}

	public void removePropertyModifier(IProjectPropertyModifier modifier)
	{
		modifiers.remove(modifier);
	}

	public void refreshPropertyModifiers()
	{
		for (IProjectPropertyModifier modifier : modifiers)
			modifier.refreshValues();
	}

	public void addPropertyUpdateListener(IProjectPropertyUpdateListener listener)
	{
		updateListeners.add(listener);
	}

	public void removePropertyUpdateListener(IProjectPropertyUpdateListener listener)
	{
		updateListeners.remove(listener);
	}
}
