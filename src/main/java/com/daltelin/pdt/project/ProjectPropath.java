package com.daltelin.pdt.project;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * The PROPATH kept in the .propath file of a folder (a project's location or the shared AVM's
 * state folder). The file is read on first use; when it does not exist the default entries given
 * at construction are used. Listeners hear of each save.
 */
public class ProjectPropath implements IPropathHandler, IPropathStorage
{
	public static final String PROPATH_FILE = ".propath"; //$NON-NLS-1$

	private final IPath location;

	private final PropathEntry[] defaultEntries;

	private PropathEntry[] entries;

	private final AbstractAVMOwner owner;

	private final List<IPropathChangeListener> listeners = new CopyOnWriteArrayList<IPropathChangeListener>();

	public ProjectPropath(IPath location)
	{
		this(location, new PropathEntry[0], null);
	}

	/**
	 * @param owner the project or shared AVM the PROPATH belongs to, told in change events
	 */
	public ProjectPropath(IPath location, PropathEntry[] defaultEntries, AbstractAVMOwner owner)
	{
		this.location = location;
		this.defaultEntries = defaultEntries;
		this.owner = owner;
	}

	public void addPropathChangeListener(IPropathChangeListener listener)
	{
		listeners.add(listener);
	}

	public void removePropathChangeListener(IPropathChangeListener listener)
	{
		listeners.remove(listener);
	}

	private void fireChanged()
	{
		final IOpenEdgeProject project = owner instanceof IOpenEdgeProject ? (IOpenEdgeProject) owner : null;
		IPropathChangedEvent event = new IPropathChangedEvent()
		{
			public IOpenEdgeProject getOEProject()
			{
				return project;
			}
		};
		for (IPropathChangeListener listener : listeners)
			listener.propathChanged(event);
	}

	public IPath getPropathFile()
	{
		return location.append(PROPATH_FILE);
	}

	public synchronized PropathEntry[] getPropathEntries()
	{
		if (entries == null)
		{
			entries = defaultEntries;
			if (getPropathFile().toFile().isFile())
			{
				try (InputStream in = Files.newInputStream(getPropathFile().toFile().toPath()))
				{
					entries = new StreamPropathProvider(in).getPropathEntries();
				}
				catch (IOException e)
				{
					// unreadable file: answer the defaults for now, read the file again next time
					entries = null;
					return defaultEntries.clone();
				}
			}
		}
		return entries.clone();
	}

	public PropathEntry[] getPropathEntriesByKind(String kind)
	{
		List<PropathEntry> result = new ArrayList<PropathEntry>();
		for (PropathEntry entry : getPropathEntries())
		{
			if (entry.getKind().equals(kind)) result.add(entry);
		}
		return result.toArray(new PropathEntry[result.size()]);
	}

	public synchronized void setPropathEntries(PropathEntry[] entries)
	{
		this.entries = entries.clone();
	}

	/**
	 * Writes the file; when it lies in the workspace it is written through the workspace, so that
	 * listeners and the builder see the change.
	 */
	public void savePropathFile(IProgressMonitor monitor) throws CoreException
	{
		PropathWriter writer = new PropathWriter();
		byte[] bytes = writer.writeXmlByteArray(writer.convertEntriesToDoc(getPropathEntries()));
		IFile file = null;
		if (Platform.isRunning())
		{
			IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(getPropathFile().toFile().toURI());
			if (files.length > 0 && files[0].getProject().isOpen()) file = files[0];
		}
		if (file != null)
		{
			if (file.exists()) file.setContents(new ByteArrayInputStream(bytes), IResource.FORCE | IResource.KEEP_HISTORY, monitor);
			else file.create(new ByteArrayInputStream(bytes), true, monitor);
			fireChanged();
			return;
		}
		try
		{
			Files.createDirectories(location.toFile().toPath());
			Files.write(getPropathFile().toFile().toPath(), bytes);
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", e.getMessage(), e));
		}
		fireChanged();
	}
}
