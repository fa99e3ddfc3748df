package com.daltelin.pdt.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.sharedavm.SharedAVM;

/**
 * The property values of one AVM owner: a project's properties, or the shared AVM's, which live
 * in a preference store under a key prefix.
 */
public class OEPropertyStore
{
	private final IProject project;

	private final IPreferenceStore store;

	private final String prefix;

	public OEPropertyStore(IProject project)
	{
		this.project = project;
		this.store = null;
		this.prefix = null;
	}

	public OEPropertyStore(IPreferenceStore store, String prefix)
	{
		this.project = null;
		this.store = store;
		this.prefix = prefix;
	}

	/**
	 * The store of a project, or the shared AVM's store when project is null.
	 */
	public static OEPropertyStore getOEPropertyStore(IProject project)
	{
		if (project != null) return new OEPropertyStore(project);
		return new OEPropertyStore(OEProjectPlugin.getDefault().getPreferenceStore(), "sharedavm"); //$NON-NLS-1$
	}

	/**
	 * The project, null for the shared AVM's store.
	 */
	public IProject getProject()
	{
		return project;
	}

	/**
	 * The value of a property; a project's working directory (pvm_workdir) never set reads as the
	 * project folder, in which its runtime runs.
	 */
	public String getProperty(String name)
	{
		if (project == null) return store.getString(prefix + "." + name); //$NON-NLS-1$
		String value = OEProperties.getProperty(project, name);
		if (value.length() == 0 && "pvm_workdir".equals(name) && project.getLocation() != null) return project.getLocation().toOSString(); //$NON-NLS-1$
		return value;
	}

	public boolean isTrue(String name)
	{
		return "true".equalsIgnoreCase(getProperty(name)); //$NON-NLS-1$
	}

	/**
	 * Stores a property. Once the page that stores it is done, the owner's configuration reads its
	 * settings again if they changed, so that the runtime uses them and a project's runtime, its own
	 * or the shared one, is started.
	 */
	public void setProperty(String name, String value)
	{
		if (project != null) OEProperties.setProperty(project, name, value);
		else store.setValue(prefix + "." + name, value); //$NON-NLS-1$
		Object owner = project != null ? OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project)
				: "sharedavm".equals(prefix) ? SharedAVM.getInstance() : null; //$NON-NLS-1$
		if (!(owner instanceof AbstractAVMOwner) || Display.getCurrent() == null) return;
		final AbstractAVMConfiguration configuration = ((AbstractAVMOwner) owner).getConfiguration();
		Display.getCurrent().asyncExec(() -> {
			if (configuration.getPropertyChanged()) configuration.updateProperties();
		});
	}
}
