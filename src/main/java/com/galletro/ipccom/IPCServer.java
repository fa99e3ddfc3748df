/*
 * The default server object of a server manager: the thread that serves one client
 * connection. It lets the manager's connection handler accept the connection and set up its
 * messages, then reads the client's messages, passes each to its message handler (or the
 * manager's) and sends back the response. When the client disconnects or the connection
 * breaks, it tells the connection handler and the manager.
 */
package com.galletro.ipccom;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One client connection on the server side.
 */
public class IPCServer extends Thread implements IIPCServer
{
	private static final String FACILITY = "IPCServer";

	private final IIPCServerManager manager;

	private final IPCTcpEndPoint endpoint;

	private final String connectionID;

	/**
	 * Message id to class name, filled by registerInputMessage; run looks up each incoming frame's
	 * class here through IPCComUtils.readMessage.
	 */
	private final Map<Short, String> inputMessages = new ConcurrentHashMap<Short, String>();

	private final Map<Short, String> outputMessages = new ConcurrentHashMap<Short, String>();

	private volatile IIPCAsyncMessageHandler messageHandler = null;

	/**
	 * Cleared by stopThread; run and finish read it to tell a requested stop from a connection
	 * that broke on its own.
	 */
	private volatile boolean running = true;

	private String destinationURL;

	public IPCServer(IIPCServerManager manager, IIPCEndPoint endpoint, String connectionID, IIPCProperties properties)
	{
		super("IPCServer " + connectionID);
		this.manager = manager;
		this.endpoint = (IPCTcpEndPoint) endpoint;
		this.connectionID = connectionID;
		setDaemon(true);
	}

	@Override
	public void run()
	{
		String reason = "Client disconnected";
		boolean aborted = false;
		try
		{
			// With a connection handler, the handler decides whether to accept the client; without
			// one, the connection is accepted at once.
			IIPCConnectionHandler handler = manager.getConnectionHandler();
			if (handler != null)
			{
				handler.handleClientConnect(this);
			}
			else
			{
				acceptConnection();
			}
			while (running)
			{
				IPCComUtils.Frame frame = IPCComUtils.readFrame(endpoint.input());
				// A disconnect frame ends the loop without an exception, so finish reports a
				// normal disconnect rather than an abort.
				if (frame.messageID == IPCComUtils.DISCONNECT_FRAME)
				{
					break;
				}
				IIPCOutputMessage response = handle(IPCComUtils.readMessage(inputMessages, getClass().getClassLoader(), frame));
				if (response != null)
				{
					IPCComUtils.writeMessage(endpoint.output(), response);
				}
				else
				{
					// A frame is still sent with the request id, so the client gets one reply for
					// each request even when no handler answered.
					IPCComUtils.writeFrame(endpoint.output(), IPCComUtils.NO_RESPONSE_FRAME, frame.requestID, 0L, new byte[0]);
				}
			}
		}
		catch (IOException | IPCException e)
		{
			// When stopThread has closed the endpoint, running is already false, so the read
			// failure it causes is neither logged nor reported as an abort.
			aborted = running;
			reason = e.toString();
			if (aborted)
			{
				manager.doLogException(FACILITY, -1L, 2L, e);
			}
		}
		finish(aborted, reason);
	}

	private IIPCOutputMessage handle(IIPCInputMessage message) throws IPCException
	{
		// A handler registered on this connection takes precedence over the manager's.
		IIPCAsyncMessageHandler handler = messageHandler != null ? messageHandler : manager.getAsyncMessagehandler();
		return handler == null ? null : handler.handleMessage(this, message);
	}

	private void finish(boolean aborted, String reason)
	{
		try
		{
			endpoint.stopEndpoint();
			IIPCConnectionHandler handler = manager.getConnectionHandler();
			// No callback when the stop was requested through stopThread; the handler hears only
			// of disconnects and aborts from the client side.
			if (handler != null && running)
			{
				if (aborted)
				{
					handler.handleClientAbort(this, reason);
				}
				else
				{
					handler.handleClientDisconnect(this, reason);
				}
			}
			manager.completeDisconnect(this);
		}
		catch (IPCException e)
		{
			manager.doLogException(FACILITY, -1L, 2L, e);
		}
	}

	public void acceptConnection() throws IPCException
	{
		try
		{
			IPCComUtils.writeFrame(endpoint.output(), IPCComUtils.ACCEPT_FRAME, 0L, 0L, new byte[0]);
		}
		catch (IOException e)
		{
			throw new IPCException(-100L, FACILITY, "Cannot accept connection " + connectionID, e);
		}
	}

	public IIPCAsyncMessageHandler registerAsyncMessageHandler(IIPCAsyncMessageHandler handler)
	{
		// The previous handler is returned so a caller can restore it later.
		IIPCAsyncMessageHandler last = messageHandler;
		messageHandler = handler;
		return last;
	}

	public void registerInputMessage(short messageID, String className)
	{
		inputMessages.put(Short.valueOf(messageID), className);
	}

	public void registerOutputMessage(short messageID, String className)
	{
		outputMessages.put(Short.valueOf(messageID), className);
	}

	public IIPCOutputMessage newResponseMessage(short messageID, long requestID, long flags) throws IPCException
	{
		// Looks the class up in the output registry, not the input one used for incoming messages.
		return IPCComUtils.newMessage(outputMessages, getClass().getClassLoader(), messageID, requestID, flags);
	}

	public void setDestinationURL(String destinationURL)
	{
		this.destinationURL = destinationURL;
	}

	public String destinationURL()
	{
		return destinationURL;
	}

	/**
	 * Ends the thread: it stops reading and closes the connection.
	 */
	public void stopThread()
	{
		// Cleared before closing the endpoint, so the read that then fails in run sees the stop as
		// requested.
		running = false;
		try
		{
			endpoint.stopEndpoint();
		}
		catch (IPCException e)
		{
			manager.doLogException(FACILITY, -1L, 3L, e);
		}
	}

	@Override
	public String toString()
	{
		return "IPCServer[" + connectionID + "]";
	}
}
