/*
 * Starts the .Net Core server pool, connects an IPC client to it over TCP, and sends it requests.
 * `startServerAndConnect` gets a port from `OTMNCLoaderServerManager`, then builds a manager and
 * calls `connect`. `connect` builds the URL from the local host name, sets up an optional
 * workspace log sink, creates and connects the client, then registers the message ids. `ipcClient`
 * stays null until `connect` sets it. Before that, `isConnected` returns false and
 * `sendMessageToServer` returns null.
 */
package com.daltelin.core.otm.dotnetcore.ipcom.client;

import com.daltelin.core.otm.dotnetcore.OTMNCProperties;
import com.daltelin.core.otm.dotnetcore.ipcom.OTMNetCoreMessageIds;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.OTMNCClientInputMessageFromServer;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.OTMNCClientOutputMessageToServer;
import com.daltelin.core.otm.dotnetcore.ipcom.server.OTMNCLoaderServer;
import com.daltelin.core.otm.dotnetcore.ipcom.server.OTMNCLoaderServerManager;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.galletro.ipccom.IIPCClient;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCProperties;
import com.galletro.ipccom.IPCClientManager;
import com.galletro.ipccom.IPCException;
import com.galletro.ipccom.IPCLogSink;
import com.galletro.ipccom.IPCProperties;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public class OTMNCLoaderClientManager
{

	/**
	 * Supplied by the constructor. `startServerAndConnect` takes it from `startDLLServerPool`.
	 */
	private int port;
	private IIPCClient ipcClient;

	public OTMNCLoaderClientManager(int port)
	{
		this.port = port;
	}

	/**
	 * Checks if the .net Core JVM Process is running or not
	 */
	public boolean isConnected()
	{
		// A client exists but counts as connected only while its handler thread is alive.
		if (getIpcClient() != null)
		{
			return getIpcClient().getHandlerThread().isAlive();
		}

		return false;
	}

	public void connect() throws IPCException, UnknownHostException
	{
		IPCClientManager ipcClientManager;
		IIPCProperties clientCapabilities = new IPCProperties();
		IWorkspace workspace = null;
		ipcClientManager = new IPCClientManager();

		// The URL uses this machine's own host name. The path is the server class name with dots
		// turned into slashes.
		String hostName = InetAddress.getLocalHost().getHostName();
		// The URL path is the server class name with dots turned into slashes, for example
		// com/daltelin/.../OTMNCLoaderServer.
		String url = "tcp://" + hostName + ":" + port + "/" + OTMNCLoaderServer.class.getName().replace('.', '/');
		OECommonServicesPlugin.log("com.daltelin.pdt.core",
				"URL to start IPC for .Net Core tooling support : " + url, 20040);

		workspace = ResourcesPlugin.getWorkspace();
		
	
		int logLevel;
		try {
			  // Read from the `oeide.logging` system property, defaulting to "1". A value that
			  // does not parse, such as "abc", also becomes 1.
			  logLevel = Integer.parseInt(System.getProperty(OTMNCProperties.LOGGING_LEVEL, "1"));
		} catch (NumberFormatException e) {
			 logLevel = 1;
		}
		OECommonServicesPlugin.log("com.daltelin.pdt.core",
				"Obtained log level in client manager "+logLevel, 20020);

		// The log sink is registered only when a workspace exists. Without one, the client runs
		// with no sink registered here.
		if (workspace != null)
		{
			IPath wkspRootPath = workspace.getRoot().getLocation();
			// The log goes to `.metadata/logs/OTMNCClient.log` under the workspace root.
			IPath logFile = wkspRootPath.append(".metadata/logs/OTMNCClient.log");
			// A level outside the map's 0 to 4 keys falls back to the default level 1.
			if (!OTMNCProperties.OEIDE_IPC_LOG_LEVEL_MAP.containsKey(logLevel))
			{
				logLevel = 1;
			}
			// The level is translated through the map. For example, 2 becomes IPC level 1 and 4
			// becomes 5, while 7 is not a key and falls back to 1, which maps to 2.
			IPCLogSink logger = new IPCLogSink(logFile.toOSString(), true, OTMNCProperties.OEIDE_IPC_LOG_LEVEL_MAP.get(logLevel).longValue());
			ipcClientManager.registerLogSink(logger);
		}

		// Sets `ipcClient`, which must happen before connecting and registering, because both go
		// through `getIpcClient`.
		ipcClient = ipcClientManager.newClientService(url, OTMNCLoaderClient.class.getName(), clientCapabilities);
		getIpcClient().connect(new IPCProperties());

		// Registration runs after a successful connect. If `connect` throws, the ids are never
		// registered.
		registerIOMessages();
	}

	/**
	 * Registers 502 as the single input id, then 501 and each request id from 503 to 513 as output
	 * ids. All output ids share the same message class.
	 */
	private void registerIOMessages() throws IPCException
	{
		getIpcClient().registerInputMessage(OTMNetCoreMessageIds.CLIENT_INPUT_MSG_FROM_SERVER,
				OTMNCClientInputMessageFromServer.class.getName());
		getIpcClient().registerOutputMessage(OTMNetCoreMessageIds.CLIENT_OUTPUT_MSG_TO_SERVER,
				OTMNCClientOutputMessageToServer.class.getName());
		getIpcClient().registerOutputMessage(OTMNetCoreMessageIds.NC_TYPE_INFO_MSG,
				OTMNCClientOutputMessageToServer.class.getName());
		getIpcClient().registerOutputMessage(OTMNetCoreMessageIds.NC_LOAD_ASSEMBLY_MSG,
				OTMNCClientOutputMessageToServer.class.getName());
		getIpcClient().registerOutputMessage(OTMNetCoreMessageIds.NC_LOAD_GENERIC_TYPE_MSG,
				OTMNCClientOutputMessageToServer.class.getName());
		getIpcClient().registerOutputMessage(OTMNetCoreMessageIds.NC_LOAD_ASSEMBLY_TYPE_MSG,
				OTMNCClientOutputMessageToServer.class.getName());
		getIpcClient().registerOutputMessage(OTMNetCoreMessageIds.NC_RELEASE_OTM_ENTRIES_MSG,
				OTMNCClientOutputMessageToServer.class.getName());
		
		getIpcClient().registerOutputMessage(OTMNetCoreMessageIds.NC_SET_ASSEMBLY_PATH_MSG,
				OTMNCClientOutputMessageToServer.class.getName());
		
		getIpcClient().registerOutputMessage(OTMNetCoreMessageIds.NC_LOAD_RCODE_MSG,
				OTMNCClientOutputMessageToServer.class.getName());
		
		getIpcClient().registerOutputMessage(OTMNetCoreMessageIds.NC_GET_ASSEMBLY_TYPES_MSG,
				OTMNCClientOutputMessageToServer.class.getName());
		getIpcClient().registerOutputMessage(OTMNetCoreMessageIds.NC_LOAD_MEMBERS_MSG,
				OTMNCClientOutputMessageToServer.class.getName());
		getIpcClient().registerOutputMessage(OTMNetCoreMessageIds.NC_IS_LIB_LOAD_SUCCESSFUL_MSG,
				OTMNCClientOutputMessageToServer.class.getName());
		getIpcClient().registerOutputMessage(OTMNetCoreMessageIds.NC_SET_LIB_LOAD_SUCCESSFUL_MSG,
				OTMNCClientOutputMessageToServer.class.getName());
	}

	public static OTMNCLoaderClientManager startServerAndConnect()
	{
		int port = OTMNCLoaderServerManager.startDLLServerPool();
		OTMNCLoaderClientManager clientManager;
		// A port of zero or less means the pool did not start, so no client is created and null is
		// returned.
		if (port > 0)
		{
			try
			{
				clientManager = new OTMNCLoaderClientManager(port);
				clientManager.connect();
				OECommonServicesPlugin.log("com.daltelin.pdt.core",
						"Started .Net Core JVM Process on the port " + port, 20040);
				return clientManager;

			}
			catch (UnknownHostException | IPCException exception)
			{
					// A failed connect is only logged, and the manager is discarded. Callers
					// receive null either way and must check for it.
					OECommonServicesPlugin.log(exception, "com.daltelin.pdt.core");
			}
		}
		return null;
	}

	public IIPCClient getIpcClient()
	{
		return ipcClient;
	}

	public IIPCInputMessage sendMessageToServer(OTMNCClientOutputMessageToServer message) throws IPCException
	{
		// With no client yet, nothing is sent and null is returned. Otherwise the
		// `IIPCInputMessage` returned by `sendMessage` is passed back.
		if (getIpcClient() != null)
		{
			return getIpcClient().sendMessage(true, message);
		}

		return null;
	}

}
