/*
 * Creates the clients of the IPC library, each of the client class asked for, for the server
 * at a "tcp://host:port/path" URL.
 */
package com.galletro.ipccom;

import java.util.UUID;

/**
 * The client side manager.
 */
public class IPCClientManager extends IPCComManager implements IIPCClientManager
{
	private static final String FACILITY = "IPCClientManager";

	public IPCClientManager()
	{
	}

	/**
	 * Builds a TCP endpoint from the URL's host and port, then creates the client class (IPCClient
	 * when clientObject is null) through its five-argument constructor; the client is stored under
	 * a fresh random connection id and is not connected yet.
	 */
	public IIPCClient newClientService(String serverURL, String clientObject, IIPCProperties clientProperties) throws IPCException
	{
		if (!"tcp".equalsIgnoreCase(IPCComUtils.getScheme(serverURL)))
		{
			throw new IPCException(1L, FACILITY, "Unsupported URL " + serverURL);
		}
		IIPCEndPoint endpoint = new IPCTcpEndPoint(IPCComUtils.getHost(serverURL), IPCComUtils.getPort(serverURL));
		String connectionID = UUID.randomUUID().toString();
		try
		{
			// A class that lacks this constructor or is not an IIPCClient fails with an exception
			// caught below, which is kept in m_lastError and rethrown.
			Class<?> clientClass = Class.forName(clientObject != null ? clientObject : IPCClient.class.getName());
			IIPCClient client = (IIPCClient) clientClass.getConstructor(IIPCClientManager.class, IIPCEndPoint.class, String.class,
					String.class, IIPCProperties.class).newInstance(this, endpoint, serverURL, connectionID, clientProperties);
			m_peerObjects.put(connectionID, client);
			return client;
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			m_lastError = new IPCException(-100L, FACILITY, "Cannot create client " + clientObject, e);
			throw m_lastError;
		}
	}

	public void registerLogSink(IIPCLogSink newLoggingNode) throws IPCException
	{
		// A null sink is rejected, so the sink already registered stays; otherwise the new sink
		// replaces it.
		if (newLoggingNode == null)
		{
			m_lastError = new IPCException(3L, FACILITY, "Null log sink parameter");
			throw m_lastError;
		}
		m_logSink = newLoggingNode;
	}
}
