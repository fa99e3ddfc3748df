/*
 * IPC settings. The library's clients and servers take none yet; the settings are empty.
 */
package com.galletro.ipccom;

/**
 * Empty IPC settings.
 */
public class IPCProperties implements IIPCProperties
{
	public IPCProperties()
	{
	}

	public String displayString()
	{
		return "{}";
	}
}
