/*
 * Declares an IPC list whose element classes are registered under fixed short ids. The static
 * block fills reverse with 13 id-to-class pairs and then inverts it into registry, so both maps
 * hold the same pairings. Each new list installs this shared pair of maps through setRegistry.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.galletro.ipccom.IPCException;
import com.galletro.ipccom.IPCList;

import java.util.HashMap;
import java.util.Map;

/**
 * CodeObject list class that can be sent through IPC.
 * 
 */
public class IPCCodeObjectList extends IPCList
{

	protected static final Map<Class, Short> registry = new HashMap<Class, Short>();
	protected static final Map<Short, Class> reverse  = new HashMap<Short, Class>();

	static
	{
		reverse.put(Short.valueOf((short) 1), CodeObject.class);
		reverse.put(Short.valueOf((short) 20), TypeReference.class);
		reverse.put(Short.valueOf((short) 42), DOMTypeDeclaration.class);
		reverse.put(Short.valueOf((short) 43), TypeParameter.class);
		reverse.put(Short.valueOf((short) 44), MemberProperty.class);
		reverse.put(Short.valueOf((short) 45), MemberMethod.class);
		reverse.put(Short.valueOf((short) 46), MemberEvent.class);
		reverse.put(Short.valueOf((short) 49), NamespaceImport.class);
		reverse.put(Short.valueOf((short) 50), Namespace.class);
		reverse.put(Short.valueOf((short) 47), MemberField.class);
		reverse.put(Short.valueOf((short) 48), EntryPointMethod.class);
		reverse.put(Short.valueOf((short) 55), DOMConstructor.class);
		reverse.put(Short.valueOf((short) 56), DOMDestructor.class);
		
		for (Short s : reverse.keySet())
		{
			// Ids must stay unique in reverse; a class listed under two ids would keep only one of
			// them in registry.
			registry.put(reverse.get(s), s);
		}
	}

	public IPCCodeObjectList()
	{
		super();

		try
		{
			this.setRegistry(registry, reverse);
		}
		catch (IPCException e)
		{
			// A failing setRegistry is only logged, so the list is still constructed.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
		}
	}
}
