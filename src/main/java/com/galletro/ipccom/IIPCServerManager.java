/*
 * Listens for clients at its URL and creates a server object for each connection.
 */
package com.galletro.ipccom;

/**
 * The server side manager.
 */
public interface IIPCServerManager
{
	/**
	 * Takes the URL to listen at and the handler told of each client's connect, disconnect and
	 * abort; on a connect that handler decides whether the connection is accepted.
	 */
	public void configureManager(String serverManagerURL, IIPCConnectionHandler defaultConnectionHandler,
			IIPCProperties serverProperties) throws IPCException;

	public IIPCServer newServerService(String serverObject, IIPCEndPoint transport, String destinationURL,
			String UUID, IIPCProperties serverProperties) throws IPCException;

	public void startServer() throws IPCException;

	public void closeServer(boolean abortClients, long disconnectTimeout, String disconnectReason) throws IPCException;

	public void completeDisconnect(IIPCServer disconnectingServer) throws IPCException;

	public String managerURL() throws IPCException;

	public IIPCConnectionHandler getConnectionHandler();

	public IIPCAsyncMessageHandler getAsyncMessagehandler();

	/**
	 * Has the same signature as IPCComManager.doLogException, which writes to the log sink only
	 * when one is registered.
	 */
	public void doLogException(String facility, long errorCode, long level, Exception exception);
}
