/*
 * The TCP transport of the IPC library. As the endpoint of a server manager it listens at the
 * manager's port on this machine; each client that connects sends a connect frame naming the server class and
 * its connection id, and the manager creates a server object for it. As the endpoint of a
 * connection it holds the socket and its streams.
 */
package com.galletro.ipccom;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A TCP endpoint: a listener or one connection.
 */
public class IPCTcpEndPoint implements IIPCEndPoint
{
	private static final String FACILITY = "IPCTcpEndPoint";

	private IIPCServerManager serverManager;

	private ServerSocket serverSocket;

	private Socket socket;

	private DataInputStream in;

	private DataOutputStream out;

	private String host;

	private int port;

	/**
	 * A listening endpoint; see initializeServerEndPoint.
	 */
	public IPCTcpEndPoint()
	{
	}

	/**
	 * A client endpoint for the server at host and port; see startEndpoint.
	 */
	public IPCTcpEndPoint(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	/**
	 * The endpoint of an accepted connection.
	 */
	IPCTcpEndPoint(Socket socket) throws IOException
	{
		setSocket(socket);
	}

	private void setSocket(Socket socket) throws IOException
	{
		this.socket = socket;
		socket.setTcpNoDelay(true);
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	/**
	 * Makes this the listening endpoint of the manager, at the host and port of its URL.
	 */
	public void initializeServerEndPoint(IIPCServerManager manager) throws IPCException
	{
		serverManager = manager;
		String url = manager.managerURL();
		host = IPCComUtils.getHost(url);
		port = IPCComUtils.getPort(url);
	}

	/**
	 * Listens (for a manager) or connects (for a client).
	 */
	public void startEndpoint() throws IPCException
	{
		try
		{
			if (serverManager == null)
			{
				setSocket(new Socket(host, port));
				return;
			}
			// all addresses of this machine: the loader's clients connect by host name, the
			// manager's URL names localhost
			serverSocket = new ServerSocket(port, 50);
		}
		catch (IOException e)
		{
			throw new IPCException(-100L, FACILITY, "Cannot open " + host + ":" + port, e);
		}
		Thread acceptor = new Thread(this::acceptClients, "IPC listener " + port);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void acceptClients()
	{
		while (!serverSocket.isClosed())
		{
			Socket accepted = null;
			try
			{
				accepted = serverSocket.accept();
				IPCTcpEndPoint connection = new IPCTcpEndPoint(accepted);
				IPCComUtils.Frame frame = IPCComUtils.readFrame(connection.in);
				if (frame.messageID != IPCComUtils.CONNECT_FRAME)
				{
					connection.stopEndpoint();
					continue;
				}
				DataInputStream content = frame.contentStream();
				String serverPath = content.readUTF();
				String connectionID = content.readUTF();
				String destinationURL = "tcp://" + host + ":" + port + "/" + serverPath + "#" + connectionID;
				serverManager.newServerService(serverPath.replace('/', '.'), connection, destinationURL, connectionID, null);
			}
			catch (IOException | IPCException e)
			{
				if (accepted != null)
				{
					try
					{
						accepted.close();
					}
					catch (IOException closeError)
					{
						// the connection is dropped either way
					}
				}
				if (!serverSocket.isClosed())
				{
					serverManager.doLogException(FACILITY, -1L, 2L, e);
				}
			}
		}
	}

	public void stopEndpoint() throws IPCException
	{
		try
		{
			if (serverSocket != null)
			{
				serverSocket.close();
			}
			if (socket != null)
			{
				socket.close();
			}
		}
		catch (IOException e)
		{
			throw new IPCException(-100L, FACILITY, "Cannot close endpoint", e);
		}
	}

	DataInputStream input()
	{
		return in;
	}

	DataOutputStream output()
	{
		return out;
	}

	@Override
	public String toString()
	{
		return "tcp://" + (host != null ? host + ":" + port : String.valueOf(socket));
	}
}
