/*
 * A list that is sent through IPC. Each class that its items may have is registered under a
 * short id, which tags the item in the message; the receiving side maps the id back to the class.
 */
package com.galletro.ipccom;

import java.util.ArrayList;
import java.util.Map;

/**
 * A list of items whose classes are tagged with registered short ids.
 */
public class IPCList extends ArrayList<Object>
{
	private static final long serialVersionUID = 1L;

	private static final String FACILITY = "IPCList";

	private transient Map<Class, Short> registry;

	private transient Map<Short, Class> reverse;

	public IPCList()
	{
		super();
	}

	/**
	 * Sets the ids of the item classes.
	 *
	 * @param registry the id of each class
	 * @param reverse the class of each id
	 * @throws IPCException when a map is missing or the two maps do not mirror each other
	 */
	public void setRegistry(Map<Class, Short> registry, Map<Short, Class> reverse) throws IPCException
	{
		if (registry == null || reverse == null)
		{
			throw new IPCException(1, FACILITY, "The type registry is missing");
		}
		for (Map.Entry<Short, Class> entry : reverse.entrySet())
		{
			if (!entry.getKey().equals(registry.get(entry.getValue())))
			{
				throw new IPCException(2, FACILITY, "Type id " + entry.getKey() + " of "
						+ entry.getValue().getName() + " is not registered");
			}
		}
		if (registry.size() != reverse.size())
		{
			throw new IPCException(3, FACILITY, "The type registry and its reverse differ in size");
		}
		this.registry = registry;
		this.reverse = reverse;
	}
}
