/*
 * Named settings handed to IPC servers, clients and managers.
 */
package com.galletro.ipccom;

/**
 * IPC settings.
 */
public interface IIPCProperties
{
	/**
	 * @return the settings as text for the log.
	 */
	public String displayString();
}
