/*
 * The default client of the IPC library. connect opens the TCP connection to the server its
 * URL names, sends the connect frame and waits until the server accepts; a handler thread
 * then reads the server's frames. sendMessage sends a message and, when asked, waits for the
 * response, which is created from the class registered for its id.
 */
package com.galletro.ipccom;

import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A client connection.
 */
public class IPCClient implements IIPCClient
{
	private static final String FACILITY = "IPCClient";

	/**
	 * How long connect waits for the server to accept, and sendMessage for a response.
	 */
	private static final long TIMEOUT_SECONDS = 60;

	private IIPCClientManager manager;

	private IPCTcpEndPoint endpoint;

	private String serverURL;

	private String connectionID;

	private final Map<Short, String> inputMessages = new ConcurrentHashMap<Short, String>();

	private final Map<Short, String> outputMessages = new ConcurrentHashMap<Short, String>();

	private final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

	private Thread handlerThread = new Thread();

	private volatile boolean connected = false;

	/**
	 * Frames that the server still owes to earlier sends: it answers each message once, in order.
	 */
	private int owedResponses = 0;

	public IPCClient()
	{
	}

	public IPCClient(IIPCClientManager parentManager, IIPCEndPoint transport, String serverURL, String connectionID,
			IIPCProperties clientProperties)
	{
		this.manager = parentManager;
		this.endpoint = (IPCTcpEndPoint) transport;
		this.serverURL = serverURL;
		this.connectionID = connectionID != null ? connectionID : UUID.randomUUID().toString();
	}

	public void connect(IIPCProperties connectProperties) throws IPCException
	{
		endpoint.startEndpoint();
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream content = new DataOutputStream(bytes);
			content.writeUTF(IPCComUtils.getPath(serverURL));
			content.writeUTF(connectionID);
			IPCComUtils.writeFrame(endpoint.output(), IPCComUtils.CONNECT_FRAME, 0L, 0L, bytes.toByteArray());
			if (IPCComUtils.readFrame(endpoint.input()).messageID != IPCComUtils.ACCEPT_FRAME)
			{
				endpoint.stopEndpoint();
				throw new IPCException(5L, FACILITY, "Connection refused by " + serverURL);
			}
		}
		catch (IOException e)
		{
			endpoint.stopEndpoint();
			throw new IPCException(-100L, FACILITY, "Cannot connect to " + serverURL, e);
		}
		connected = true;
		handlerThread = new Thread(this::readResponses, "IPCClient " + connectionID);
		handlerThread.setDaemon(true);
		handlerThread.start();
	}

	private void readResponses()
	{
		try
		{
			while (connected)
			{
				received.put(IPCComUtils.readFrame(endpoint.input()));
			}
		}
		catch (IOException | InterruptedException e)
		{
			if (connected)
			{
				connected = false;
				received.add(e);
			}
		}
	}

	public void disconnect() throws IPCException
	{
		if (!connected)
		{
			return;
		}
		connected = false;
		try
		{
			IPCComUtils.writeFrame(endpoint.output(), IPCComUtils.DISCONNECT_FRAME, 0L, 0L, new byte[0]);
		}
		catch (IOException e)
		{
			// the connection is closed below anyway
		}
		endpoint.stopEndpoint();
	}

	public void registerInputMessage(short messageID, String className)
	{
		inputMessages.put(Short.valueOf(messageID), className);
	}

	public void registerOutputMessage(short messageID, String className)
	{
		outputMessages.put(Short.valueOf(messageID), className);
	}

	public IIPCOutputMessage newSendMessage(short messageID, long requestID, long flags) throws IPCException
	{
		return IPCComUtils.newMessage(outputMessages, getClass().getClassLoader(), messageID, requestID, flags);
	}

	/**
	 * Sends the message. With <code>waitForResponse</code> it waits for the server's answer and
	 * returns it; <code>null</code> when the server had none.
	 */
	public synchronized IIPCInputMessage sendMessage(boolean waitForResponse, IIPCOutputMessage message) throws IPCException
	{
		if (!connected)
		{
			throw new IPCException(6L, FACILITY, "Not connected to " + serverURL);
		}
		try
		{
			IPCComUtils.writeMessage(endpoint.output(), message);
			owedResponses++;
			if (!waitForResponse)
			{
				return null;
			}
			Object next = null;
			// the answers to earlier sends that were not waited for, or timed out, come first
			while (owedResponses > 0)
			{
				next = received.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
				if (next == null)
				{
					throw new IPCException(7L, FACILITY, "No response from " + serverURL);
				}
				if (next instanceof Exception)
				{
					throw new IPCException(-100L, FACILITY, "Connection to " + serverURL + " lost", (Exception) next);
				}
				owedResponses--;
			}
			IPCComUtils.Frame frame = (IPCComUtils.Frame) next;
			if (frame.messageID == IPCComUtils.NO_RESPONSE_FRAME)
			{
				return null;
			}
			return IPCComUtils.readMessage(inputMessages, getClass().getClassLoader(), frame);
		}
		catch (IOException e)
		{
			throw new IPCException(-100L, FACILITY, "Cannot send to " + serverURL, e);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new IPCException(-100L, FACILITY, "Interrupted", e);
		}
	}

	public Thread getHandlerThread()
	{
		return handlerThread;
	}

	@Override
	public String toString()
	{
		return "IPCClient[" + serverURL + "#" + connectionID + "]";
	}
}
