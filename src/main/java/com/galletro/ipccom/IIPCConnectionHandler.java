/*
 * Told when a client connects to a server, and when it disconnects or aborts. On a
 * connect it accepts the connection and sets up the new server's messages and handler.
 */
package com.galletro.ipccom;

/**
 * Handler of connection events.
 */
public interface IIPCConnectionHandler
{
	public long handleClientConnect(IIPCServer server) throws IPCException;

	public void handleClientDisconnect(IIPCServer serverObject, String disconnectDetail) throws IPCException;

	public void handleClientAbort(IIPCServer serverObject, String abortDetail) throws IPCException;
}
