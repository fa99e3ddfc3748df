package com.daltelin.pdt.project.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

import com.daltelin.pdt.project.IPropathEntryChangeListener;
import com.daltelin.pdt.project.IPropathEntryChangedEvent;
import com.daltelin.pdt.project.IPropathStorage;
import com.daltelin.pdt.project.PropathEntry;

/**
 * The PROPATH entries being edited, shared by the pages of one dialog (the project's property
 * pages, or the shared AVM's preference pages): the first page that opens seeds the entries, each
 * page holds a reference, and when the last one lets go the entries are dropped.
 */
public class PropathContainer
{
	/**
	 * Which dialog the container serves.
	 */
	public enum Type
	{
		PROPERTY_PAGE, PREFERENCE_PAGE
	}

	private static final Map<Type, PropathContainer> INSTANCES = new EnumMap<Type, PropathContainer>(Type.class);

	private final List<PropathEntry> entries = new ArrayList<PropathEntry>();

	private final Set<Object> references = new LinkedHashSet<Object>();

	private final List<IPropathEntryChangeListener> listeners = new CopyOnWriteArrayList<IPropathEntryChangeListener>();

	private IPropathStorage storage;

	/**
	 * A container of its own, for an editor outside the property and preference dialogs.
	 */
	public PropathContainer()
	{
	}

	public static synchronized PropathContainer getInstance(Type type)
	{
		PropathContainer container = INSTANCES.get(type);
		if (container == null)
		{
			container = new PropathContainer();
			INSTANCES.put(type, container);
		}
		return container;
	}

	/**
	 * Registers a page; the first one seeds the entries.
	 */
	public synchronized void initializePropathEntries(Object reference, PropathEntry[] initial)
	{
		if (references.isEmpty())
		{
			entries.clear();
			entries.addAll(Arrays.asList(initial));
		}
		references.add(reference);
	}

	/**
	 * Releases a page; after the last one the entries and the storage are dropped.
	 */
	public synchronized void removeReference(Object reference)
	{
		references.remove(reference);
		if (references.isEmpty())
		{
			entries.clear();
			storage = null;
		}
	}

	/**
	 * The entries being edited, as the live list the pages change.
	 */
	public List<PropathEntry> getPropathEntries()
	{
		return entries;
	}

	public PropathEntry[] getPropathEntryArray()
	{
		return entries.toArray(new PropathEntry[entries.size()]);
	}

	public void setStorage(IPropathStorage storage)
	{
		this.storage = storage;
	}

	/**
	 * Asks the workspace whether the .propath file may be changed (checking it out of version
	 * control when needed); OK when the entries are not kept in a workspace file.
	 */
	public IStatus validateEdit(Shell shell)
	{
		if (storage == null) return Status.OK_STATUS;
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(storage.getPropathFile().toFile().toURI());
		if (files.length == 0 || !files[0].exists()) return Status.OK_STATUS;
		return ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { files[0] }, shell);
	}

	public void addChangeListener(IPropathEntryChangeListener listener)
	{
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void removeChangeListener(IPropathEntryChangeListener listener)
	{
		listeners.remove(listener);
	}

	public void notifyEntryChanged(IPropathEntryChangedEvent event)
	{
		for (IPropathEntryChangeListener listener : listeners)
			listener.entryChanged(event);
	}
}
