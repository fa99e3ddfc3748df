/*
 * Base of the IPC managers: the last error, the log sink and the logging helpers, the
 * connection handler, the peer objects and the endpoint. Its default connection and message
 * handling accepts every client and answers no message; a manager's owner replaces them.
 */
package com.galletro.ipccom;

import java.util.Hashtable;
import java.util.Map;

/**
 * Shared state and defaults of the IPC managers.
 */
public abstract class IPCComManager
{
	protected IPCException m_lastError = null;

	protected IIPCLogSink m_logSink = null;

	protected IIPCConnectionHandler m_connectHandler = null;

	/**
	 * The peers (servers or clients) by URL.
	 */
	protected Map m_peerObjects = new Hashtable();

	protected IIPCEndPoint m_serverEndpoint = null;

	/**
	 * @return the level of the log sink, 0 without one.
	 */
	public long getLoggingLevel()
	{
		return m_logSink == null ? 0L : m_logSink.getLoggingLevel();
	}

	public void doLogMessage(String facility, long level, String message)
	{
		if (m_logSink != null)
		{
			m_logSink.logMessage(facility, level, message);
		}
	}

	public void doLogException(String facility, long errorCode, long level, Exception exception)
	{
		if (m_logSink != null)
		{
			m_logSink.logException(facility, errorCode, level, exception);
		}
	}

	public IIPCConnectionHandler getConnectionHandler()
	{
		return m_connectHandler;
	}

	/**
	 * Accepts the connection.
	 */
	public long handleClientConnect(IIPCServer server) throws IPCException
	{
		server.acceptConnection();
		return 0L;
	}

	public void handleClientDisconnect(IIPCServer serverObject, String disconnectDetail) throws IPCException
	{
	}

	public void handleClientAbort(IIPCServer serverObject, String abortDetail) throws IPCException
	{
	}

	/**
	 * Answers no message.
	 */
	public IIPCOutputMessage handleMessage(IIPCServer parentServer, IIPCInputMessage inputMessage) throws IPCException
	{
		return null;
	}
}
