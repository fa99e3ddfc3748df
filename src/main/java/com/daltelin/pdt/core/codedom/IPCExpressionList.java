/*
 * Uses the same registration scheme as the code-object list, but its id table is a copy of
 * IPCPrimitiveList.reverse, taken by putAll when this class initializes.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.galletro.ipccom.IPCException;
import com.galletro.ipccom.IPCList;

import java.util.HashMap;
import java.util.Map;

/**
 * Expression list class that can be sent through IPC.
 * 
 */
public final class IPCExpressionList extends IPCList
{

	protected static final Map<Class, Short> registry = new HashMap<Class, Short>();
	protected static final Map<Short, Class> reverse  = new HashMap<Short, Class>();

	static
	{
		reverse.putAll(IPCPrimitiveList.reverse);

		for (Short s : reverse.keySet())
		{
			registry.put(reverse.get(s), s);
		}
	}

	public IPCExpressionList()
	{
		super();

		try
		{
			this.setRegistry(registry, reverse);
		}
		catch (IPCException e)
		{
			// A failing setRegistry is logged rather than thrown, so construction still succeeds.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
		}
	}
}
