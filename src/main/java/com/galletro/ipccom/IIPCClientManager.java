/*
 * Creates the clients of the IPC library.
 */
package com.galletro.ipccom;

/**
 * The client side manager.
 */
public interface IIPCClientManager
{
	/**
	 * Creates a client, of the given class, for the server at the URL
	 * ("tcp://host:port/server/class/Name"); it is not connected yet.
	 */
	public IIPCClient newClientService(String serverURL, String clientObject, IIPCProperties clientProperties) throws IPCException;

	public void registerLogSink(IIPCLogSink newLoggingNode) throws IPCException;
}
