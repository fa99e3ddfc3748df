/*
 * The IDE's server port that runtimes (AVMs) connect back to. A runtime started with OEA_PORT
 * set to this port opens a connection and sends input commands, one a line, as "<id> <text>";
 * each goes to the IAVMInputCommandHandler registered under <id> with the runtime manager, and
 * the handler's answer (or an empty line) is written back.
 */
package com.daltelin.core.runtime;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Server socket for runtime connections, bound to the first free port of a range on localhost.
 */
public class RuntimeServer implements Runnable
{
	private int minPort;

	private int maxPort;

	private volatile ServerSocket serverSocket;

	private volatile boolean disposed;

	public void setMinPort(int minPort)
	{
		this.minPort = minPort;
	}

	public void setMaxPort(int maxPort)
	{
		this.maxPort = maxPort;
	}

	/**
	 * @return the bound port, or -1 while the server is not listening
	 */
	public int getServerPort()
	{
		ServerSocket s = serverSocket;
		return s == null ? -1 : s.getLocalPort();
	}

	/**
	 * Binds the first free port of the range and serves connections until disposed.
	 */
	public void run()
	{
		for (int port = minPort; port <= maxPort && serverSocket == null && !disposed; port++)
		{
			try
			{
				serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			}
			catch (IOException e)
			{
				// port in use: try the next one
			}
		}
		if (serverSocket == null)
		{
			OECommonServicesPlugin.log("com.daltelin.pdt.core", "No free port for the runtime server in " + minPort + "-" + maxPort); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		while (!disposed)
		{
			try
			{
				final Socket socket = serverSocket.accept();
				Thread t = new Thread(() -> serve(socket), "Runtime connection"); //$NON-NLS-1$
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				// closed by dispose, or a failed accept
			}
		}
	}

	private void serve(Socket socket)
	{
		try (Socket s = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				out.println(handle(line));
			}
		}
		catch (IOException e)
		{
			// the runtime went away
		}
	}

	private String handle(String line)
	{
		int blank = line.indexOf(' ');
		String id = blank < 0 ? line : line.substring(0, blank);
		String text = blank < 0 ? "" : line.substring(blank + 1); //$NON-NLS-1$
		IAVMInputCommandHandler handler = null;
		try
		{
			OECommonServicesPlugin plugin = OECommonServicesPlugin.getDefault();
			if (plugin != null && plugin.getRuntimeManager() != null)
				handler = plugin.getRuntimeManager().getCommandHandler(Integer.parseInt(id.trim()));
		}
		catch (NumberFormatException e)
		{
			// not a command id
		}
		String answer = handler == null ? null : handler.handleCommand(text);
		return answer == null ? "" : answer; //$NON-NLS-1$
	}

	/**
	 * Stops serving and frees the port.
	 */
	public void dispose()
	{
		disposed = true;
		ServerSocket s = serverSocket;
		if (s != null)
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
				// already closed
			}
		}
	}
}
