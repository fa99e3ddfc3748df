/*
 * The server object of the .NET type loader process for one IDE connection. The loader's
 * server manager creates it by class name when the IDE connects; the connection handler of
 * OTMNCLoaderServerManager then registers its messages and its request handler.
 */
package com.daltelin.core.otm.dotnetcore.ipcom.server;

import com.galletro.ipccom.IIPCEndPoint;
import com.galletro.ipccom.IIPCProperties;
import com.galletro.ipccom.IIPCServerManager;
import com.galletro.ipccom.IPCServer;

/**
 * The loader's side of an IDE connection.
 */
public class OTMNCLoaderServer extends IPCServer
{
	public OTMNCLoaderServer(IIPCServerManager manager, IIPCEndPoint endpoint, String connectionID, IIPCProperties properties)
	{
		super(manager, endpoint, connectionID, properties);
	}
}
