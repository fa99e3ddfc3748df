/*
 * A transport of the IPC library: a listening endpoint of a server manager, or one connection.
 */
package com.galletro.ipccom;

/**
 * A transport endpoint.
 */
public interface IIPCEndPoint
{
	public void startEndpoint() throws IPCException;

	public void stopEndpoint() throws IPCException;
}
