package com.daltelin.pdt.project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.daltelin.core.runtime.IAVMOwner;

/**
 * Tells listeners of changes to resources that AVM owners share (such as the toolbox location),
 * so that each owner's tools can reload them.
 */
public class SharedResourceManager
{
	/**
	 * A change of a shared resource for some AVM owners.
	 */
	public static class SharedResourceEvent
	{
		public enum Type
		{
			TOOLBOX_LOCATION_CHANGE
		}

		private final Type type;

		private final IAVMOwner[] owners;

		public SharedResourceEvent(Type type, IAVMOwner[] owners)
		{
			this.type = type;
			this.owners = owners;
		}

		public Type getType()
		{
			return type;
		}

		public IAVMOwner[] getOwners()
		{
			return owners;
		}
	}

	/**
	 * Told of shared resource changes.
	 */
	public interface SharedResourceListener
	{
		public void sharedResourceChanged(SharedResourceEvent event);
	}

	private static final SharedResourceManager INSTANCE = new SharedResourceManager();

	private final List<SharedResourceListener> listeners = new CopyOnWriteArrayList<SharedResourceListener>();

	public static SharedResourceManager getInstance()
	{
		return INSTANCE;
	}

	public void addSharedResourceListener(SharedResourceListener listener)
	{
		listeners.add(listener);
	}

	public void removeSharedResourceListener(SharedResourceListener listener)
	{
		listeners.remove(listener);
	}

	public void sendSharedResourceEvent(SharedResourceEvent event)
	{
		for (SharedResourceListener listener : listeners)
			listener.sharedResourceChanged(event);
	}
}
