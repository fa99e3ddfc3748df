/*
 * The IDE's server port that runtimes (AVMs) connect back to. A runtime started with OEA_PORT
 * set to this port opens a connection and sends input commands, one a line, as "<id> <text>";
 * each goes to the IAVMInputCommandHandler registered under <id> with the runtime manager, and
 * the handler's answer (or an empty line) is written back. A web request (a browser asking for a
 * web object, as Run on Web Server does without a broker URL) is answered with a page saying that
 * it was not run: no runtime here runs web objects (the runtime installed is a stand-in that runs
 * no ABL code).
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
			String line = in.readLine();
			if (line != null && line.matches("[A-Z]+ \\S+ HTTP/\\d\\.\\d")) //$NON-NLS-1$
			{
				String header;
				while ((header = in.readLine()) != null && !header.isEmpty())
				{
					// the request's headers: nothing in them changes the answer
				}
				String page = "<html><head><title>Web object not run</title></head><body><h1>" //$NON-NLS-1$
						+ line.split(" ")[1].replace("&", "&amp;").replace("<", "&lt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						+ " was not run</h1><p>No runtime on this machine runs web objects: the runtime installed here" //$NON-NLS-1$
						+ " is a stand-in that runs no ABL code. To run it on a web server, set the project's Web Broker URL.</p></body></html>"; //$NON-NLS-1$
				byte[] body = page.getBytes(StandardCharsets.UTF_8);
				out.print("HTTP/1.0 501 Not Implemented\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: " //$NON-NLS-1$
						+ body.length + "\r\nConnection: close\r\n\r\n" + page); //$NON-NLS-1$
				out.flush();
				return;
			}
			while (line != null)
			{
				out.println(handle(line));
				line = in.readLine();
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
